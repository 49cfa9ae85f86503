/*
 * Exercises the flash-sale tab of the main screen and the adapter behind its rows against the fake
 * server. Sales are made with `flashSale`, which turns an ordinary service into a sale with a
 * date, a sale price and status 2. The list pages in twenties, newest first, under a refresh
 * header and, when the slide request succeeds, a slide-show header. Row buttons start the order
 * screen only for today's sales. The last test swaps two server handlers and puts them back in
 * `finally`, because the server is shared by every test.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.DiscountListAdapter;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.widget.metaire.SlideShowView;
import com.pelvenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscountFragmentTest extends DiscountTestBase {

	/** A flash sale of a far day, so that it comes before any other test's. */
	private static Map<String, Object> flashSale(Map<String, Object> seller, String name, String day) {
		// Uses `service` as a base and overrides only the fields a sale needs; the ordinary price
		// of 20 stays in the map.
		Map<String, Object> s = service(seller, name, 20);
		s.put("stime", day);
		s.put("sprice", 9.9);
		s.put("status", 2);
		return s;
	}

	@Test
	public void theTabShowsSlidesAndFlashSalesPagedRefreshedAndOpensOne() throws Exception {
		Map<String, Object> seller = user("闪惠店");
		// 25 sales fill one 20-row page and leave 5 for the second.
		for (int i = 0; i < 25; i++) {
			flashSale(seller, "秒杀" + i, "2999-12-31");
		}
		buyer("小抢");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.tab_discount).performClick();
		waitFor(() -> m.findViewById(R.id.ongoing_activities_list) != null);
		ListView lv = (ListView) m.findViewById(R.id.ongoing_activities_list);
		HeaderViewListAdapter hv = (HeaderViewListAdapter) lv.getAdapter();
		// Two headers come before the rows: position 0 is the refresh header and position 1 the
		// slide show, so the first sale sits at position 2.
		waitFor(() -> lv.getHeaderViewsCount() == 2 && hv.getWrappedAdapter().getCount() == 20);
		assertTrue(hv.getView(1, null, lv) instanceof SlideShowView);
		View top = hv.getView(2, null, lv);
		// The newest sale comes first, so 秒杀24, the last one made, tops the list; a far-future day
		// marks it as not yet started.
		assertEquals("秒杀24", text(top, R.id.discount_list_title));
		assertEquals("¥9.9", text(top, R.id.discount_list_price));
		assertEquals("2999-12-31", text(top, R.id.discount_list_time));
		assertEquals("尚未开始", text(top, R.id.get_discount));

		scrollToEnd(lv);
		waitFor(() -> hv.getWrappedAdapter().getCount() >= 25);
		// Position 26 is header 2 + index 24, the 25th row, which is the oldest sale, 秒杀0.
		assertEquals("秒杀0", text(hv.getView(26, null, lv), R.id.discount_list_title));

		Map<String, Object> fresh = flashSale(seller, "新品秒杀", "2999-12-31");
		// Clicking the refresh header reloads from page one, dropping back to 20 rows with the new
		// sale on top.
		hv.getView(0, null, lv).performClick();
		waitFor(() -> hv.getWrappedAdapter().getCount() == 20 && "新品秒杀".equals(text(hv.getView(2, null, lv), R.id.discount_list_title)));
		scrollToEnd(lv);
		waitFor(() -> hv.getWrappedAdapter().getCount() >= 26);
		// Position 27 is index 25, the 26th row, which is 秒杀0 again; the assertion expects pids to
		// be handed out in steps of one, 25 creations before `fresh`.
		lv.performItemClick(null, 27, 0);
		Intent open = next(m);
		assertEquals(ServiceDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(pid(fresh) - 25, open.getIntExtra("pid", 0));
	}

	@Test
	public void todaysFlashSaleIsGrabbedAtItsPrice() throws Exception {
		Map<String, Object> s = flashSale(user("早市"), "早餐券", TODAY);
		buyer("小早");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();
		// The server map is turned into a `ServiceEntity` by a JSON round trip, the same shape the
		// app parses from responses.
		list.add(new Gson().fromJson(new Gson().toJson(s), ServiceEntity.class));
		View row = new DiscountListAdapter(m, list, null).getView(0, null, null);
		row.findViewById(R.id.get_discount).performClick();
		Intent grab = next(m);
		assertEquals(ConfirmServiceOrder.class.getName(), grab.getComponent().getClassName());
		// The sale price 9.9 is passed on with two decimals.
		assertEquals("9.90", grab.getStringExtra("price"));
		assertEquals(pid(s), grab.getIntExtra("pid", 0));
	}

	@Test
	public void aRecycledRowsButtonFollowsItsNewSale() throws Exception {
		Map<String, Object> seller = user("早市二");
		Map<String, Object> today = flashSale(seller, "午餐券", TODAY);
		Map<String, Object> later = flashSale(seller, "晚餐券", "2999-12-31");
		buyer("小晚");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();
		list.add(new Gson().fromJson(new Gson().toJson(today), ServiceEntity.class));
		list.add(new Gson().fromJson(new Gson().toJson(later), ServiceEntity.class));
		DiscountListAdapter adapter = new DiscountListAdapter(m, list, null);
		// Row 1 is built first and then recycled for row 0, so the button's state and click must
		// be rebound on each `getView`.
		View row = adapter.getView(1, null, null);
		assertEquals(row, adapter.getView(0, row, null));
		assertEquals("马上抢", text(row, R.id.get_discount));
		row.findViewById(R.id.get_discount).performClick();
		assertEquals(pid(today), next(m).getIntExtra("pid", 0));
		// Recycling back to the future sale turns the button back to not started, and its click
		// must no longer start anything.
		adapter.getView(1, row, null);
		assertEquals("尚未开始", text(row, R.id.get_discount));
		row.findViewById(R.id.get_discount).performClick();
		assertNull(next(m));
	}

	@Test
	public void withoutSlidesARowOpensItsSalePagesComeOnceAndAnEmptyRefreshEnds() throws Exception {
		// The default handlers are saved so that `finally` can restore them for the other tests.
		AppServer.Handler slides = handler("40013");
		AppServer.Handler sales = handler("800601");
		server.on("40013", p -> AppServer.fail(2, "暂无推荐"));
		try {
			Map<String, Object> seller = user("无图店");
			Map<String, Object> top = null;
			// 41 sales need three pages, 20 + 20 + 1; `top` ends as the newest, shown first.
			for (int i = 0; i < 41; i++) {
				top = flashSale(seller, "无图秒杀" + i, "2999-12-31");
			}
			buyer("小点");
			MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
			m.findViewById(R.id.tab_discount).performClick();
			waitFor(() -> m.findViewById(R.id.ongoing_activities_list) != null);
			ListView lv = (ListView) m.findViewById(R.id.ongoing_activities_list);
			HeaderViewListAdapter hv = (HeaderViewListAdapter) lv.getAdapter();
			waitFor(() -> hv.getWrappedAdapter().getCount() == 20 && "暂无推荐".equals(ShadowToast.getTextOfLatestToast()));
			// With the slide request failing, only the refresh header is added, so the first sale
			// sits at position 1.
			assertEquals(1, lv.getHeaderViewsCount());
			lv.performItemClick(null, 1, 0);
			assertEquals(pid(top), next(m).getIntExtra("pid", 0));

			// stopping at the end again while the next page is on its way asks for it once
			scrollToEnd(lv);
			scrollToEnd(lv);
			waitFor(() -> hv.getWrappedAdapter().getCount() >= 40);
			// Exactly 40 proves the second page was fetched once, not twice.
			assertEquals(40, hv.getWrappedAdapter().getCount());
			// Position 40 is index 39; of 41 sales numbered 0 to 40, newest first, that is 40 − 39
			// = 1.
			assertEquals("无图秒杀1", text(hv.getView(40, null, lv), R.id.discount_list_title));

			// a refresh that finds no sale empties the list and ends
			server.on("800601", p -> AppServer.ok("shanHuis", new ArrayList<Object>()));
			View header = hv.getView(0, null, lv);
			header.performClick();
			waitFor(() -> hv.getWrappedAdapter().getCount() == 0);
			// The progress spinner in the header is hidden once the empty reply arrives.
			assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());

			// a refresh that fails ends too, and closes its dialog
			server.on("800601", p -> { throw new IllegalStateException("down"); });
			header.performClick();
			// A handler that throws leaves the request failing; the header must still stop its
			// spinner and the dialog must close.
			waitFor(() -> header.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.on("40013", slides);
			server.on("800601", sales);
		}
	}
}
