/*
 * One Robolectric test of the points screen against the wallet test server. Points added on the
 * server show as a total. The history screen lists the non-zero entries newest first with their
 * signs. The invitation screen passes a share link holding the user's id to OnekeyShare and then
 * finishes.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class MyTaskActivityTest extends WalletTestBase {

	@Test
	public void showsThePointsAndOpensTheirHistoryAndTheInvitation() throws Exception {
		login("小任");
		server.wallet.addPoints(uid, 40, "完成任务");
		server.wallet.addPoints(uid, 0, "签到");
		server.wallet.addPoints(uid, -15, "发布活动");
		final MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
		// 40 + 0 − 15 = 25, shown with its unit.
		waitFor(() -> text(a, R.id.pb_count).equals("25个"));
		a.findViewById(R.id.ll_pb).performClick();
		assertEquals(PbDetailActivity.class, next(a));
		a.findViewById(R.id.tv_invite).performClick();
		assertEquals(ContactsFriendActivity.class, next(a));

		final PbDetailActivity d = Robolectric.buildActivity(PbDetailActivity.class).setup().get();
		// Three entries give only two rows, so the zero-point entry is left out of the history.
		waitFor(() -> text(d, R.id.pabi_value).equals("25") && rows(d) == 2);
		assertTrue(row(d, 0), row(d, 0).endsWith("发布活动  -15"));
		assertTrue(row(d, 1), row(d, 1).endsWith("完成任务  +40"));

		ContactsFriendActivity c = Robolectric.buildActivity(ContactsFriendActivity.class).setup().get();
		Map<String, String> share = OnekeyShare.getLastShare();
		assertTrue(share.get("url").endsWith("invite.jsp?uid=" + uid));
		assertTrue(c.isFinishing());
	}
}
