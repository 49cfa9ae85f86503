/*
 * Tests of the event comment list and the comment detail screen, using comments and replies seeded
 * on the test server. row builds a row straight from the list adapter with no convertView; taps on
 * that row still reach the activity's handlers. The tests cover reply taps that set the input
 * hint, the avatar and detail navigation, a show's detail with no comments, and a recycled row for
 * a comment without replies.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvenor.app.R;
import com.pelvenor.app.ServiceTestBase;
import com.pelvenor.app.adapter.CommentListAdapter;
import com.pelvenor.app.entity.AcCommentEntity;
import com.pelvenor.app.entity.DreamShowEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentsNewListActivityTest extends ServiceTestBase {

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsAnEventsCommentsOpensTheDetailWithRepliesAndTheAuthorsCard() throws Exception {
		// Adding a nanoTime remainder gives each run a different event id, so comments from
		// earlier runs are not counted.
		int acid = 700000 + (int) (System.nanoTime() % 10000);
		int author = newUser("阿明");
		int other = newUser("阿红");
		server.services.comment("acid", acid, other, "第一条");
		Map<String, Object> c = server.services.comment("acid", acid, author, "几点集合？");
		server.services.reply(c, other, "阿明", "九点");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsNewListActivity.class).putExtra("activityID", acid);
		CommentsNewListActivity a = Robolectric.buildActivity(CommentsNewListActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.new_comments_list);
		// Comments come back in seeding order, so row 1 is the author's comment, the one with a
		// reply.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View second = row(list, 1);
		assertEquals("阿明", text(second, R.id.comment_user_name));

		// a reply tapped becomes the input's hint
		ListView replies = (ListView) second.findViewById(R.id.comment_reply_list);
		// The hint becomes 回复 followed by the replier's name, here the other user's.
		replies.performItemClick(null, 0, 0);
		assertEquals("回复阿红", ((EditText) a.findViewById(R.id.et_input)).getHint().toString());

		// the author's avatar opens the author's card
		second.findViewById(R.id.comment_image).performClick();
		assertEquals(author, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));

		// the comment opens the detail of the event's comments, with its replies
		second.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("acid", next.getStringExtra("idType"));
		CommentDetailActivity d = Robolectric.buildActivity(CommentDetailActivity.class, next).setup().get();
		final ListView detail = (ListView) d.findViewById(R.id.lv_comment_detail);
		// The detail also lists two rows, and row 1 holds the same comment together with its
		// reply.
		waitFor(() -> detail.getAdapter().getCount() == 2);
		View shown = row(detail, 1);
		assertEquals("几点集合？", text(shown, R.id.comment_content));
		String reply = ((ListView) shown.findViewById(R.id.comment_reply_list)).getAdapter().getItem(0).toString();
		assertTrue(reply, reply.startsWith("阿红") && reply.contains("回复") && reply.contains("九点"));
		// inside the detail a comment no longer opens another detail
		shown.performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void aShowsDetailShowsTheShowAndSaysWhenNoOneCommented() throws Exception {
		DreamShowEntity show = new DreamShowEntity();
		ReflectionHelpers.setField(show, "username", "小米");
		ReflectionHelpers.setField(show, "title", "我想学吉他");
		// 424242 is an id with no seeded comments, so the no-comment view becomes visible. Only
		// username and title are set on the show.
		Intent intent = CommentDetailActivity.getIntent2Me(RuntimeEnvironment.getApplication(), 424242, "dreamid", "详情", show);
		final CommentDetailActivity d = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
		waitFor(() -> d.findViewById(R.id.tv_no_comment).getVisibility() == View.VISIBLE);
		assertEquals("详情", text(d, R.id.tv_header_title));
		assertEquals("我想学吉他", text(d, R.id.tv_show_title));
		assertEquals(View.VISIBLE, ((ViewGroup) d.findViewById(R.id.ll_show)).getVisibility());
	}

	@Test
	public void aTappedReplyTellsTheScreenItsOwnSenderAndAnEmptyCommentListsNoReplies() throws Exception {
		int acid = 710000 + (int) (System.nanoTime() % 10000);
		int quick = newUser("快回复");
		Map<String, Object> c = server.services.comment("acid", acid, newUser("阿明"), "几点集合？");
		server.services.reply(c, quick, "阿明", "九点");
		c = server.services.comment("acid", acid, newUser("阿亮"), "带水吗？");
		server.services.reply(c, newUser("阿红"), "阿亮", "带");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsNewListActivity.class).putExtra("activityID", acid);
		CommentsNewListActivity a = Robolectric.buildActivity(CommentsNewListActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.new_comments_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		// Row 1 is built after row 0 so the test can check that a tap on row 0's reply still
		// reports row 0's replier, not the replier of the last row built.
		row(list, 1);
		ListView replies = (ListView) first.findViewById(R.id.comment_reply_list);
		replies.performItemClick(null, 0, 0);
		assertEquals("回复快回复", ((EditText) a.findViewById(R.id.et_input)).getHint().toString());
		// The activity's username and userid fields are read by reflection and must hold the
		// tapped reply's sender, the uid quick.
		assertEquals("快回复", ReflectionHelpers.getField(a, "username"));
		assertEquals(quick, (int) ReflectionHelpers.getField(a, "userid"));

		// the row, recycled for a comment that has no replies, lists none
		ArrayList<AcCommentEntity> none = new ArrayList<AcCommentEntity>();
		none.add(new Gson().fromJson("{\"author\":\"阿静\",\"comment\":\"好\"}", AcCommentEntity.class));
		// Passing row 0's view as convertView makes the adapter reuse it. For an entity with no
		// replies, the nested list's adapter must be set back to null.
		new CommentListAdapter(a, none, null).getView(0, first, list);
		assertNull(replies.getAdapter());
	}
}
