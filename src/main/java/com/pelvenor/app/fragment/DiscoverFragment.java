/*
 * Shows a pull-to-refresh list of services filtered by MainActivity.discoverType and
 * MainActivity.city, and opens a detail screen for a tapped row. On attach it hands myHandler to
 * the activity, which can post 0 to reload or 1 to load more. myHandler only forwards these
 * messages to handlerDiscoverListRequest, the same handler used by onCreate, the refresh gesture,
 * refreshFragment and the scroll listener. Message 0 refills dList from the first page and records
 * maxId as the pid of the last product. Message 1 appends the next page, sending that maxId and a
 * raised PAGENUM. Touches are recorded but never consumed.
 */
package com.pelvenor.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.ServiceDetailActivity;
import com.pelvenor.app.adapter.DiscoverListAdapter;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.entity.ServiceListEntity;
import com.pelvenor.app.network.api.DiscoverListRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends PPBaseFragment implements View.OnTouchListener{

    private View view;
    private View backView;
    private DiscoverListAdapter discoverListAdapter;
    private PullToRefreshListView discoverListView;
    private DiscoverListRequest dListRequest;
    /**
     * Static, so every instance of this fragment shares the page count. It is set back to 1 in
     * onCreateView, on refresh and by message 0.
     */
    private static int PAGENUM = 1;
    private static int OFFSET = 20;
    private Context mContext;
    private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>();
    /**
     * The pid of the last loaded product, sent with load-more. It is 0 after a reload whose first
     * page was empty.
     */
    private int maxId = 0;
    /** True while a next page is asked for, so stopping at the bottom again sends no second request. */
    private boolean loadingMore = false;
    private int screenWidth;
    public Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mContext == null){
            mContext = activity;
        }
        ((MainActivity)activity).discoverHandler(myHandler);
    }

    /**
     * Lets the activity trigger a reload (0) or a load-more (1) without calling into the fragment
     * directly; other message values are ignored.
     */
    public Handler myHandler = new Handler(){
        public void handleMessage(Message message){
            switch(message.what){
                case 0:
                    handlerDiscoverListRequest.sendEmptyMessage(0);
                    break;
                case 1:
                    handlerDiscoverListRequest.sendEmptyMessage(1);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discover_fragment, null);
        // Reads the display metrics to store the screen width in pixels in screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initView(view);
        setView();
        // Runs after the views are set up, so each new view starts paging from page 1.
        PAGENUM = 1;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerDiscoverListRequest.sendEmptyMessage(0);
    }

    public void initView(View view) {
        backView = view.findViewById(R.id.backlayout);
        backView.setBackgroundColor(getResources().getColor(R.color.backgray));
        discoverListAdapter = new DiscoverListAdapter(mContext,dList,apiQueue);
        discoverListView = (PullToRefreshListView) view.findViewById(R.id.discover_list);
        if (discoverListAdapter != null) {
            discoverListView.setAdapter(discoverListAdapter);
        }
    }

    public void setView() {
        discoverListView.setOnScrollListener(onScrollListener);
        discoverListView.setOnRefreshListener(onRefreshListener);
        discoverListView.setOnItemClickListener(onItemClickListener);
        // The fragment is the touch listener. onTouch always returns false, so scrolling, refresh
        // and clicks still reach the list.
        discoverListView.setOnTouchListener(this);
    }

    public void refreshFragment() {
        if (NetWorkState.isConnectingToInternet()) {
            // PAGENUM is set here and again by message 0, which resets it too.
            PAGENUM = 1;
            handlerDiscoverListRequest.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoverListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverListFragment");
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // getCount includes header rows; stopping with the final row visible requests
                    // the next page, unless one is on its way.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        handlerDiscoverListRequest.sendEmptyMessage(1);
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
            // Subtracts one header row. For example, tapping list position 1 opens dList.get(0).
            intent.putExtra("pid", dList.get(position-1).getPid());
            intent.setClass(mContext, ServiceDetailActivity.class);
            startActivity(intent);
        }
    };

    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (NetWorkState.isConnectingToInternet()) {
                PAGENUM = 1;
                handlerDiscoverListRequest.sendEmptyMessage(0);
            } else {
                discoverListView.onRefreshComplete();
            }
        }
    };

    /**
     * Public so that myHandler, and through it the activity, can post to it.
     */
    public Handler handlerDiscoverListRequest = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            switch(message.what){
                case 0:
                    showProgressDialog();
                    PAGENUM = 1;
                    maxId = 0;
                    // The first page sends type, city and OFFSET, with no page number or maxId.
                    dListRequest = new DiscoverListRequest(MainActivity.discoverType,MainActivity.city,OFFSET, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            dissmissProgressDialog();
                            Log.e("discover json", jsonObject.toString());
                            Gson gson = new Gson();
                            System.out.println(MainActivity.city);
                            ServiceListEntity sList = gson.fromJson(jsonObject.toString(), ServiceListEntity.class);
                            // The clear happens before the check, so an empty or missing product
                            // list empties the rows and leaves maxId at 0.
                            dList.clear();
                            if (sList.getProducts() != null && sList.getProducts().size() > 0) {
                                dList.addAll(sList.getProducts());
                                // For example, if the last of 20 products has pid 57, maxId
                                // becomes 57 and the next load-more sends it.
                                maxId = dList.get(dList.size()-1).getPid();
                            }
                            discoverListAdapter.notifyDataSetChanged();
                            discoverListView.onRefreshComplete();
                        }
                    });
                    dListRequest.setTag(TAG);
                    apiQueue.add(dListRequest);
                    break;
                case 1:
                    if (loadingMore) {
                        break;
                    }
                    loadingMore = true;
                    // Incremented before the request is built. For example, the first load-more
                    // after a reload sends page 2 with maxId from the last product of page 1.
                    // A request that fails takes it back.
                    PAGENUM++;
                    // Reads MainActivity.discoverType and MainActivity.city again at send time, so
                    // a change there takes effect on the next page.
                    dListRequest = new DiscoverListRequest(MainActivity.discoverType,maxId,MainActivity.city,PAGENUM,OFFSET, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            loadingMore = false;
                            if(jsonObject != null){
                                Log.e("discover json2",jsonObject.toString());
                                try {
                                    // The result code is checked before parsing. Any value other
                                    // than 1 shows the message field in a toast, and PAGENUM keeps
                                    // its raised value.
                                    if(jsonObject.getInt("result")==1){
                                        Gson gson = new Gson();
                                        ServiceListEntity sList = gson.fromJson(jsonObject.toString(), ServiceListEntity.class);
                                        if (sList != null && sList.getProducts() != null && sList.getProducts().size() > 0) {
                                            dList.addAll(sList.getProducts());
                                            maxId = dList.get(dList.size()-1).getPid();
                                        }
                                        discoverListAdapter.notifyDataSetChanged();
                                        discoverListView.onRefreshComplete();
                                    }else{
                                        Toast.makeText(mContext,jsonObject.getString("message"),100).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }) {
                        @Override
                        public void deliverError(VolleyError error) {
                            loadingMore = false;
                            // For example, if page 4 fails, PAGENUM returns to 3, so a retry asks
                            // for page 4 again with the same maxId.
                            PAGENUM--;
                            super.deliverError(error);
                        }
                    };
                    dListRequest.setTag(TAG);
                    apiQueue.add(dListRequest);
                    break;
            }
        }
    };
    private int startY;
    private int startX;
    private int tempX;
    private int tempY;
    private int finishX;
    private int finishY = 0;
    /**
     * Stores the down, move and up coordinates in the fields above and returns false, so the list
     * still handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = (int)event.getX();
                startY = (int)event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                tempX = (int)event.getX();
                tempY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                finishX = (int)event.getX();
                finishY = (int)event.getY();
                break;
            default:
                break;
        }
        return false;
    }
}
