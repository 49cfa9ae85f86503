/*
 * Sets a new password for the phone number passed in the Intent, then tells other screens through
 * a local broadcast and closes. onClick(View) checks both password fields and sends
 * SetPassWordRequest, and the response listener handles the outcome.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.network.api.SetPassWordRequest;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassWord extends PPBaseActivity {
	private String phone = "";
	private String code = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_pass_set_layout);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
	}
	
	public void onClick(View v){
		// Both fields are trimmed before checking: each must have at least 6 characters and they
		// must match. For example, "abc123" twice passes, while "abc12", or "abc123" with
		// "abc124", is rejected.
		if(((EditText)findViewById(R.id.e1)).getText().toString().trim().length() <6||((EditText)findViewById(R.id.e2)).getText().toString().trim().length() <6 
				|| !((EditText)findViewById(R.id.e1)).getText().toString().trim().equals(((EditText)findViewById(R.id.e2)).getText().toString().trim())){
			Toast.makeText(mContext, "密码必须大于6位，并且两次密码要一致", Toast.LENGTH_LONG).show();
			return;
		}
		showProgressDialog();
		// The trimmed first field is passed through MD5Util.MD5 before it is sent with the phone
		// number.
		SetPassWordRequest request = new SetPassWordRequest(phone, MD5Util.MD5(((EditText)findViewById(R.id.e1)).getText().toString().trim()), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				dissmissProgressDialog();
				Log.e("", arg0.toString());
				try {
					if(arg0.getInt("result")==1){
						Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						// Any receiver registered with LocalBroadcastManager for action
						// "org.finish" is told of the success before this screen finishes.
						intent.setAction("org.finish");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
						localBroadcastManager.sendBroadcast(intent);
						finish();
					}else{
						// Any result other than 1 only shows a failure toast and keeps the screen
						// open, so the user can try again.
						Toast.makeText(mContext, "密码修改失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiQueue.add(request);
	}

}
