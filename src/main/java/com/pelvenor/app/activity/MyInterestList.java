/*
 * Shows the signed-in user's saved items in one pull-to-refresh list, with a radio group switching
 * between saved services and saved activities. Each kind has its own list, adapter and Handler.
 * Message 0 reloads the first page and replaces the list, and message 1 appends the next page when
 * scrolling stops at the last row. The shared fields status, PAGENUM, maxtime and loadingMore tie
 * these paths together: status picks the handler, list and click target, and maxtime carries the
 * last item's key into the next-page request. Requests go onto apiQueue tagged with TAG, and the
 * Volley listeners fill the lists and notify the adapters.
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
import com.pelvenor.app.adapter.DiscoverListAdapter;
import com.pelvenor.app.adapter.EventListAdapter;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.ActivityListEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.entity.ServiceListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.MyActivityListRequest;
import com.pelvenor.app.network.api.MyInterestServiceRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInterestList extends PPBaseActivity {

	private DiscoverListAdapter sAdapter;
	private EventListAdapter aAdapter;
	private PullToRefreshListView myListView;
	private MyInterestServiceRequest dListRequest;
	private MyActivityListRequest aListRequest;
	/**
	 * Page counter. Tab switches and refreshes reset it to 1, each next-page request raises it
	 * first, and a failed next-page request lowers it again.
	 */
	private int PAGENUM = 1;
	/**
	 * Paging cursor taken from the last item shown: the collect time for services, or the acid for
	 * activities. Zero means start from the top.
	 */
	private long maxtime = 0;
	/**
	 * Page size sent with every request.
	 */
	private static int OFFSET = 20;
	private RadioGroup rdgroup_type;
	/**
	 * 0 means services and 1 means activities. It chooses the handler for refresh and paging, and
	 * the list an item click reads from.
	 */
	private int status = 0;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;
	private TextView tv_header_title;
	/**
	 * Backing list for sAdapter. A first-page response clears it and each next page appends to it.
	 */
	private ArrayList<ServiceEntity> sList = new ArrayList<ServiceEntity>();
	private ArrayList<ActivityEntity> aList = new ArrayList<ActivityEntity>();
	TextView tv_has_no_tip;
	RelativeLayout RL_has_no_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_published);
		// The adapters are given sList and aList, which the handlers later change in place before
		// calling notifyDataSetChanged.
		sAdapter = new DiscoverListAdapter(mContext, sList, apiQueue);
		aAdapter = new EventListAdapter(mContext, aList, apiQueue);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		rdgroup_type = (RadioGroup) findViewById(R.id.published_radio);
		myListView = (PullToRefreshListView) findViewById(R.id.my_published_list);
		rdgroup_type.setVisibility(View.VISIBLE);
		tv_has_no_tip = (TextView) findViewById(R.id.tv_has_no_tip);
		RL_has_no_tip = (RelativeLayout) findViewById(R.id.RL_has_no_tip);

		tv_header_title.setText("我的收藏");

		rdgroup_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab clears the cursor and page counter before its first-page
						// request, so the new list does not continue from the other tab's paging
						// position.
						switch (checkedId) {
						case R.id.published_service_btn:
							status = 0;
							maxtime = 0;
							PAGENUM = 1;
							myListView.setAdapter(sAdapter);
							serviceListRequest.sendEmptyMessage(0);
							break;
						case R.id.published_activity_btn:
							status = 1;
							maxtime = 0;
							PAGENUM = 1;
							myListView.setAdapter(aAdapter);
							handlerEventListRequest.sendEmptyMessage(0);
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
		// Services are the tab shown first, so their first page is loaded at once.
		serviceListRequest.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Paging fires only when scrolling comes to rest with the last row visible. For
				// example, if getCount is 21, position 20 must be visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (status == 0)
						serviceListRequest.sendEmptyMessage(1);
					else
						handlerEventListRequest.sendEmptyMessage(1);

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
			if (status == 0) {
				// Click positions run one ahead of list indexes, so position 1 reads sList.get(0).
				intent.putExtra("pid", sList.get(position - 1).getPid());
				intent.setClass(mContext, ServiceDetailActivity.class);
			} else if (status == 1) {
				intent.putExtra("acid", aList.get(position - 1).getAcid());
				intent.setClass(mContext, OngoingAcDetail.class);
			}

			startActivity(intent);
		}

	};

	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh pulled while offline sends no request, leaves the current list and
			// paging state as they are, and ends at once.
			if (NetWorkState.isConnectingToInternet()) {
				// A pulled refresh starts again from the first page of whichever tab status
				// selects.
				maxtime = 0;
				PAGENUM = 1;

				if (status == 0)
					serviceListRequest.sendEmptyMessage(0);
				else
					handlerEventListRequest.sendEmptyMessage(0);
			} else {
				myListView.onRefreshComplete();
			}
		};
	};

	public Handler serviceListRequest = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// The first-page service request carries only the uid and page size, with no cursor or
			// page number. Only a result of 1 updates the list, and any other result shows the
			// server's message as a toast.
			case 0:
				showProgressDialog();
				dListRequest = new MyInterestServiceRequest(
						UserManager.getInstance().getUserInfo().getUid(),
						OFFSET, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								try {

									if (response.getInt("result") == 1) {
										Gson gson = new Gson();
										Log.e("discover list json",
												response.toString());

										System.out.println(MainActivity.city);

										ServiceListEntity s = gson.fromJson(
												response.toString(),
												ServiceListEntity.class);
										// Clearing before adding makes a reload replace the list
										// instead of appending to it. A missing or empty products
										// array leaves the list empty and maxtime unchanged.
										sList.clear();
										if (s.getProducts() != null
												&& s.getProducts().size() > 0) {
											sList.addAll(s.getProducts());
											if (sList.size() > 0)
												maxtime = sList.get(
														sList.size() - 1)
														.getCollectTime();
										}
										sAdapter.notifyDataSetChanged();
										myListView.onRefreshComplete();
									} else {

										Toast.makeText(mContext,
												response.getString("message"),
												Toast.LENGTH_LONG).show();
									}

								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
				dListRequest.setTag(TAG);
				apiQueue.add(dListRequest);
				break;
			case 1:
				// Blocks a second next-page request while one is still in flight.
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// The counter is raised before sending. If it goes from 1 to 2 and the request
				// fails, deliverError lowers it back to 1, so the next stop at the bottom asks for
				// page 2 again.
				PAGENUM++;
				dListRequest = new MyInterestServiceRequest(UserManager
						.getInstance().getUserInfo().getUid(), maxtime,
						PAGENUM, OFFSET, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// Clearing the guard first lets paging resume whatever the
								// response contains.
								loadingMore = false;
								if (response != null) {
									Gson gson = new Gson();
									ServiceListEntity s = gson.fromJson(
											response.toString(),
											ServiceListEntity.class);
									// An empty page appends nothing and keeps maxtime, so the next
									// request sends the same cursor with a higher page number.
									if (s != null && s.getProducts() != null
											&& s.getProducts().size() > 0) {
										sList.addAll(s.getProducts());
										maxtime = sList.get(sList.size() - 1)
												.getCollectTime();
									}
									sAdapter.notifyDataSetChanged();
									myListView.onRefreshComplete();
									Log.e("discover list json2",
											response.toString());
								}
							}
						}) {
					@Override
					public void deliverError(VolleyError error) {
						loadingMore = false;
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

	public Handler handlerEventListRequest = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The first-page activity request sends the uid, a fixed type "3", the page number and
			// the page size, all as strings. It hides the no-items tip until the response shows
			// whether the list is empty.
			case 0:
				showProgressDialog();
				RL_has_no_tip.setVisibility(View.INVISIBLE);
				aListRequest = new MyActivityListRequest(UserManager
						.getInstance().getUserInfo().getUid() + "", "3", PAGENUM + "",
						OFFSET + "", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dissmissProgressDialog();
						Gson gson = new Gson();

						System.out.println(MainActivity.city);

						ActivityListEntity a = gson.fromJson(
								response.toString(), ActivityListEntity.class);
						aList.clear();
						aList.addAll(a.getActives());
						// For activities, the cursor is the acid of the last entry, not a time.
						if (aList.size() > 0)
							maxtime = aList.get(aList.size() - 1).getAcid();

						// An empty first page shows the no-items tip over the list.
						if (aList.size() == 0) {
							RL_has_no_tip.setVisibility(View.VISIBLE);
							tv_has_no_tip.setText("没有找到收藏");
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
				if (loadingMore) {
					break;
				}
				// Same guard and counter handling as the service path; deliverError below undoes
				// both on failure.
				loadingMore = true;
				PAGENUM++;
				aListRequest = new MyActivityListRequest(UserManager
						.getInstance().getUserInfo().getUid() + "", "3", maxtime
						+ "", PAGENUM + "", OFFSET + "",
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								loadingMore = false;
								if (response != null) {
									Gson gson = new Gson();
									ActivityListEntity a = gson.fromJson(
											response.toString(),
											ActivityListEntity.class);
									if (a != null) {
										// Appends the page's actives, then moves maxtime to the
										// acid of the last entry in the whole list.
										aList.addAll(a.getActives());
										if (aList.size() > 0)
											maxtime = aList.get(aList.size() - 1)
													.getAcid();
										aAdapter.notifyDataSetChanged();
										myListView.onRefreshComplete();
										Log.e("discover list json2",
												response.toString());
									}
								}
							}
						}) {
					@Override
					public void deliverError(VolleyError error) {
						// Resets the guard and steps the page back so the same page is requested
						// on the next stop at the bottom.
						loadingMore = false;
						PAGENUM--;
						super.deliverError(error);
					}
				};
				aListRequest.setTag(TAG);
				apiQueue.add(aListRequest);

				break;
			}
		};
	};
}
