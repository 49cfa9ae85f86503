/*
 * Hosts GloryBannerFragment in a bare FragmentActivity. It checks the user's total, overall and
 * per-weight ranks, the progress bar, and the ranking built from the server's glory weights.
 * Tapping a weight's tab must re-rank the list by that weight.
 */
package com.pelvenor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelvenor.app.R;
import com.pelvenor.app.activity.AccountTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GloryBannerFragmentTest extends AccountTestBase {

	/** The name in a row of the ranking. */
	private static String name(LinearLayout rows, int i) {
		return text(rows.getChildAt(i), R.id.nameTv);
	}

	@Test
	public void showsTheUsersRanksAndTheRankingOfTheChosenTab() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		server.users.get(uid).put("username", "荣誉甲");
		server.shops.glory.put(uid, new int[] { 900, 1, 1, 1, 1 });
		int other = newUser("荣誉乙");
		server.shops.glory.put(other, new int[] { 1, 950, 1, 1, 1 });
		int users = server.users.byUid.size();

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GloryBannerFragment()).commit();
		// Idling the main looper runs the commit, so the fragment's views exist before they are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View root = host.findViewById(R.id.item_layout).getRootView();
		LinearLayout rows = (LinearLayout) host.findViewById(R.id.item_layout);
		waitFor(() -> rows.getChildCount() > 0);
		// The total is the sum of the five weights: 900+1+1+1+1 = 904. That is second to the other
		// user's 1+950+1+1+1 = 954, who leads the list.
		assertEquals("904", text(root, R.id.totalScore));
		assertEquals("第2位", text(root, R.id.totalSort));
		// By the first weight 900 beats 1, so the user is first there. By the second weight 1
		// trails 950, so the user is second.
		assertEquals("第1位", text(root, R.id.s1));
		assertEquals("第2位", text(root, R.id.s2));
		// users is taken after both accounts exist, and b1's progress must equal that count less
		// one.
		assertEquals(users - 1, ((ProgressBar) root.findViewById(R.id.b1)).getProgress());
		assertEquals("荣誉乙", name(rows, 0));
		assertEquals("954", text(rows.getChildAt(0), R.id.scoreTv));
		assertEquals("荣誉甲", name(rows, 1));

		// the tab of the first weight ranks by it
		root.findViewWithTag("1").performClick();
		waitFor(() -> name(rows, 0).equals("荣誉甲"));
		assertEquals("900", text(rows.getChildAt(0), R.id.scoreTv));
		assertEquals("2", text(rows.getChildAt(1), R.id.indexTv));
	}
}
