/*
 * Tests the skill and service search screen: keyword chips from the server, searching by kind and
 * keyword, paging, the no-result view, and opening a result. Here the list's adapter counts one
 * row more than the results shown, so 21 means 20 services, and title reads a row's title through
 * the adapter's getView. The paging test records each search request's b parameter and restores
 * the handler in finally.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvenor.app.R;
import com.pelvenor.app.ServiceTestBase;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchServiceActivityTest extends ServiceTestBase {

	private static String title(ListView list, int position) {
		// Renders the row at position with no view to recycle and reads its title.
		return text(list.getAdapter().getView(position, null, list), R.id.discover_list_title);
	}

	@Test
	public void searchesByKindAndKeywordWithPagingChipsAndNoResult() throws Exception {
		String word = "尤克里里" + System.nanoTime() % 100000;
		int owner = newUser("小唐");
		for (int i = 1; i <= 21; i++) {
			// Twenty-one services of kind 1 share the word, and one more of kind 2 is used when
			// the kind is changed.
			service(1, newCity(), word + i, owner);
		}
		service(2, newCity(), word + "琴房", owner);
		final SearchServiceActivity a = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
		final ViewGroup chips = (ViewGroup) a.findViewById(R.id.view_wordwrap);
		final ListView list = (ListView) a.findViewById(R.id.search_list);
		// the keywords of skills searched most, from the server
		waitFor(() -> chips.getChildCount() > 0);
		assertEquals("摄影", ((TextView) chips.getChildAt(0)).getText().toString());

		type(a, R.id.et_search, word);
		a.findViewById(R.id.search_btn).performClick();
		// A count of 21 is the first page of 20 plus the extra row, and position 1 holds the
		// newest service.
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals(View.GONE, a.findViewById(R.id.key_content).getVisibility());
		assertEquals(word + "21", title(list, 1));
		boolean counted = false;
		for (Map<String, Object> k : server.services.keywords) {
			// The server keeps a search count for each keyword, and one search of this new word
			// makes it 1.
			counted |= word.equals(k.get("keywords")) && ((Number) k.get("searchCount")).intValue() == 1;
		}
		assertTrue(counted);

		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 22);

		// The last position, 21, is the 21st service, and the opened detail must carry its pid.
		list.performItemClick(null, 22 - 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((ServiceEntity) list.getAdapter().getItem(21)).getPid(), next.getIntExtra("pid", 0));

		// another kind searches the same keyword again
		((Spinner) a.findViewById(R.id.search_spinner)).setSelection(1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(word + "琴房", title(list, 1));

		// nothing found shows the no-result view
		type(a, R.id.et_search, "没有这种东西" + word);
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> a.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
		// With nothing found, only the extra row remains.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aKeywordChipSearchesItsText() throws Exception {
		final SearchServiceActivity a = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
		final ViewGroup chips = (ViewGroup) a.findViewById(R.id.view_wordwrap);
		final ListView list = (ListView) a.findViewById(R.id.search_list);
		waitFor(() -> chips.getChildCount() > 0);
		chips.getChildAt(0).performClick();
		// Clicking a chip types its word into the field and searches it, so at least one result
		// follows the extra row.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("摄影", text(a, R.id.et_search));
		assertTrue(title(list, 1).contains("摄影"));
	}

	@Test
	public void onlyResultsPageOnAndANextPageIsAskedForOnce() throws Exception {
		String word = "手鼓" + System.nanoTime() % 100000;
		int owner = newUser("小鼓");
		for (int i = 1; i <= 41; i++) {
			service(1, newCity(), word + i, owner);
		}
		AppServer.Handler search = handler("800308");
		List<String> keys = new ArrayList<String>();
		server.on("800308", p -> {
			keys.add(p.str("b"));
			return search.handle(p);
		});
		try {
			final SearchServiceActivity a = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.search_list);
			// a blank search shows the empty list, and stopping on it asks for nothing
			a.findViewById(R.id.search_btn).performClick();
			// After a blank search and a scroll to the end, waiting for the chips gives the screen
			// time to act, and no search request must have been recorded.
			scrollToEnd(list);
			waitFor(() -> ((ViewGroup) a.findViewById(R.id.view_wordwrap)).getChildCount() > 0);
			assertEquals(0, keys.size());

			type(a, R.id.et_search, word);
			a.findViewById(R.id.search_btn).performClick();
			waitFor(() -> list.getAdapter().getCount() == 21);
			scrollToEnd(list);
			scrollToEnd(list);
			waitFor(() -> list.getAdapter().getCount() >= 41);
			// 41 is two pages of 20 plus the extra row; the newest-first order puts word2 at
			// position 40, since the rows run 41, 40 and so on down.
			assertEquals(41, list.getAdapter().getCount());
			assertEquals(word + "2", title(list, 40));
		} finally {
			server.on("800308", search);
		}
	}
}
