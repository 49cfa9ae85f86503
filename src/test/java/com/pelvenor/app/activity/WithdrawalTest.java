/*
 * Checks the withdrawal flow. The balance screen opens the form only when there is money. A valid
 * form lowers the server balance and records the account and name, and the finance screen lists
 * it. Empty fields or an amount above the balance are refused. withdraw() fills the three fields,
 * submits and returns the toast that submit produced.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends WalletTestBase {

	private static String withdraw(Activity a, String amount, String account, String name) throws Exception {
		type(a, R.id.e1, amount);
		type(a, R.id.e2, account);
		type(a, R.id.e3, name);
		// Resetting first makes the wait below see only this submit's toast, not one left from an
		// earlier call or test step.
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void balanceOpensTheWithdrawalFormOnlyWhenPositive() throws Exception {
		login("小提");
		final GotMoneyActivity empty = Robolectric.buildActivity(GotMoneyActivity.class).setup().get();
		waitFor(() -> text(empty, R.id.money).equals("￥0"));
		empty.findViewById(R.id.gotMoney).performClick();
		// With a zero balance the tap shows the minimum-amount toast at once and starts no
		// activity.
		assertEquals("最小提现金额为10元", ShadowToast.getTextOfLatestToast());
		assertNull(next(empty));

		server.wallet.addMoney(uid, 30, "活动收入");
		final GotMoneyActivity a = Robolectric.buildActivity(GotMoneyActivity.class).setup().get();
		waitFor(() -> text(a, R.id.money).equals("￥30"));
		a.findViewById(R.id.gotMoney).performClick();
		assertEquals(GotMoneyDetialActivity.class, next(a));
	}

	@Test
	public void withdrawalSendsAmountAccountAndNameAndTheBalanceFalls() throws Exception {
		login("小现");
		server.wallet.addMoney(uid, 30, "活动收入");
		Activity a = Robolectric.buildActivity(GotMoneyDetialActivity.class).setup().get();
		assertEquals("提现成功", withdraw(a, "12", "xian@mail.example", "张三"));
		assertTrue(a.isFinishing());
		// 30 added minus 12 withdrawn leaves 18.0 on the server.
		assertEquals(18.0, (Double) server.wallet.account(uid).get("money"), 0.001);
		Map<String, Object> w = server.wallet.withdrawals.get(server.wallet.withdrawals.size() - 1);
		assertEquals("xian@mail.example", w.get("alipay"));
		assertEquals("张三", w.get("name"));

		final FinanceDetailActivity f = Robolectric.buildActivity(FinanceDetailActivity.class).setup().get();
		waitFor(() -> text(f, R.id.pabi_value).equals("¥18.00"));
		waitFor(() -> rows(f) == 2);
		// Rows are newest first: the withdrawal, then the income. The row text is the assertion
		// message, so a failure shows what was rendered.
		assertTrue(row(f, 0), row(f, 0).endsWith("提现到支付宝 xian@mail.example  -¥12.0"));
		assertTrue(row(f, 1), row(f, 1).endsWith("活动收入  +¥30.0"));
	}

	@Test
	public void anEmptyFieldOrTooLargeAnAmountIsRefused() throws Exception {
		login("小空");
		server.wallet.addMoney(uid, 5, "活动收入");
		Activity a = Robolectric.buildActivity(GotMoneyDetialActivity.class).setup().get();
		// A name of one space is refused with the fill-everything toast. Asking for 6 against a
		// balance of 5 gives the failure toast; the screen stays open and the balance stays 5.
		assertEquals("请填写完整信息", withdraw(a, "3", "kong@mail.example", " "));
		assertEquals("提现失败", withdraw(a, "6", "kong@mail.example", "李四"));
		assertFalse(a.isFinishing());
		assertEquals(5.0, (Double) server.wallet.account(uid).get("money"), 0.001);
	}
}
