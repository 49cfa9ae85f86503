/*
 * Tests the evaluation list for a service: each buyer's name, words and rating, with an anonymous
 * evaluation shown under 匿名 in place of a name. It also checks that a row reused for a blank
 * evaluation is cleared, and that a missing service shows the server's message.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelvenor.app.R;
import com.pelvenor.app.ServiceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceEvaluationListActivityTest extends ServiceTestBase {

	@Test
	public void listsTheServicesEvaluationsHidingAnonymousBuyers() throws Exception {
		int owner = newUser("孙师傅");
		int pid = service(1, newCity(), "修电脑", owner);
		// The last argument 0 keeps the buyer's name; the second evaluation passes 1 and blank
		// words, and is expected to show 匿名.
		server.services.evaluate(pid, newUser("小钱"), 5, 4, 4.5f, "修得快", 0);
		server.services.evaluate(pid, newUser("小李"), 3, 3, 3, "", 1);
		ServiceEvaluationListActivity a = Robolectric.buildActivity(ServiceEvaluationListActivity.class,
				ServiceEvaluationListActivity.getIntent2Me(RuntimeEnvironment.getApplication(), pid)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_blank_list);
		// row 0 is the list's pull-to-refresh header
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("评价详情", text(a, R.id.tv_header_title));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("小钱", text(first, R.id.tv_name));
		assertEquals("修得快", text(first, R.id.tv_evaluate));
		// The float rating 4.5f is shown as 4.5.
		assertEquals("4.5", text(first, R.id.tv_count3));
		assertEquals("匿名", text(list.getAdapter().getView(2, null, list), R.id.tv_name));
		// a blank evaluation bound to a recycled row shows no earlier buyer's words
		assertEquals("", text(list.getAdapter().getView(2, first, list), R.id.tv_evaluate));
	}

	@Test
	public void aServiceThatIsGoneShowsTheServersMessage() throws Exception {
		Robolectric.buildActivity(ServiceEvaluationListActivity.class,
				ServiceEvaluationListActivity.getIntent2Me(RuntimeEnvironment.getApplication(), 99998)).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该服务不存在", ShadowToast.getTextOfLatestToast());
	}
}
