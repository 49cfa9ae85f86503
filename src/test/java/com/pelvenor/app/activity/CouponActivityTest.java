/*
 * Tests of the coupon screen, whose three tabs list the logged-in buyer's unused, used and expired
 * coupons from the test server in pages. The list sits inside a HeaderViewListAdapter, so position
 * 0 is the pull-to-refresh header, data rows start at 1, and counts are read from the wrapped
 * adapter. The tests cover paging, the empty tip, a repeated scroll, a late answer for a tab
 * already left, and failed or offline loads.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelvenor.app.R;
import com.pelvenor.app.util.DateUtil;
import com.pelvenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest extends DiscountTestBase {

	/**
	 * NOW is in seconds; the validity text is built from it multiplied by 1000.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;

	@Test
	public void theThreeTabsListTheUsersCouponsPaged() throws Exception {
		int uid = uid(buyer("小券"));
		for (int i = 1; i <= 22; i++) {
			server.discounts.addCoupon(uid, "五元券" + i, 5, NOW - 60, NOW + 86400);
		}
		server.discounts.addCoupon(uid, "已用券", 8, NOW - 60, NOW + 86400).put("status", 2);
		server.discounts.addCoupon(uid, "过期券", 9, NOW - 86400, NOW - 60);
		// Another user's coupon must not appear in this buyer's lists.
		server.discounts.addCoupon(uid(user("别人")), "别人的券", 5, NOW - 60, NOW + 86400);
		CouponActivity a = open(CouponActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_blank_list);
		HeaderViewListAdapter hv = (HeaderViewListAdapter) lv.getAdapter();
		// The first page holds 20 coupons, newest first, so row 1 is 五元券22.
		waitFor(() -> hv.getWrappedAdapter().getCount() == 20);
		View top = hv.getView(1, null, lv);
		assertEquals("五元券22", text(top, R.id.coupon_name));
		assertEquals("5.0", text(top, R.id.coupon_value));
		assertEquals("有效期：" + DateUtil.getDateToSaveString((NOW - 60) * 1000) + "~" + DateUtil.getDateToSaveString((NOW + 86400) * 1000),
				text(top, R.id.coupon_time));
		// Scrolling to the end loads the second page with the remaining 2, the last of which is
		// the first coupon added.
		scrollToEnd(lv);
		waitFor(() -> hv.getWrappedAdapter().getCount() == 22);
		assertEquals("五元券1", text(hv.getView(22, null, lv), R.id.coupon_name));

		a.findViewById(R.id.rb_coupon_used).performClick();
		waitFor(() -> hv.getWrappedAdapter().getCount() == 1 && text(hv.getView(1, null, lv), R.id.coupon_name).equals("已用券"));
		a.findViewById(R.id.rb_coupon_out).performClick();
		waitFor(() -> hv.getWrappedAdapter().getCount() == 1 && text(hv.getView(1, null, lv), R.id.coupon_name).equals("过期券"));
		// While rows are shown, the no-coupon tip stays INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.RL_has_no_tip).getVisibility());
	}

	@Test
	public void aUserWithoutCouponsIsToldSo() throws Exception {
		buyer("没券");
		CouponActivity a = open(CouponActivity.class, new Intent());
		waitFor(() -> a.findViewById(R.id.RL_has_no_tip).getVisibility() == View.VISIBLE);
		assertEquals("没有找到优惠券", text(a, R.id.tv_has_no_tip));
	}

	@Test
	public void aSecondScrollWhileTheNextPageLoadsAddsItOnce() throws Exception {
		int uid = uid(buyer("翻页"));
		for (int i = 1; i <= 22; i++) {
			server.discounts.addCoupon(uid, "五元券" + i, 5, NOW - 60, NOW + 86400);
		}
		CouponActivity a = open(CouponActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_blank_list);
		HeaderViewListAdapter hv = (HeaderViewListAdapter) lv.getAdapter();
		waitFor(() -> hv.getWrappedAdapter().getCount() == 20);
		scrollToEnd(lv);
		// The second scroll comes while page 2 is still loading. The count settling at 22 rather
		// than 24 shows that the page is added once.
		scrollToEnd(lv);
		waitFor(() -> hv.getWrappedAdapter().getCount() == 22);
		assertEquals("五元券1", text(hv.getView(22, null, lv), R.id.coupon_name));
	}

	@Test
	public void aLateAnswerOfTheTabLeftIsDropped() throws Exception {
		int uid = uid(buyer("快切"));
		server.discounts.addCoupon(uid, "未用券", 5, NOW - 60, NOW + 86400);
		server.discounts.addCoupon(uid, "已用券", 8, NOW - 60, NOW + 86400).put("status", 2);
		server.discounts.addCoupon(uid, "过期券", 9, NOW - 86400, NOW - 60);
		CouponActivity a = open(CouponActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_blank_list);
		HeaderViewListAdapter hv = (HeaderViewListAdapter) lv.getAdapter();
		waitFor(() -> hv.getWrappedAdapter().getCount() == 1);
		// Slow holds the used-tab request until pass is called, so its answer arrives after the
		// expired tab has loaded. The list must keep only the expired coupon.
		Slow slow = new Slow("protocol=100061");
		a.findViewById(R.id.rb_coupon_used).performClick();
		// Idling the main looper sends the used-tab request before caught is checked.
		shadowOf(Looper.getMainLooper()).idle();
		slow.caught();
		a.findViewById(R.id.rb_coupon_out).performClick();
		waitFor(() -> text(hv.getView(1, null, lv), R.id.coupon_name).equals("过期券"));
		slow.pass();
		waitFor(() -> true);
		assertEquals(1, hv.getWrappedAdapter().getCount());
		assertEquals("过期券", text(hv.getView(1, null, lv), R.id.coupon_name));
	}

	@Test
	public void aFailedOrOfflineLoadClosesTheDialogAndTheRefreshHeader() throws Exception {
		buyer("断网");
		AppServer.Handler coupons = handler("100061");
		server.on("100061", p -> {
			throw new IllegalStateException("coupons down");
		});
		try {
			CouponActivity a = open(CouponActivity.class, new Intent());
			ListView lv = (ListView) a.findViewById(R.id.lv_blank_list);
			// Position 0 of the adapter is the pull-to-refresh header whose progress view is
			// checked below.
			View header = ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
			// With the handler throwing, the first load must still close its loading dialog.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			header.performClick();
			waitFor(() -> header.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);

			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the next refresh stops at once: the progress view is already
			// GONE right after the click, with no wait.
			shadowOf(cm).setActiveNetworkInfo(null);
			header.performClick();
			assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		} finally {
			// Restoring the saved 100061 handler keeps the throwing one from reaching later tests.
			server.on("100061", coupons);
		}
	}
}
