/*
 * Lets the user search services of three types: it shows keyword suggestions for the chosen type
 * until a search succeeds, then a paged result list. Every search goes through
 * serviceSearchHandler. Message 0 starts over from page 1 and replaces the results, and message 1
 * fetches the next page and appends it. The fields partNum, key, pageNum and maxid are shared
 * state that is read when each request is built, so callers set them before sending a message. The
 * button, the spinner, suggestion taps, pull-to-refresh and refreshFragment all end in message 0,
 * while stopping the scroll at the list's end sends message 1.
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

public class SearchServiceActivity extends PPBaseActivity {
	private Spinner spinner;
	private EditText et_search;
	private ScrollView key_content;
	private RelativeLayout key_view;
	private PullToRefreshListView search_list;
	private TextView search_btn;
	private WordWrapView wordWrapView;

	/**
	 * Suggestion keywords from the last successful SearchServicePrevRequest; it is cleared and
	 * refilled on each success.
	 */
	private ArrayList<SearchKeyEntity> keyList;
	/**
	 * Backing list shared with discoverListAdapter. The handler changes it in place and then
	 * notifies the adapter, so it must not be replaced by a new list object.
	 */
	private ArrayList<ServiceEntity> serviceList;
	DiscoverListAdapter discoverListAdapter;

	private SearchServiceRequest sRequest;
	private int partNum = 1;		// 搜索类型  1技能 2场所 3物品
	private int pageNum = 1;
	/**
	 * Pid of the last loaded result, sent with each page request; 0 means start from the
	 * beginning.
	 */
	private int maxid = 0;
	/**
	 * Search text used by every request. It is set by the button or a suggestion tap and reused by
	 * spinner changes and refreshes.
	 */
	private String key = "";
	/**
	 * Set after the first successful search. From then on, spinner changes rerun the search
	 * instead of reloading suggestions, and scrolling to the end can page.
	 */
	private boolean searched = false;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, and
	 * its messages run there alongside the views they touch.
	 */
	public Handler serviceSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:			// 点击搜索
				showProgressDialog();
				findViewById(R.id.rl_no_result).setVisibility(View.GONE);
				maxid = 0;
				pageNum = 1;
				// Puts the key back into the text field, so a suggestion tap also shows its word
				// there.
				et_search.setText(key);
				try {
					sRequest = new SearchServiceRequest(partNum, key, maxid, pageNum, 20, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							Log.e("service_search", arg0.toString());
							try {
								int result = arg0.getInt("result");
								if(result == 1) {
									searched = true;
									key_content.setVisibility(View.GONE);
									search_list.setVisibility(View.VISIBLE);
									Gson gson = new Gson();
									// The list is cleared only on success, so a failed new search
									// leaves the old results on screen.
									serviceList.clear();
									ServiceListEntity gl = gson.fromJson(arg0.toString(), ServiceListEntity.class);
									ArrayList<ServiceEntity> as = gl.getProducts();
									if(as == null || as.size() == 0) {
										findViewById(R.id.rl_no_result).setVisibility(View.VISIBLE);
									} else {
										serviceList.addAll(as);
										// Remembers the last item's pid for the next page; e.g. if
										// 20 results end with pid 57, page 2 is requested with
										// maxid 57 and pageNum 2.
										maxid = serviceList.get(serviceList.size()-1).getPid();
									}
									discoverListAdapter.notifyDataSetChanged();
									search_list.onRefreshComplete();
								} else {
									Toast.makeText(mContext, arg0.getString("message"), Toast.LENGTH_LONG).show();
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
			case 1:			// 翻页搜索
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// Incremented before the request is built, so the request asks for the following
				// page.
				pageNum++;
				try {
					sRequest = new SearchServiceRequest(partNum, key, maxid, pageNum, 20, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							loadingMore = false;
							Log.e("service_search", arg0.toString());
							try {
								int result = arg0.getInt("result");
								if(result == 1) {
									searched = true;
									key_content.setVisibility(View.GONE);
									search_list.setVisibility(View.VISIBLE);
									Gson gson = new Gson();
									ServiceListEntity gl = gson.fromJson(arg0.toString(), ServiceListEntity.class);
									ArrayList<ServiceEntity> as = gl.getProducts();
									// An empty page adds nothing and leaves maxid unchanged, so
									// the next stop at the bottom asks again with the same maxid
									// and a higher pageNum.
									if(as != null && as.size() > 0) {
										serviceList.addAll(as);
										maxid = serviceList.get(serviceList.size()-1).getPid();
									}
									discoverListAdapter.notifyDataSetChanged();
									search_list.onRefreshComplete();
								} else {
									Toast.makeText(mContext, arg0.getString("message"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}) {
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
			default:
				break;
			}
		}
	};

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
		// The adapter holds serviceList itself, which is why the handler only clears and adds to
		// that list.
		discoverListAdapter = new DiscoverListAdapter(mContext, serviceList, apiQueue);
		if(search_list != null)
			search_list.setAdapter(discoverListAdapter);

		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.search_spinner_item);
		adapter.add("技能");
		adapter.add("场所");
		adapter.add("物品");
		adapter.setDropDownViewResource(R.layout.search_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Spinner positions 0 to 2 map to partNum 1 to 3; e.g. the third entry gives
				// partNum 3.
				partNum = arg2+1;
				maxid = 0;
				pageNum = 1;
				// Android also calls this when the spinner is first laid out, so the suggestions
				// for type 1 load on start.
				if(!searched) {
					getServicePrev();
				} else {
					serviceSearchHandler.sendEmptyMessage(0);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spinner.setSelection(0);
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				key_content.setVisibility(View.GONE);
				search_list.setVisibility(View.VISIBLE);
				// Blank or whitespace-only input sends nothing and only focuses the field;
				// otherwise the untrimmed text becomes the key.
				if(et_search.getText().toString().trim().equals("")) {
					et_search.requestFocus();
				} else {
					maxid = 0;
					pageNum = 1;
					key = et_search.getText().toString();
					serviceSearchHandler.sendEmptyMessage(0);
				}
			}
		});
		
		search_list.setOnItemClickListener(onItemClickListener);
		search_list.setOnScrollListener(onScrollListener);
		search_list.setOnRefreshListener(onRefreshListener);
	}

	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Only the results of a search page on.
				if (searched && view.getLastVisiblePosition() == view.getCount() - 1) {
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
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent();
			// Click positions are one higher than serviceList indexes here: position 1 opens
			// serviceList.get(0).
			intent.putExtra("pid", serviceList.get(arg2-1).getPid());
			intent.setClass(mContext, ServiceDetailActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Loads the suggestion keywords for the current partNum and rebuilds wordWrapView with one
	 * tappable TextView per keyword.
	 */
	public void getServicePrev(){
		showProgressDialog();
		SearchServicePrevRequest spRequest = new SearchServicePrevRequest(partNum, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					int result = arg0.getInt("result");
					if(1 == result) {
						Log.e("key", arg0.toString());
						// Old suggestion views and keywords are dropped before parsing, so a
						// response with no keywords leaves the area empty.
						wordWrapView.removeAllViews();
						Gson gson = new Gson();
						keyList.clear();
						SearchKeyListEntity sk = gson.fromJson(arg0.toString(), SearchKeyListEntity.class);
						if(sk==null || sk.getKeywords().size() == 0) {
						} else {
							keyList.addAll(sk.getKeywords());
							for (SearchKeyEntity ke : keyList) {
								TextView textview = new TextView(mContext);
								// Copied to a final local so each click listener keeps its own
								// word.
								final String keStr = ke.getKeywords();
								textview.setEnabled(true);
								textview.setText(keStr);
								textview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
								textview.setTextSize(13.5f);
								textview.setBackgroundResource(R.drawable.round_corner_search_key);
								textview.setTextColor(getResources().getColor(R.color.search_border));
								textview.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping a suggestion searches for that word just as the
										// button would, through message 0.
										key = keStr;
										serviceSearchHandler.sendEmptyMessage(0);
									}
								});
								wordWrapView.addView(textview);
							}
						}
					} else {
						Toast.makeText(mContext, arg0.getString("message"), Toast.LENGTH_LONG).show();
					}
					dissmissProgressDialog();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		spRequest.setTag(TAG);
		apiQueue.add(spRequest);
	}

	/**
	 * Reruns the current search from page 1, but only when NetWorkState reports a connection;
	 * otherwise it does nothing.
	 */
	public void refreshFragment() {
		if(NetWorkState.isConnectingToInternet()) {
			maxid = 0;
			pageNum = 1;
			serviceSearchHandler.sendEmptyMessage(0);
		}
	}

	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		public void onRefresh() {
			// When offline, the pull indicator is closed at once, since no request will complete
			// it.
			if(!NetWorkState.isConnectingToInternet()) {
				search_list.onRefreshComplete();
				return ;
			} else {
				maxid = 0;
				pageNum = 1;
				serviceSearchHandler.sendEmptyMessage(0);
			}
		}
	};

}
