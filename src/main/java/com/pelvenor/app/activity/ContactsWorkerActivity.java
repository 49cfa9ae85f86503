/*
 * Form that sends a phone number and an optional job title, together with the current user's uid,
 * in a WorkerAddRequest. The loading dialog shows while the request runs. On result 1 it reopens
 * ShopManageActivity for that uid and finishes; otherwise it shows the server's message.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.WorkerAddRequest;

import org.json.JSONObject;

/**
 * 邀请员工：按手机号把已注册的用户加入自己的店铺，成功后回到员工列表并重新加载
 */
public class ContactsWorkerActivity extends PPBaseActivity {
	private EditText et_phone, et_job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_worker);
		et_phone = (EditText) findViewById(R.id.et_worker_phone);
		et_job = (EditText) findViewById(R.id.et_worker_job);
		findViewById(R.id.worker_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addWorker();
			}
		});
	}

	private void addWorker() {
		String phone = et_phone.getText().toString().trim();
		// Only the phone is required; an empty job title is still sent, as an empty string.
		if (phone.equals("")) {
			Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Requires a signed-in user; uid is final so the response listener can reuse it for the
		// shop screen.
		final int uid = UserManager.getInstance().getUserInfo().getUid();
		showProgressDialog();
		WorkerAddRequest request = new WorkerAddRequest(uid, phone, et_job.getText().toString().trim(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dissmissProgressDialog();
						if (response.optInt("result") == 1) {
							Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
							// 员工列表重新打开才会再取一次，所以清掉它上面的页面后重建它
							startActivity(ShopManageActivity.getIntent2Me(mContext, uid).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							finish();
						} else {
							// On any result other than 1, the server's message text is shown as it
							// is.
							Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				});
		request.setTag(TAG);
		apiQueue.add(request);
	}
}
