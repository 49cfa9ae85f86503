/*
 * Lists the activities the logged-in user enrolled in, page by page. Users who are not logged in
 * are sent to LoginActivity and the screen closes. Pull-to-refresh calls load(1), which replaces
 * aList. Stopping the scroll on the last row calls load(pageNum + 1), which appends. The scroll
 * listener and the response callbacks share aList, pageNum and loadingMore.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.MyActivityListAdapter;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.ActivityListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.MyActivityListRequest;
import com.pelvenor.app.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我报名的活动，分页，下拉刷新；点封面打开活动详情
 */
public class MyEnrolled extends PPBaseActivity {

	/** MyActivityListRequest 的类型：2 报名的 */
	private static final String TYPE_ENROLLED = "2";
	/**
	 * Page size, sent as a string with every request.
	 */
	private static final int OFFSET = 20;
	private PullToRefreshListView listView;
	private TextView tv_has_no_tip;
	private ArrayList<ActivityEntity> aList = new ArrayList<ActivityEntity>();
	private MyActivityListAdapter adapter;
	/**
	 * Last page that came back with rows. An empty page leaves it unchanged, so the next scroll
	 * asks for that same page again.
	 */
	private int pageNum = 1;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_enrolled);
		if (!UserManager.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
			return;
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_has_no_tip = (TextView) findViewById(R.id.tv_has_no_tip);
		listView = (PullToRefreshListView) findViewById(R.id.my_enrolled_list);
		adapter = new MyActivityListAdapter(mContext, aList, apiQueue);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(1);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the list already has rows and the last position is visible
				// after the scroll stops.
				if (scrollState == SCROLL_STATE_IDLE && aList.size() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (loadingMore) {
						return;
					}
					loadingMore = true;
					load(pageNum + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		load(1);
	}

	/** 第 1 页替换列表，之后的页接在后面 */
	private void load(final int page) {
		// getUserInfo is safe to dereference here because onCreate returns before any load when
		// the user is not logged in.
		String uid = UserManager.getInstance().getUserInfo().getUid() + "";
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only next-page calls set loadingMore, so only they clear it.
				if (page > 1) {
					loadingMore = false;
				}
				ArrayList<ActivityEntity> list = new Gson().fromJson(response.toString(), ActivityListEntity.class).getActives();
				if (page == 1) {
					aList.clear();
					// A refresh resets the page counter even when page 1 comes back empty.
					pageNum = 1;
				}
				if (list != null && list.size() > 0) {
					aList.addAll(list);
					// Example: pageNum is 2 and load(3) returns 20 rows, so pageNum becomes 3. If
					// it returns none, pageNum stays 2.
					pageNum = page;
				}
				tv_has_no_tip.setVisibility(aList.size() == 0 ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		};
		// Page 1 uses the short constructor. Later pages pass the acid of the last loaded row with
		// the page number. That row always exists, because the scroll trigger requires a non-empty
		// aList.
		MyActivityListRequest request = page == 1 ? new MyActivityListRequest(uid, TYPE_ENROLLED, "1", OFFSET + "", listener)
				: new MyActivityListRequest(uid, TYPE_ENROLLED, aList.get(aList.size() - 1).getAcid() + "", page + "", OFFSET + "", listener) {
					// Clearing the flag on error lets the user retry by scrolling again after a
					// failed next page.
					@Override
					public void deliverError(VolleyError error) {
						loadingMore = false;
						super.deliverError(error);
					}
				};
		request.setTag(TAG);
		apiQueue.add(request);
	}
}
