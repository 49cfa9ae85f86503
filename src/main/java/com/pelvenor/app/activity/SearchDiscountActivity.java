/*
 * Lets the user search services in one of three categories chosen with a spinner, first offering
 * server-supplied keyword chips and then showing paged results in a pull-to-refresh list. Before
 * any successful search, a category change loads keyword chips through getServicePrev; after one,
 * it reruns the search instead. Searches and page loads all go through serviceSearchHandler:
 * message 0 replaces the list starting from page 1, and message 1 appends the next page when the
 * list comes to rest on its last row. The handler, the listeners and the Volley responses all read
 * and write partNum, key, pageNum, maxid, searched and loadingMore.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.DiscoverListAdapter;
import com.pelvenor.app.entity.SearchKeyEntity;
import com.pelvenor.app.entity.SearchKeyListEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.entity.ServiceListEntity;
import com.pelvenor.app.network.api.SearchServicePrevRequest;
import com.pelvenor.app.network.api.SearchServiceRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;
import com.pelvenor.app.widget.WordWrapView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDiscountActivity extends PPBaseActivity {

    private Spinner spinner;
    /**
     * Category sent with every request, set to the spinner position plus one, so 1, 2 or 3 for the
     * three entries.
     */
    private int partNum = 1;
    private EditText et_search;
    private PullToRefreshListView search_list;
    private ScrollView key_content;
    private RelativeLayout key_view;
    private TextView search_btn;
    private WordWrapView wordWrapView;
    /**
     * Page number of the last requested result page; it is reset to 1 for a new search and raised
     * by one for each next-page request.
     */
    private int pageNum = 1;
    /**
     * Keyword entries behind the chips now in wordWrapView; cleared and refilled on each keyword
     * load that returns result 1.
     */
    private ArrayList<SearchKeyEntity> keyList;
    /**
     * Passed to DiscoverListAdapter at creation; the code only clears it and adds to it, then
     * calls notifyDataSetChanged, and never assigns a new list.
     */
    private ArrayList<ServiceEntity> serviceList;
    /**
     * Most recent search request; both handler cases overwrite it before tagging and queueing it.
     */
    private SearchServiceRequest sRequest;
    private DiscoverListAdapter discoverListAdapter;
    /**
     * Pid of the last loaded service, sent as a cursor with each page, where 0 means start from
     * the top. For example, if page one ends with pid 57, the page-two request sends maxid 57
     * together with pageNum 2.
     */
    private int maxid = 0;
    /**
     * Search text used by the handler; set from the search box or a tapped chip, and written back
     * into the box by message 0.
     */
    private String key = "";
    /**
     * Becomes true after the first search reply with result 1 and never returns to false; it
     * decides what a category change does and whether stopping at the bottom asks for another
     * page.
     */
    private boolean searched = false;
    /** True while a next page is asked for, so stopping at the bottom again sends no second request. */
    private boolean loadingMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        spinner = (Spinner) findViewById(R.id.search_spinner);

        et_search = (EditText) findViewById(R.id.et_search);
        key_content = (ScrollView) findViewById(R.id.key_content);
        key_view = (RelativeLayout) findViewById(R.id.key_view);
        search_list = (PullToRefreshListView) findViewById(R.id.search_list);
        search_btn = (TextView) findViewById(R.id.search_btn);
        wordWrapView = (WordWrapView) findViewById(R.id.view_wordwrap);
        keyList = new ArrayList<SearchKeyEntity>();
        serviceList = new ArrayList<ServiceEntity>();
        discoverListAdapter = new DiscoverListAdapter(mContext, serviceList, apiQueue);
        if (search_list != null) {
            search_list.setAdapter(discoverListAdapter);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.search_spinner_item);
        adapter.add("技能");
        adapter.add("场所");
        adapter.add("物品");
        adapter.setDropDownViewResource(R.layout.search_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any category change restarts paging. Before the first successful search it
                // reloads the keyword chips for the new category; after that it repeats the
                // current key in the new category.
                partNum = position + 1;
                maxid = 0;
                pageNum = 1;
                if (!searched) {
                    getServicePrev();
                } else {
                    serviceSearchHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner is put back on the first category.
                spinner.setSelection(0);
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword panel is hidden and the list shown even when the box is empty; in
                // that case focus only moves to the box and no request is sent.
                key_content.setVisibility(View.GONE);
                search_list.setVisibility(View.VISIBLE);
                if (et_search.getText().toString().trim().equals("")) {
                    et_search.requestFocus();
                } else {
                    maxid = 0;
                    pageNum = 1;
                    // The key is taken untrimmed, although emptiness was tested on the trimmed
                    // text.
                    key = et_search.getText().toString();
                    serviceSearchHandler.sendEmptyMessage(0);
                }
            }
        });
        search_list.setOnItemClickListener(onItemClickListener);
        search_list.setOnScrollListener(onScrollListener);
        search_list.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Fetches the suggested keywords for partNum and rebuilds the chip area from them. On result 1
     * the old chips and keyList are removed first, so a reply with no keywords leaves the area
     * empty. Each new chip, when tapped, stores its keyword in key and starts a fresh search
     * through message 0. The progress dialog is dismissed after either result branch.
     */
    public void getServicePrev() {
        showProgressDialog();
        SearchServicePrevRequest spRequest = new SearchServicePrevRequest(partNum, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                try {
                    if (1 == jo.getInt("result")) {
                        Log.e("key", jo.toString());
                        wordWrapView.removeAllViews();
                        Gson gson = new Gson();
                        keyList.clear();
                        SearchKeyListEntity list = gson.fromJson(jo.toString(), SearchKeyListEntity.class);
                        if (list != null && list.getKeywords().size() != 0) {
                            keyList.addAll(list.getKeywords());
                            for (SearchKeyEntity ke : keyList) {
                                TextView textview = new TextView(mContext);
                                // The keyword is copied into a final local so that each chip's
                                // click listener keeps its own value.
                                final String keStr = ke.getKeywords();
                                textview.setEnabled(true);
                                textview.setText(keStr);
                                textview.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                textview.setTextSize(13.5f);
                                textview.setBackgroundResource(R.drawable.round_corner_search_key);
                                textview.setTextColor(getResources().getColor(R.color.search_border));
                                textview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        key = keStr;
                                        serviceSearchHandler.sendEmptyMessage(0);
                                    }
                                });
                                wordWrapView.addView(textview);
                            }
                        }

                    } else {
                        Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    dissmissProgressDialog();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        spRequest.setTag(this.TAG);
        apiQueue.add(spRequest);
    }

    /**
     * Runs the two search operations: what 0 starts a new search from page 1 and replaces
     * serviceList, and what 1 requests the next page and appends to it. Other message values fall
     * through the switch and do nothing. Every search in this class is started by posting a
     * message here.
     */
    public Handler serviceSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showProgressDialog();
                    // Hides the no-result view left by an earlier empty search before the new one
                    // runs.
                    findViewById(R.id.rl_no_result).setVisibility(View.GONE);
                    maxid = 0;
                    pageNum = 1;
                    // Writing key back into the box makes a tapped chip's keyword appear there as
                    // if it had been typed.
                    et_search.setText(key);
                    try {
                        // The arguments are category, key, the maxid cursor (0 here), the page
                        // number (1 here) and a page size of 20.
                        sRequest = new SearchServiceRequest(partNum, key, maxid, pageNum, 20, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jo) {
                                Log.e("service_search", jo.toString());
                                try {
                                    if (jo.getInt("result") == 1) {
                                        // searched is set only on result 1, and this branch also
                                        // hides the keyword panel in case the search came from a
                                        // chip.
                                        searched = true;
                                        key_content.setVisibility(View.GONE);
                                        search_list.setVisibility(View.VISIBLE);
                                        Gson gson = new Gson();
                                        serviceList.clear();
                                        ArrayList<ServiceEntity> list = gson.fromJson(jo.toString(), ServiceListEntity.class).getProducts();
                                        // An empty or missing products array shows the no-result
                                        // view, leaves serviceList empty and keeps maxid at 0.
                                        if (list == null || list.size() == 0) {
                                            findViewById(R.id.rl_no_result).setVisibility(View.VISIBLE);
                                        } else {
                                            serviceList.addAll(list);
                                            // The last item's pid becomes the cursor for the next
                                            // page request.
                                            maxid = serviceList.get(serviceList.size() - 1).getPid();
                                        }
                                        discoverListAdapter.notifyDataSetChanged();

                                        // Ends the pull-to-refresh indicator, whether or not this
                                        // search was started by a pull.
                                        search_list.onRefreshComplete();
                                    } else {
                                        Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                    dissmissProgressDialog();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sRequest.setTag(TAG);
                    apiQueue.add(sRequest);
                    break;
                case 1:
                    // A second message 1 that arrives before the reply is dropped without changing
                    // pageNum.
                    if (loadingMore) {
                        break;
                    }
                    loadingMore = true;
                    // pageNum is raised before the request is built, for example from 1 to 2;
                    // deliverError below lowers it again so that a failed page can be asked for
                    // once more.
                    pageNum++;
                    try {
                        sRequest = new SearchServiceRequest(partNum, key, maxid, pageNum, 20, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jo) {
                                // The flag is cleared before parsing, so a later stop at the
                                // bottom can request again even if this reply fails to parse.
                                loadingMore = false;
                                Log.e("service_search", jo.toString());
                                try {
                                    if (jo.getInt("result") == 1) {
                                        searched = true;
                                        key_content.setVisibility(View.GONE);
                                        search_list.setVisibility(View.VISIBLE);
                                        Gson gson = new Gson();
                                        ArrayList<ServiceEntity> list = gson.fromJson(jo.toString(), ServiceListEntity.class).getProducts();
                                        // An empty page appends nothing and keeps maxid and the
                                        // raised pageNum.
                                        if (list != null && list.size() > 0) {
                                            serviceList.addAll(list);
                                            maxid = serviceList.get(serviceList.size() - 1).getPid();
                                        }
                                        discoverListAdapter.notifyDataSetChanged();
                                        search_list.onRefreshComplete();
                                    } else {
                                        Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }) {
                            // Overrides the request's error delivery to undo the page step and
                            // clear the flag before the normal error handling runs.
                            @Override
                            public void deliverError(VolleyError error) {
                                loadingMore = false;
                                pageNum--;
                                super.deliverError(error);
                            }
                        };
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sRequest.setTag(TAG);
                    apiQueue.add(sRequest);
                    break;
            }
        }
    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
                    // 判断滚动到底部
                    // Only the results of a search page on.
                    if (searched && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // For example, with a count of 21 and row 20 as the last visible one, a
                        // next-page message is posted.
                        serviceSearchHandler.sendEmptyMessage(1);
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
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // Adapter positions run one ahead of serviceList: the row at position 1 opens the
            // service at index 0, whose pid is passed under the key "pid".
            intent.putExtra("pid", serviceList.get(position - 1).getPid());
            intent.setClass(mContext, ServiceDetailActivity.class);
            startActivity(intent);

        }
    };

    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no connection a pull-down only ends.
            if (NetWorkState.isConnectingToInternet()) {
                // Restarts from page 1 through message 0, which replaces the list instead of
                // appending to it.
                maxid = 0;
                pageNum = 1;
                serviceSearchHandler.sendEmptyMessage(0);
            } else {
                search_list.onRefreshComplete();
            }
        }
    };

    /**
     * Reruns the current key from page 1 when a connection is available and does nothing when
     * offline; unlike onRefresh, it does not end a refresh indicator.
     */
    public void refreshFragment() {
        if (NetWorkState.isConnectingToInternet()) {
            maxid = 0;
            pageNum = 1;
            serviceSearchHandler.sendEmptyMessage(0);
        }
    }

}
