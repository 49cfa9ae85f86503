/*
 * Rates a finished order. It loads the order's details to fill the header, then sends a written
 * review, an anonymity flag and star ratings. The screen compares the logged-in uid with the "uid"
 * extra to decide whether the user is the order's customer. Customers see and submit a third
 * quality rating and see the other party's name, shop and job. Others see the buyer's name and
 * phone and submit two ratings. The detail callback and the submit listener both read isCustomer,
 * and the screen closes only when the server reports success.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.OrderEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderDetailRequest;
import com.pelvenor.app.network.api.OrderEvaluateRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateActivity extends PPBaseActivity {
	Button btn_submit;
	EditText et_word;
	CheckBox cb_anonymous;
	RatingBar rb_rate1, rb_rate2, rb_rate3;
	LinearLayout ll_quality;
	TextView tv_shopname, order_id, tv_title, tv_job, tv_username;
	ImageView iv_icon;
	/**
	 * This stays false when no one is logged in, which selects the non-customer header and the
	 * two-rating request.
	 */
	boolean isCustomer;
	private String oid;
	private DisplayImageOptions options;

	int uid, offer_id, rate1, rate2, rate3, anonymous;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);

		oid = getIntent().getStringExtra("oid");
		offer_id = getIntent().getIntExtra("offer_id", 0);
		// A missing uid extra defaults to 0, so isCustomer is then true only for a logged-in uid
		// of 0.
		uid = getIntent().getIntExtra("uid", 0);

		// This only queues the request. Its callback reads isCustomer and the header views
		// assigned further down in this method, and it runs when the reply is delivered, after
		// onCreate has finished.
		getOrderInfo();
		options = new DisplayImageOptions.Builder()
				.cacheOnDisk(false).build();

		// the customer who placed the order also rates quality
		if (UserManager.getInstance().isLogin()) {
			isCustomer = UserManager.getInstance().getUserInfo().getUid() == uid;
		}
		if (isCustomer) {
			findViewById(R.id.ll_quality).setVisibility(View.VISIBLE);
			// The third rating bar is bound only in this branch and read only when isCustomer is
			// true, so the two conditions stay matched.
			rb_rate3 = (RatingBar) findViewById(R.id.ratingbar3);
		} else
			findViewById(R.id.ll_quality).setVisibility(View.GONE);
		order_id = (TextView) findViewById(R.id.order_id);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_job = (TextView) findViewById(R.id.tv_job);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		et_word = (EditText) findViewById(R.id.et_word);
		rb_rate1 = (RatingBar) findViewById(R.id.ratingbar1);
		rb_rate2 = (RatingBar) findViewById(R.id.ratingbar2);
		ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
		cb_anonymous = (CheckBox) findViewById(R.id.cb_anonymous);

		btn_submit = (Button) findViewById(R.id.add_event_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_word.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "未填写评价", Toast.LENGTH_LONG).show();
				} else if (rb_rate1.getRating() == 0){
					Toast.makeText(mContext, "未评分", Toast.LENGTH_LONG).show();
				}else {

					anonymous = cb_anonymous.isChecked() ? 1 : 0;
					// The bars give float ratings, which are rounded to whole stars: 3.5 becomes 4
					// and 2.4 becomes 2.
					rate1 = Math.round(rb_rate1.getRating());
					rate2 = Math.round(rb_rate2.getRating());
					try {OrderEvaluateRequest vRequest;
						if (isCustomer) {
							rate3 = Math.round(rb_rate3.getRating());
							vRequest = new OrderEvaluateRequest(
									UserManager.getInstance().getUserInfo()
											.getUid(), oid, et_word.getText()
											.toString(), anonymous, rate1, rate2,
									rate3, new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject jo) {
											try {
												if (jo.getInt("result") == 1) {
													// This screen closes only on success, so a failed
													// evaluation can be sent again.
													Toast.makeText(mContext, "评价成功",
															Toast.LENGTH_LONG).show();
													finish();
												} else {
													// On failure customers see the server's message,
													// while the non-customer branch below shows a fixed
													// failure text.
													Toast.makeText(mContext,
															jo.getString("message"), Toast.LENGTH_LONG)
															.show();
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
									});
						} else {
							vRequest = new OrderEvaluateRequest(
									UserManager.getInstance().getUserInfo()
											.getUid(), oid, et_word.getText()
											.toString(), anonymous, rate1, rate2,
									new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject jo) {
											try {
												if (jo.getInt("result") == 1) {
													Toast.makeText(mContext, "评价成功",
															Toast.LENGTH_LONG).show();
													finish();
												} else {
													Toast.makeText(mContext, "评价失败",
															Toast.LENGTH_LONG).show();
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
									});
						}
						// This is queued after both branches, so whichever request was built gets
						// sent. UnsupportedEncodingException comes from building the request and
						// is only logged.
						apiQueue.add(vRequest);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public void getOrderInfo() {
		OrderDetailRequest oRequest = new OrderDetailRequest(
				UserManager.getInstance().getUserInfo().getUid(), oid,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						Log.e("order detail json", jo.toString());
						Gson gson = new Gson();
						// Gson maps the reply's top-level keys onto OrderEntity's fields, and keys
						// without a matching field are ignored.
						OrderEntity mOrder = gson.fromJson(jo.toString(),
								OrderEntity.class);
						if (mOrder == null) {
							System.out.println("order null");
						} else {
							order_id.setText(mOrder.getOrder_id());
							tv_title.setText(mOrder.getNote());
							// The header shows the other side of the order: the offerer for a
							// customer, the buyer for anyone else. The avatar is fetched using
							// that party's id.
							if (isCustomer) {
								tv_username.setText(mOrder.getOfferName());
								tv_shopname.setText(mOrder.getSname());
								tv_job.setText(mOrder.getJob());
								ImageLoader
										.getInstance()
										.displayImage(
												"http://api.example/appV3/api.app?protocol=10008&a="
														+ mOrder.getOfferId(),
												iv_icon, options);
							} else {
								tv_username.setText(mOrder.getUsername());
								tv_shopname.setText(mOrder.getPhone());
								tv_job.setText("");
								ImageLoader
										.getInstance()
										.displayImage(
												"http://api.example/appV3/api.app?protocol=10008&a="
														+ mOrder.getUid(),
												iv_icon, options);
							}
						}
					}
				});

		apiQueue.add(oRequest);
	}

	/**
	 * uid must be the customer's id, because onCreate compares it with the logged-in user to
	 * choose the layout and request.
	 */
	public static Intent getIntent2Me(Context mContext, String oid,
			int offer_id, int uid) {
		Intent intent = new Intent(mContext, OrderEvaluateActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("offer_id", offer_id);
		intent.putExtra("uid", uid);

		return intent;
	}

}
