/*
 * Tests the event search screen: keyword chips loaded from the server, a search whose results come
 * in pages of 20, opening a result, and the view shown when nothing is found. Events are made for
 * an owner, and rowTexts reads the titles of the list's rows. The paging test wraps the server's
 * search handler to record the a parameter of each request and puts it back when done, to show
 * that a blank search asks for nothing and that a second page is asked for only once.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenor.app.EventTestBase;
import com.pelvenor.app.R;
import com.pelvenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchEventActivityTest extends EventTestBase {

	@Test
	public void keywordChipsAndASearchByPageThatOpensAResult() throws Exception {
		Map<String, Object> owner = user("老周");
		Map<String, Object> newest = null;
		for (int i = 0; i < 21; i++) {
			// The last event made is the newest, and the test expects it to be the first row.
			newest = event(owner, "湿地观鸟" + i, 2, "杭州市", 30.25, 120.15);
		}
		final SearchEventActivity a = Robolectric.buildActivity(SearchEventActivity.class).setup().get();
		final ViewGroup chips = (ViewGroup) a.findViewById(R.id.view_wordwrap);
		// the keywords searched most, from the server
		waitFor(() -> chips.getChildCount() > 0);
		// The first chip is expected to be 户外, the keyword the server reports as searched most.
		assertEquals("户外", ((TextView) chips.getChildAt(0)).getText().toString());

		type(a, R.id.et_search, "观鸟");
		a.findViewById(R.id.search_btn).performClick();
		final ListView list = (ListView) a.findViewById(R.id.search_list);
		waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 20);
		// Results come newest first, so row 0 is the 21st event, with suffix 20.
		assertEquals("湿地观鸟20", rowTexts(list, R.id.ac_list_title).get(0));
		// Once results are shown, the keyword area and the no-result view are both hidden.
		assertEquals(View.GONE, a.findViewById(R.id.key_content).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_no_result).getVisibility());
		scrollToEnd(list);
		waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 21);

		// Position 1 opens the newest event, so the list has one header row at position 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OngoingAcDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(acid(newest), next.getIntExtra("acid", 0));

		// a chip searches its word
		chips.getChildAt(0).performClick();
		// The chip's search replaces the earlier results, so the oldest bird-watching event
		// disappears.
		waitFor(() -> !rowTexts(list, R.id.ac_list_title).contains("湿地观鸟0"));
		assertEquals("户外", text(a, R.id.et_search));

		// the word searched is among the chips the next time
		ViewGroup again = (ViewGroup) Robolectric.buildActivity(SearchEventActivity.class).setup().get().findViewById(R.id.view_wordwrap);
		waitFor(() -> again.getChildCount() > 0);
		boolean listed = false;
		for (int i = 0; i < again.getChildCount(); i++) {
			listed |= "观鸟".equals(((TextView) again.getChildAt(i)).getText().toString());
		}
		assertTrue(listed);
	}

	@Test
	public void aSearchWithoutResultsShowsTheNoResultView() throws Exception {
		final SearchEventActivity a = Robolectric.buildActivity(SearchEventActivity.class).setup().get();
		type(a, R.id.et_search, "没有这种活动");
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> a.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, rowTexts((ListView) a.findViewById(R.id.search_list), R.id.ac_list_title).size());
	}

	@Test
	public void onlyResultsPageOnAndANextPageIsAskedForOnce() throws Exception {
		// The suffix keeps this word apart from events made by other runs.
		String word = "溯溪" + System.nanoTime() % 100000;
		Map<String, Object> owner = user("老吴");
		for (int i = 0; i < 41; i++) {
			event(owner, word + i, 2, "杭州市", 30.25, 120.15);
		}
		AppServer.Handler search = handler("800406");
		List<String> keys = Collections.synchronizedList(new ArrayList<String>());
		server.on("800406", p -> {
			// The event search sends its keyword as the a parameter.
			keys.add(p.str("a"));
			return search.handle(p);
		});
		try {
			final SearchEventActivity a = Robolectric.buildActivity(SearchEventActivity.class).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.search_list);
			// a blank search shows the empty list, and stopping on it asks for nothing
			a.findViewById(R.id.search_btn).performClick();
			scrollToEnd(list);
			type(a, R.id.et_search, word);
			a.findViewById(R.id.search_btn).performClick();
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() == 20);
			// stopping at the end again while the next page is on its way asks for it once
			scrollToEnd(list);
			scrollToEnd(list);
			waitFor(() -> rowTexts(list, R.id.ac_list_title).size() >= 40);
			// Two pages of 20 out of 41 events, with exactly two recorded queries, show one
			// request per page.
			assertEquals(40, rowTexts(list, R.id.ac_list_title).size());
			assertEquals(Arrays.asList(word, word), keys);
		} finally {
			server.on("800406", search);
		}
	}
}
