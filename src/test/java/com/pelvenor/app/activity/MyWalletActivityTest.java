/*
 * Robolectric test of the wallet screen against the test server. The balance added on the server
 * is shown, and three entries open the withdrawal, finance history and pay password screens. The
 * pay password entry switches from setting to changing once the server holds a password hash for
 * the user.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;

import com.pelvenor.app.R;
import com.pelvenor.app.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest extends WalletTestBase {

	@Test
	public void showsTheBalanceAndLeadsToWithdrawalHistoryAndPayPassword() throws Exception {
		login("小钱");
		server.wallet.addMoney(uid, 25.5, "活动收入");
		final MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// Both texts are awaited together, since the balance and the password state can arrive
		// separately.
		waitFor(() -> text(a, R.id.money).equals("￥25.5") && text(a, R.id.tv_pay_pwd).equals("设置支付密码"));
		a.findViewById(R.id.tv_gotmoney).performClick();
		assertEquals(GotMoneyActivity.class, next(a));
		a.findViewById(R.id.money_detail).performClick();
		assertEquals(FinanceDetailActivity.class, next(a));
		a.findViewById(R.id.tv_pay_pwd).performClick();
		assertEquals(SetPayPwdActivity.class, next(a));

		// with a pay password the same entry changes it
		server.wallet.payPasswords.put(uid, MD5Util.MD5("123456"));
		final MyWalletActivity b = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		waitFor(() -> text(b, R.id.tv_pay_pwd).equals("修改支付密码"));
		b.findViewById(R.id.tv_pay_pwd).performClick();
		assertEquals(ChangePayPwdActivity.class, next(b));
	}
}
