/*
 * Lets the user enter delivery details for one order and submit them, with the order id and their
 * uid, through apiQueue. The order id comes in as the "oid" extra set by getIntent2Me. Empty input
 * is refused with a toast. Otherwise the request is queued and the screen closes at once, so the
 * server's reply can only raise a toast.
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
import com.pelvenor.app.network.api.OrderValidateCodeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeliverActivity extends PPBaseActivity {

	private String oid;

	private EditText et_event_attention;
	private View saveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_deliver);

		oid = getIntent().getStringExtra("oid");

		et_event_attention = (EditText) findViewById(R.id.et_event_attention);
		saveView = findViewById(R.id.attention_submit);
		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_event_attention.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "未填写物流信息", Toast.LENGTH_LONG)
							.show();
				} else {
					// This request takes the order id before the uid, which is the reverse of the
					// dispute request's order.
					OrderValidateCodeRequest oRequest = new OrderValidateCodeRequest(
							oid, UserManager.getInstance().getUserInfo()
									.getUid(), et_event_attention.getText()
									.toString(),
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jo) {
									try {
										// A result of 1 means success, and any other value shows
										// the server's message. A missing key is only logged.
										if (jo.getInt("result") == 1) {
											Toast.makeText(mContext, "提交成功",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mContext,
													jo.getString("message"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							});

					apiQueue.add(oRequest);
					// The screen does not wait for the reply, so a rejected submission needs the
					// screen opened again.
					finish();
				}
			}
		});
	}

	public static Intent getIntent2Me(Context mContext, String oid) {
		Intent intent = new Intent(mContext, OrderDeliverActivity.class);
		intent.putExtra("oid", oid);
		return intent;
	}

}
