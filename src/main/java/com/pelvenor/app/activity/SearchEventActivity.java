/*
 * Lets the user search activities by keyword in a pull-to-refresh list, with tappable keyword tags
 * loaded for the current category. onCreate wires the views and calls getEventPrev, which fills
 * the tag area for partNum. The search button, a tag tap, a pull refresh or refreshFragment sends
 * message 0 to eventSearchHandler, which replaces the results for key. Stopping the scroll at the
 * last row sends message 1, which appends the next page using the shared pageNum and maxid. All
 * handlers share key, pageNum, maxid, searched, loadingMore and acList, which the adapter
 * displays.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.pelvenor.app.adapter.EventListAdapter;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.ActivityListEntity;
import com.pelvenor.app.entity.SearchKeyEntity;
import com.pelvenor.app.entity.SearchKeyListEntity;
import com.pelvenor.app.network.api.SearchEventPrevRequest;
import com.pelvenor.app.network.api.SearchEventRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;
import com.pelvenor.app.widget.PullToRefreshListView.OnRefreshListener;
import com.pelvenor.app.widget.WordWrapView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEventActivity extends PPBaseActivity {
	/**
	 * Hidden at startup by the setVisibility(View.GONE) call in onCreate, though its adapter and
	 * listener are still set.
	 */
	private Spinner spinner;		//搜索标签下拉列表
	
	private EditText et_search;       //搜索框
	private ScrollView key_content;   //搜索待输入页面
	private RelativeLayout key_view;  //输入框中输入时，联想框
	private PullToRefreshListView search_list;  //下方显示的listview
	private TextView search_btn;      //搜索键
	private WordWrapView wordWrapView; //输入框下的搜索标签
	/**
	 * Spinner position plus one, so the three entries 技能, 场所 and 物品 give 1, 2 and 3; sent with the
	 * tag request.
	 */
	private int partNum=1;           //分类号
	
	private int pageNum=1;   //页码

	/**
	 * Set to the acid of the last entry after each load and passed to the next-page request; reset
	 * to 0 before every fresh search.
	 */
	private int maxid = 0; //已加载的最后一个活动id
	
	private String key="";//搜索词(输入框中输入词)
	
	private ArrayList<SearchKeyEntity> keyList;//搜索词标签列表
	private ArrayList<ActivityEntity> acList;    //搜索活动列表
	
	EventListAdapter eventListAdapter;//listview的adapter
	
	SearchEventRequest sRequest;
	
    /**
     * Set only by a successful search response; it decides whether a category change reloads tags
     * or reruns the search, and whether scrolling pages on.
     */
    private boolean searched=false; //判断是否搜索过
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		spinner = (Spinner) findViewById(R.id.search_spinner);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint("搜索相关活动");
		key_content = (ScrollView) findViewById(R.id.key_content);
		key_view = (RelativeLayout) findViewById(R.id.key_view);
		search_list = (PullToRefreshListView) findViewById(R.id.search_list);
		search_btn = (TextView) findViewById(R.id.search_btn);
		wordWrapView = (WordWrapView) findViewById(R.id.view_wordwrap);
		
		keyList = new ArrayList<SearchKeyEntity>();
		acList = new ArrayList<ActivityEntity>();
		eventListAdapter = new EventListAdapter( mContext,
				acList, apiQueue);
		if (search_list != null) {
			search_list.setAdapter(eventListAdapter);
		}
		
		spinner.setVisibility(View.GONE);

		/**
		 * 搜索框下拉列表
		 */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.search_spinner_item);
		adapter.add("技能");
		adapter.add("场所");
		adapter.add("物品");
		adapter.setDropDownViewResource(R.layout.search_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				partNum = position + 1;
				maxid=0;
				pageNum=1;
				// Before any successful search, changing category reloads the tags; afterwards it
				// reruns the search for the current key.
				if(!searched)
					getEventPrev();
				else
					eventSearchHandler.sendEmptyMessage(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinner.setSelection(0);
			}
		});

		search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				key_content.setVisibility(View.GONE);
				search_list.setVisibility(View.VISIBLE);
				// Blank or whitespace-only input only focuses the box and sends nothing, though
				// the tag page is already hidden.
				if (et_search.getText().toString().trim().equals("")) {
					et_search.requestFocus();
				} else {	
					maxid=0;
					pageNum=1;
					// The untrimmed text is kept, so surrounding spaces go to the server.
					key = et_search.getText().toString();
					eventSearchHandler.sendEmptyMessage(0);

				}
			}
		});
                
		search_list.setOnItemClickListener( onItemClickListener );
		search_list.setOnScrollListener( onScrollListener );
		search_list.setOnRefreshListener( onRefreshListener );
		getEventPrev();
	}
	
	public void getEventPrev() {
		showProgressDialog();
		SearchEventPrevRequest spRequest = new SearchEventPrevRequest(partNum,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							// A result of 1 marks success; any other value shows the server's
							// message instead.
							if (1 == jo.getInt("result")) {
								Log.e("key", jo.toString());
								 // Old tags are removed first, so switching category replaces the
								 // tags rather than stacking them; an empty keyword list leaves
								 // the area blank.
								 wordWrapView.removeAllViews();
								Gson gson = new Gson();
								keyList.clear();
								SearchKeyListEntity list = gson.fromJson(
										jo.toString(), SearchKeyListEntity.class);
								if (list != null
										&& list.getKeywords().size() != 0) {
									keyList.addAll(list.getKeywords());
									for(final SearchKeyEntity ke:keyList){
										TextView textview=new TextView(mContext);
										final String keStr=ke.getKeywords();
										textview.setEnabled(true);
										textview.setText(keStr);
										textview.setTextAlignment(Gravity.CENTER);
										textview.setTextSize(13.5f);
										textview.setBackgroundResource(R.drawable.round_corner_search_key);
										textview.setTextColor(getResources().getColor(R.color.search_border));
										textview.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
											// A tag tap sets key and starts a fresh search; case 0
											// then writes key into the search box.
											key=keStr;
											eventSearchHandler.sendEmptyMessage(0);
											}
										});
										wordWrapView.addView(textview);
									}
									
								}
							} else {
								Toast.makeText(mContext, jo.getString("message"),
										Toast.LENGTH_LONG).show();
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
	 * Message 0 runs a fresh search that replaces acList; message 1 asks for the next page and
	 * appends to it.
	 */
	public Handler eventSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showProgressDialog();
				// Paging restarts here as well as in the callers, so every fresh search begins at
				// page 1 with no last id.
				maxid = 0;
				pageNum = 1;
				et_search.setText(key);
				try {
					sRequest = new SearchEventRequest(key, 20, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jo) {
							Log.e("event_search", jo.toString());
							// 获取服务器数据，进行更新显示
							try {
								if (jo.getInt("result") == 1) {
									searched=true;
									key_content.setVisibility(View.GONE);
									search_list.setVisibility(View.VISIBLE);

									Gson gson = new Gson();
									// Cleared before adding, so a fresh search replaces the old
									// results instead of adding to them.
									acList.clear();

									ArrayList<ActivityEntity> list0 = gson.fromJson(
											jo.toString(), ActivityListEntity.class).getActives();
									if (list0 != null
											&& list0.size() != 0) {
										acList.addAll(list0);
										// For example, results ending with acid 57 give maxid 57,
										// which the next-page request carries.
										maxid = acList.get(acList.size() - 1).getAcid();
									}
									// The no-result view shows only when the search returned no
									// activities.
									findViewById(R.id.rl_no_result).setVisibility(acList.isEmpty() ? View.VISIBLE : View.GONE);
									eventListAdapter
											.notifyDataSetChanged();
									// Closes the pull-refresh indicator when the search came from
									// a pull.
									search_list.onRefreshComplete();
								} else {
									Toast.makeText(mContext,
											jo.getString("message"),
											Toast.LENGTH_LONG).show();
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
				// A stop at the bottom while a page is still pending sends no second request.
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// Raised before the request: after a fresh search at page 1, the first stop at the
				// bottom asks for page 2.
				pageNum++;
				try {
					sRequest = new SearchEventRequest(key, maxid, pageNum, 20,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject jo) {
									// Cleared on any response, whatever its result, so the next
									// stop at the bottom can ask again.
									loadingMore = false;
									Log.e("event_search", jo.toString());
									// 获取服务器数据，进行更新显示
									try {
										if (jo.getInt("result") == 1) {
											searched=true;
											key_content.setVisibility(View.GONE);
											search_list.setVisibility(View.VISIBLE);

											Gson gson = new Gson();

											ArrayList<ActivityEntity> list = gson.fromJson(
													jo.toString(), ActivityListEntity.class).getActives();
											if (list != null
													&& list.size() > 0) {
												// Appends to the current results; an empty page adds
												// nothing and leaves maxid unchanged.
												acList.addAll(list);
												maxid = acList.get(acList.size() - 1).getAcid();
											}

											eventListAdapter
													.notifyDataSetChanged();
											search_list.onRefreshComplete();
										} else {
											Toast.makeText(mContext,
													jo.getString("message"),
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();

									}
								}
							}) {
						// On a network error the page number goes back one and the flag clears, so
						// the next stop at the bottom asks for the same page again.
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
	
	private OnScrollListener onScrollListener =  new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch(scrollState){
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				// A next page is requested only when scrolling stops with the last row visible,
				// not on every scroll event.
				// Only the results of a search page on.
				if( searched && view.getLastVisiblePosition() == view.getCount()-1 ){
					eventSearchHandler.sendEmptyMessage( 1 );
				}
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			// The list's first row is its refresh header, so row 1 maps to acList index 0.
			intent.putExtra( "acid", acList.get(position-1).getAcid() );
			intent.setClass(mContext,OngoingAcDetail.class); 
			startActivity(intent);
		
		}
	};
	
	private OnRefreshListener onRefreshListener = new OnRefreshListener(){
		
		@Override
		public void onRefresh() { 
			// When offline, the pull refresh ends at once and the current results stay as they are.
			if( NetWorkState.isConnectingToInternet()  == false ) {
				search_list.onRefreshComplete();
				return ;
			}
			
			// Resets paging before sending message 0, which reruns the search for key and replaces
			// the list.
			maxid = 0;
			pageNum = 1;
			eventSearchHandler.sendEmptyMessage( 0 );
		}
		
	};
	
	/**
	 * Reruns the current search from page 1; when offline it returns without doing anything.
	 */
	public void refreshFragment(){
		if( NetWorkState.isConnectingToInternet()  == false )
			return ;
		
		maxid = 0;
		pageNum = 1;
		eventSearchHandler.sendEmptyMessage( 0 );
	}
}
