/*
 * Lists the user's coupons in three tabs by status 1, 2 and 3, with pull-to-refresh and paging on
 * scroll. couponListHandler does all loading: message 0 cancels pending requests and reloads the
 * first page, message 1 appends the page after maxId, the ticket id of the last coupon shown. Tab
 * changes, pull-to-refresh and every onResume send 0; reaching the list bottom while idle sends 1.
 * The loading flag and the cancel by TAG keep stale answers out of cList.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.CouponAdapter;
import com.pelvenor.app.entity.CouponEntity;
import com.pelvenor.app.entity.CouponListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.CouponListRequest;
import com.pelvenor.app.util.NetWorkState;
import com.pelvenor.app.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponActivity extends PPBaseActivity {
	/**
	 * Same view as lv_blank_list, looked up by the same id.
	 */
	private PullToRefreshListView myListView;

	private PullToRefreshListView lv_blank_list;
	private ArrayList<CouponEntity> cList;
	TextView tv_has_no_tip;
	private CouponAdapter cAdapter;
	private RadioGroup rdgroup_coupon;
	RelativeLayout RL_has_no_tip;
	/**
	 * Status sent with each CouponListRequest; the tab buttons set it to 1, 2 or 3.
	 */
	private int couponStatus = 1;
	TextView coupon_instr;
	/**
	 * Ticket id of the last loaded coupon, the paging cursor; 0 means no first page yet, which
	 * blocks next-page loads.
	 */
	private int maxId = 0;
	private CouponListRequest oRequest;
	/** A next page is on its way; no other is asked for until it answers or fails. */
	private boolean loading = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_coupon);
		
		cList = new ArrayList<CouponEntity>();
		cAdapter = new CouponAdapter(mContext, cList, apiQueue);

		lv_blank_list = (PullToRefreshListView) findViewById(R.id.lv_blank_list);
		rdgroup_coupon = (RadioGroup)findViewById(R.id.rdgroup_coupon);
		rdgroup_coupon.setVisibility(View.VISIBLE);
		myListView = (PullToRefreshListView) findViewById(R.id.lv_blank_list);
		tv_has_no_tip = (TextView) findViewById(R.id.tv_has_no_tip);
		RL_has_no_tip = (RelativeLayout) findViewById(R.id.RL_has_no_tip);
		coupon_instr = (TextView) findViewById(R.id.coupon_instr);
		
		//设置监听器
		lv_blank_list.setOnScrollListener(onScrollListener);
		lv_blank_list.setOnRefreshListener(onRefreshListener);
		if(cAdapter != null) {
			lv_blank_list.setAdapter(cAdapter);
		}
		// Each tab switch sets the status and resets the cursor, so that status is reloaded from
		// its first page.
		rdgroup_coupon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_coupon_unused:
					couponStatus = 1;
					maxId = 0;
					couponListHandler.sendEmptyMessage(0);
					break;
				case R.id.rb_coupon_used:
					couponStatus = 2;
					maxId = 0;
					couponListHandler.sendEmptyMessage(0);
					break;
				case R.id.rb_coupon_out:
					couponStatus = 3;
					maxId = 0;
					couponListHandler.sendEmptyMessage(0);
					break;
				}
			}
		});
        coupon_instr.setOnClickListener(new View.OnClickListener() {
			
        	/* 优惠券使用方法
        	 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),InstructionWebActivity.class);
				intent.putExtra("content", 200);
				startActivity(intent);
			}
		});
	}
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					couponListHandler.sendEmptyMessage(1);
				}
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			
		}
	};
	
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (NetWorkState.isConnectingToInternet()) {
				// Online, the cursor resets and the first page reloads; the header closes when
				// that answer or error arrives.
				maxId = 0;
				System.out.println("OnRefreshListener");

				couponListHandler.sendEmptyMessage(0);
			} else {
				// Offline, the header is closed at once.
				myListView.onRefreshComplete();
			}
		}
	};

	public Handler couponListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case 0:
				showProgressDialog();
				RL_has_no_tip.setVisibility(View.INVISIBLE);
				maxId = 0;
				// Answers to earlier requests (another tab, an older page) are dropped.
				apiQueue.cancelAll(TAG);
				loading = false;
				oRequest = new CouponListRequest(couponStatus, UserManager.getInstance().getUserInfo().getUid(), 
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						dissmissProgressDialog();
						Gson gson = new Gson();
						Log.e("couponList json0", jo.toString());
						// The first page replaces the whole list; an empty answer shows the
						// no-coupons tip.
						cList.clear();
						CouponListEntity oe = gson.fromJson(jo.toString(), CouponListEntity.class);
						if(oe.getTickets() != null && oe.getTickets().size() > 0) {
							// The cursor becomes the last ticket's id, e.g. tickets 31, 30, 28
							// give maxId 28.
							maxId = oe.getTickets().get(oe.getTickets().size() - 1).getTicketId();
							cList.addAll(oe.getTickets());
						}	
						
						if(cList.size() == 0){
							RL_has_no_tip.setVisibility(View.VISIBLE);
							tv_has_no_tip.setText("没有找到优惠券");
						}
						cAdapter.notifyDataSetChanged();
						myListView.onRefreshComplete();
					}
				}) {
					@Override
					public void deliverError(VolleyError error) {
						super.deliverError(error);
						dissmissProgressDialog();
						myListView.onRefreshComplete();
					}
				};
				oRequest.setTag(TAG);
				apiQueue.add(oRequest);
				break;
			case 1:
				// Skipped before any first page arrived or while a page is pending; an empty next
				// page leaves maxId unchanged, so the same page is asked for again at the next
				// bottom scroll.
				if(maxId!=0 && !loading){
					loading = true;
					oRequest = new CouponListRequest(couponStatus, UserManager.getInstance().getUserInfo().getUid(), maxId, 
							new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jo) {
							loading = false;
							Gson gson = new Gson();
							Log.e("couponList json", jo.toString());
							CouponListEntity oe = gson.fromJson(jo.toString(), CouponListEntity.class);
							if(oe.getTickets() != null && oe.getTickets().size() > 0) {
								maxId = oe.getTickets().get(oe.getTickets().size() - 1).getTicketId();
								cList.addAll(oe.getTickets());
							}	

							cAdapter.notifyDataSetChanged();
							myListView.onRefreshComplete();
						}
					}) {
						@Override
						public void deliverError(VolleyError error) {
							super.deliverError(error);
							// Clearing loading on error lets the next bottom scroll retry.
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

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("resume");
		// Every resume reloads the current tab from its first page.
		couponListHandler.sendEmptyMessage(0);

	}
		

}
