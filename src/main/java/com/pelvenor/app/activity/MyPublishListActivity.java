/*
 * Shows the signed-in user's own published services or activities in one pull-to-refresh list,
 * with a radio group to switch between the two. Each kind has its own Handler. Message 0 loads the
 * first page and replaces the list, and message 1 appends the next page, using the id of the last
 * loaded item as a cursor. The radio, refresh and scroll listeners choose a handler by status and
 * share maxId and PAGENUM with it. Volley responses are parsed with Gson into the lists behind the
 * two adapters, and item clicks open a detail screen by id.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.DiscoverListAdapter;
import com.pelvenor.app.adapter.EventListAdapter;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.ActivityListEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.entity.ServiceListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.MyActivityListRequest;
import com.pelvenor.app.network.api.MyPublishServiceRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;
import com.pelvenor.app.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyPublishListActivity extends PPBaseActivity {
	/**
	 * Static, so every instance of this activity shares one counter; the reset paths set it to 1
	 * and each next-page request adds one before sending.
	 */
	private static int PAGENUM = 1;
	/**
	 * Page size sent with every request, both first and next pages.
	 */
	private static int OFFSET = 20;

	private ArrayList<ServiceEntity> sList;
	private ArrayList<ActivityEntity> aList;
	private DiscoverListAdapter sAdapter;
	private EventListAdapter aAdapter;
	/**
	 * Id of the last item in the current list (pid for services, acid for activities), sent as the
	 * cursor for the next page; 0 until a first page arrives.
	 */
	private int maxId = 0;
	private PullToRefreshListView myListView;
	private RadioGroup rdgroup_type;

	/**
	 * 0 means the services list is showing, 1 the activities list; scroll, click and refresh use
	 * it to pick the list and handler.
	 */
	private int status = 0;
	private TextView tv_header_title;
	TextView tv_has_no_tip;
	RelativeLayout RL_has_no_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_published);
		sList = new ArrayList<ServiceEntity>();
		aList = new ArrayList<ActivityEntity>();
		// The handlers change only these two lists, in place, and then notify the matching
		// adapter.
		sAdapter = new DiscoverListAdapter(this.mContext, sList, apiQueue);
		aAdapter = new EventListAdapter(this.mContext, aList, apiQueue);
		tv_header_title = (TextView) this.findViewById(R.id.tv_header_title);
		rdgroup_type = (RadioGroup) this
				.findViewById(R.id.published_radio);
		myListView = (PullToRefreshListView) this
				.findViewById(R.id.my_published_list);
		tv_has_no_tip = (TextView) this.findViewById(R.id.tv_has_no_tip);
		RL_has_no_tip = (RelativeLayout) this.findViewById(R.id.RL_has_no_tip);
		rdgroup_type.setVisibility(View.VISIBLE);
		tv_header_title.setText("我的发布");
		
		rdgroup_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab switch resets the cursor and counter, swaps the adapter, and asks for page
				// 1, so the new list never continues the other kind's paging.
				switch (checkedId) {
				case R.id.published_service_btn:
					status = 0;
					maxId = 0;
					PAGENUM = 1;
					myListView.setAdapter(sAdapter);
					serviceListRequest.sendEmptyMessage(0);
					break;
				case R.id.published_activity_btn:
					status = 1;
					maxId = 0;
					PAGENUM = 1;
					myListView.setAdapter(aAdapter);
					handlerEventListRequest.sendEmptyMessage(0);
				default:
					break;
				}
			}
		});
		if (sAdapter != null) {
			myListView.setAdapter(sAdapter);
		}
		myListView.setOnScrollListener(onScrollListener);
		myListView.setOnRefreshListener(onRefreshListener);
		myListView.setOnItemClickListener(onItemClickListener);
		// Startup shows services, matching the initial status 0 and the adapter set above.
		serviceListRequest.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// Load the next page once the list is scrolled to the bottom
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// The message 1 goes to whichever handler matches the list on screen.
					if (status == 0) {
						serviceListRequest.sendEmptyMessage(1);
					} else {
						handlerEventListRequest.sendEmptyMessage(1);
					}
				}
				break;
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Position is offset by one for the pull-to-refresh header row
			if (status == 0) {
				intent.putExtra("pid", sList.get(position - 1).getPid());
				intent.setClass(mContext, ServiceDetailActivity.class);
			} else if (status == 1) {
				intent.putExtra("acid", aList.get(position - 1).getAcid());
				intent.setClass(mContext, OngoingAcDetail.class);
			}
			startActivity(intent);
		}
	};

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Without a connection nothing is reset or requested, and the refresh ends at once.
			if (NetWorkState.isConnectingToInternet()) {
				maxId = 0;
				PAGENUM = 1;
				if (status == 0) {
					serviceListRequest.sendEmptyMessage(0);
				} else {
					handlerEventListRequest.sendEmptyMessage(0);
				}
			} else {
				myListView.onRefreshComplete();
			}
		}
	};

	private MyPublishServiceRequest dListRequest;
	private MyActivityListRequest aListRequest;

	/**
	 * Keeps the latest request in dListRequest so that message 1 can tell whether a page is still
	 * pending.
	 */
	public Handler serviceListRequest = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showProgressDialog();
				RL_has_no_tip.setVisibility(View.INVISIBLE);

				PAGENUM = 1;
				// The first page is asked for by uid and page size only, with no cursor.
				dListRequest = new MyPublishServiceRequest(UserManager
						.getInstance().getUserInfo().getUid(), OFFSET,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								Gson gson = new Gson();
								System.out.println(MainActivity.city);
								ServiceListEntity s = gson.fromJson(response
										.toString(), ServiceListEntity.class);
								// Clearing first makes a refresh replace the list instead of
								// duplicating it; the empty tip appears only when the server
								// returns no products.
								sList.clear();
								if (s.getProducts() != null
										&& s.getProducts().size() > 0) {
									sList.addAll(s.getProducts());
									if (sList.size() > 0) {
										// With pids 15, 12, 9 in response order, maxId becomes 9,
										// the last one in the list.
										maxId = sList.get(sList.size() - 1)
												.getPid();
									}
								}
								Log.e("discover list json", response.toString());
								if (sList.size() == 0) {
									RL_has_no_tip.setVisibility(View.VISIBLE);
									tv_has_no_tip.setText("您还没有发布任何服务");
								}
								System.out.println("maxId=" + maxId);
								sAdapter.notifyDataSetChanged();
								myListView.onRefreshComplete();
							}
						});
				// Tagged with TAG so that this screen's requests can be cancelled together through
				// the queue.
				dListRequest.setTag(TAG);
				apiQueue.add(dListRequest);

				break;
			case 1:
				// With the counter at 1 after a first load, the first scroll to the bottom
				// requests page 2, with maxId as the cursor. A scroll while a page is on its way asks
				// nothing more.
				if (dListRequest != null && !dListRequest.hasHadResponseDelivered() && !dListRequest.isCanceled()) {
					break;
				}
				// The counter advances even if the page comes back empty, so the next scroll asks
				// for the page after it.
				PAGENUM++;
				dListRequest = new MyPublishServiceRequest(UserManager
						.getInstance().getUserInfo().getUid(), maxId, PAGENUM,
						OFFSET, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (response != null) {
									Gson gson = new Gson();
									ServiceListEntity s = gson.fromJson(
											response.toString(),
											ServiceListEntity.class);
									// A missing or empty page leaves sList and maxId unchanged and
									// skips both the adapter notify and onRefreshComplete.
									if (s != null && s.getProducts() != null
											&& s.getProducts().size() > 0) {
										sList.addAll(s.getProducts());
										maxId = sList.get(sList.size() - 1)
												.getPid();
										sAdapter.notifyDataSetChanged();

										myListView.onRefreshComplete();
									}
									Log.e("discover list json2",
											response.toString());
								}
							}
						});
				dListRequest.setTag(TAG);
				apiQueue.add(dListRequest);
				break;
			}
		}
	};

	/**
	 * The same two-message scheme as the service handler, but the request takes every argument as
	 * a string.
	 */
	public Handler handlerEventListRequest = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The empty tip is hidden while the first page loads and is shown again only if
				// the answer has no activities.
				RL_has_no_tip.setVisibility(View.GONE);
				showProgressDialog();
				RL_has_no_tip.setVisibility(View.INVISIBLE);
				// Unlike the service handler, this case does not reset PAGENUM itself; the radio
				// and refresh paths set it to 1 before sending message 0.
				aListRequest = new MyActivityListRequest(UserManager
						.getInstance().getUserInfo().getUid() + "", "4", PAGENUM
						+ "", OFFSET + "", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dissmissProgressDialog();
						Gson gson = new Gson();
						ActivityListEntity a = gson.fromJson(
								response.toString(), ActivityListEntity.class);
						aList.clear();
						if (a.getActives() != null) {
							aList.addAll(a.getActives());
						}
						if (aList.size() > 0) {
							// The cursor for activities is the acid of the last item.
							maxId = aList.get(aList.size() - 1).getAcid();
						}
						if (aList.size() == 0) {
							RL_has_no_tip.setVisibility(View.VISIBLE);
							tv_has_no_tip.setText("您还没有发布任何活动");
						}
						aAdapter.notifyDataSetChanged();
						myListView.onRefreshComplete();
						Log.e("discover list json", response.toString());
					}
				});
				aListRequest.setTag(TAG);
				apiQueue.add(aListRequest);
				break;
			case 1:
				// A scroll while an activity page is still pending sends nothing and leaves the
				// counter as it is.
				if (aListRequest != null && !aListRequest.hasHadResponseDelivered() && !aListRequest.isCanceled()) {
					break;
				}
				PAGENUM++;
				aListRequest = new MyActivityListRequest(UserManager
						.getInstance().getUserInfo().getUid()
						+ "", "4", maxId + "", PAGENUM + "", OFFSET + "",
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (response != null) {
									Gson gson = new Gson();
									ActivityListEntity a = gson.fromJson(
											response.toString(),
											ActivityListEntity.class);
									// Once the response parses, the adapter is notified and the
									// refresh ends even when no new activities arrived, unlike the
									// service append path.
									if (a != null) {
										if (a.getActives() != null && a.getActives().size() > 0) {
											aList.addAll(a.getActives());
											maxId = aList.get(aList.size() - 1)
													.getAcid();
										} else {
											aList.size();
										}
										aAdapter.notifyDataSetChanged();
										myListView.onRefreshComplete();
										Log.e("discover list json2",
												response.toString());
									}
								}
							}
						});
				aListRequest.setTag(TAG);
				apiQueue.add(aListRequest);
				break;
			}
		}
	};

}
