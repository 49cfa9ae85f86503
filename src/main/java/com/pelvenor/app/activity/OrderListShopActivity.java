/*
 * Lists orders of orderType (2 unless the Intent says otherwise) in a pull-to-refresh list,
 * filtered by four status tabs and fetched one page at a time. The orderHandler runs every fetch.
 * Message 0 cancels pending requests and reloads the first page, and message 1 appends the page
 * after maxtime, the create_time of the last row received. Either answer changes the list only
 * when its JSON result field is 1; otherwise the server's message is toasted. Tabs, pull-down,
 * onCreate and onResume send message 0, stopping at the list's bottom sends message 1, and
 * ll_vertify opens OrderVertifyActivity.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListShopActivity extends PPBaseActivity {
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
     * Status filter sent with every request; each tab writes its comma-separated value here, and
     * "0" is the shop_order_all tab's value.
     */
    private String orderStatus = "0";
    private int orderType = 2;  // 1:消费者，2：商家
    /**
     * Cursor for message 1, set from the last row of each non-empty page. Message 0 never sends
     * it, but a first page with rows overwrites it.
     */
    private long maxtime = 0;
    TextView tv_has_no_tip;
    RelativeLayout RL_has_no_tip;
    private LinearLayout ll_vertify;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_orders);
        oList = new ArrayList<OrderEntity>();
        oListAdapter = new OrderListAdapter(mContext, oList, apiQueue);
        // Falls back to 2 without the extra; the value picks the title and goes into every
        // request.
        orderType = getIntent().getIntExtra("orderType", orderType);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        lv_blank_list = (PullToRefreshListView) findViewById(R.id.lv_blank_list);
        rdgroup_order = (RadioGroup) findViewById(R.id.shop_order_radio);
        rdgroup_order.setVisibility(View.VISIBLE);
        ll_vertify = (LinearLayout) findViewById(R.id.ll_vertify);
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
                // Each tab stores its filter and clears the cursor before reloading; other ids are
                // ignored.
                switch (checkedId) {
                    case R.id.shop_order_all:
                        orderStatus = "0";
                        maxtime = 0;
                        orderHandler.sendEmptyMessage(0);
                        break;
                    case R.id.shop_order_toserve:
                        orderStatus = "2";
                        maxtime = 0;
                        orderHandler.sendEmptyMessage(0);
                        break;
                    case R.id.shop_order_tocomment:
                        orderStatus = "3,4,42";
                        maxtime = 0;
                        orderHandler.sendEmptyMessage(0);
                        break;
                    case R.id.shop_order_finished:
                        orderStatus = "41,5";
                        maxtime = 0;
                        orderHandler.sendEmptyMessage(0);
                        break;
                    default:
                        break;
                }
            }
        });
        if (1 == orderType) {
            tv_header_title.setText("我的订单");
        } else if (2 == orderType) {
            tv_header_title.setText("订单管理");
        }
        // Same view as lv_blank_list; the callbacks close its refresh header through this field,
        // and the adapter is set on it a second time.
        myListView = (PullToRefreshListView) findViewById(R.id.lv_blank_list);
        if (oListAdapter != null) {
            myListView.setAdapter(oListAdapter);
        }
        // onResume follows with another message 0. Both messages are queued before either runs, so
        // the second one's cancelAll(TAG) cancels the first one's request.
        orderHandler.sendEmptyMessage(0);
        ll_vertify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //订单核实
                startActivity(OrderVertifyActivity.getSimpleIntent2Me(mContext, "0"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return reloads page one, dropping rows added by paging; maxtime is not cleared
        // here.
        orderHandler.sendEmptyMessage(0);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Fires only when scrolling stops with the last row visible; the handler
                    // decides whether a request goes out.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        orderHandler.sendEmptyMessage(1);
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
            // List positions run one ahead of oList indices, so position - 1 picks the tapped
            // order for the detail screen.
            startActivity(OrderDetailActivity.getIntent2Me(mContext, oList.get(position - 1).getUid(), oList.get(position - 1).getOrder_id()));
        }
    };

    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (NetWorkState.isConnectingToInternet()) {
                // Cleared here, though message 0 sends "0" whatever maxtime holds.
                maxtime = 0;
                orderHandler.sendEmptyMessage(0);
            } else {
                // Offline, the header is closed at once.
                myListView.onRefreshComplete();
            }
        }
    };


    public Handler orderHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // This screen shows no progress dialog on reload and leaves maxtime untouched
                    // until a page with rows arrives.
                    RL_has_no_tip.setVisibility(View.INVISIBLE);
                    // Answers to earlier requests (another tab, an older page) are dropped.
                    apiQueue.cancelAll(TAG);
                    // Volley never calls back for a cancelled request, so a next-page request
                    // cancelled above could not clear this flag. Without this line, paging would
                    // stay blocked.
                    loading = false;
                    oRequest = new OrderListRequest(UserManager.getInstance().getUserInfo().getUid(), orderType, "0", orderStatus, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jo) {
                            Gson gson = new Gson();
                            Log.e("orderList json", jo.toString());
                            try {
                                int result = jo.getInt("result");
                                // Only result 1 changes the list. Any other result shows the
                                // server's message, leaves the rows and the cursor as they were,
                                // and ends the refresh.
                                if (1 == result) {
                                    // fromJson runs before oList.clear(), so a JsonSyntaxException
                                    // leaves the old rows on screen. Either caught exception is
                                    // only printed, and that path does not close the refresh
                                    // header.
                                    OrderListEntity oe = gson.fromJson(jo.toString(), OrderListEntity.class);
                                    oList.clear();
                                    // With no products the list stays empty, the tip shows, and
                                    // maxtime keeps the value it had before.
                                    if (oe != null && oe.getProducts().size() > 0) {
                                        maxtime = oe.getProducts().get(oe.getProducts().size() - 1).getCreate_time();
                                        oList.addAll(oe.getProducts());
                                    }
                                    if (oList.size() == 0) {
                                        RL_has_no_tip.setVisibility(View.VISIBLE);
                                        tv_has_no_tip.setText("没有找到订单");
                                    }
                                    oListAdapter.notifyDataSetChanged();
                                    myListView.onRefreshComplete();
                                } else {
                                    myListView.onRefreshComplete();
                                    Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                        @Override
                        public void deliverError(VolleyError error) {
                            super.deliverError(error);
                            // The rows and the cursor are kept on a network failure; only the
                            // header is closed.
                            myListView.onRefreshComplete();
                        }
                    };
                    oRequest.setTag(TAG);
                    apiQueue.add(oRequest);
                    break;
                case 1:
                    // Only loading stops a next-page request; maxtime is not checked, so while it
                    // is 0 the cursor sent is "0".
                    if (loading) {
                        break;
                    }
                    loading = true;
                    // Cursor example: a last row with create_time 5000 makes this request send
                    // "5000".
                    oRequest = new OrderListRequest(UserManager.getInstance().getUserInfo().getUid(), orderType, maxtime + "", orderStatus, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jo) {
                            // Cleared before parsing, so even a JSON exception below leaves paging
                            // open for the next scroll.
                            loading = false;
                            Gson gson = new Gson();
                            Log.e("orderList json", jo.toString());
                            try {
                                int result = jo.getInt("result");
                                if (1 == result) {
                                    OrderListEntity oe = gson.fromJson(jo.toString(), OrderListEntity.class);
                                    // Rows are appended. An empty page leaves maxtime unchanged,
                                    // so the next scroll sends the same cursor.
                                    if (oe != null && oe.getProducts().size() > 0) {
                                        maxtime = oe.getProducts().get(oe.getProducts().size() - 1).getCreate_time();
                                        oList.addAll(oe.getProducts());
                                    }
                                    oListAdapter.notifyDataSetChanged();
                                    myListView.onRefreshComplete();
                                } else {
                                    // A result other than 1 keeps the rows and cursor and only
                                    // shows the server's message.
                                    myListView.onRefreshComplete();
                                    Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                        @Override
                        public void deliverError(VolleyError error) {
                            super.deliverError(error);
                            // Cleared on failure so a later scroll can try the same cursor again.
                            loading = false;
                            myListView.onRefreshComplete();
                        }
                    };
                    oRequest.setTag(TAG);
                    apiQueue.add(oRequest);
                    break;
            }
        }
    };

    /**
     * Builds the Intent this screen expects; onCreate reads orderType back under the same key.
     */
    public static Intent getIntent2Me(Context context, int orderType) {
        Intent intent = new Intent(context, OrderListShopActivity.class);
        intent.putExtra("orderType", orderType);
        return intent;
    }
}
