/*
 * Tests the Me tab of MainActivity under Robolectric against the fake server from AccountTestBase.
 * Each test seeds server.users or server.wallet, opens the tab with meTab, clicks its entries and
 * polls with waitFor until the asynchronous loads reach the views. When logged out, every entry
 * leads to LoginActivity. When logged in, the entries open their screens with the extras checked
 * here. Other tests cover the working-status round trip to the server, the invite share recorded
 * by the OnekeyShare stub, and which events reload the tab: a charge broadcast, showing the tab
 * again and a logout broadcast. The server state and the UserManager login outlive a test, so each
 * test logs in or out first.
 */
package com.pelvenor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvenor.app.R;
import com.pelvenor.app.activity.AccountTestBase;
import com.pelvenor.app.activity.ChargeDetailActivity;
import com.pelvenor.app.activity.GotMoneyActivity;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.MyEnrolled;
import com.pelvenor.app.activity.MyIdentifyActivity;
import com.pelvenor.app.activity.MyInterestList;
import com.pelvenor.app.activity.MyPublishListActivity;
import com.pelvenor.app.activity.OrderListCustomerActivity;
import com.pelvenor.app.activity.OrderListShopActivity;
import com.pelvenor.app.activity.SettingActivity;
import com.pelvenor.app.activity.ShopManageActivity;
import com.pelvenor.app.manager.UserManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends AccountTestBase {

	/** The launcher with its Me tab shown. */
	private static MainActivity meTab() {
		// setup() takes the activity through create, start and resume before the Me tab is
		// clicked.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.tab_me).performClick();
		// Runs the fragment transaction and posted work queued by the click, so the tab's views
		// exist before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/** A new store owner on the server, logged in on the device; returns the uid. */
	private static int loginOwner() {
		int uid = loginNewUser(newPhone(), "abcd1234");
		Map<String, Object> u = server.users.get(uid);
		// The store fields are written to the server record after the login, so they only appear
		// once the tab loads the profile.
		u.put("storeStatus", 1);
		// storeId is the uid, so the uid extra checked for ShopManageActivity matches whichever of
		// the two values the tab passes.
		u.put("storeId", uid);
		return uid;
	}

	@Test
	public void loggedOutEntriesLeadToTheLoginAndALoginFillsTheTab() throws Exception {
		// Login state carries over from earlier tests, so the logged-out case has to be forced.
		UserManager.getInstance().logout();
		MainActivity m = meTab();
		assertEquals("点击登录", text(m, R.id.tv_username));
		assertEquals("--", text(m, R.id.tv_fragment_me_finance));
		assertEquals(View.GONE, m.findViewById(R.id.ll_shop_manage).getVisibility());
		int[] entries = { R.id.rl_setting, R.id.rl_fragment_me_pb, R.id.rl_fragment_me_finance, R.id.ll_customer_order,
				R.id.ll_customer_interested, R.id.ll_customer_task, R.id.ll_me_invite, R.id.tv_username };
		// Every entry, including the name, must lead to LoginActivity while logged out.
		for (int id : entries) {
			m.findViewById(id).performClick();
			started(m, LoginActivity.class);
		}

		String phone = newPhone();
		// The user exists only on the server here, and the login goes through the real
		// LoginActivity screen.
		Map<String, Object> u = server.users.add(phone, "abcd1234", "小林");
		u.put("storeStatus", 1);
		u.put("storeEvalWeight", 4.5);
		u.put("score", 30);
		u.put("signature", "做好每一单");
		// A balance of 12.5 must show as "12.50", with two decimals.
		server.wallet.account(uid(u)).put("money", 12.5);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(m, LoginActivity.class)).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "abcd1234");
		login.findViewById(R.id.btn_login).performClick();
		// the login's broadcast reaches the tab through MainActivity's handler
		waitFor(() -> text(m, R.id.tv_fragment_me_finance).equals("12.50"));
		assertEquals("小林", text(m, R.id.tv_username));
		assertEquals("店铺认证", text(m, R.id.tv_shop_identify));
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_identify).getVisibility());
		// storeEvalWeight 4.5 feeds both the score text "4.5" and the rating bar.
		assertEquals("4.5", text(m, R.id.tv_score));
		assertEquals(4.5f, ((RatingBar) m.findViewById(R.id.ll_worker_score)).getRating(), 0.01f);
		assertEquals("30", text(m, R.id.tv_fragment_me_pb));
		assertEquals("做好每一单", text(m, R.id.tv_signature));
		// the avatar is the server's 64 x 64 picture
		ImageView avatar = (ImageView) m.findViewById(R.id.iv_header_img);
		// The avatar arrives asynchronously, so this polls until a decoded bitmap 64 pixels wide
		// is in place.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		int uid = loginOwner();
		MainActivity m = meTab();
		// Waiting for the server's name means the profile load has finished before the owner-only
		// entries are clicked.
		waitFor(() -> text(m, R.id.tv_username).equals(server.users.get(uid).get("username")));
		m.findViewById(R.id.ll_customer_order).performClick();
		// orderType is 1 for customer orders and 2 for shop orders; the default 0 makes a missing
		// extra fail.
		assertEquals(1, started(m, OrderListCustomerActivity.class).getIntExtra("orderType", 0));
		m.findViewById(R.id.ll_shop_order).performClick();
		assertEquals(2, started(m, OrderListShopActivity.class).getIntExtra("orderType", 0));
		m.findViewById(R.id.ll_shop_manage).performClick();
		assertEquals(uid, started(m, ShopManageActivity.class).getIntExtra("uid", 0));
		// These entries are checked only for the screen they open, not for extras.
		Object[][] plain = { { R.id.ll_shop_publish, MyPublishListActivity.class },
				{ R.id.ll_customer_interested, MyInterestList.class }, { R.id.ll_customer_enroll, MyEnrolled.class },
				{ R.id.rl_setting, SettingActivity.class }, { R.id.rl_fragment_me_pb, ChargeDetailActivity.class },
				{ R.id.rl_fragment_me_finance, GotMoneyActivity.class } };
		for (Object[] e : plain) {
			m.findViewById((Integer) e[0]).performClick();
			started(m, (Class<?>) e[1]);
		}
		// The task entry opens no screen and only shows a toast.
		m.findViewById(R.id.ll_customer_task).performClick();
		waitToast("任务中心调整中");
	}

	/** The verification entry is set up by the answer to 10015, which also hides the owner's placeholder. */
	@Test
	public void verificationEntryOpensIdentificationWithBothStates() throws Exception {
		int uid = loginOwner();
		// personStatus 1 together with storeStatus 1 from loginOwner should give 1 for both sv and
		// pv.
		server.users.get(uid).put("personStatus", 1);
		MainActivity m = meTab();
		// The placeholder going away is the sign that the answer has arrived, so the click reads
		// the loaded state.
		waitFor(() -> m.findViewById(R.id.my_place1).getVisibility() == View.GONE);
		m.findViewById(R.id.ll_shop_credit).performClick();
		Intent next = started(m, MyIdentifyActivity.class);
		// Both extras default to 0 here, so a missing extra fails.
		assertEquals(1, next.getIntExtra("sv", 0));
		assertEquals(1, next.getIntExtra("pv", 0));
	}

	@Test
	public void workingStatusReachesTheServerAndStaysAfterAReload() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		server.users.get(uid).put("workStatus", 1);
		MainActivity m = meTab();
		CheckBox box = (CheckBox) m.findViewById(R.id.cb_working_status);
		// the server's state checks the box, which the switch then confirms
		waitFor(() -> text(m, R.id.tv_working_status).equals("上班中"));
		assertTrue(box.isChecked());
		// Each click sends the new state; the server value is checked only after the label
		// changes, once the request has completed.
		box.performClick();
		waitFor(() -> text(m, R.id.tv_working_status).equals("下班中"));
		// The literal 0 is boxed to Integer for assertEquals(Object, Object), so the server must
		// store an Integer; a Long 0 would fail.
		assertEquals(0, server.users.get(uid).get("workStatus"));
		box.performClick();
		waitFor(() -> text(m, R.id.tv_working_status).equals("上班中"));
		assertEquals(1, server.users.get(uid).get("workStatus"));

		// A fresh activity reads the state again from the server, which shows that the state
		// persists and not only the old checkbox.
		MainActivity again = meTab();
		waitFor(() -> text(again, R.id.tv_working_status).equals("上班中"));
		assertTrue(((CheckBox) again.findViewById(R.id.cb_working_status)).isChecked());
		assertEquals(1, server.users.get(uid).get("workStatus"));
	}

	@Test
	public void inviteSharesTheLinkWithTheUsersId() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		MainActivity m = meTab();
		waitFor(() -> text(m, R.id.tv_username).equals(server.users.get(uid).get("username")));
		m.findViewById(R.id.ll_me_invite).performClick();
		// Read without waiting, so the click must call show() synchronously; getLastShare is null
		// before any show().
		Map<String, String> share = OnekeyShare.getLastShare();
		assertEquals("http://api.sprout.example/v3/page/invite.jsp?uid=" + uid, share.get("url"));
		assertEquals(share.get("url"), share.get("titleUrl"));
		assertEquals("新芽-邀请好友", share.get("title"));
	}

	@Test
	public void reloadsOnAChargeOnShowingAgainAndOnALogout() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		MainActivity m = meTab();
		// The balance first settles at 0.00, so a later 8.00 can only come from a reload.
		waitFor(() -> text(m, R.id.tv_fragment_me_finance).equals("0.00"));
		server.wallet.account(uid).put("money", 8.0);
		// The money changes on the server before the charge broadcast, so the new value must come
		// from a fresh load.
		LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent("pp.charge.success"));
		waitFor(() -> text(m, R.id.tv_fragment_me_finance).equals("8.00"));

		server.users.get(uid).put("username", "改了名");
		// Switching away and back to the tab must reload the profile and pick up the renamed user.
		m.findViewById(R.id.tab_discover).performClick();
		m.findViewById(R.id.tab_me).performClick();
		waitFor(() -> text(m, R.id.tv_username).equals("改了名"));

		UserManager.getInstance().logout();
		// The reset is triggered by a system broadcast with this action, not through
		// LocalBroadcastManager.
		m.sendBroadcast(new Intent("android.intent.action.MY_BROADCAST"));
		waitFor(() -> text(m, R.id.tv_username).equals("点击登录"));
		assertEquals("--", text(m, R.id.tv_fragment_me_finance));
	}

	@Test
	public void aClosedTabNoLongerReloadsOnACharge() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		// The controller is kept so that this first activity can be destroyed later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity closed = c.get();
		closed.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView finance = (TextView) closed.findViewById(R.id.tv_fragment_me_finance);
		waitFor(() -> finance.getText().toString().equals("0.00"));
		// After destroy, the closed tab must no longer react to the charge broadcast, while the
		// live tab does.
		c.pause().stop().destroy();
		MainActivity m = meTab();
		waitFor(() -> text(m, R.id.tv_fragment_me_finance).equals("0.00"));
		server.wallet.account(uid).put("money", 8.0);
		LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent("pp.charge.success"));
		waitFor(() -> text(m, R.id.tv_fragment_me_finance).equals("8.00"));
		// The closed tab's view keeps its old 0.00, even though the live tab shows 8.00.
		assertEquals("0.00", finance.getText().toString());
	}
}
