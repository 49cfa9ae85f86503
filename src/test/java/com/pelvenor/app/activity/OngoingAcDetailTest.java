/*
 * Robolectric tests of the event detail screen against EventTestBase's server. The open helper
 * starts OngoingAcDetail with the event id under a given extra key and waits until the title is
 * filled, so every check runs after the load. The tests cover the fields shown, collecting, and
 * enrolling with a statement. They also check the server's refusals for duplicate and full events,
 * and the login redirects and id-carrying links for a user who is not logged in.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvenor.app.EventTestBase;
import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OngoingAcDetailTest extends EventTestBase {

	private OngoingAcDetail open(String key, Map<String, Object> e) throws Exception {
		// The id can go under either "activityID" or "acid", and the first test proves both work.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OngoingAcDetail.class).putExtra(key, acid(e));
		final OngoingAcDetail a = Robolectric.buildActivity(OngoingAcDetail.class, intent).setup().get();
		// A non-empty title marks the event data as loaded.
		waitFor(() -> text(a, R.id.tv_title).length() > 0);
		return a;
	}

	@Test
	public void anEventOpensWithItsDataFromEitherKey() throws Exception {
		Map<String, Object> owner = user("老周");
		Map<String, Object> e = event(owner, "夜游西湖", 3, "杭州市", 30.25, 120.15);
		// paycat 2 with price 30 shows as a paid fee, and experiencecount 10 becomes the cap in
		// the enrolled count.
		e.put("paycat", 2);
		e.put("price", 30);
		e.put("experiencecount", 10);
		server.events.enroll(uid(user("小林")), acid(e), "想去");
		login(null);
		OngoingAcDetail a = open("activityID", e);
		assertEquals("夜游西湖", text(a, R.id.tv_title));
		assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_place));
		assertEquals("¥30", text(a, R.id.tv_pay));
		// One enrolment, by the other user, out of a cap of 10.
		assertEquals("已报名1/10人", text(a, R.id.tv_places));
		assertEquals("夜游西湖的说明", text(a, R.id.tv_content).trim());
		assertEquals("发布者：老周", text(a, R.id.tv_owner));
		assertEquals("收藏", text(a, R.id.btn_collect));
		// Opening the same event under the acid key must give the same title.
		assertEquals("夜游西湖", text(open("acid", e), R.id.tv_title));
	}

	@Test
	public void collectingAndEnrollingWithAStatementReachTheServer() throws Exception {
		Map<String, Object> e = event(user("老周"), "植树", 2, "杭州市", 30.25, 120.15);
		Map<String, Object> me = user("小吴");
		login(me);
		final OngoingAcDetail a = open("activityID", e);
		a.findViewById(R.id.btn_collect).performClick();
		waitFor(() -> text(a, R.id.btn_collect).equals("已收藏"));
		// Collecting raises the event's agreecount on the server to one.
		assertEquals(1, ((Number) e.get("agreecount")).intValue());

		type(a, R.id.et_statement, "我有铁锹");
		a.findViewById(R.id.btn_enroll).performClick();
		waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> statements = server.events.statements.get(acid(e));
		assertEquals(1, statements.size());
		assertEquals("我有铁锹", statements.get(0).get("declaration"));
		// The server stores the uid of the statement as a string.
		assertEquals(String.valueOf(uid(me)), statements.get(0).get("uid"));
		assertEquals("已报名", text(a, R.id.btn_enroll));
		// With no experiencecount set, the count has no cap and says so.
		assertEquals("已报名1人（不限）", text(a, R.id.tv_places));

		// a second time the server's message shows
		type(a, R.id.et_statement, "再报一次");
		a.findViewById(R.id.btn_enroll).performClick();
		waitFor(() -> "您已报名过该活动".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second enrolment leaves the statement list at one entry.
		assertEquals(1, statements.size());
		// it opens again as enrolled
		assertEquals("已报名", text(open("acid", e), R.id.btn_enroll));
	}

	@Test
	public void withoutLoginEnrollingAndCollectingOpenLoginAndAFullEventRefuses() throws Exception {
		Map<String, Object> e = event(user("老周"), "小班茶会", 4, "杭州市", 30.25, 120.15);
		// A cap of 1 that the earlier enrolment already fills, so a new user's enrolment must be
		// refused.
		e.put("experiencecount", 1);
		server.events.enroll(uid(user("小林")), acid(e), "先到");
		login(null);
		OngoingAcDetail a = open("activityID", e);
		a.findViewById(R.id.btn_enroll).performClick();
		// Without login, both enrol and collect start LoginActivity instead of calling the server.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// its comments and enrolments open with the event's id
		a.findViewById(R.id.btn_comments).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentsNewListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(acid(e), next.getIntExtra("activityID", 0));
		a.findViewById(R.id.btn_enroll_list).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(EnrollListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(acid(e), next.getIntExtra("activityID", 0));

		login(user("小赵"));
		final OngoingAcDetail b = open("activityID", e);
		type(b, R.id.et_statement, "我也想来");
		b.findViewById(R.id.btn_enroll).performClick();
		waitFor(() -> "报名人数已满".equals(ShadowToast.getTextOfLatestToast()));
		// The full event keeps its single statement.
		assertEquals(1, server.events.statements.get(acid(e)).size());
	}
}
