/*
 * Screen with no layout: a signed-out user is sent to the simple login screen, anyone else gets
 * MeFragment's share panel, and in both cases the activity finishes at once.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.fragment.MeFragment;
import com.pelvenor.app.manager.UserManager;

/**
 * 邀请好友：把带自己 uid 的邀请链接交给分享面板（同“我的”页的邀请），然后关闭。
 */
public class ContactsFriendActivity extends PPBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!UserManager.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivitySimple.class));
			finish();
			return;
		}
		MeFragment.showShare(this);
		finish();
	}
}
