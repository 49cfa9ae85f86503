/*
 * Lets the user file a dispute on one order and send a written explanation to the server. The
 * order id comes in as the "oid" extra, which getIntent2Me sets. On submit, a blank explanation is
 * refused with a toast. Otherwise the text, the user's uid and the order id go onto apiQueue, and
 * the screen closes at once without waiting for the reply.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderDefendRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDefendActivity extends PPBaseActivity {

	private String oid;

	private EditText et_event_attention;
	private View saveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The refund layout is reused here, so the three calls below replace its title, label and
		// hint to make it read as a dispute form.
		setContentView(R.layout.activity_order_refund);

		oid = getIntent().getStringExtra("oid");

		et_event_attention = (EditText) findViewById(R.id.et_event_attention);
		((TextView) findViewById(R.id.tv_attention_title)).setText("申请维权");
		((TextView) findViewById(R.id.ins_str)).setText("维权说明：");
		et_event_attention.setHint("请写明维权原因、金额、是否退货等信息");
		saveView = findViewById(R.id.attention_submit);
		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because of trim(), text that is only whitespace counts as empty, but the
				// untrimmed text is what gets sent.
				if (et_event_attention.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "未填写维权原因", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						OrderDefendRequest cRequest = new OrderDefendRequest(
								UserManager.getInstance().getUserInfo()
										.getUid(), oid, et_event_attention
										.getText().toString(),
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject jo) {
										try {
											// A result of 1 means the server accepted the dispute,
											// and any other value shows its message field. A
											// missing key throws JSONException, which is only
											// logged.
											if (jo.getInt("result") == 1) {
												Toast.makeText(mContext, "提交成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(mContext,
														jo.getString("message"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
								});

						apiQueue.add(cRequest);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// This runs right after queuing, or after the request constructor threw, so
					// the reply's toast appears after the screen has started closing.
					finish();
				}
			}
		});
	}

	/**
	 * Launch this screen through this method so the extra key matches the one onCreate reads.
	 */
	public static Intent getIntent2Me(Context mContext, String oid) {
		Intent intent = new Intent(mContext, OrderDefendActivity.class);
		intent.putExtra("oid", oid);
		return intent;
	}

}
