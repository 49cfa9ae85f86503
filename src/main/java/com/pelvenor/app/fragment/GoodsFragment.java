/*
 * Shows services fetched from the network in a pull-to-refresh list and loads further pages as the
 * user reaches the bottom. All loading goes through handlerDiscoverListRequest: message 0 fetches
 * the first page and replaces dList, and message 1 fetches the next page after maxId and appends
 * it. Pull-to-refresh, refreshFragment, onCreate and messages that MainActivity posts to myHandler
 * all end up sending one of these two messages. Tapping a row opens ServiceDetailActivity for that
 * entry's pid.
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

/** 
 * 发现Fragment
 */
public class GoodsFragment extends PPBaseFragment implements View.OnTouchListener {
	/*****控件成员变量定义*****/
	public Activity mActivity;
	private PullToRefreshListView discoverListView;
	private DiscoverListAdapter discoverListAdapter;
	private View backView;
	private Context mContext;
	/**
	 * Sent unchanged as the first argument of every DiscoverListRequest.
	 */
	private int discoverType = 3;

	private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>();// 发现列表
	private DiscoverListRequest dListRequest;
	/**
	 * Static, so the page number is shared by every instance of this fragment and outlives any one
	 * of them; several paths reset it to 1.
	 */
	private static int PAGENUM = 1;
	/**
	 * Page size sent with both kinds of request.
	 */
	private static int OFFSET = 20;
	/**
	 * pid of the last entry in dList, sent with next-page requests; reset to 0 when a first-page
	 * load starts.
	 */
	private int maxId = 0;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;

	/**
	 * 屏幕宽度及触摸位置记录
	 */
	private int screenWidth;
	private int finishY = 0;
	private int startX;
	private int startY;
	private int finishX;
	private int tempX;
	private int tempY;
	private String city = "";

	/**
	 * Registered with MainActivity in onAttach; forwards what 0 and 1 to
	 * handlerDiscoverListRequest and ignores any other code.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handlerDiscoverListRequest.sendEmptyMessage(0);
				break;
			case 1:
				handlerDiscoverListRequest.sendEmptyMessage(1);
				break;
			}
		}
	};
	/**
	 * 发现列表滑动监听
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// A stop with the last row visible asks for the next page, unless one is on its way.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					handlerDiscoverListRequest.sendEmptyMessage(1);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
				int position, long id) {
			Intent intent = new Intent();
			// position counts one row ahead of dList, so row 1 maps to dList index 0.
			intent.putExtra("pid", dList.get(position - 1).getPid());
			intent.setClass(mContext, ServiceDetailActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * 下拉刷新监听
	 */
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// When offline, no request is sent and the refresh ends at once.
			if (NetWorkState.isConnectingToInternet()) {
				PAGENUM = 1;
				handlerDiscoverListRequest.sendEmptyMessage(0);
			} else {
				discoverListView.onRefreshComplete();
			}
		}
	};

	public Handler handlerDiscoverListRequest = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The dialog shown here is dismissed in the success listener below.
				showProgressDialog();
				PAGENUM = 1;
				maxId = 0;
				// city keeps its last value, which starts as an empty string, while
				// MainActivity.city is null.
				if (MainActivity.city != null) {
					city = MainActivity.city;
				}
				dListRequest = new DiscoverListRequest(discoverType,
						city, OFFSET,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								Log.e("discover json", response.toString());
								Gson gson = new Gson();
								ServiceListEntity sList = gson.fromJson(
										response.toString(),
										ServiceListEntity.class);
								// Clearing before adding means a reply with no products leaves the
								// list empty; unlike case 1, this path does not check the result
								// field.
								dList.clear();
								if (sList.getProducts() != null
										&& sList.getProducts().size() > 0) {
									dList.addAll(sList.getProducts());
									maxId = dList.get(dList.size() - 1)
											.getPid();
								}
								discoverListAdapter.notifyDataSetChanged();
								discoverListView.onRefreshComplete();
							}
						});
				dListRequest.setTag(TAG);
				apiQueue.add(dListRequest);
				break;
			case 1:
				// loadingMore is cleared again by both the success listener and deliverError, so
				// at most one next-page request is in flight at a time.
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// The page number is raised before the response arrives.
				// A request that fails takes it back.
				PAGENUM += 1;
				if (MainActivity.city != null) {
					city = MainActivity.city;
				}
				// Example: after a full first page, PAGENUM goes from 1 to 2 and maxId is the pid
				// of the 20th entry.
				dListRequest = new DiscoverListRequest(discoverType,
						maxId, city, PAGENUM, OFFSET,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								loadingMore = false;
								if (response != null) {
									Log.e("discover json2",
											response.toString());
									try {
										// Only a result of 1 is parsed into products; any other
										// value shows the reply's message in a toast and leaves
										// the list as it was.
										if (response.getInt("result") == 1) {
											Gson gson = new Gson();
											ServiceListEntity sList = gson.fromJson(
													response.toString(),
													ServiceListEntity.class);
											// An empty page leaves dList and maxId unchanged, so
											// the next stop at the bottom asks again with the same
											// maxId and a higher PAGENUM.
											if (sList != null
													&& sList.getProducts() != null
													&& sList.getProducts()
															.size() > 0) {
												dList.addAll(sList
														.getProducts());
												maxId = dList.get(
														dList.size() - 1)
														.getPid();
											}
											discoverListAdapter
													.notifyDataSetChanged();
											discoverListView
													.onRefreshComplete();
										} else {
											Toast.makeText(
													mContext,
													response.getString("message"),
													100).show();
										}
									} catch (JSONException e1) {
										// JSON errors are only printed; loadingMore was already
										// cleared above, so later pages can still be requested.
										e1.printStackTrace();
									}
								}
							}
						}) {
							// Runs when Volley reports a failure: it undoes the page increment and
							// frees the guard before Volley's own error handling.
							@Override
							public void deliverError(VolleyError error) {
								loadingMore = false;
								PAGENUM--;
								super.deliverError(error);
							}
						};
				// Tagging with TAG lets the queue cancel these requests as a group.
				dListRequest.setTag(TAG);
				apiQueue.add(dListRequest);
				break;
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mContext == null) {
			mContext = activity;
		}
		// 注入发现通知回调
		((MainActivity) activity).discoverHandler(myHandler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_fragment, null);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initView(view);
		setView();
		PAGENUM = 1;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message is queued, so the first-page load runs after onCreate returns; its reply
		// uses the adapter and list built in onCreateView.
		handlerDiscoverListRequest.sendEmptyMessage(0);
	}

	public void initView(View view) {
		backView = view.findViewById(R.id.backlayout);
		backView.setBackgroundColor(getResources().getColor(R.color.backgray));
		discoverListAdapter = new DiscoverListAdapter(mContext, dList,
				apiQueue);
		discoverListView = (PullToRefreshListView) view
				.findViewById(R.id.discover_list);
		if (discoverListAdapter != null) {
			discoverListView.setAdapter(discoverListAdapter);
		}
	}
	public void setView() {
		discoverListView.setOnScrollListener(onScrollListener);
		discoverListView.setOnRefreshListener(onRefreshListener);
		discoverListView.setOnItemClickListener(onItemClickListener);
		// onTouch returns false, so the list still gets every touch for scrolling, clicks and
		// pull-to-refresh.
		discoverListView.setOnTouchListener(this);
	}

	/**
	 * 刷新数据
	 */
	 public void refreshFragment() {
	 // Does nothing when offline, leaving the current list in place.
	 if (NetWorkState.isConnectingToInternet()) {
	 PAGENUM = 1;
	 handlerDiscoverListRequest.sendEmptyMessage(0);
	 }
	 }

	@Override
	public void onResume() {
		super.onResume();
		// Page start and page end must use the same name so the analytics library can pair them.
		MobclickAgent.onPageStart("DiscoverListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiscoverListFragment");
	}

	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		// Only records the down, move and up coordinates in fields; returning false lets the event
		// go on to the list.
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: // 初始位置
			startX = (int) paramMotionEvent.getX();
			startY = (int) paramMotionEvent.getY();
			break;
		case MotionEvent.ACTION_MOVE: // 中间位置
			tempX = (int) paramMotionEvent.getX();
			tempY = (int) paramMotionEvent.getY();
			break;
		case MotionEvent.ACTION_UP: // 最终位置
			finishX = (int) paramMotionEvent.getX();

			finishY = (int) paramMotionEvent.getY();
			break;
		}
		return false;
	}
}
