/*
 * Checks the wallet pay-password screens: setting one, changing it with the old one, and resetting
 * it after the SMS step. submit fills the fields, clears earlier toasts, clicks submit and returns
 * the text of the first toast that follows, so each call checks one answer. The server stores the
 * MD5 hash from MD5Util, which the tests compare against. login, uid, phone and next come from
 * WalletTestBase.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelvenor.app.R;
import com.pelvenor.app.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends WalletTestBase {

	private static String submit(Activity a, String old, String pwd, String again) throws Exception {
		// The set and reset screens hide the old field, so callers pass null for them.
		if (old != null) {
			type(a, R.id.et_old, old);
		}
		type(a, R.id.et_new, pwd);
		type(a, R.id.et_resure, again);
		// Clearing first makes the wait below end only on this click's toast.
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void setNeedsSixEqualCharactersAndOnlyOnce() throws Exception {
		login("小付");
		Activity a = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
		assertFalse(a.findViewById(R.id.et_old).isShown());
		// Five characters fail the six-character minimum.
		assertEquals("密码不得少于六位", submit(a, null, "12345", "12345"));
		assertEquals("确认密码与支付密码不一致", submit(a, null, "123456", "123457"));
		assertEquals("设置成功", submit(a, null, "123456", "123456"));
		assertTrue(a.isFinishing());
		// The server keeps only the hash.
		assertEquals(MD5Util.MD5("123456"), server.wallet.payPasswords.get(uid));

		Activity again = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
		// A second set is refused, and the first hash stays.
		assertEquals("已设置支付密码", submit(again, null, "654321", "654321"));
		assertEquals(MD5Util.MD5("123456"), server.wallet.payPasswords.get(uid));
	}

	@Test
	public void changeChecksTheOldPassword() throws Exception {
		login("小改");
		// Seeds the old password directly into the server's store.
		server.wallet.payPasswords.put(uid, MD5Util.MD5("123456"));
		Activity a = Robolectric.buildActivity(ChangePayPwdActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.et_old).isShown());
		// A wrong old password leaves the screen open.
		assertEquals("原密码错误", submit(a, "000000", "654321", "654321"));
		assertFalse(a.isFinishing());
		assertEquals("修改成功", submit(a, "123456", "654321", "654321"));
		assertTrue(a.isFinishing());
		assertEquals(MD5Util.MD5("654321"), server.wallet.payPasswords.get(uid));
	}

	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		login("小忘");
		server.wallet.payPasswords.put(uid, MD5Util.MD5("123456"));
		Activity change = Robolectric.buildActivity(ChangePayPwdActivity.class).setup().get();
		change.findViewById(R.id.tv_reset_pay_pwd).performClick();
		assertEquals(GetPayPassWord.class, next(change));
		// The forgot link opens the code screen and closes the change screen.
		assertTrue(change.isFinishing());
		Activity code = Robolectric.buildActivity(GetPayPassWord.class).setup().get();
		code.findViewById(R.id.next).performClick();
		// Read at once without waiting: the empty-code check shows its toast straight away.
		assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());

		// the SMS code step (GetPayPassWord) sends the requests PasswordTest covers: start where it leads
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResetPayPwdActivity.class)
				.putExtra("phone", phone).putExtra("code", "1234");
		Activity reset = Robolectric.buildActivity(ResetPayPwdActivity.class, i).setup().get();
		assertFalse(reset.findViewById(R.id.et_old).isShown());
		// The reset screen stores the new hash without asking for the old password.
		assertEquals("设置成功", submit(reset, null, "777777", "777777"));
		assertTrue(reset.isFinishing());
		assertEquals(MD5Util.MD5("777777"), server.wallet.payPasswords.get(uid));
	}
}
