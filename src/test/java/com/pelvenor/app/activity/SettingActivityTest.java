/*
 * Tests the settings screen and the screens it opens: feedback, the help and rules web pages, the
 * version check, and logging out. Each test logs in a new user first. Web pages are checked by
 * fetching the URL the WebView last loaded and looking for the expected heading. The version test
 * changes the server's version record and puts it back in finally.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AccountTestBase {

	@Test
	public void feedbackSendsTheTextAndTheVersionName() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		SettingActivity st = Robolectric.buildActivity(SettingActivity.class).setup().get();
		st.findViewById(R.id.ll_suggest).performClick();
		final SuggestBackActivity s = Robolectric.buildActivity(SuggestBackActivity.class,
				started(st, SuggestBackActivity.class)).setup().get();
		// Text made only of spaces counts as empty and is refused.
		type(s, R.id.su_content, "   ");
		s.findViewById(R.id.send).performClick();
		waitToast("反馈内容不能为空");
		// The ampersand and the Chinese text must reach the server unchanged.
		type(s, R.id.su_content, "地图上 & 活动太少");
		s.findViewById(R.id.send).performClick();
		waitToast("反馈成功");
		assertTrue(s.isFinishing());
		Map<String, Object> f = server.accounts.feedback.get(server.accounts.feedback.size() - 1);
		assertEquals(uid, f.get("uid"));
		assertEquals("地图上 & 活动太少", f.get("content"));
		// The app's version name is sent along with the feedback.
		assertEquals("1.0", f.get("version"));
	}

	private static String page(String url) throws Exception {
		// Reads the whole response body as UTF-8, so the Chinese heading can be matched.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Opens the web screen the way the help entry does; checks its title and that its page has it. */
	private void checkInstruction(Intent intent, String title) throws Exception {
		InstructionWebActivity w = Robolectric.buildActivity(InstructionWebActivity.class, intent).setup().get();
		assertEquals(title, text(w, R.id.tv_help_title));
		String url = shadowOf((WebView) w.findViewById(R.id.wv_instruction)).getLastLoadedUrl();
		assertTrue(page(url).contains("<h1>" + title + "</h1>"));
	}

	@Test
	public void helpAndRulePagesLoad() throws Exception {
		loginNewUser(newPhone(), "abcd1234");
		SettingActivity st = Robolectric.buildActivity(SettingActivity.class).setup().get();
		st.findViewById(R.id.ll_help).performClick();
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, started(st, HelpActivity.class)).setup().get();
		int[] ids = { R.id.pay_instruction, R.id.level_instruction, R.id.play_instruction };
		String[] titles = { "趴币说明", "等级说明", "玩法说明" };
		for (int i = 0; i < ids.length; i++) {
			h.findViewById(ids[i]).performClick();
			// Each help entry starts the web screen with its own extras, and the intent it started
			// is used as is.
			checkInstruction(started(h, InstructionWebActivity.class), titles[i]);
		}
		// The content extra 10 on its own selects the page titled 新芽活动说明, without going through
		// the help screen.
		checkInstruction(new Intent().putExtra("content", 10), "新芽活动说明");

		GotMoneyClauseActivity g = Robolectric.buildActivity(GotMoneyClauseActivity.class).setup().get();
		assertEquals("http://baidu.com", shadowOf((WebView) g.findViewById(R.id.wv_clause)).getLastLoadedUrl());

		RegistActivityStep1 r = Robolectric.buildActivity(RegistActivityStep1.class).setup().get();
		r.findViewById(R.id.tv_read_protocol).performClick();
		// The protocol link on the registration screen opens a separate web screen that shows the
		// user agreement.
		PPWebView p = Robolectric.buildActivity(PPWebView.class, started(r, PPWebView.class)).setup().get();
		assertEquals("用户协议", text(p, R.id.tv_help_title));
		String url = shadowOf((WebView) p.findViewById(R.id.wv_instruction)).getLastLoadedUrl();
		assertTrue(page(url).contains("<h1>用户协议</h1>"));
	}

	@Test
	public void versionUpdateCheckAndLogout() throws Exception {
		loginNewUser(newPhone(), "abcd1234");
		// Stores the user locally so that logging out has a stored user to remove.
		UserDao.getInstance().insertUser(UserManager.getInstance().getUserInfo());
		final SettingActivity st = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("V1.0", text(st, R.id.tv_version));

		st.findViewById(R.id.ll_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The server reports version 1.1, which is newer than the app's, so a dialog offers the
		// update.
		assertEquals("发现新版本 1.1", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(st).peekNextStartedActivity() != null);
		Intent view = shadowOf(st).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Confirming opens the server's download URL with a view intent.
		assertEquals(server.accounts.version.get("url"), view.getDataString());

		// Setting the server's versionCode to 1 makes the app already up to date; put returns the
		// old value so that finally can restore it for later tests.
		Object code = server.accounts.version.put("versionCode", 1);
		try {
			st.findViewById(R.id.ll_update).performClick();
			waitToast("已是最新版本");
		} finally {
			server.accounts.version.put("versionCode", code);
		}

		st.findViewById(R.id.btn_logout).performClick();
		assertTrue(st.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
		// Logging out clears the in-memory login and the stored user, and the last broadcast says
		// logout.
		assertNull(UserDao.getInstance().getUser());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("logout", sent.get(sent.size() - 1).getStringExtra("msg"));
	}
}
