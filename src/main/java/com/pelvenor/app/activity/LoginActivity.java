/*
 * Login screen that also links to registration, prefilled with the typed phone, and to password
 * recovery. A successful LoginRequest is parsed into a UserEntity, which is saved, set as the
 * current user and announced with the MY_BROADCAST intent before the screen finishes; a failure
 * shows the server's message.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.LoginRequest;

import org.json.JSONObject;

/**
 * 手机号 + 密码登录；成功后保存用户、发送登录广播并返回 RESULT_OK
 */
public class LoginActivity extends PPBaseActivity implements View.OnClickListener {

	EditText et_phone;
	EditText et_pwd;
	Button btn_login;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_regist:
			// Passes the current phone text so registration can start from it; the second argument
			// is null.
			startActivity(RegistActivityStep1.getIntent2Me(mContext, et_phone.getText().toString().trim(), null));
			break;
		case R.id.tv_forget:
			startActivity(new Intent(mContext, GetPassWord.class));
			break;
		}
	}

	private void login() {
		String phone = et_phone.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		// Both fields are trimmed and checked in order, so an empty phone is reported before an
		// empty password.
		if (phone.equals("")) {
			Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.equals("")) {
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog();
		LoginRequest request = new LoginRequest(phone, pwd, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dissmissProgressDialog();
				if (response.optInt("result") == 1) {
					UserEntity userEntity = new Gson().fromJson(response.toString(), UserEntity.class);
					// Saved to the database so that PPApplication restores this user on the next
					// app start.
					UserDao.getInstance().insertUser(userEntity);
					UserManager.getInstance().setUserInfo(userEntity);
					// MainActivity's receiver listens for this action and forwards it to the me
					// tab's handler; that receiver does not read the msg extra.
					Intent intent = new Intent("android.intent.action.MY_BROADCAST");
					intent.putExtra("msg", "login");
					sendBroadcast(intent);
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		request.setTag(TAG);
		apiQueue.add(request);
	}
}
