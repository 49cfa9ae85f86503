/*
 * Robolectric tests of the user's own lists: published services and events, and collected ones.
 * Both screens share the my_published_list view and a pair of tab radio buttons. The static
 * helpers add services and events straight into the test server's stores and return the new ids.
 * The tests then compare those ids with the extras the rows pass on when tapped. Further checks
 * cover paging, ordering, the empty tip, and a pull to refresh made while the network is off.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends PublishTestBase {

	private static int service(int uid, String name) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uid", uid);
		s.put("pname", name);
		s.put("price", 50.0);
		s.put("priceUnit", "次");
		s.put("imgs", new ArrayList<String>());
		// The server assigns the id, and the cast relies on it being an Integer under "pid".
		return (Integer) server.services.add(s).get("pid");
	}

	private static int event(int uid, String name) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("uid", uid);
		e.put("acname", name);
		e.put("catid", 2);
		// Start and end are epoch-second strings exactly 86400 seconds, one day, apart.
		e.put("activebegintime", "1900000000");
		e.put("activeendtime", "1900086400");
		e.put("address2", "杭州市");
		e.put("address3", "西湖区");
		e.put("latitude", "30.27");
		e.put("longitude", "120.13");
		// One image entry with an empty img value gives the event a picture list of length one.
		e.put("imgs", Collections.singletonList(Collections.singletonMap("img", "")));
		return (Integer) server.events.add(e).get("acid");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.my_published_list);
	}

	@Test
	public void myPublishedServicesPagedAndEventsOpenTheirDetail() throws Exception {
		int uid = login(1, 0);
		int first = service(uid, "服务0");
		for (int i = 1; i < 22; i++) {
			service(uid, "服务" + i);
		}
		int newest = service(uid, "服务22");
		service(uid + 100000, "别人的服务");
		int acid = event(uid, "我的活动");
		MyPublishListActivity a = open(MyPublishListActivity.class);
		// 21 is the header row plus a first page of 20. The uid has 23 services, and the other
		// user's service is never counted.
		waitFor(() -> list(a).getCount() == 21);
		// Message 1 makes serviceListRequest fetch the next page: 24 is the header plus all 23 own
		// services.
		a.serviceListRequest.sendEmptyMessage(1);
		waitFor(() -> list(a).getCount() == 24);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.RL_has_no_tip).getVisibility());
		// Position 1 is the newest service and position 23 the oldest, so the list runs newest
		// first.
		list(a).performItemClick(null, 1, 1);
		assertEquals(newest, started(a, ServiceDetailActivity.class).getIntExtra("pid", 0));
		list(a).performItemClick(null, 23, 23);
		assertEquals(first, started(a, ServiceDetailActivity.class).getIntExtra("pid", 0));

		((RadioButton) a.findViewById(R.id.published_activity_btn)).setChecked(true);
		// 2 is the header plus the single event.
		waitFor(() -> list(a).getCount() == 2);
		list(a).performItemClick(null, 1, 1);
		assertEquals(acid, started(a, OngoingAcDetail.class).getIntExtra("acid", 0));

		// This second login gives a user with nothing published, so the tip and its service text
		// show.
		login(1, 0);
		MyPublishListActivity none = open(MyPublishListActivity.class);
		waitFor(() -> none.findViewById(R.id.RL_has_no_tip).getVisibility() == View.VISIBLE);
		assertEquals("您还没有发布任何服务", text(none, R.id.tv_has_no_tip));
	}

	@Test
	public void myCollectedServicesAndEventsLastCollectedFirst() throws Exception {
		int owner = login(1, 0);
		int pid = service(owner, "会议室");
		int other = service(owner, "摄影");
		int acid = event(owner, "夜跑");
		int uid = login(0, 0);
		server.publishing.collect(uid, "pid", other, true);
		// The 2 ms pause gives the two collects different times, so pid, collected later, comes
		// first at position 1.
		Thread.sleep(2);
		server.publishing.collect(uid, "pid", pid, true);
		server.publishing.collect(uid, "acid", acid, true);
		MyInterestList a = open(MyInterestList.class);
		waitFor(() -> list(a).getCount() == 3);
		list(a).performItemClick(null, 1, 1);
		assertEquals(pid, started(a, ServiceDetailActivity.class).getIntExtra("pid", 0));

		((RadioButton) a.findViewById(R.id.published_activity_btn)).setChecked(true);
		waitFor(() -> list(a).getCount() == 2);
		list(a).performItemClick(null, 1, 1);
		assertEquals(acid, started(a, OngoingAcDetail.class).getIntExtra("acid", 0));

		// After uncollecting on the server, switching away and back reloads the events tab, which
		// then shows the no-collection tip.
		server.publishing.collect(uid, "acid", acid, false);
		((RadioButton) a.findViewById(R.id.published_service_btn)).setChecked(true);
		waitFor(() -> list(a).getCount() == 3);
		((RadioButton) a.findViewById(R.id.published_activity_btn)).setChecked(true);
		waitFor(() -> text(a, R.id.tv_has_no_tip).equals("没有找到收藏"));
	}

	@Test
	public void myListsAndTheEventAndDiscountSearchesEndAPullMadeWithoutNetwork() throws Exception {
		login(newUser("小断"));
		ArrayList<ListView> lists = new ArrayList<ListView>();
		lists.add((ListView) open(MyInterestList.class).findViewById(R.id.my_published_list));
		lists.add((ListView) open(MyPublishListActivity.class).findViewById(R.id.my_published_list));
		lists.add((ListView) open(SearchDiscountActivity.class, new Intent()).findViewById(R.id.search_list));
		lists.add((ListView) open(SearchEventActivity.class).findViewById(R.id.search_list));
		// A wait that is met at once lets pending work from the four screens run before the
		// network is removed.
		waitFor(() -> true);
		ConnectivityManager cm = (ConnectivityManager) lists.get(0).getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection. The finally restores the old
		// network for the tests that follow.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			for (ListView list : lists) {
				// Position 0 is the pull-to-refresh header. Clicking it starts a pull that must
				// end at once, leaving the progress view gone.
				View header = list.getAdapter().getView(0, null, list);
				header.performClick();
				assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
			}
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void myCollectedServicesAndEventsAskForANextPageOnce() throws Exception {
		int owner = login(1, 0);
		int uid = login(0, 0);
		// 41 of each gives two full pages of 20 and one row on a third page. With the header, the
		// second page brings the count to 41, and asking for a page twice would make it 42.
		for (int i = 0; i < 41; i++) {
			server.publishing.collect(uid, "pid", service(owner, "茶室" + i), true);
			server.publishing.collect(uid, "acid", event(owner, "品茶" + i), true);
		}
		MyInterestList a = open(MyInterestList.class);
		for (int tab : new int[] { R.id.published_service_btn, R.id.published_activity_btn }) {
			((RadioButton) a.findViewById(tab)).setChecked(true);
			waitFor(() -> list(a).getCount() == 21);
			// stopping at the end again while the next page is on its way asks for it once
			scrollToEnd(list(a));
			scrollToEnd(list(a));
			waitFor(() -> list(a).getCount() >= 41);
			assertEquals(41, list(a).getCount());
		}
	}
}
