/*
 * Checks an old, new and repeated password. For a logged-in user, it sends them with the user's
 * mobile number in a ChangePwdRequest. A result of 1 shows success and closes the screen, and any
 * other result shows the server's message. A logged-out user is sent to the login screen instead.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ChangePwdRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends PPBaseActivity {

	EditText et_old;
	EditText et_new;
	EditText et_resure;
	Button submit;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_change_pwd);
		et_old = (EditText)findViewById(R.id.et_old);
		et_new = (EditText)findViewById(R.id.et_new);
		et_resure = (EditText)findViewById(R.id.et_resure);
		submit = (Button)findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, focusing that field: old
				// empty, new empty, new shorter than six after trimming, confirmation empty, then
				// a mismatch, which shows its message without moving focus.
				if(et_old.getText().toString().trim().equals("")){
					et_old.requestFocus();
					Toast.makeText(mContext,"旧密码为空",Toast.LENGTH_LONG).show();
				}else if (et_new.getText().toString().trim().equals("")){
					et_new.requestFocus();
					Toast.makeText(mContext,"新密码为空",Toast.LENGTH_LONG).show();
				}else if(et_new.getText().toString().trim().length()<6){
					et_new.requestFocus();
					Toast.makeText(mContext,"密码不得少于六位",Toast.LENGTH_LONG).show();
				}else if (et_resure.getText().toString().trim().equals("")){
					et_resure.requestFocus();
					Toast.makeText(mContext,"确认密码为空",Toast.LENGTH_LONG).show();
				}else if(!et_new.getText().toString().trim().equals(et_resure.getText().toString().trim())){
					Toast.makeText(mContext,"确认密码与新密码不一致",Toast.LENGTH_LONG).show();
				}else{
					if (UserManager.getInstance().isLogin()) {
						try {
							// The checks above compare trimmed text, while the request sends the
							// raw field text of the old and new passwords.
							ChangePwdRequest cRequest = new ChangePwdRequest(UserManager.getInstance().getUserInfo().getMobile(), et_old.getText().toString(), et_new.getText().toString(), new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject jo) {
									try {
										if (jo.getInt("result")==1) {
											Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
											ChangePwdActivity.this.finish();
										} else {
											Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							apiQueue.add(cRequest);
						}catch(UnsupportedEncodingException e){
							e.printStackTrace();
						}
					}else{
						startActivity(new Intent(mContext, LoginActivity.class));
					}
					
				}

				
			}
		});
	}
 
}
