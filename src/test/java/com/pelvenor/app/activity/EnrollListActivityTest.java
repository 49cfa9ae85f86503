/*
 * Tests the screen that lists people enrolled in an event, their statements and the owner's invite
 * button. `open` creates the owner, the event and two enrollments in the fake server, then starts
 * the screen and waits for both rows. The fields it sets are read by the tests afterwards, so it
 * must run first. Who is logged in decides whether an invite succeeds, and the result is read back
 * from the server's stored statements.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvenor.app.EventTestBase;
import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnrollListActivityTest extends EventTestBase {

	private Map<String, Object> owner;
	private Map<String, Object> e;
	private Map<String, Object> lin;

	/**
	 * Statements keep enrollment order, so 小林 is row 0 and 小吴 row 1.
	 */
	private LinearLayout open() throws Exception {
		owner = user("老周");
		e = event(owner, "读书会", 6, "杭州市", 30.25, 120.15);
		lin = user("小林");
		server.events.enroll(uid(lin), acid(e), "我读过三遍");
		server.events.enroll(uid(user("小吴")), acid(e), "想认识书友");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrollListActivity.class).putExtra("activityID", acid(e));
		final EnrollListActivity a = Robolectric.buildActivity(EnrollListActivity.class, intent).setup().get();
		final LinearLayout rows = (LinearLayout) a.findViewById(R.id.statements_list);
		// Rows arrive asynchronously and are added straight into a `LinearLayout`, so the child
		// count is what is awaited.
		waitFor(() -> rows.getChildCount() == 2);
		return rows;
	}

	@Test
	public void theOwnerSeesTheStatementsInvitesAndOpensACard() throws Exception {
		login(null);
		LinearLayout rows = open();
		View row = rows.getChildAt(0);
		assertEquals("小林", text(row, R.id.tv_name));
		assertEquals("我读过三遍", text(row, R.id.tv_statement));
		assertEquals(lin.get("mobile"), text(row, R.id.tv_phone));
		assertEquals("邀请", text(row, R.id.btn_invite));

		row.findViewById(R.id.user_image).performClick();
		// The row's context is the activity, which gives access to the activity it started.
		Intent next = shadowOf((EnrollListActivity) rows.getContext()).getNextStartedActivity();
		assertEquals(MainPagePerson.class.getName(), next.getComponent().getClassName());
		assertEquals(uid(lin), next.getIntExtra("uid", 0));

		login(owner);
		// The owner logs in only now, after the list has loaded, since the invite check happens at
		// click time.
		row.findViewById(R.id.btn_invite).performClick();
		// The button changes and stops being clickable right away, before the server's success
		// toast arrives.
		assertEquals("已邀请", text(row, R.id.btn_invite));
		assertFalse(row.findViewById(R.id.btn_invite).isClickable());
		waitFor(() -> "邀请发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server marks the first statement with invite flag 2 once the invite goes through.
		assertEquals(2, server.events.statements.get(acid(e)).get(0).get("inviteFlag"));
	}

	@Test
	public void someoneElseMayNotInvite() throws Exception {
		login(user("路人"));
		LinearLayout rows = open();
		// A stranger's invite is refused by the server, and the statement keeps flag 1.
		rows.getChildAt(1).findViewById(R.id.btn_invite).performClick();
		waitFor(() -> "没有邀请权限".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.events.statements.get(acid(e)).get(1).get("inviteFlag"));
	}
}
