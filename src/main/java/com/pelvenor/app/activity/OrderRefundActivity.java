/*
 * Collects a refund reason for the order whose id arrives as the "oid" extra and submits it with
 * OrderCancelRequest. A blank reason only shows a toast. Otherwise the request is queued, the
 * screen closes at once, and the server's result later appears as a toast.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderCancelRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交退款申请
 */
public class OrderRefundActivity extends PPBaseActivity {

	private EditText et_event_attention;
	private View saveView;

	private String oid;


	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_refund);
		oid = getIntent().getStringExtra("oid");
		et_event_attention = (EditText) findViewById(R.id.et_event_attention);
		saveView = findViewById(R.id.attention_submit);
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed only for this check; the untrimmed text is what gets sent.
				if(et_event_attention.getText().toString().trim().equals("")){
					Toast.makeText(mContext, "未填写退款原因", Toast.LENGTH_LONG).show();
				}else{
					try {
						OrderCancelRequest cRequest = new OrderCancelRequest(UserManager.getInstance().getUserInfo().getUid(), oid, et_event_attention.getText().toString(),
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jo) {
										try {
											if(1==(jo.getInt("result"))){
												Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
											}else{
												String errorMsg=jo.getString("message");
												Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
						apiQueue.add(cRequest);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Runs right after queuing, or after an encoding failure was printed, without
					// waiting for the answer.
					finish();
				}
			}
		});
	}


	
	/**
	 * Pairs with onCreate, which reads the order id back under the same "oid" key.
	 */
	public static Intent getIntent2Me(Context mContext, String oid) {
		Intent intent=new Intent(mContext, OrderRefundActivity.class);
		intent.putExtra("oid", oid);
		return intent;
	}
}
