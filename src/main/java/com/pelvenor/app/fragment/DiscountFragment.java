/*
 * Shows a pull-to-refresh list of discounted services, topped by an image slideshow, and opens a
 * detail screen when a row is tapped. onCreate sends the slideshow request and posts message 0 to
 * handlerDiscountListRequest. The views are built later in onCreateView. The replies fill dList,
 * which is the list given to the adapter. Message 0 reloads from the first page and resets the
 * paging cursor (stime, creatTime, PAGENUM). Message 1, posted when scrolling stops at the bottom,
 * appends the next page using that cursor. The refresh gesture and refreshFragment both reuse
 * message 0.
 */
package com.pelvenor.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.ServiceDetailActivity;
import com.pelvenor.app.adapter.DiscountListAdapter;
import com.pelvenor.app.entity.DiscountListEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.entity.SlideImgEntity;
import com.pelvenor.app.entity.SlideImgListEntity;
import com.pelvenor.app.network.api.DiscountListRequest;
import com.pelvenor.app.network.api.SlideRequest;
import com.pelvenor.app.util.DensityUtils;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;
import com.pelvenor.app.widget.metaire.SlideShowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiscountFragment extends PPBaseFragment {

    private View view;
    private View backView;
    private DiscountListAdapter discountListAdapter;
    private PullToRefreshListView discountListView;
    private DiscountListRequest dRequest;
    /**
     * Passed to every list request, on reload and on load-more alike; it is static, so all
     * instances share one value.
     */
    private static int OFFSET = 20;
    private Context mContext;
    /**
     * Replaced by the parsed body of each slideshow reply.
     */
    SlideImgListEntity slEntity = new SlideImgListEntity();
    /**
     * Together with creatTime, the cursor for load-more: both come from the last item of the
     * latest non-empty page, and message 0 sets them back to "" and 0.
     */
    private String stime = "";
    private long creatTime = 0;
    /**
     * The same list object is handed to the adapter in initView; replies clear it or append to it
     * in place and then call notifyDataSetChanged, so the adapter is never rebuilt.
     */
    private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>();
    /**
     * Page index sent with load-more; message 0 sets it back to 1.
     */
    private int PAGENUM = 1;
    /** True while a next page is asked for, so stopping at the bottom again sends no second request. */
    private boolean loadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attached activity is kept; the adapter, the detail intent and the
        // slideshow all use this context.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discount_fragment, null);
        initView(view);
        setView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests go out here, once per fragment creation, and their replies come back
        // through apiQueue from the base class.
        slideImgRequest();
        handlerDiscountListRequest.sendEmptyMessage(0);
    }

    public void initView(View view) {
        backView = view.findViewById(R.id.backlayout);
        backView.setBackgroundColor(getResources().getColor(R.color.backgray));
        // The adapter also gets apiQueue, so any requests it makes go through the fragment's
        // queue.
        discountListAdapter = new DiscountListAdapter(mContext,dList,apiQueue);
        discountListView = (PullToRefreshListView) view.findViewById(R.id.ongoing_activities_list);
    }

    public void setView() {
        discountListView.setOnScrollListener(onScrollListener);
        discountListView.setOnRefreshListener(onRefreshListener);
        discountListView.setOnItemClickListener(onItemClickListener);
        if (discountListAdapter != null) {
            discountListView.setAdapter(discountListAdapter);
        }
    }

    /**
     * Reloads only when a connection is reported; offline, nothing happens and the current rows
     * stay.
     */
    public void refreshFragment() {
        if (NetWorkState.isConnectingToInternet()) {
            handlerDiscountListRequest.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start here pairs with the end in onPause under the same page name, so the time
        // between resume and pause is reported.
        MobclickAgent.onPageStart("DiscountFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscountFragment");
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // getCount includes header rows. For example, with 22 rows, stopping with row
                    // 21 visible counts as reaching the bottom. Every idle stop there sends one
                    // more page request, unless one is still on its way.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        handlerDiscountListRequest.sendEmptyMessage(1);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            // The rows follow the pull-to-refresh header and, once the slides came, the slideshow.
            position -= discountListView.getHeaderViewsCount();
            // For example, with two header rows and five entries, tapping list position 4 gives
            // index 2 and opens that entry. Positions at or past dList.size() open nothing.
            if(position<dList.size()){
            intent.putExtra("pid", dList.get(position).getPid());
            intent.setClass(mContext, ServiceDetailActivity.class);
            startActivity(intent);
            }
        }
    };

    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline, the refresh indicator is closed at once instead of waiting for a reply.
            if (NetWorkState.isConnectingToInternet()) {
                handlerDiscountListRequest.sendEmptyMessage(0);
            } else {
                discountListView.onRefreshComplete();
            }
        }
    };

    /**
     * Built with no looper argument, so it handles messages on the looper of the thread that
     * creates the fragment, and the replies update views from there. Message 0 reloads and message
     * 1 loads more.
     */
    Handler handlerDiscountListRequest = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            switch(message.what){
                case 0:
                    // The cursor is reset before the request goes out, so a reply without a list
                    // leaves the next load-more starting from page 2 with an empty cursor.
                    creatTime = 0;
                    stime = "";
                    PAGENUM = 1;
                    showProgressDialog();
                    // The first page is asked for with OFFSET alone, with no cursor or page
                    // number.
                    dRequest = new DiscountListRequest(OFFSET,new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            dissmissProgressDialog();
                            Gson gson = new Gson();
                            Log.e("discount refresh", jsonObject.toString());
                            DiscountListEntity disList = gson.fromJson(jsonObject.toString(), DiscountListEntity.class);
                            // If the reply has no list, the old rows stay and the cursor is left as
                            // reset above; an empty list empties the rows.
                            if(disList!=null&&disList.getShanHuis()!=null){
                                dList.clear();
                                dList.addAll(disList.getShanHuis());
                                if(disList.getShanHuis().size()>0){
                                    // The cursor comes from the last entry. For example, a page of
                                    // 20 takes creatTime and stime from entry 19.
                                    creatTime = disList.getShanHuis().get(disList.getShanHuis().size()-1).getCreateTime();
                                    stime = disList.getShanHuis().get(disList.getShanHuis().size()-1).getStime();
                                }
                                discountListAdapter.notifyDataSetChanged();
                            }
                            discountListView.onRefreshComplete();
                        }
                    }) {
                        @Override
                        public void deliverError(VolleyError error) {
                            super.deliverError(error);
                            dissmissProgressDialog();
                            discountListView.onRefreshComplete();
                        }
                    };
                    // Both kinds of list request carry the base class TAG.
                    dRequest.setTag(TAG);
                    apiQueue.add(dRequest);
                    break;
                case 1://load more
                    if (loadingMore) {
                        break;
                    }
                    loadingMore = true;
                    // Incremented before the request is sent. For example, the first load-more
                    // after a reload asks for page 2. The count also rises when the page comes
                    // back empty; a request that fails takes it back.
                    PAGENUM++;
                    // Sends the cursor from the last loaded item together with the page number
                    // just raised.
                    dRequest = new DiscountListRequest(stime, creatTime, PAGENUM, OFFSET, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            loadingMore = false;
                            // A null reply clears the flag but changes neither the rows nor the
                            // refresh state.
                            if (jsonObject != null) {
                                Log.e("discount json more", jsonObject.toString());
                                Gson gson = new Gson();
                                DiscountListEntity disList = gson.fromJson(jsonObject.toString(), DiscountListEntity.class);
                                if(disList.getShanHuis()!=null&&disList.getShanHuis().size()>0){
                                    dList.addAll(disList.getShanHuis());
                                    creatTime = disList.getShanHuis().get(disList.getShanHuis().size()-1).getCreateTime();
                                    stime = disList.getShanHuis().get(disList.getShanHuis().size()-1).getStime();
                                }
                                discountListAdapter.notifyDataSetChanged();
                                discountListView.onRefreshComplete();
                            }
                        }
                    }) {
                        @Override
                        public void deliverError(VolleyError error) {
                            loadingMore = false;
                            // For example, if the request for page 3 fails, PAGENUM drops back to
                            // 2, so the next bottom stop asks for page 3 again.
                            PAGENUM--;
                            super.deliverError(error);
                        }
                    };
                    dRequest.setTag(TAG);
                    apiQueue.add(dRequest);
                    break;
            }
        }
    };

    /**
     * Hold the latest successful slideshow data; they are replaced on each reply whose result is
     * 1.
     */
    ArrayList<SlideImgEntity> slideList = new ArrayList<SlideImgEntity>();
    String[] slideStr;
    private void slideImgRequest() {
        SlideRequest sq = new SlideRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Gson gson = new Gson();
                Log.e("slide", jsonObject.toString());
                slEntity = gson.fromJson(jsonObject.toString(), SlideImgListEntity.class);
                // A result of 1 builds the slideshow; any other value shows the server's message
                // in a long toast.
                if (slEntity.getResult() == 1) {
                    slideList = slEntity.getRecommends();
                    // One image value per recommendation, and adStr gets one empty string each, so
                    // both lists have the same length. For example, three recommendations give
                    // three images and three empty strings.
                    slideStr = new String[slEntity.getRecommends().size()];
                    ArrayList<String> adStr = new ArrayList<String>();
                    for (int i = 0; i < slEntity.getRecommends().size(); i++) {
                        slideStr[i] = slEntity.getRecommends().get(i).getImg();
                        adStr.add("");
                    }
                    SlideShowView slideShow = new SlideShowView(mContext, slideStr, adStr, slideList);
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    // The header spans the full display width and is 195 dp tall, converted to
                    // pixels by DensityUtils.
                    AbsListView.LayoutParams la = new AbsListView.LayoutParams(wm.getDefaultDisplay().getWidth(), DensityUtils.dip2px(mContext, 195));
                    slideShow.setLayoutParams(la);
                    // Each successful reply adds a header, which moves every row down one
                    // position; onItemClick subtracts getHeaderViewsCount for this reason.
                    discountListView.addHeaderView(slideShow);
                } else {
                    Toast.makeText(mContext, slEntity.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // No error handling is attached. If the request fails, no slideshow header is added.
        apiQueue.add(sq);
    }
}
