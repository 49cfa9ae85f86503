/*
 * Shows one order fetched by oid. The buyer's uid and the oid come from extras set by
 * getIntent2Me. show compares the current user's id with that uid to choose buyer or seller
 * labels, the status text for 41 and 42, and whether the consumption code appears. The current
 * user's info is dereferenced both when requesting and when showing, so a logged-in user is
 * needed.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.OrderEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderDetailRequest;

import org.json.JSONObject;

/**
 * 订单详情：商品、数量、金额、联系人、地址和时间、状态；买家还能看到消费码。
 * uid 是订单的买家（由消费码验证打开时为 0），等于当前用户时按买家显示。
 */
public class OrderDetailActivity extends PPBaseActivity {

	/**
	 * Buyer id from the extra; 0 when it is absent.
	 */
	private int uid;
	private String oid;
	private TextView tv_order_id, tv_status, tv_title, tv_username, tv_count, tv_fee, tv_contact;
	private TextView tv_address, tv_time, tv_words, tv_code, tv_logistics, tv_defend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		uid = getIntent().getIntExtra("uid", 0);
		oid = getIntent().getStringExtra("oid");
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_words = (TextView) findViewById(R.id.tv_words);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_logistics = (TextView) findViewById(R.id.tv_logistics);
		tv_defend = (TextView) findViewById(R.id.tv_defend);
		getOrderInfo();
	}

	private void getOrderInfo() {
		showProgressDialog();
		// The request uses the current user's id, not the uid extra.
		OrderDetailRequest oRequest = new OrderDetailRequest(UserManager.getInstance().getUserInfo().getUid(), oid,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						dissmissProgressDialog();
						// On failure only a toast appears, and the fields keep their layout text.
						if (jo.optInt("result") != 1) {
							Toast.makeText(mContext, jo.optString("message"), Toast.LENGTH_LONG).show();
							return;
						}
						show(new Gson().fromJson(jo.toString(), OrderEntity.class), jo);
					}
				});
		oRequest.setTag(TAG);
		apiQueue.add(oRequest);
	}

	private void show(OrderEntity order, JSONObject jo) {
		// Example: the current user is 17. With extra uid 17 the screen shows the seller name and
		// the code; with extra uid 0 it shows the buyer name and hides the code.
		boolean isCustomer = UserManager.getInstance().getUserInfo().getUid() == uid;
		tv_order_id.setText("订单号：" + order.getOrder_id());
		tv_status.setText("状态：" + statusText(order.getStatus(), isCustomer));
		tv_title.setText(order.getNote());
		tv_username.setText(isCustomer ? "卖家：" + order.getOfferName() : "买家：" + order.getUsername());
		tv_count.setText("数量：" + order.getCount());
		// A total of 0 or less shows 免费.
		tv_fee.setText("金额：" + (order.getTotal_fee() > 0 ? getString(R.string.rmb) + order.getTotal_fee() : "免费"));
		tv_contact.setText("联系人：" + jo.optString("contact") + " " + jo.optString("phone"));
		tv_address.setText("地址：" + jo.optString("address"));
		tv_time.setText("时间：" + jo.optString("date") + " " + jo.optString("time"));
		tv_words.setText("留言：" + jo.optString("words"));
		// Passing "" for a non-buyer hides the code row.
		showOptional(tv_code, "消费码：", isCustomer ? jo.optString("code") : "");
		showOptional(tv_logistics, "物流信息：", jo.optString("logistics"));
		showOptional(tv_defend, "维权中：", jo.optString("defend"));
	}

	private static void showOptional(TextView tv, String label, String value) {
		tv.setText(label + value);
		// An empty value hides the row. optString returns "" for a missing key, so absent fields
		// hide too.
		tv.setVisibility(value.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** 与订单列表的状态文字相同；41、42 看是哪一方还要评价 */
	private static String statusText(int status, boolean isCustomer) {
		// Unknown codes give an empty string, so for example status 8 shows only "状态：".
		switch (status) {
		case 1:
			return "待支付";
		case 2:
			return "待服务";
		case 3:
			return "待确认";
		case 4:
			return "待评价";
		case 5:
			return "订单完成";
		case 6:
			return "订单取消";
		case 7:
			return "订单关闭";
		case 61:
			return "待退款";
		case 62:
			return "退款成功";
		// 41 means the buyer still has to review and 42 means the seller does. The side that is
		// done sees 订单完成.
		case 41:
			return isCustomer ? "待评价" : "订单完成";
		case 42:
			return isCustomer ? "订单完成" : "待评价";
		default:
			return "";
		}
	}

	/**
	 * uid must be the order's buyer for show to pick the buyer view.
	 */
	public static Intent getIntent2Me(Context context, int uid, String orderId) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("oid", orderId);
		return intent;
	}
}
