/*
 * Tests the personal and store profile screens against the fake server. The screens page the
 * user's service history in twenties, newest first, show the certification labels, and lead to
 * login or chat depending on who is logged in. The store screen switches between staff and news
 * through its radio group. Services are created through `ServiceTestBase.service`, and `@After`
 * clears the user singleton so a login here cannot leak into other tests.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelvenor.app.R;
import com.pelvenor.app.ServiceTestBase;
import com.pelvenor.app.entity.HistoryEntity;
import com.pelvenor.app.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainPagePersonTest extends ServiceTestBase {

	@After
	public void logout() {
		UserManager.getInstance().setUserInfo(null);
	}

	@Test
	public void showsTheUserAndPagedHistoryAndOpensChatOnlyWhenLoggedIn() throws Exception {
		int uid = newUser("大刘");
		Map<String, Object> u = server.users.get(uid);
		// A person status of 1 makes the screen show the real-name label.
		u.put("personStatus", 1);
		u.put("evalWeight", 4.5);
		u.put("myStory", "做了十年木工");
		u.put("signature", "慢工出细活");
		String city = newCity();
		// 21 services make one full page of 20 plus one left over; the newest, 木工21, is shown
		// first.
		for (int i = 1; i <= 21; i++) {
			service(1, city, "木工" + i, uid);
		}
		UserManager.getInstance().setUserInfo(null);
		Intent intent = MainPagePerson.getIntent2Me(RuntimeEnvironment.getApplication(), uid, "大刘");
		final MainPagePerson a = Robolectric.buildActivity(MainPagePerson.class, intent).setup().get();
		final ListView history = (ListView) a.findViewById(R.id.condition_list);
		waitFor(() -> history.getAdapter().getCount() == 20);
		assertEquals("大刘", text(a, R.id.tv_username));
		assertEquals("实名认证", text(a, R.id.tv_identify));
		assertEquals("做了十年木工", text(a, R.id.tv_my_story));
		assertEquals("慢工出细活", text(a, R.id.meSignature));
		View first = history.getAdapter().getView(0, null, history);
		assertEquals("木工21", text(first, R.id.tv_condition_title));
		assertEquals("服务", text(first, R.id.condition_type));

		// stopping at the end loads the next page
		scrollToEnd(history);
		waitFor(() -> history.getAdapter().getCount() == 21);

		// logged out, the message button opens the login
		a.findViewById(R.id.LL_message).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// logged in, it opens the chat, where a sent message is listed
		login(newUser("小赵"));
		a.findViewById(R.id.LL_message).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("chatType", 0));
		// The chat receives the profile's uid as a string, with chat type 1.
		assertEquals(uid + "", chat.getStringExtra("userId"));
		final ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals("大刘", text(c, R.id.tv_chat_title));
		type(c, R.id.et_chat_input, "周六有空吗");
		c.findViewById(R.id.btn_chat_send).performClick();
		final ListView messages = (ListView) c.findViewById(R.id.lv_chat);
		waitFor(() -> messages.getAdapter().getCount() == 1);
		assertEquals("周六有空吗", messages.getAdapter().getItem(0));
		// Sending lists the message and empties the input field.
		assertEquals("", text(c, R.id.et_chat_input));
	}

	@Test
	public void aStoreCardShowsItsStaffAndItsNewsOrNoNews() throws Exception {
		int owner = newUser("钱老板");
		// Offsetting the user id gives each owner a distinct store id.
		int sid = 500 + owner;
		Map<String, Object> u = server.users.get(owner);
		u.put("storeStatus", 1);
		u.put("storeEvalWeight", 4.0);
		u.put("storeId", sid);
		server.services.addStaff(sid, newUser("小工"), "师傅");
		server.services.addStaff(sid, newUser("小帮"), "学徒");
		service(2, newCity(), "店里的工作间", owner);
		final MainPageStore a = Robolectric.buildActivity(MainPageStore.class,
				MainPageStore.getIntent2Me(RuntimeEnvironment.getApplication(), owner)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.shop_condition_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("已店铺认证", text(a, R.id.tv_identify));
		// Staff are listed in the order added, so the second row is the apprentice.
		assertEquals("学徒", text(list.getAdapter().getView(1, null, list), R.id.tv_job));
		((RadioGroup) a.findViewById(R.id.shop_radio)).check(R.id.shop_news_btn);
		// Switching to news replaces the staff rows with the store's one service as a history
		// entry, with no end-of-list note.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof HistoryEntity);
		assertEquals(View.GONE, a.findViewById(R.id.rl_nomore).getVisibility());

		// a user without a store has no news
		final MainPageStore b = Robolectric.buildActivity(MainPageStore.class,
				MainPageStore.getIntent2Me(RuntimeEnvironment.getApplication(), newUser("无店"))).setup().get();
		waitFor(() -> "无店".equals(text(b, R.id.tv_username)));
		((RadioGroup) b.findViewById(R.id.shop_radio)).check(R.id.shop_news_btn);
		// A user with no store gets no news, and the end-of-list note is shown.
		waitFor(() -> b.findViewById(R.id.rl_nomore).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aServiceRowShowsItsDayAndMonthAndOpensEachOfFourImages() throws Exception {
		int uid = newUser("老马");
		int pid = service(1, newCity(), "四张图", uid, "http://img.example/1.png", "http://img.example/2.png",
				"http://img.example/3.png", "http://img.example/4.png");
		// The creation time is fixed so that the day and month labels are predictable: the 15th
		// gives "15", and `Calendar.JANUARY`, which counts from zero, is shown as "1".
		Calendar made = Calendar.getInstance();
		made.set(2025, Calendar.JANUARY, 15, 12, 0);
		server.services.byPid.get(pid).put("createTime", made.getTimeInMillis());
		final MainPagePerson a = Robolectric.buildActivity(MainPagePerson.class,
				MainPagePerson.getIntent2Me(RuntimeEnvironment.getApplication(), uid, "老马")).setup().get();
		final ListView history = (ListView) a.findViewById(R.id.condition_list);
		waitFor(() -> history.getAdapter().getCount() == 1);
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("15", text(row, R.id.condition_date));
		assertEquals("1", text(row, R.id.condition_month));
		// the second row of the grid holds the third and fourth images
		row.findViewById(R.id.iv_dream_4).performClick();
		// The image grid is indexed from zero, so its fourth and fifth cells open images 2 and 3.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("image_index", -1));
		row.findViewById(R.id.iv_dream_5).performClick();
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("image_index", -1));
	}

	@Test
	public void stoppingAtTheEndAgainAsksForTheNextHistoryPageOnce() throws Exception {
		int uid = newUser("老孙");
		String city = newCity();
		// 41 services mean a second page of exactly 20.
		for (int i = 1; i <= 41; i++) {
			service(1, city, "瓦工" + i, uid);
		}
		final MainPagePerson a = Robolectric.buildActivity(MainPagePerson.class,
				MainPagePerson.getIntent2Me(RuntimeEnvironment.getApplication(), uid, "老孙")).setup().get();
		final ListView history = (ListView) a.findViewById(R.id.condition_list);
		waitFor(() -> history.getAdapter().getCount() == 20);
		scrollToEnd(history);
		scrollToEnd(history);
		waitFor(() -> history.getAdapter().getCount() >= 40);
		// Two stops at the end while a page is loading must fetch it only once: 40 rows, not 60.
		assertEquals(40, history.getAdapter().getCount());
		// Newest first, index 39 holds 41 − 39 = 2, so the last row is 瓦工2.
		assertEquals("瓦工2", ((HistoryEntity) history.getAdapter().getItem(39)).getPname());
	}
}
