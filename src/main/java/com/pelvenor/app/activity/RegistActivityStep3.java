/*
 * Takes a nickname and sends it with the current user id through UpdateNickRequest. On success it
 * updates the in-memory user, stores it through UserDao, sends the local pp.user.change broadcast
 * and finishes. The current user's info is dereferenced, so a logged-in user is needed.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.UpdateNickRequest;

import org.json.JSONObject;

/**
 * 注册第三步：完善资料（昵称），保存到服务器和本地，告诉“我的”页（pp.user.change）后结束
 */
public class RegistActivityStep3 extends PPBaseActivity {
	private EditText et_nickname;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_complete_uinfo);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String nick = et_nickname.getText().toString().trim();
				// The input is trimmed first, so a nickname of only spaces is rejected before any
				// request.
				if (nick.length() == 0) {
					Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog();
				UpdateNickRequest request = new UpdateNickRequest(UserManager.getInstance().getUserInfo().getUid(), nick,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								if (response.optInt("result") == 1) {
									// The user is renamed and stored before the broadcast, so
									// anything reacting to it reads the new name.
									UserEntity user = UserManager.getInstance().getUserInfo();
									user.setUsername(nick);
									UserDao.getInstance().insertUser(user);
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("pp.user.change"));
									finish();
								} else {
									// On failure the screen stays open with the server message, so
									// the user can retry.
									Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show();
								}
							}
						});
				request.setTag(TAG);
				apiQueue.add(request);
			}
		});
	}
}
