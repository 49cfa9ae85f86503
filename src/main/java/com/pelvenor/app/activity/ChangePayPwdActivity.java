/*
 * Changes the payment password. The submit handler checks the form, builds a ChangePayPwdRequest
 * and adds it to apiQueue. The response's "result" code picks the message to show. The reset link
 * opens GetPayPassWord instead and closes this screen. A user who is not logged in is sent to the
 * login screen, and no request is made.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ChangePayPwdRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPwdActivity extends PPBaseActivity {

	EditText et_old;
	EditText et_new;
	EditText et_resure;
	TextView tv_reset_pay_pwd;
	Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pay_pwd);
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
		et_resure = (EditText) findViewById(R.id.et_resure);
		tv_reset_pay_pwd = (TextView) findViewById(R.id.tv_reset_pay_pwd);
		tv_reset_pay_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,GetPayPassWord.class));
				// Finishing here means that backing out of the reset screen does not return to
				// this form.
				finish();
			}
		});
		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order: old password present, new password present, new
				// password at least six characters, confirmation present, confirmation equal to
				// new. The first check that fails focuses its field where relevant, shows a toast
				// and stops.
				if(et_old.getText().toString().trim().equals("")){
					et_old.requestFocus();
					Toast.makeText(mContext, "旧密码为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(et_new.getText().toString().trim().equals("")){
					et_new.requestFocus();
					Toast.makeText(mContext, "新密码为空", Toast.LENGTH_LONG).show();
					return;
				}
					
				// Length is measured after trimming, so "  12345 " counts as five characters and
				// is rejected.
				if(et_new.getText().toString().trim().length() < 6){
					et_new.requestFocus();
					Toast.makeText(mContext, "密码不得少于六位", Toast.LENGTH_LONG).show();
					return;
				}
					if(et_resure.getText().toString().trim().equals("")){
						et_resure.requestFocus();
						Toast.makeText(mContext,"确认密码为空" , Toast.LENGTH_LONG).show();
						return;
						}
					// This mismatch check shows a toast but does not move focus.
					if(!et_new.getText().toString().trim().equals(et_resure.getText().toString().trim())){
						Toast.makeText(mContext,"确认密码与新密码不一致" , Toast.LENGTH_LONG).show();
						return ;
					}
					
					if(UserManager.getInstance().isLogin()){
						ChangePayPwdRequest cRequest = null;
						try {
							// The uid is turned into a string by appending "". The two passwords
							// are sent as typed, without trim.
							cRequest = new ChangePayPwdRequest(UserManager.getInstance().getUserInfo().getUid()+"", 
									et_old.getText().toString(),
									et_new.getText().toString(),
									new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject arg0) {
									try {
										// Result 1 closes the screen and 102 reports a wrong old
										// password. Any other code gives a generic failure. A
										// reply without "result" throws JSONException, which is
										// only printed, so the user sees nothing.
										if(arg0.getInt("result") == 1){
											Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
											finish();
										}else if(arg0.getInt("result") == 102){
											Toast.makeText(mContext, "原密码错误", Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(mContext, "修改失败，请稍后再试", Toast.LENGTH_LONG).show();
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
						
					}else{
						startActivity(new Intent(mContext, LoginActivitySimple.class));
					}
			}
		});
	}
}
