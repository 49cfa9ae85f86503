/*
 * Tests the discover list and the per-kind fragments against the test server. It covers paging by
 * city and kind, pull to refresh, opening a detail, collecting and the login that needs, and a
 * single next-page request when the end is reached twice. The city comes from the amap.city system
 * property. tearDown clears it and sets MainActivity.discoverType back to 1, because both are
 * process-wide and would leak into later tests. Row 0 of every list is the pull-to-refresh header,
 * so data rows start at 1.
 */
package com.pelvenor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvenor.app.R;
import com.pelvenor.app.ServiceTestBase;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.ServiceDetailActivity;
import com.pelvenor.app.manager.AgreeManager;
import com.pelvenor.app.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest extends ServiceTestBase {

	@After
	public void tearDown() {
		System.clearProperty("amap.city");
		MainActivity.discoverType = 1;
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row view, so the title comes from the adapter's current data.
		return text(list.getAdapter().getView(position, null, list), R.id.discover_list_title);
	}

	@Test
	public void listsTheKindInTheUsersCityPagesRefreshesAndSwitchesKind() throws Exception {
		// A new city per test keeps services made by other tests out of the list. The service in
		// another city must not show either.
		String city = newCity();
		System.setProperty("amap.city", city);
		int owner = newUser("小周");
		for (int i = 1; i <= 21; i++) {
			service(1, city, "技能" + i, owner);
		}
		service(1, newCity(), "别城技能", owner);
		service(2, city, "场地一", owner);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.discover_list);
		// the header of the pull-to-refresh list is row 0
		waitFor(() -> list.getAdapter().getCount() == 21);
		// 21 rows are the header plus a first page of 20, and the newest service is on top.
		assertEquals("技能21", title(list, 1));
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.discover_list_distance).endsWith("km"));

		// stopping at the end of the list loads the next page
		scrollToEnd(list);
		// 21 services leave exactly one for the second page, so the count rises by one and the
		// oldest comes last.
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("技能1", title(list, 21));

		// pull to refresh reloads page 1
		service(1, city, "新技能", owner);
		// Tapping the header starts the refresh. Afterwards the list is back to one page, and the
		// service just added is on top.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 21 && title(list, 1).equals("新技能"));

		// a row opens its detail
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), next.getComponent().getClassName());

		// another kind reloads; a kind with no service shows an empty list
		main.findViewById(R.id.discover_type_site).performClick();
		// The site kind has one service in this city, so the list has two rows with the header.
		// Goods has none, leaving only the header.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("场地一", title(list, 1));
		assertEquals(2, MainActivity.discoverType);
		main.findViewById(R.id.discover_type_goods).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void collectingAServiceTogglesItOnTheServerAndNeedsALogin() throws Exception {
		String city = newCity();
		System.setProperty("amap.city", city);
		int pid = service(1, city, "陪跑", newUser("小马"));
		int fan = newUser("跑友");
		// With no user info nobody is logged in, so the collect tap must open the login screen
		// instead of calling the server.
		UserManager.getInstance().setUserInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.discover_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_discover_list_interested).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(fan);
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_discover_list_interested).performClick();
		// The count shows 1 only after the server answers. The server's collected map then holds
		// the pid: key for this service.
		waitFor(() -> "1".equals(firstRowText(list, R.id.discover_list_interested_num)));
		assertTrue(server.services.collected.get(fan).containsKey("pid:" + pid));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.discover_interested_selected,
				shadowOf(((ImageView) row.findViewById(R.id.discover_list_interested)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.ll_discover_list_interested).performClick();
		waitFor(() -> "0".equals(firstRowText(list, R.id.discover_list_interested_num)));
		assertEquals(0, ((Number) server.services.byPid.get(pid).get("collectCount")).intValue());

		// what a user collected is read back from the server when that user logs in
		server.services.collected.get(fan).put("pid:" + pid, 1L);
		UserManager.getInstance().setUserInfo(null);
		AgreeManager.getInstance();
		login(fan);
		waitFor(() -> AgreeManager.getInstance().isAgreed(pid, "pid"));
		// The user is cleared at the end so later tests start logged out.
		UserManager.getInstance().setUserInfo(null);
	}

	@Test
	public void serviceListsAskForANextPageOnceAndEndAPullWithoutNetwork() throws Exception {
		String city = newCity();
		System.setProperty("amap.city", city);
		int owner = newUser("小吴");
		// 41 services of each kind make every list 41 rows after two pages. A second request for
		// page two would push the count past 41, which the exact assertion below catches.
		for (int i = 1; i <= 41; i++) {
			service(1, city, "技能" + i, owner);
			service(2, city, "场地" + i, owner);
			service(3, city, "物品" + i, owner);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		for (Fragment f : new Fragment[] { new SkillFragment(), new SiteFragment(), new GoodsFragment(), new DiscoverFragment() }) {
			// Each fragment is added to the same container in turn, and its list is found through
			// its own view.
			main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, f).commit();
			waitFor(() -> f.getView() != null);
			final ListView list = (ListView) f.getView().findViewById(R.id.discover_list);
			waitFor(() -> list.getAdapter().getCount() == 21);

			// stopping at the end again while the next page is on its way asks for it once
			scrollToEnd(list);
			scrollToEnd(list);
			waitFor(() -> list.getAdapter().getCount() >= 41);
			assertEquals(41, list.getAdapter().getCount());
			// Row 40 holds the 40th newest of its kind, number 2, since only number 1 is left for
			// a third page.
			assertEquals(f instanceof SiteFragment ? "场地2" : f instanceof GoodsFragment ? "物品2" : "技能2", title(list, 40));

			// a pull without a connection ends at once
			shadowOf(cm).setActiveNetworkInfo(null);
			View header = list.getAdapter().getView(0, null, list);
			header.performClick();
			assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
			shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	/** The text of the view with the id in the list's first row (row 0 is the pull-to-refresh header). */
	private static String firstRowText(ListView list, int id) {
		return text(list.getAdapter().getView(1, null, list), id);
	}
}
