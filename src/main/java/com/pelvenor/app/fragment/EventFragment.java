/*
 * Shows a paged list of ongoing events loaded over Volley, with pull-to-refresh, loading more when
 * the list rests at its bottom, and tap-to-open details. Every trigger (onCreate, refreshFragment,
 * pull-to-refresh, the MainActivity selection callback, myHandler, the scroll listener) posts
 * message 0 (first page) or 1 (next page) to handlerOngoingAcsRequest. That handler builds an
 * ActivityListRequest and adds it to apiQueue. Responses update the list through
 * handlerStateChanged messages 2 (replace contents), 0 (notify the adapter) and 1 (end the refresh
 * indicator). activityList, maxAcId and the static PAGENUM are the state these paths share.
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
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.OngoingAcDetail;
import com.pelvenor.app.adapter.EventListAdapter;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.ActivityListEntity;
import com.pelvenor.app.network.api.ActivityListRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 正在进行的活动列表界面的Fragment
 */
public class EventFragment extends PPBaseFragment {
    /**
     * Root view inflated in onCreateView, rebuilt each time the view is created.
     */
    private View view;
    private View backView;
    /**
     * Holds whichever list request was built last; each load reassigns it.
     */
    private ActivityListRequest ongoingAcsRequest;


    /**
     * 网络可用时重新加载第一页
     */
    public void refreshFragment() {
        // Offline calls do nothing, so the list and page number stay as they were.
        if (NetWorkState.isConnectingToInternet()) {
            PAGENUM = 1;
            handlerOngoingAcsRequest.sendEmptyMessage(0);
        }
    }


    /**
     * 保存Context，并向MainActivity注册刷新用的handler
     */
    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, because the cast below hands myHandler to it; any other
        // host throws ClassCastException.
        super.onAttach(activity);
        // Keeps the first context it gets; a later attach does not replace it.
        if (mContext == null) {
            mContext = activity;
        }

        ((MainActivity) activity).eventHandler(myHandler);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_fragment, null);
        // initView must run before setView, because setView attaches listeners to the list view
        // that initView looks up.
        initView(view);
        setView();
        // Replaces a static callback on MainActivity, so only the most recently created view's
        // fragment reloads page 1 when the selection changes.
        MainActivity.discAndMapneedRefresh_2 = new MainActivity.DiscAndMapListener() {

            @Override
            public void selectedChanged() {
                PAGENUM = 1;
                handlerOngoingAcsRequest.sendEmptyMessage(0);
            }
        };
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first-page request as soon as the fragment is created, so it runs while the
        // view is still being built.
        handlerOngoingAcsRequest.sendEmptyMessage(0);
    }

    /**
     * 创建对象，初始化控件
     */
    private Context mContext;
    private PullToRefreshListView ongoingActicitiesListView;
    private EventListAdapter eventListAdapter;
    /**
     * Handed to the adapter in initView; every handler below changes this same list and then posts
     * notifyDataSetChanged.
     */
    private ArrayList<ActivityEntity> activityList = new ArrayList<ActivityEntity>();

    public void initView(View view) {
        backView = view.findViewById(R.id.backlayout);
        backView.setBackgroundColor(getResources().getColor(R.color.backgray));
        // apiQueue comes from PPBaseFragment and is the queue every request here is added to.
        eventListAdapter = new EventListAdapter(mContext, activityList, apiQueue);
        ongoingActicitiesListView = (PullToRefreshListView) view.findViewById(R.id.event_list);
        if (eventListAdapter != null) {
            ongoingActicitiesListView.setAdapter(eventListAdapter);
        }
    }

    public void setView() {
        ongoingActicitiesListView.setOnScrollListener(onScrollListener);
        ongoingActicitiesListView.setOnRefreshListener(onRefreshListener);
        ongoingActicitiesListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Stays null until the first-page response arrives; after that it always holds an id string or
     * "0".
     */
    private String maxAcId;// 当前列表内最后一项的id
    private static String ONGOING_ACLIST_STATUS = "1";// 发出请求,ONGOING代表 正在进行的
    /**
     * Static, so every instance of this fragment shares one page counter.
     */
    private static int PAGENUM = 1;// 发出请求的页码
    /**
     * Page size, sent as a string; each request asks for 20 events.
     */
    private static String OFFSET = "20";// 发出请求的单页内容数量
    /** True while a next page is asked for, so stopping at the bottom again sends no second request. */
    private boolean loadingMore = false;

    /**
     * 刷新界面的handler
     */
    public Handler myHandler = new Handler() {
        // Lets MainActivity start loads: 0 reloads page 1, 1 fetches the next page, and other
        // codes are ignored.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                /**
                 * 加载第一页
                 */
                case 0:
                    handlerOngoingAcsRequest.sendEmptyMessage(0);
                    break;

                /**
                 * 加载更多
                 */
                case 1:
                    handlerOngoingAcsRequest.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 滑动监听
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the change to rest is handled, so a fling past the bottom asks for more once,
            // when it stops.
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Fires whenever the last row is visible at rest; the loadingMore check in
                        // case 1 drops repeats while a page is in flight.
                        handlerOngoingAcsRequest.sendEmptyMessage(1);
                    }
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
            // List positions are one ahead of activityList indexes, so tapping position 3 opens
            // activityList.get(2).
            intent.putExtra("activityID", activityList.get(position - 1).getAcid());
            intent.setClass(mContext, OngoingAcDetail.class);
            startActivity(intent);
        }
    };

    /**
     * 刷新监听
     */
    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (NetWorkState.isConnectingToInternet()) {
                PAGENUM = 1;
                handlerOngoingAcsRequest.sendEmptyMessage(0);
            } else {
                // Offline, this only stops the pull indicator so it does not keep spinning.
                ongoingActicitiesListView.onRefreshComplete();
            }
        }
    };

    /**
     * 当加载更多和加载第一页时调用
     */
    Handler handlerOngoingAcsRequest = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                /**
                 * 加载刷新全部，第一页
                 */
                case 0:
                    // Resets the page even when the caller already did, so every path into case 0
                    // asks for page 1.
                    PAGENUM = 1;
                    // Dismissed in onResponse.
                    showProgressDialog();
                    // 获取正在进行中的活动列表
                    ongoingAcsRequest = new ActivityListRequest(ONGOING_ACLIST_STATUS, String.valueOf(PAGENUM), OFFSET, MainActivity.city, MainActivity.catid, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            dissmissProgressDialog();
                            Gson gson = new Gson();
                            ActivityListEntity acList = gson.fromJson(response.toString(), ActivityListEntity.class);
                            // Gson leaves actives null when the JSON lacks it, so both null and
                            // empty lists fall to "0".
                            if (acList.getActives() != null && acList.getActives().size() > 0) {
                                // maxAcId is the id of the last event of this first page, which
                                // replaces the list below; when the page is empty it is "0".
                                maxAcId = String.valueOf(acList.getActives().get(acList.getActives().size() - 1).getAcid());
                            } else {
                                maxAcId = "0";
                            }
                            // The new page is handed to handlerStateChanged as message 2 instead
                            // of being copied here.
                            Message msg = new Message();
                            msg.obj = acList.getActives();
                            msg.what = 2;
                            // The three messages go to one handler and are handled in the order
                            // sent: the list is replaced, the adapter notified, then the refresh
                            // indicator stopped.
                            handlerStateChanged.sendMessage(msg);
                            handlerStateChanged.sendEmptyMessage(0);
                            handlerStateChanged.sendEmptyMessage(1);
                            Log.e("ongoingac list json", response.toString());
                        }
                    });
                    // Tagging with TAG lets a cancelAll(TAG) on the queue drop this request.
                    ongoingAcsRequest.setTag(TAG);
                    apiQueue.add(ongoingAcsRequest);

                    break;

                /**
                 * 加载更多
                 */
                case 1:
                    // A next-page request is already pending, so this one is dropped.
                    if (loadingMore) {
                        break;
                    }
                    // Set before the request is queued; both onResponse and deliverError clear it.
                    loadingMore = true;
                    // 获取正在进行中的活动列表
                    ongoingAcsRequest = new ActivityListRequest(ONGOING_ACLIST_STATUS, maxAcId, String.valueOf(++PAGENUM), OFFSET, MainActivity.city, MainActivity.catid, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared first, so the early returns below still allow the next
                            // load-more.
                            loadingMore = false;

                            if (response != null) {
                                Gson gson = new Gson();
                                ActivityListEntity acList = gson.fromJson(response.toString(), ActivityListEntity.class);
                                // An unparsable body leaves the list and indicator untouched.
                                if (acList == null) {
                                    return;
                                }
                                // Appends the new page after the rows already shown.
                                activityList.addAll(acList.getActives());
                                if (activityList.size() > 0) {
                                    // Recomputed from the whole list, so an empty page keeps the
                                    // previous last id.
                                    maxAcId = String.valueOf(activityList.get(activityList.size() - 1).getAcid());
                                } else {
                                    maxAcId = "0";
                                }
                                handlerStateChanged.sendEmptyMessage(0);
                                handlerStateChanged.sendEmptyMessage(1);
                                Log.e("ongoingac list json2", response.toString());
                            }
                        }
                    }) {
                        // On failure, clears the flag and undoes the ++PAGENUM so the same page is
                        // asked for again: if page 3 fails, PAGENUM goes back to 2 and the next
                        // try sends 3.
                        @Override
                        public void deliverError(VolleyError error) {
                            loadingMore = false;
                            PAGENUM--;
                            // Still calls super so Volley's normal error delivery proceeds.
                            super.deliverError(error);
                        }
                    };
                    ongoingAcsRequest.setTag(TAG);
                    apiQueue.add(ongoingAcsRequest);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the thread that created the fragment. Message 2 must arrive before 0 so the adapter
     * is notified after the list has changed.
     */
    Handler handlerStateChanged = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    eventListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    ongoingActicitiesListView.onRefreshComplete();
                    break;
                case 2:
                    // Cleared first, so a null page leaves the list empty.
                    activityList.clear();
                    // msg.obj is the actives list from the first-page response.
                    ArrayList<ActivityEntity> list = (ArrayList<ActivityEntity>) msg.obj;
                    if (list != null) {
                        activityList.addAll(list);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page record under this fixed name.
        MobclickAgent.onPageEnd("PinparActivityListFragment");
    }

}
