/*
 * Shows the user's score balance and a list of charge records, loaded on creation and again
 * whenever the local broadcast pp.charge.success arrives. refreshData sends two independent
 * requests: one maps the user record and writes getScore into pabi_value, the other parses the
 * details array into ChargeDetialEntity items that setUpViews renders as rows. The receiver lives
 * from initView to onDestroy. onClick opens the charge list when given the chargeMoney view.
 */
package com.pelvenor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ChargeDetialEntity;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetUserInfoRequest;
import com.pelvenor.app.network.api.PbDetailRequest;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PbDetailActivity extends PPBaseActivity {
	LinearLayout charge_detail_content;
	private TextView pabi_value;
	// 充值成功时刷新，页面销毁时注销
	private BroadcastReceiver chargeReceiver;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_charge_layout);
		initView();
	}

	private void initView() {
		pabi_value = (TextView) findViewById(R.id.pabi_value);
		charge_detail_content = (LinearLayout) findViewById(R.id.charge_detail_content);
		refreshData();
		// LocalBroadcastManager delivers only broadcasts sent within this app process.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(chargeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				refreshData();
			}
		}, new IntentFilter("pp.charge.success"));
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops further refreshes on this finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chargeReceiver);
		super.onDestroy();
	}

	private void setUpViews(List<ChargeDetialEntity> beans) {
		// Old rows are cleared first, so each refresh replaces the list rather than appending to
		// it.
		charge_detail_content.removeAllViews();
		for (int i = 0; i < beans.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.charge_detail_item, null, false);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView detail = (TextView) view.findViewById(R.id.detail);
			// createtime is in seconds; multiplying by 1000L gives milliseconds as a long, so
			// 1500000000 becomes 1500000000000 without int overflow.
			time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(beans.get(i).getCreatetime() * 1000L)));
			// type 1 gets a plus sign and any other type a minus; remark Bonus, type 1, count 5
			// renders as Bonus, two &nbsp spaces, then +5.
			detail.setText(Html.fromHtml(
					beans.get(i).getRemark() + "&nbsp&nbsp" + (beans.get(i).getType() == 1 ? "+" : "-") + beans.get(i).getCount()));

			// Rows with a count of 0 are inflated but never added.
			if (beans.get(i).getCount() != 0) {
				charge_detail_content.addView(view);
			}
		}
	}

	private void refreshData() {
		// Without a login the screen opens the login and finishes; this check also runs on every
		// broadcast refresh.
		if (!UserManager.getInstance().isLogin()) {
			Toast.makeText(mContext, "未登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(mContext, LoginActivitySimple.class));
			finish();
			return;
		}
		GetUserInfoRequest request = new GetUserInfoRequest(UserManager.getInstance().getUserInfo().getUid() + "", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response != null && response.getInt("result") == 1) {
						Gson gson = new Gson();
						Type type = new TypeToken<UserEntity>() {
						}.getType();
						UserEntity bean = gson.fromJson(response.toString(), type);
						pabi_value.setText(bean.getScore() + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		apiQueue.add(request);
		PbDetailRequest req = new PbDetailRequest(UserManager.getInstance().getUserInfo().getUid() + "", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<ChargeDetialEntity>>() {
				}.getType();
				try {
					List<ChargeDetialEntity> beans = gson
							.fromJson(jo.get("details").toString(), type);
					setUpViews(beans);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiQueue.add(req);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.chargeMoney) {
			startActivity(new Intent(this, ChargeMoneyListActivity.class));
		}

	}
}
