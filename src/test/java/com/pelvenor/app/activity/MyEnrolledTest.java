/*
 * Robolectric tests of the MyEnrolled screen against the test server from EventTestBase. Each test
 * creates events and enrolments directly on the server, logs a user in, builds the activity and
 * waits for the list rows to appear. The checks cover four behaviours: only the logged-in user's
 * enrolments are listed, newest first, in pages of twenty; reaching the end loads the next page
 * exactly once; a cover tap opens its event; and an empty list shows the tip while no login leads
 * to the login screen.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvenor.app.EventTestBase;
import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyEnrolledTest extends EventTestBase {

	@Test
	public void listsTheEventsTheUserEnrolledInByPage() throws Exception {
		Map<String, Object> owner = user("老周");
		Map<String, Object> me = user("小吴");
		Map<String, Object> last = null;
		// Twenty-one enrolments make one full page of twenty plus a single row on the second page.
		// last keeps the newest event for the cover check at the end.
		for (int i = 0; i < 21; i++) {
			last = event(owner, "晨跑" + i, 2, "杭州市", 30.25, 120.15);
			server.events.enroll(uid(me), acid(last), "一起跑");
		}
		// The owner's extra event has no enrolment from me, so it must never appear in the list.
		event(owner, "没报名的", 2, "杭州市", 30.25, 120.15);
		login(me);
		MyEnrolled a = Robolectric.buildActivity(MyEnrolled.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.my_enrolled_list);
		waitFor(() -> rowTexts(list, R.id.tv_activity_name).size() == 20);
		List<String> names = rowTexts(list, R.id.tv_activity_name);
		// Event index 20 is the newest and comes first, so the list is ordered newest first.
		assertEquals("晨跑20", names.get(0));
		assertEquals("免费", rowTexts(list, R.id.tv_ongoing_paytype).get(0));
		scrollToEnd(list);
		waitFor(() -> rowTexts(list, R.id.tv_activity_name).size() == 21);
		assertTrue(!rowTexts(list, R.id.tv_activity_name).contains("没报名的"));
		assertEquals(View.GONE, a.findViewById(R.id.tv_has_no_tip).getVisibility());

		// a cover opens its event
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_ongoing_activity_desc).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OngoingAcDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(acid(last), next.getIntExtra("activityID", 0));
	}

	@Test
	public void noEnrolmentShowsTheTipAndNoLoginOpensLogin() throws Exception {
		login(user("新人"));
		final MyEnrolled a = Robolectric.buildActivity(MyEnrolled.class).setup().get();
		waitFor(() -> a.findViewById(R.id.tv_has_no_tip).getVisibility() == View.VISIBLE);
		login(null);
		MyEnrolled b = Robolectric.buildActivity(MyEnrolled.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void stoppingAtTheEndAgainAsksForTheNextPageOnce() throws Exception {
		Map<String, Object> owner = user("老钱");
		Map<String, Object> me = user("小孙");
		for (int i = 0; i < 21; i++) {
			server.events.enroll(uid(me), acid(event(owner, "夜骑" + i, 2, "杭州市", 30.25, 120.15)), "一起骑");
		}
		login(me);
		MyEnrolled a = Robolectric.buildActivity(MyEnrolled.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.my_enrolled_list);
		waitFor(() -> rowTexts(list, R.id.tv_activity_name).size() == 20);
		scrollToEnd(list);
		// The second scroll comes while the next page may still be loading, and the exact count of
		// 21 shows the page was not added twice.
		scrollToEnd(list);
		waitFor(() -> rowTexts(list, R.id.tv_activity_name).size() >= 21);
		assertEquals(21, rowTexts(list, R.id.tv_activity_name).size());
	}
}
