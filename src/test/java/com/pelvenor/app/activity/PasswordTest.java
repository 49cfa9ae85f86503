/*
 * Walks the password screens against the test server: resetting a forgotten password with an SMS
 * code, refusing a reset whose code never passed the check, and changing the password from
 * settings with the old one. Each screen is built from the intent the previous one started. Each
 * toast is awaited before the next step, so the server's answers arrive in order. Results are
 * checked in the server's user store and by logging in again.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountTestBase {

	@Test
	public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
		String phone = newPhone();
		// The account gets a known old password, so the test can check at the end that it no
		// longer works.
		int uid = uid(server.users.add(phone, "oldpass1", "乙"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		final GetPassWord g = Robolectric.buildActivity(GetPassWord.class, started(login, GetPassWord.class)).setup().get();

		// Next with no code typed is refused.
		g.findViewById(R.id.next).performClick();
		waitToast("请输入正确验证码");
		// A fresh number has no account, so the code request is refused.
		type(g, R.id.phoneCode, newPhone());
		g.findViewById(R.id.getCode).performClick();
		waitToast("手机号未注册");
		type(g, R.id.phoneCode, phone);
		g.findViewById(R.id.getCode).performClick();
		waitToast("获取验证码成功请稍后");
		// The code the server made for this phone.
		String code = server.accounts.lastCode.get(phone);
		// Any code but the real one: "111111" when the real one is "000000", otherwise "000000".
		type(g, R.id.code, code.equals("000000") ? "111111" : "000000");
		g.findViewById(R.id.next).performClick();
		waitToast("验证码错误");
		type(g, R.id.code, code);
		g.findViewById(R.id.next).performClick();
		// The code check answers later, so this waits until it has started the next screen.
		waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
		Intent next = started(g, SetPassWord.class);
		assertEquals(phone, next.getStringExtra("phone"));

		final SetPassWord s = Robolectric.buildActivity(SetPassWord.class, next).setup().get();
		type(s, R.id.e1, "newpass1");
		// The two entries differ, so the mismatch rule refuses them.
		type(s, R.id.e2, "newpass2");
		s.findViewById(R.id.btn_sure).performClick();
		waitToast("密码必须大于6位，并且两次密码要一致");
		type(s, R.id.e2, "newpass1");
		s.findViewById(R.id.btn_sure).performClick();
		waitToast("密码修改成功");
		assertTrue(s.isFinishing());
		// Success closes the code screen too.
		assertTrue(g.isFinishing());

		// Clears the logged-in user so that the login screen performs a real login.
		UserManager.getInstance().setUserInfo(null);
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.et_phone, phone);
		type(again, R.id.et_pwd, "newpass1");
		again.findViewById(R.id.btn_login).performClick();
		waitFor(again::isFinishing);
		assertEquals(uid, UserManager.getInstance().getUserInfo().getUid());
		// The new password replaced the old one.
		assertFalse(server.users.checkPassword(uid, "oldpass1"));
	}

	@Test
	public void settingPasswordWithoutAPassedCodeFails() throws Exception {
		String phone = newPhone();
		int uid = uid(server.users.add(phone, "oldpass1", "丙"));
		// A phone and code that never went through the SMS step; the server refuses to set the
		// password.
		Intent intent = new Intent().putExtra("phone", phone).putExtra("code", "123456");
		SetPassWord s = Robolectric.buildActivity(SetPassWord.class, intent).setup().get();
		type(s, R.id.e1, "newpass1");
		type(s, R.id.e2, "newpass1");
		s.findViewById(R.id.btn_sure).performClick();
		waitToast("密码修改失败");
		assertTrue(server.users.checkPassword(uid, "oldpass1"));
	}

	@Test
	public void changePasswordFromSettingsNeedsTheOldOne() throws Exception {
		int uid = loginNewUser(newPhone(), "oldpass1");
		SettingActivity st = Robolectric.buildActivity(SettingActivity.class).setup().get();
		st.findViewById(R.id.ll_change_pwd).performClick();
		final ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class,
				started(st, ChangePwdActivity.class)).setup().get();
		type(c, R.id.et_old, "wrongpass");
		type(c, R.id.et_new, "newpass9");
		// With the old password and the confirmation both wrong, the mismatch toast comes first.
		type(c, R.id.et_resure, "newpass8");
		c.findViewById(R.id.btn_submit).performClick();
		waitToast("确认密码与新密码不一致");
		type(c, R.id.et_resure, "newpass9");
		c.findViewById(R.id.btn_submit).performClick();
		waitToast("原密码错误");
		// A wrong old password keeps the screen open for another try.
		assertFalse(c.isFinishing());
		type(c, R.id.et_old, "oldpass1");
		c.findViewById(R.id.btn_submit).performClick();
		waitToast("修改成功");
		assertTrue(c.isFinishing());
		assertTrue(server.users.checkPassword(uid, "newpass9"));
	}
}
