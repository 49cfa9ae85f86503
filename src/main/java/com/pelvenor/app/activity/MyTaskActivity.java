/*
 * Shows the user's score count on a task screen and routes taps: invite opens the contacts friend
 * screen, and the score row opens PbDetailActivity when logged in or the simple login otherwise.
 * getInfo fetches the user record once in onCreate and writes getScore into pb_count; without a
 * login it opens LoginActivitySimple instead, and nothing reruns it on return.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetUserInfoRequest;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskActivity extends PPBaseActivity{
	TextView tv_regist;
	TextView tv_invite;
	LinearLayout ll_pb;
	TextView pb_count;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_task);
		tv_regist=(TextView) findViewById(R.id.tv_regist);
		tv_invite=(TextView) findViewById(R.id.tv_invite);
		tv_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				startActivity(new Intent(mContext,ContactsFriendActivity.class));
			}
		});
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		pb_count = (TextView) findViewById(R.id.pb_count);
		// getInfo only sends a request, so pb_count is already bound when its reply arrives.
		getInfo();
		ll_pb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(new Intent(mContext, PbDetailActivity.class));
				} else {
					startActivity(new Intent(mContext,LoginActivitySimple.class));
				}
			}
		});
	}
	private void getInfo() {
		if (UserManager.getInstance().isLogin()) {
			GetUserInfoRequest request = new GetUserInfoRequest(
					UserManager.getInstance().getUserInfo().getUid() + "", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// A null response or any result other than 1 leaves the count unchanged; a
						// missing result key throws into the catch.
						if (response != null && response.getInt("result") == 1) {
							Gson gson = new Gson();
							// This TypeToken yields the plain UserEntity type, the same as passing
							// UserEntity.class.
							Type type = new TypeToken<UserEntity>() {
							}.getType();
							UserEntity bean = gson.fromJson(response.toString(), type);
							pb_count.setText(bean.getScore() + "个");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			// Tagging with TAG groups the request so the Volley queue can cancel it by tag.
			request.setTag(TAG);
			apiQueue.add(request);
		} else {
			startActivity(new Intent(mContext,LoginActivitySimple.class));
		}
	}

}
