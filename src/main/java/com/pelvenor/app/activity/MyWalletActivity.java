/*
 * Shows the wallet balance and a pay password entry whose label and target depend on a server
 * status. Each onResume shows the progress dialog, then requests the pay password status and the
 * money sum; only the money reply dismisses the dialog. Status 0 sends the link to
 * SetPayPwdActivity and 1 to ChangePayPwdActivity.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GotMoneySumRequest;
import com.pelvenor.app.network.api.PayPwdStatusRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends PPBaseActivity {
	LinearLayout money_detail;
	TextView tv_pay_pwd;
	/**
	 * Last balance from the server; 0.00 until the first reply.
	 */
	double money = 0.00;
	/**
	 * -1 means unknown, and the click handler acts only on 0 or 1, so the link does nothing until
	 * the status reply arrives.
	 */
	int status = -1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_wallet);
		money_detail = (LinearLayout) findViewById(R.id.money_detail);
		tv_pay_pwd = (TextView) findViewById(R.id.tv_pay_pwd);
		findViewById(R.id.tv_gotmoney).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, GotMoneyActivity.class));
			}
		});
		money_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FinanceDetailActivity.class));
			}
		});
		tv_pay_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status == 0) {
					startActivity(new Intent(mContext, SetPayPwdActivity.class));
				} else if (status == 1) {
					startActivity(new Intent(mContext, ChangePayPwdActivity.class));
				}
			}
		});
	}

	/**
	 * Refetching on every resume lets changes made in the withdraw, set or change password screens
	 * show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showProgressDialog();
		getPayPwdStatus();
		final GotMoneySumRequest request = new GotMoneySumRequest(UserManager.getInstance().getUserInfo().getUid() + "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						dissmissProgressDialog();
						try {
							if (arg0.getInt("result") == 1) {
								// Shown with a yuan sign and Double's default formatting, so 12.5
								// shows as ￥12.5 and 3 shows as ￥3.0.
								money = arg0.getDouble("money");
								((TextView) findViewById(R.id.money)).setText("￥" + money);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		apiQueue.add(request);
	}

	private void getPayPwdStatus() {
		if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserInfo() != null) {
			// The request constructor declares UnsupportedEncodingException; if it is thrown,
			// nothing is sent and the label keeps its layout text.
			try {
				PayPwdStatusRequest pr = new PayPwdStatusRequest(UserManager.getInstance().getUserInfo().getUid() + "",
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						try {
							if (jo.getInt("result") == 1) {
								status = jo.getInt("status");
								// Any status other than 0 or 1 is stored but changes neither the
								// label nor the click behaviour.
								if (status == 1) {
									tv_pay_pwd.setText("修改支付密码");
								} else if (status == 0) {
									tv_pay_pwd.setText("设置支付密码");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				pr.setTag(TAG);
				apiQueue.add(pr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

}
