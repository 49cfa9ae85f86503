/*
 * Lists services of discover type 1 for the current city in a pull-to-refresh list, fetched page
 * by page through a Volley queue. handlerDiscoverListRequest does every fetch: message 0 reloads
 * the first page into an emptied list, and message 1 appends the following page. Those messages
 * are sent by onCreate, pull-to-refresh, refreshFragment, the bottom-of-list scroll check and
 * myHandler, which is handed to the host MainActivity on attach. The request code and its
 * callbacks share the page counter, the last pid and the loadingMore flag. A tapped row opens
 * ServiceDetailActivity for that entry's pid.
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

public class SkillFragment extends PPBaseFragment implements View.OnTouchListener {
	/**
	 * Static, so every SkillFragment instance shares this counter; it holds the page last
	 * requested, set to 1 by a reload and increased by 1 before each next-page request.
	 */
	private static int PAGENUM=1;
	/**
	 * Number of entries asked for per request.
	 */
	private static int OFFSET = 20;
	/**
	 * First argument of each DiscoverListRequest; this fragment always requests type 1.
	 */
	private int discoverType = 1;
	private Context mContext;
	
	private DiscoverListAdapter discoverListAdapter;	
	private DiscoverListRequest dListRequest;
	private PullToRefreshListView discoverListView;
	private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>();
	
	private int startX;
	private int startY;
	private int finishX;
	private int finishY = 0;
	private int tempX;
	private int tempY;
	private View backView;
	private int screenWidth;
	
	/**
	 * Pid of the last entry in dList, passed with next-page requests; it is 0 after a reload
	 * starts and stays 0 if the reload brings no products.
	 */
	private int maxId = 0;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;

	/**
	 * City used by the last request; when MainActivity.city is null the old value is reused,
	 * starting as the empty string.
	 */
	private String city = "";
	
	public Activity  mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first attach sets the context.
		if (mContext==null) {
			mContext = activity;
		}
		// The host must be MainActivity, or this cast throws ClassCastException. Handing over
		// myHandler lets the activity ask for a reload (0) or the next page (1).
		MainActivity mainActivity = (MainActivity) activity;
		mainActivity.discoverHandler(myHandler);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.discover_fragment, null);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
		// setView needs the list view that initView finds, so the order matters.
		initView(rootView);
		setView();		
		PAGENUM=1;		
		return rootView;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Queues the first reload during creation; it runs on the looper once onCreate has
		// returned.
		handlerDiscoverListRequest.sendEmptyMessage(0);
	}
	
	
	public Handler myHandler =  new Handler(){			
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 are passed through to handlerDiscoverListRequest unchanged; any other
			// code is ignored.
			switch(msg.what){
			case 0:
				handlerDiscoverListRequest.sendEmptyMessage(0);
				break;
			case 1:
				handlerDiscoverListRequest.sendEmptyMessage(1);
				break;
			}
		}		
	};
	
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// load the next page once the list stops at its last item
				if (view.getLastVisiblePosition() == view.getCount() - 1) {	
					// Sent on each stop at the bottom; case 1 ignores it while loadingMore is
					// still set.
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
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			Intent intent = new Intent();
			// The list position is one past the dList index, so position 1 reads dList.get(0).
			intent.putExtra("pid", dList.get(position-1).getPid());
			intent.setClass(mContext, ServiceDetailActivity.class);
			startActivity(intent);
		}
	};
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			if(NetWorkState.isConnectingToInternet()){
				PAGENUM=1;
				handlerDiscoverListRequest.sendEmptyMessage(0);
			} else {
				// With no connection, the refresh indicator is simply closed and nothing is
				// fetched.
				discoverListView.onRefreshComplete();
			}
		}
	};
	
	public void initView(View view) {
		
		backView = view.findViewById(R.id.backlayout);
		backView.setBackgroundColor(getResources().getColor(R.color.backgray));
		// dList is handed to the adapter directly, so changes to it appear once
		// notifyDataSetChanged is called.
		discoverListAdapter = new DiscoverListAdapter(mContext, dList,apiQueue);
		discoverListView = (PullToRefreshListView) view
				.findViewById(R.id.discover_list);
		if(discoverListAdapter != null){
			discoverListView.setAdapter(discoverListAdapter);
		}
		
	}

	public void setView() {
		discoverListView
				.setOnScrollListener(onScrollListener);
		discoverListView
				.setOnRefreshListener(onRefreshListener);
		discoverListView.setOnItemClickListener(onItemClickListener);
		discoverListView.setOnTouchListener(this);
	}
	
	public void refreshFragment() {
		// With no connection, the call has no effect.
		if(NetWorkState.isConnectingToInternet()){
			PAGENUM=1;
			handlerDiscoverListRequest.sendEmptyMessage(0);
		}		
	}	
	
	public Handler handlerDiscoverListRequest = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:					
				// The reload clears the paging state first, so the following case 1 requests page
				// 2 after the fresh last pid.
				showProgressDialog();
				PAGENUM = 1;
				maxId = 0;
				if (MainActivity.city != null) {
					city = MainActivity.city;
				}
				dListRequest = new DiscoverListRequest(discoverType,city, OFFSET,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {	
							
							// The reload reply is parsed without checking a result field, and it
							// replaces dList entirely. For example, 20 products fill dList with 20
							// and set maxId to the last one's pid; an empty reply leaves the list
							// empty and maxId 0.
							dissmissProgressDialog();
							Log.e("discover json", response.toString());
							Gson gson = new Gson();
							ServiceListEntity sList = gson.fromJson(
									response.toString(), ServiceListEntity.class);
							dList.clear();
							if(sList.getProducts() !=null && sList.getProducts().size()>0){
								dList.addAll(sList.getProducts());
								maxId = dList.get(dList.size()-1).getPid();
							}
													
							discoverListAdapter.notifyDataSetChanged();
							discoverListView.onRefreshComplete();
						}
				});
				// TAG marks this fragment's requests so the queue can cancel them as a group by
				// tag.
				dListRequest.setTag(TAG);
				apiQueue.add(dListRequest);
				break;
				//DiscoverListRequest 带上maxid的请求参数
			case 1:	
				// Only one next-page request runs at a time; loadingMore is cleared by the reply
				// listener or by deliverError.
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// Raised before sending, so the first next-page request asks for page 2. The
				// counter keeps its new value even if the reply is empty;
				// a request that fails takes it back.
				PAGENUM++;
				if (MainActivity.city != null) {
					city = MainActivity.city;
				}
				// maxId and PAGENUM go with the type, the city and the page size.
				dListRequest = new DiscoverListRequest(discoverType,
						maxId,city ,PAGENUM, OFFSET,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								loadingMore = false;
								// Every reply clears loadingMore first. Result 1 appends any
								// products and advances maxId; any other result shows the server
								// message and keeps dList unchanged.
								if (response != null) {
									Log.e("discover json2", response.toString());	
									try {
										if(response.getInt("result") ==1){
											Gson gson = new Gson();
											ServiceListEntity sList = gson.fromJson(
													response.toString(), ServiceListEntity.class);
											if(null !=sList && sList.getProducts() !=null && sList.getProducts().size()>0){
												dList.addAll(sList.getProducts());
												maxId = dList.get(dList.size()-1).getPid();
											}
																
											discoverListAdapter.notifyDataSetChanged();
											discoverListView.onRefreshComplete();
										}else{
											Toast.makeText(mContext, response.getString("message"),100).show();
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
								// Rolls back the increment, so a failed page 3 sets PAGENUM back
								// to 2 and the next attempt asks for page 3 again.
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
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for analytics timing.
		MobclickAgent.onPageStart("DiscoverListFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiscoverListFragment");
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stores the coordinates of the latest down, move and up events.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();
			startY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			finishX = (int) event.getX();
			finishY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			tempX = (int) event.getX();
			tempY = (int) event.getY();
			break;
		}
		// Not consuming the event lets the list keep its own scrolling, refresh and click
		// handling.
		return false;

	}
}
