/*
 * Settings screen showing the installed version name. Its rows open the password, feedback and
 * help screens, check the server for a newer version, or log out. Every id registered in onCreate
 * is dispatched in onClick's switch.
 */
package com.pelvenor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.UpdateAppRequest;
import com.pelvenor.app.util.VersionUtils;

import org.json.JSONObject;

/**
 * 设置：修改登录密码、意见反馈、帮助、版本与检查更新、退出登录
 */
public class SettingActivity extends PPBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tv_version)).setText("V" + VersionUtils.getCurrentVersionName(mContext));
		// Each id here must have a case in onClick, or the tap does nothing.
		int[] ids = { R.id.ib_back, R.id.ll_change_pwd, R.id.ll_suggest, R.id.ll_help, R.id.ll_update, R.id.btn_logout };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_change_pwd:
			startActivity(new Intent(mContext, ChangePwdActivity.class));
			break;
		case R.id.ll_suggest:
			startActivity(new Intent(mContext, SuggestBackActivity.class));
			break;
		case R.id.ll_help:
			startActivity(new Intent(mContext, HelpActivity.class));
			break;
		case R.id.ll_update:
			checkUpdate();
			break;
		case R.id.btn_logout:
			UserManager.getInstance().logout();
			// Logout sends a global broadcast with this action and msg "logout", unlike the local
			// pp.user.change broadcast. Receivers must register for this action.
			Intent intent = new Intent("android.intent.action.MY_BROADCAST");
			intent.putExtra("msg", "logout");
			sendBroadcast(intent);
			Toast.makeText(mContext, "已退出登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	private void checkUpdate() {
		showProgressDialog();
		UpdateAppRequest request = new UpdateAppRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dissmissProgressDialog();
				// Any result other than 1 counts as a failed check.
				if (response.optInt("result") != 1) {
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
				} else if (VersionUtils.isNewVersion(response.optInt("versionCode"), VersionUtils.getCurrentVersionCode(mContext))) {
					// Made final for the dialog listener, which hands the URL to whatever app
					// handles ACTION_VIEW for it.
					final String url = response.optString("url");
					new AlertDialog.Builder(mContext).setTitle("发现新版本 " + response.optString("versionName"))
							.setMessage(response.optString("note"))
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							}).setNegativeButton("以后再说", null).show();
				} else {
					Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
		request.setTag(TAG);
		apiQueue.add(request);
	}
}
