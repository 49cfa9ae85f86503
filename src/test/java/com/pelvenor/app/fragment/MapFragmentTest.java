/*
 * Tests the events tab's map. openMap logs in, opens the events tab, switches to the map and
 * checks order 2 and the switch label. Markers are found by latitude. Events close together share
 * one marker placed at the newer one, and expired events get none. A marker opens a panel listing
 * its events or shows, and a row opens the matching detail screen. The last test counts
 * MapLoginReceiver registrations to check that the fragment unregisters when it is removed.
 */
package com.pelvenor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.pelvenor.app.EventTestBase;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.CommentDetailActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.OngoingAcDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends EventTestBase {

	/**
	 * Set by openMap, so tests can reach the screen's views after it returns.
	 */
	private MainActivity a;

	/** The events tab switched to its map. */
	private AMap openMap() throws Exception {
		MainActivity.catid = 0;
		login(null);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_event).performClick();
		a.findViewById(R.id.event_switch).performClick();
		waitFor(() -> a.findViewById(R.id.map) != null);
		assertEquals(2, MainActivity.order);
		assertEquals("列表", text(a, R.id.event_switch));
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static Marker markerAt(AMap map, double lat) {
		for (Marker m : map.getMarkers()) {
			// Exact comparison: a marker matches only if it keeps the event's latitude unchanged.
			if (m.getPosition().latitude == lat) {
				return m;
			}
		}
		// Returns null when no marker sits at that latitude, which tests use to show an event got
		// no marker of its own.
		return null;
	}

	@Test
	public void mapShowsTheUserAndEventsInClustersThatOpenTheirEvents() throws Exception {
		Map<String, Object> owner = user("组织者");
		event(owner, "湖边读书", 2, "杭州市", 41.001, 111.001);
		Map<String, Object> near = event(owner, "湖边写生", 2, "杭州市", 41.0015, 111.0015);
		event(owner, "山顶看日出", 3, "杭州市", 42.5, 112.5);
		// showendtime is a minute in the past, in seconds, which makes this event expired, so it
		// must get no marker.
		event(owner, "地图上已到期", 2, "杭州市", 44.4, 114.4).put("showendtime", String.valueOf(System.currentTimeMillis() / 1000 - 60));
		final AMap map = openMap();
		// the two near each other make one cluster, at the newer one
		waitFor(() -> markerAt(map, 41.0015) != null && markerAt(map, 42.5) != null && MapFragment.aLocation != null);
		assertNotNull(map.getMyLocation());
		assertNotNull(map.getMyLocationStyle());
		// The older of the close pair has no marker of its own.
		assertEquals(null, markerAt(map, 41.001));
		assertEquals(null, markerAt(map, 44.4));

		// a cluster lists its events; a row opens one
		map.performMarkerClick(markerAt(map, 41.0015));
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_info).getVisibility());
		ListView acList = (ListView) a.findViewById(R.id.show_ac_info_list);
		// The panel lists the cluster's events, newer first.
		assertEquals("[湖边写生, 湖边读书]", rowTexts(acList, R.id.m_title).toString());
		assertEquals("免费", rowTexts(acList, R.id.m_price).get(0));
		acList.getAdapter().getView(0, null, acList).findViewById(R.id.map_ac_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OngoingAcDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(acid(near), next.getIntExtra("activityID", 0));
		a.findViewById(R.id.touch_close).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.show_info).getVisibility());

		// another category reloads the map and the list
		a.findViewById(R.id.event_cat).performClick();
		// Item 3 keeps only the event created with 3. The cluster marker goes, and the list
		// applies the same filter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(() -> markerAt(map, 41.0015) == null && markerAt(map, 42.5) != null);
		final ListView list = (ListView) a.findViewById(R.id.event_list);
		waitFor(() -> rowTexts(list, R.id.ac_list_title).contains("山顶看日出") && !rowTexts(list, R.id.ac_list_title).contains("湖边写生"));

		// back to the list
		a.findViewById(R.id.event_switch).performClick();
		assertEquals("地图", text(a, R.id.event_switch));
	}

	@Test
	public void showsOnTheMapOpenTheirComments() throws Exception {
		Map<String, Object> author = user("秀秀");
		Map<String, Object> show = new LinkedHashMap<String, Object>();
		show.put("uid", author.get("uid"));
		show.put("username", "秀秀");
		show.put("title", "我的第一幅油画");
		show.put("latitude", "43.3");
		show.put("longitude", "113.3");
		// addShow fills in the dreamid that the detail intent is checked against below.
		server.events.addShow(show);
		final AMap map = openMap();
		waitFor(() -> markerAt(map, 43.3) != null);
		map.performMarkerClick(markerAt(map, 43.3));
		ListView drList = (ListView) a.findViewById(R.id.show_dr_info_list);
		assertEquals(View.VISIBLE, drList.getVisibility());
		// A show marker switches the panel to the show list and hides the event list.
		assertEquals(View.GONE, a.findViewById(R.id.show_ac_info_list).getVisibility());
		assertEquals("[我的第一幅油画]", rowTexts(drList, R.id.dr_content).toString());
		assertEquals("秀秀", rowTexts(drList, R.id.dr_username).get(0));
		drList.getAdapter().getView(0, null, drList).findViewById(R.id.map_dr_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(show.get("dreamid"), next.getIntExtra("id", 0));
		assertEquals("dreamid", next.getStringExtra("idType"));
		assertTrue(next.hasExtra("title"));
	}

	@Test
	public void theMapLetsGoOfItsReceiverWithItsView() throws Exception {
		openMap();
		assertEquals(1, mapReceivers());
		// The map fragment is read by reflection from MainActivity's eventMap field and removed.
		// Pending transactions then run, so its teardown finishes before the count.
		a.getSupportFragmentManager().beginTransaction().remove((Fragment) ReflectionHelpers.getField(a, "eventMap")).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		assertEquals(0, mapReceivers());
	}

	private static int mapReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers of this class are counted, so other receivers registered by the app
			// do not change the result.
			n += w.getBroadcastReceiver() instanceof MapFragment.MapLoginReceiver ? 1 : 0;
		}
		return n;
	}
}
