package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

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
		String url = "http://api.sprout.example/v3/page/invite.jsp?uid=" + UserManager.getInstance().getUserInfo().getUid();
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("新芽-邀请好友");
		oks.setTitleUrl(url);
		oks.setText("我在新芽里很厉害哦~，来看看吧");
		oks.setUrl(url);
		oks.setComment("新芽——给生活加点糖！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
			oks.setImageUrl("http://api.sprout.example/v3/api?protocol=10008&a=" + UserManager.getInstance().getUserInfo().getUid());
		} else {
			oks.setImageUrl(UserManager.getInstance().getUserInfo().getImgsrc());
		}
		oks.show(this);
		finish();
	}
}
