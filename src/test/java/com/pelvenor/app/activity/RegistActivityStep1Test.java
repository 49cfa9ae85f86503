/*
 * Tests the first registration step, which runs from asking for an SMS code to a registered,
 * logged-in user, and covers its refusals and the invite code. open reaches the screen the way a
 * user does, through the register link on the login screen, and getCode fills in the phone and
 * asks for a code. The server's last code for the phone is read back and typed in, so each step
 * waits on a toast or on the screen finishing. A successful registration then leads to step three,
 * where the nickname is saved.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityStep1Test extends AccountTestBase {

	/**
	 * The step-one intent is the one the login screen started, so this also checks that the link
	 * starts that screen.
	 */
	private RegistActivityStep1 open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_regist).performClick();
		return Robolectric.buildActivity(RegistActivityStep1.class, started(login, RegistActivityStep1.class)).setup().get();
	}

	private void getCode(RegistActivityStep1 a, String phone) throws Exception {
		type(a, R.id.et_user_phone, phone);
		a.findViewById(R.id.tv_get_code).performClick();
	}

	@Test
	public void registerLogsInCreatesTheChatAccountAndSavesTheNickname() throws Exception {
		// Clears any logged-in user first, so the uid read after registering can only come from
		// this registration.
		UserManager.getInstance().setUserInfo(null);
		String phone = newPhone();
		final RegistActivityStep1 a = open();
		getCode(a, phone);
		waitToast("验证码正在路上，请稍等");
		type(a, R.id.et_code, server.accounts.lastCode.get(phone));
		type(a, R.id.et_complete_pwd, "abcd1234");
		a.findViewById(R.id.btn_next).performClick();
		// The screen finishes only once registration and login have gone through.
		waitFor(a::isFinishing);

		final int uid = UserManager.getInstance().getUserInfo().getUid();
		assertEquals(phone, server.users.get(uid).get("mobile"));
		assertTrue(server.users.checkPassword(uid, "abcd1234"));
		// The chat account is named by the uid as a string and is created in the background, so
		// the test polls for it.
		waitFor(() -> EMChatManager.getInstance().hasAccount(uid + ""));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the newest broadcast counts, since earlier tests may have sent others.
		assertEquals("login", sent.get(sent.size() - 1).getStringExtra("msg"));

		// the Me tab, shown while the nickname is saved, shows it at once
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Me tab starts out with the name the server gave the new user, and it stays open, so
		// the later check shows it updating while it is visible.
		click(m, R.id.tab_me);
		waitFor(() -> text(m, R.id.tv_username).equals(server.users.get(uid).get("username")));
		// Step three is built from the intent step one started before it finished.
		final RegistActivityStep3 s3 = Robolectric.buildActivity(RegistActivityStep3.class,
				started(a, RegistActivityStep3.class)).setup().get();
		// Pressing complete with no nickname is refused before anything is sent.
		s3.findViewById(R.id.btn_complete).performClick();
		waitToast("请输入昵称");
		type(s3, R.id.et_nickname, "小芽");
		s3.findViewById(R.id.btn_complete).performClick();
		waitFor(s3::isFinishing);
		waitFor(() -> text(m, R.id.tv_username).equals("小芽"));
		assertEquals("小芽", server.users.get(uid).get("username"));
		assertEquals("小芽", UserManager.getInstance().getUserInfo().getUsername());
		// The nickname must reach the server, the in-memory user and the stored user row.
		assertEquals("小芽", UserDao.getInstance().getUser().getUsername());
	}

	@Test
	public void emptyOrWrongCodeShortPasswordAndTakenPhoneAreRefused() throws Exception {
		String phone = newPhone();
		RegistActivityStep1 a = open();
		type(a, R.id.et_user_phone, phone);
		type(a, R.id.et_complete_pwd, "abcd1234");
		a.findViewById(R.id.btn_next).performClick();
		// The empty code is caught before any code has been asked for.
		waitToast("验证码不能为空");

		getCode(a, phone);
		waitToast("验证码正在路上，请稍等");
		// Right after a code is asked for, the get-code button counts down in seconds, and its
		// first reading is expected to be 119秒.
		assertEquals("119秒", waitText(a));
		String code = server.accounts.lastCode.get(phone);
		type(a, R.id.et_code, code);
		// Seven characters are one short of the eight the message asks for.
		type(a, R.id.et_complete_pwd, "abc1234");
		a.findViewById(R.id.btn_next).performClick();
		waitToast("密码过短，请输入8位密码");

		// Picks a code that is sure to differ from the real one: 111111 if the real code happens
		// to be 000000, otherwise 000000.
		type(a, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		type(a, R.id.et_complete_pwd, "abcd1234");
		a.findViewById(R.id.btn_next).performClick();
		waitToast("验证失败，请重试");
		// A failed code check must leave no user behind for the phone.
		assertNull(server.users.byPhone(phone));

		String taken = newPhone();
		server.users.add(taken, "abcd1234", "甲");
		// A phone that is already registered is refused when the code is asked for, on a fresh
		// screen.
		getCode(open(), taken);
		waitToast("手机号码已注册，请直接登录");
		RegistActivityStep1 again = open();
		// Four digits are refused as a bad format.
		getCode(again, "2345");
		waitToast("手机号码格式错误，请重试");
		// the number can be corrected and the code asked again
		assertTrue(again.findViewById(R.id.et_user_phone).isEnabled());
		assertTrue(again.findViewById(R.id.et_user_phone).isFocusable());
		getCode(again, newPhone());
		waitToast("验证码正在路上，请稍等");
	}

	/**
	 * Waits until the get-code button's text ends in 秒, meaning the countdown has begun, and
	 * returns that text.
	 */
	private String waitText(RegistActivityStep1 a) throws Exception {
		final TextView tv = (TextView) a.findViewById(R.id.tv_get_code);
		waitFor(() -> tv.getText().toString().endsWith("秒"));
		return tv.getText().toString();
	}

	@Test
	public void inviteCodeMustNameAUserAndIsKept() throws Exception {
		int inviter = newUser("邀请人");
		String phone = newPhone();
		final RegistActivityStep1 a = open();
		getCode(a, phone);
		waitToast("验证码正在路上，请稍等");
		type(a, R.id.et_code, server.accounts.lastCode.get(phone));
		type(a, R.id.et_complete_pwd, "abcd1234");
		// 99 is expected to name no user, so the server turns down the registration with code 102.
		type(a, R.id.et_invite, "99");
		a.findViewById(R.id.btn_next).performClick();
		waitToast("注册失败，请重试102");
		assertNull(server.users.byPhone(phone));

		// Retried on the same screen with the code already received, so only the invite code has
		// changed.
		type(a, R.id.et_invite, inviter + "");
		a.findViewById(R.id.btn_next).performClick();
		waitFor(a::isFinishing);
		int uid = UserManager.getInstance().getUserInfo().getUid();
		assertEquals(phone, server.users.get(uid).get("mobile"));
		// The server records the inviter against the new uid.
		assertEquals(inviter, (int) server.accounts.invitedBy.get(uid));
	}
}
