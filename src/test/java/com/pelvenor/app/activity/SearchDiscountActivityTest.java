/*
 * Tests the discount search screen with goods chosen: searching by a typed word or a keyword chip,
 * loading more pages when the list is scrolled to its end, the no-result view, and opening a
 * result. Services are made for a seller, and the results are counted through the list's wrapped
 * adapter, so header rows are left out. The paging test puts a recorder in front of the server's
 * search handler to see each query, and puts the handler back afterwards.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvenor.app.R;
import com.pelvenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchDiscountActivityTest extends DiscountTestBase {

	/** The screen with goods (物品) chosen in the spinner. */
	private static SearchDiscountActivity goods() {
		// Selecting in the spinner posts its listener to the main looper, and idling the looper
		// runs it before the screen is used.
		SearchDiscountActivity a = open(SearchDiscountActivity.class, new Intent());
		((Spinner) a.findViewById(R.id.search_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static int results(SearchDiscountActivity a) {
		// The list's adapter wraps the results in header and footer rows, so the wrapped adapter
		// gives the number of results alone.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.search_list)).getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Finds the chip whose text is exactly word, or returns null while the chips have not arrived
	 * yet.
	 */
	private static View chip(ViewGroup chips, String word) {
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (((TextView) chips.getChildAt(i)).getText().toString().equals(word)) {
				return chips.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void goodsAreSearchedByWordOrChipPagedAndOpened() throws Exception {
		Map<String, Object> seller = user("灯具店");
		Map<String, Object> first = null;
		for (int i = 0; i < 22; i++) {
			Map<String, Object> s = service(seller, "复古台灯" + i, 80);
			// partNum is set on each service as the search expects to find it.
			s.put("partNum", 3);
			// Keeps the first service made, which the test expects at the end of the newest-first
			// results.
			first = first == null ? s : first;
		}
		SearchDiscountActivity a = goods();
		type(a, R.id.et_search, "复古台灯");
		a.findViewById(R.id.search_btn).performClick();
		// A search returns a first page of 20, and scrolling to the end loads the remaining 2.
		waitFor(() -> results(a) == 20);
		ListView lv = (ListView) a.findViewById(R.id.search_list);
		scrollToEnd(lv);
		waitFor(() -> results(a) == 22);
		// List position 22 is expected to hold the last result, which is the first service made.
		lv.performItemClick(null, 22, 0);
		Intent open = next(a);
		assertEquals(ServiceDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(pid(first), open.getIntExtra("pid", 0));

		type(a, R.id.et_search, "没有这种东西");
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> a.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, results(a));

		SearchDiscountActivity b = goods();
		ViewGroup chips = (ViewGroup) b.findViewById(R.id.view_wordwrap);
		// The word just searched is expected among the keyword chips on a new screen.
		waitFor(() -> chip(chips, "复古台灯") != null);
		chip(chips, "复古台灯").performClick();
		waitFor(() -> results(b) == 20);
		assertEquals("复古台灯", text(b, R.id.et_search));
	}

	@Test
	public void onlyResultsPageOnAndANextPageIsAskedForOnce() throws Exception {
		// The time-based suffix keeps this word from matching services made by other tests.
		String word = "藤椅" + System.nanoTime() % 100000;
		Map<String, Object> seller = user("藤器店");
		for (int i = 0; i < 41; i++) {
			service(seller, word + i, 60).put("partNum", 3);
		}
		// Wraps the search handler to record the b parameter of each request, then passes the
		// request on unchanged.
		AppServer.Handler search = handler("800308");
		// Requests are handled off the test thread, so the list of keys is synchronized.
		List<String> keys = Collections.synchronizedList(new ArrayList<String>());
		server.on("800308", p -> {
			keys.add(p.str("b"));
			return search.handle(p);
		});
		try {
			SearchDiscountActivity a = goods();
			ListView lv = (ListView) a.findViewById(R.id.search_list);
			// a blank search shows the empty list, and stopping on it asks for nothing
			a.findViewById(R.id.search_btn).performClick();
			scrollToEnd(lv);
			type(a, R.id.et_search, word);
			a.findViewById(R.id.search_btn).performClick();
			waitFor(() -> results(a) == 20);
			// stopping at the end again while the next page is on its way asks for it once
			scrollToEnd(lv);
			scrollToEnd(lv);
			waitFor(() -> results(a) >= 40);
			// 40 of the 41 services means exactly two pages of 20 were fetched, and the recorded
			// keys confirm exactly two requests.
			assertEquals(40, results(a));
			assertEquals(Arrays.asList(word, word), keys);
		} finally {
			// Puts the original handler back so that later tests use an unwrapped search.
			server.on("800308", search);
		}
	}
}
