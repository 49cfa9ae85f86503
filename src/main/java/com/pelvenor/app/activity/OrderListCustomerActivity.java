/*
 * Shows orders in a pull-to-refresh list, filtered by the checked status tab and fetched one page
 * at a time. Every fetch goes through the orderListRequest handler. Message 0 drops pending
 * requests and reloads the first page, and message 1 appends the next page. Paging is keyed on
 * maxtime, the create_time of the last row received, which is sent as the cursor of the next
 * request, while the loading flag keeps a second next-page request from being queued. Tabs,
 * pull-down and onResume send message 0, and stopping at the bottom of the list sends message 1.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.OrderListAdapter;
import com.pelvenor.app.entity.OrderEntity;
import com.pelvenor.app.entity.OrderListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderListRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderListCustomerActivity extends PPBaseActivity {
    private TextView tv_header_title;
    private RadioGroup rdgroup_order;
    private PullToRefreshListView lv_blank_list;
    private OrderListAdapter oListAdapter;
    private ArrayList<OrderEntity> oList;
    private PullToRefreshListView myListView;
    private OrderListRequest oRequest;
    /** A next page is on its way; no other is asked for until it answers or fails. */
    private boolean loading = false;

    /**
     * Status filter sent with every request; each tab writes its own comma-separated value here
     * before reloading, and "0" is the rb_order_all tab's value.
     */
    private String orderStatus = "0";
    private int orderType = 1;  // 1:消费者，2：商家
    /**
     * Paging cursor. While it is 0, message 1 does nothing. After a successful load it holds the
     * create_time of the last row loaded.
     */
    private long maxtime = 0;
    TextView tv_has_no_tip;
    RelativeLayout RL_has_no_tip;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_orders);
        oList = new ArrayList<OrderEntity>();
        oListAdapter = new OrderListAdapter(mContext, oList, apiQueue);
        // Falls back to 1 when the caller gave no extra; the value both picks the title below and
        // goes into every request.
        orderType = getIntent().getIntExtra("orderType", orderType);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        lv_blank_list = (PullToRefreshListView) findViewById(R.id.lv_blank_list);
        rdgroup_order = (RadioGroup) findViewById(R.id.rdgroup_order);
        rdgroup_order.setVisibility(View.VISIBLE);
        // Same view as lv_blank_list, looked up a second time; the request callbacks close its
        // refresh header through this field.
        myListView = (PullToRefreshListView) findViewById(R.id.lv_blank_list);
        tv_has_no_tip = (TextView) findViewById(R.id.tv_has_no_tip);
        RL_has_no_tip = (RelativeLayout) findViewById(R.id.RL_has_no_tip);
        lv_blank_list.setOnScrollListener(onScrollListener);
        lv_blank_list.setOnRefreshListener(onRefreshListener);
        lv_blank_list.setOnItemClickListener(onItemClickListener);
        if (oListAdapter != null) {
            lv_blank_list.setAdapter(oListAdapter);
        }
        rdgroup_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab sets its filter and clears the cursor, then reloads through message 0;
                // any other id changes nothing.
                switch (checkedId) {
                    case R.id.rb_order_all:
                        orderStatus = "0";
                        maxtime = 0;
                        System.out.println("tab");
                        orderListRequest.sendEmptyMessage(0);
                        break;
                    case R.id.rb_order_going:
                        orderStatus = "1,2,3";
                        maxtime = 0;
                        System.out.println("tab");
                        orderListRequest.sendEmptyMessage(0);
                        break;
                    case R.id.rb_order_evaluate:
                        orderStatus = "4,41";
                        maxtime = 0;
                        System.out.println("tab");
                        orderListRequest.sendEmptyMessage(0);
                        break;
                    default:
                        break;
                }
            }
        });
        // Any other orderType leaves the title as it is.
        if (1 == orderType) {
            tv_header_title.setText("我的订单");
        } else if (2 == orderType) {
            tv_header_title.setText("订单管理");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("resume");
        // onCreate sends no request, so the first load comes from here. Every return to this
        // screen reloads page one and drops rows fetched by paging.
        orderListRequest.sendEmptyMessage(0);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Fires only once scrolling has stopped with the last row showing; message 1
                    // itself decides whether a page is asked for.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        orderListRequest.sendEmptyMessage(1);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of oList indices, so position - 1 is the tapped order;
            // its uid and order id open the detail screen.
            startActivity(OrderDetailActivity.getIntent2Me(mContext, oList.get(position - 1).getUid(), oList.get(position - 1).getOrder_id()));

        }
    };


    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (NetWorkState.isConnectingToInternet()) {
                // Cleared here as well, though message 0 clears it again.
                maxtime = 0;
                System.out.println("OnRefreshListener");
                orderListRequest.sendEmptyMessage(0);
            } else {
                // Offline, the header is closed at once.
                myListView.onRefreshComplete();
            }
        }
    };


    public Handler orderListRequest = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The progress dialog appears only for first-page loads and is closed in both
                    // the response and the error path.
                    showProgressDialog();
                    RL_has_no_tip.setVisibility(View.INVISIBLE);
                    // The first page is always asked for with cursor "0".
                    maxtime = 0;
                    // Answers to earlier requests (another tab, an older page) are dropped.
                    apiQueue.cancelAll(TAG);
                    // Volley never calls the listener or deliverError of a cancelled request, so a
                    // next-page request cancelled above could not clear the flag itself. Without
                    // this line, paging would stay blocked.
                    loading = false;
                    oRequest = new OrderListRequest(UserManager.getInstance().getUserInfo().getUid(), orderType, maxtime + "", orderStatus, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jo) {
                            dissmissProgressDialog();
                            Gson gson = new Gson();
                            Log.e("orderList json0", jo.toString());
                            // The list is cleared and refilled from products. The last product's
                            // create_time becomes the cursor: rows ending at create_time 5000 make
                            // the next page ask for "5000".
                            oList.clear();
                            OrderListEntity oe = gson.fromJson(jo.toString(), OrderListEntity.class);
                            if (oe.getProducts() != null && oe.getProducts().size() > 0) {
                                maxtime = oe.getProducts().get(oe.getProducts().size() - 1).getCreate_time();
                                oList.addAll(oe.getProducts());
                            }
                            // A missing or empty products array leaves maxtime at 0, so the tip
                            // shows and message 1 does nothing.
                            if (oList.size() == 0) {
                                RL_has_no_tip.setVisibility(View.VISIBLE);
                                tv_has_no_tip.setText("没有找到订单");
                            }
                            oListAdapter.notifyDataSetChanged();
                            myListView.onRefreshComplete();
                        }
                    }) {
                        @Override
                        public void deliverError(VolleyError error) {
                            // On failure the old rows stay on screen while maxtime is already 0,
                            // so paging waits for the next successful reload.
                            super.deliverError(error);
                            dissmissProgressDialog();
                            myListView.onRefreshComplete();
                        }
                    };
                    oRequest.setTag(TAG);
                    apiQueue.add(oRequest);
                    break;
                case 1:
                    // Skipped before any non-empty first page (maxtime 0) and while an earlier
                    // next page is still on its way.
                    if (maxtime != 0 && !loading) {
                        loading = true;
                        oRequest = new OrderListRequest(UserManager.getInstance().getUserInfo().getUid(), orderType, maxtime + "", orderStatus, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jo) {
                                loading = false;
                                Gson gson = new Gson();
                                Log.e("orderList json", jo.toString());
                                OrderListEntity oe = gson.fromJson(jo.toString(), OrderListEntity.class);
                                // Rows are appended, not replaced; an empty page leaves maxtime as
                                // it was.
                                if (oe.getProducts() != null && oe.getProducts().size() > 0) {
                                    maxtime = oe.getProducts().get(oe.getProducts().size() - 1).getCreate_time();
                                    oList.addAll(oe.getProducts());
                                }
                                oListAdapter.notifyDataSetChanged();
                                myListView.onRefreshComplete();
                            }
                        }) {
                            @Override
                            public void deliverError(VolleyError error) {
                                super.deliverError(error);
                                // Cleared on failure too, so a later scroll can try the same
                                // cursor again.
                                loading = false;
                                myListView.onRefreshComplete();
                            }
                        };
                        oRequest.setTag(TAG);
                        apiQueue.add(oRequest);
                    }

                    break;
            }
        }
    };

    /**
     * Builds the Intent this screen expects; onCreate reads orderType back under the same key.
     */
    public static Intent getIntent2Me(Context context, int orderType) {
        Intent intent = new Intent(context, OrderListCustomerActivity.class);
        intent.putExtra("orderType", orderType);
        return intent;
    }
}
