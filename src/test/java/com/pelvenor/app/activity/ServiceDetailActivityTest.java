/*
 * Tests the service detail screen: the service's fields, its comment with a reply, its read count,
 * and where taps on a comment, the owner and an image lead. The image tap is followed into the
 * image pager, whose indicator follows the current page. A second test shows that a missing pid
 * ends in the server's message as a toast.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvenor.app.R;
import com.pelvenor.app.ServiceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailActivityTest extends ServiceTestBase {

	@Test
	public void showsTheServiceItsCommentsAndPagesItsImages() throws Exception {
		int owner = newUser("老吴");
		int buyer = newUser("小林");
		// The service is made with two image URLs, and the pager later receives them in the same
		// order.
		int pid = service(1, newCity(), "钢琴课", owner, "http://img.example/a.png", "http://img.example/b.png");
		Map<String, Object> c = server.services.comment("pid", pid, buyer, "老师很耐心");
		server.services.reply(c, owner, "小林", "谢谢");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("pid", pid);
		final ServiceDetailActivity a = Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
		final ListView comments = (ListView) a.findViewById(R.id.lv_service_comments);
		// The title and the comment arrive from the server separately, so both are waited for.
		waitFor(() -> text(a, R.id.tv_service_title).equals("钢琴课") && comments.getAdapter().getCount() == 1);
		// These expected texts are what the service helper and the screen produce for this
		// service.
		assertEquals("¥50.0", text(a, R.id.tv_service_price));
		assertEquals("/次", text(a, R.id.tv_service_unit));
		assertEquals("老吴", text(a, R.id.tv_owner_name));
		assertEquals("钢琴课的说明", text(a, R.id.tv_service_desc).trim());
		// Opening the detail once raises the server's read count to 1.
		assertEquals(1, ((Number) server.services.byPid.get(pid).get("readCount")).intValue());
		ViewGroup row = (ViewGroup) comments.getAdapter().getView(0, null, comments);
		assertEquals("老师很耐心", text(row, R.id.comment_content));
		ListView replies = (ListView) row.findViewById(R.id.comment_reply_list);
		// The reply's text shows inside the comment row's own reply list.
		assertEquals(true, replies.getAdapter().getItem(0).toString().contains("谢谢"));
		// a comment of a service opens the comment detail of that service
		row.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The comment detail is told that the comment belongs to a service, through the idType
		// pid.
		assertEquals("pid", detail.getStringExtra("idType"));

		// the owner opens the owner's card
		a.findViewById(R.id.ll_service_owner).performClick();
		assertEquals(owner, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));

		// the second image opens the pager on it
		((ViewGroup) a.findViewById(R.id.ll_service_imgs)).getChildAt(1).performClick();
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertArrayEquals(new String[] { "http://img.example/a.png", "http://img.example/b.png" }, pager.getStringArrayExtra("image_urls"));
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		// The indicator is the current image's 1-based number over the total, so the pager opens
		// on image 2 of 2, and moving to item 0 shows 1/2.
		assertEquals("2/2", text(p, R.id.tv_image_indicator));
		((ViewPager) p.findViewById(R.id.vp_images)).setCurrentItem(0);
		assertEquals("1/2", text(p, R.id.tv_image_indicator));
	}

	@Test
	public void aServiceThatIsGoneShowsTheServersMessage() throws Exception {
		// No service is made with pid 99999, so the server's not-found message is shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("pid", 99999);
		Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该服务不存在", ShadowToast.getTextOfLatestToast());
	}
}
