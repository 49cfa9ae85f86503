/*
 * Tests password login on the full login screen and that the logged-in user survives an
 * application restart. The `login` helper starts the screen, types both fields and presses the
 * button without waiting, so each test awaits its own outcome. A success finishes the screen with
 * RESULT_OK and announces itself by broadcast, while a failure shows the server's message and
 * leaves no user.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvenor.app.AppTestBase;
import com.pelvenor.app.PPApplication;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	/**
	 * Returns at once after the click; the reply arrives asynchronously.
	 */
	private LoginActivity login(String phone, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_pwd, pwd);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void passwordLoginStoresTheUserAcrossStarts() throws Exception {
		String phone = newPhone();
		int uid = uid(server.users.add(phone, "secret88", "小李"));
		final LoginActivity a = login(phone, "secret88");
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(uid, UserManager.getInstance().getUserInfo().getUid());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent carries "login" as its message.
		assertEquals("login", sent.get(sent.size() - 1).getStringExtra("msg"));

		// a new start reads the user back from the database
		UserManager.getInstance().setUserInfo(null);
		((PPApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertTrue(UserManager.getInstance().isLogin());
		assertEquals("小李", UserManager.getInstance().getUserInfo().getUsername());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String phone = newPhone();
		server.users.add(phone, "secret88", "小王");
		// Logs out any user left from another test, so `isLogin` reflects only this attempt.
		UserManager.getInstance().setUserInfo(null);
		final LoginActivity a = login(phone, "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}
}
