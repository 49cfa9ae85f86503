/*
 * Tests the events tab. Ongoing events of the located city are listed newest first in pages of 20,
 * leaving out ended events and other cities. A row opens its event, and pull to refresh and a
 * category change reload the list. The second test wraps the server's 800401 handler to record the
 * b value of each request. This shows a page is asked for once, that after a pull paging follows
 * the last row of the new first page, and that a new tab starts at page one. The finally block
 * restores the handler for later tests.
 */
package com.pelvenor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvenor.app.EventTestBase;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.OngoingAcDetail;
import com.pelvenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventFragmentTest extends EventTestBase {

	@Test
	public void eventsTabListsTheCitysOngoingEventsByPageAndCategory() throws Exception {
		// catid is static on MainActivity, so it is reset here so that a category left by another
		// test does not filter the list.
		MainActivity.catid = 0;
		Map<String, Object> owner = user("组织者");
		Map<String, Object> newest = null;
		for (int i = 0; i < 21; i++) {
			newest = event(owner, "西溪徒步" + i, 2, "杭州市", 30.27, 120.06);
		}
		event(owner, "外滩夜跑", 2, "上海市", 31.24, 121.49);
		Map<String, Object> ended = event(owner, "已结束的徒步", 2, "杭州市", 30.27, 120.06);
		// Status 4 on the server record must keep this event out of the list.
		ended.put("status", 4);

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_event).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_event_bar).getVisibility());
		waitFor(() -> a.findViewById(R.id.event_list) != null);
		final ListView list = (ListView) a.findViewById(R.id.event_list);
		// Waits for the located city as well as the rows, so the rows checked are those loaded for
		// that city.
		waitFor(() -> "杭州市".equals(MainActivity.city) && rowTexts(list, R.id.ac_list_title).size() >= 20
				&& rowTexts(list, R.id.ac_list_title).get(0).equals("西溪徒步20"));
		List<String> titles = rowTexts(list, R.id.ac_list_title);
		assertEquals(20, titles.size());
		// 21 events in the city put 20 on the first page, from 20 at the top to 1 at the bottom.
		// Event 0 only comes with the next page.
		assertEquals("西溪徒步1", titles.get(19));
		assertEquals("免费", rowTexts(list, R.id.ac_list_price).get(0));
		assertEquals("户外运动", rowTexts(list, R.id.ac_list_cat_name).get(0));

		// the next page comes when the list stops at its end
		scrollToEnd(list);
		waitFor(() -> rowTexts(list, R.id.ac_list_title).contains("西溪徒步0"));
		titles = rowTexts(list, R.id.ac_list_title);
		assertFalse(titles.contains("外滩夜跑"));
		assertFalse(titles.contains("已结束的徒步"));

		// a row opens the event
		list.performItemClick(list.getChildAt(0), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OngoingAcDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(acid(newest), next.getIntExtra("activityID", 0));

		// pulling down brings the newest first
		event(owner, "龙井问茶", 4, "杭州市", 30.24, 120.12);
		pullToRefresh(list);
		waitFor(() -> rowTexts(list, R.id.ac_list_title).get(0).equals("龙井问茶"));

		// another category reloads the list
		a.findViewById(R.id.event_cat).performClick();
		// Item 4 of the category dialog is picked. The tea event was created with 4 as its
		// category argument, so it stays while the hiking events leave.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(4, MainActivity.catid);
		assertEquals("聚会", text(a, R.id.event_cat));
		waitFor(() -> !rowTexts(list, R.id.ac_list_title).contains("西溪徒步20"));
		assertTrue(rowTexts(list, R.id.ac_list_title).contains("龙井问茶"));
	}

	@Test
	public void nextPagesComeOnceAfterTheShownRowsAndANewTabStartsAtPageOne() throws Exception {
		MainActivity.catid = 0;
		AppServer.Handler events = handler("800401");
		List<String> after = new ArrayList<String>();
		// Every list request passes through here, and its b value is recorded before the real
		// handler answers.
		server.on("800401", p -> {
			after.add(p.str("b"));
			return events.handle(p);
		});
		try {
			Map<String, Object> owner = user("领队");
			Map<String, Object> e21 = null;
			for (int i = 0; i < 41; i++) {
				Map<String, Object> e = event(owner, "夜游" + i, 2, "杭州市", 30.27, 120.06);
				// After a pull the first page runs from 40 down to 21, so event 21 is kept to
				// check the b of the next request.
				e21 = i == 21 ? e : e21;
			}
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			a.findViewById(R.id.tab_event).performClick();
			waitFor(() -> a.findViewById(R.id.event_list) != null);
			final ListView list = (ListView) a.findViewById(R.id.event_list);
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 20 && rowTexts(list, R.id.ac_list_title).get(0).equals("夜游40"));
			// a second main screen, whose events tab is opened last; its location reloads the first list
			MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Opening the second main screen reloads the first list, so this wait lets that reload
			// finish before paging starts.
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 20);

			// stopping at the end again while the next page is on its way asks for it once
			scrollToEnd(list);
			scrollToEnd(list);
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() >= 40);
			// 40 rows and not 60 show the second stop did not fetch page two again. The last row
			// is event 1.
			assertEquals(40, rowTexts(list, R.id.ac_list_title).size());
			assertEquals("夜游1", rowTexts(list, R.id.ac_list_title).get(39));

			// after a pull the next page follows the last row of the new first page
			pullToRefresh(list);
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 20);
			scrollToEnd(list);
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 40);
			assertEquals(String.valueOf(acid(e21)), after.get(after.size() - 1));

			// a new events tab starts from the first page
			b.findViewById(R.id.tab_event).performClick();
			waitFor(() -> b.findViewById(R.id.event_list) != null);
			final ListView again = (ListView) b.findViewById(R.id.event_list);
			waitFor(() -> rowTexts(again, R.id.ac_list_title).size() == 20);
			// The second screen's list must begin with the newest event, not carry on from the
			// first screen's paging.
			assertEquals("夜游40", rowTexts(again, R.id.ac_list_title).get(0));
		} finally {
			server.on("800401", events);
		}
	}
}
