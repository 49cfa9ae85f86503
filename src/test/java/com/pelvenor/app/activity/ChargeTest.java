/*
 * Tests of charging. A coin package picked from the list leads to the pay-type screen, Alipay or
 * WeChat creates a charge on the test server, and the coin and finance history screens show the
 * credited result. payType drives the list to the pay-type screen for the package whose tag is the
 * given yuan amount. Charges stay unpaid until the test calls chargePaid on the server, which
 * keeps the app's client-side success apart from the server's crediting. The last two tests cover
 * the logged-out history screen and a refresh broadcast that only screens still alive pick up.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.pelvenor.app.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends WalletTestBase {

	private ChargeSelectPayType payType(String yuan) {
		ChargeMoneyListActivity list = Robolectric.buildActivity(ChargeMoneyListActivity.class).setup().get();
		// Packages are found by a view tag equal to their yuan amount, so the tag string must
		// match exactly, e.g. "30".
		View pack = ((ViewGroup) list.findViewById(android.R.id.content)).findViewWithTag(yuan);
		pack.performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(ChargeSelectPayType.class, shadowOf(i).getIntentClass());
		return Robolectric.buildActivity(ChargeSelectPayType.class, i).setup().get();
	}

	@Test
	public void aPackagePaidByAlipayIsCreditedOnceTheChargeIsPaid() throws Exception {
		login("小充");
		final ChargeSelectPayType a = payType("30");
		assertEquals("￥30", text(a, R.id.pay_money));
		a.findViewById(R.id.alipay_type).performClick();
		// Before any result is given with setNextResult, the Alipay attempt ends with the failure
		// toast. The charge it created still stays on the server, unpaid and with no points.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> unpaid = server.wallet.charges.get(server.wallet.lastCharge(uid));
		assertEquals("30", unpaid.get("price"));
		assertEquals(false, unpaid.get("paid"));
		assertEquals(0, server.wallet.account(uid).get("points"));

		// With this result set, the next attempt finishes the screen with the success toast.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		a.findViewById(R.id.alipay_type).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		String order = server.wallet.lastCharge(uid);
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order + "\""));
		// chargePaid is called twice for the same order to check that the credit is applied once.
		// A 30 yuan package yields 310 coins, points and score, not 620.
		server.wallet.chargePaid(order);
		server.wallet.chargePaid(order);
		assertEquals(310, server.wallet.account(uid).get("coins"));
		assertEquals(310, server.wallet.account(uid).get("points"));
		assertEquals(310, server.users.get(uid).get("score"));

		final ChargeDetailActivity d = Robolectric.buildActivity(ChargeDetailActivity.class).setup().get();
		// The history loads asynchronously, so the wait covers both the balance text and the row
		// count.
		waitFor(() -> text(d, R.id.pabi_value).equals("310") && rows(d) == 1);
		assertTrue(row(d, 0), row(d, 0).endsWith("充值30元  +310"));
		d.findViewById(R.id.chargeMoney).performClick();
		assertEquals(ChargeMoneyListActivity.class, next(d));
	}

	@Test
	public void weChatGetsThePrepaidOrderAndStaysUnpaid() throws Exception {
		login("小微");
		ChargeSelectPayType a = payType("98");
		a.findViewById(R.id.wx_pay).performClick();
		// The WeChat request's prepayId must equal the charge id the server created. The null
		// check covers the moment before the charge exists.
		waitFor(() -> WXAPIFactory.getLastReq() instanceof PayReq
				&& server.wallet.lastCharge(uid) != null && server.wallet.lastCharge(uid).equals(((PayReq) WXAPIFactory.getLastReq()).prepayId));
		PayReq req = (PayReq) WXAPIFactory.getLastReq();
		assertNotNull(req.sign);
		assertEquals("98", server.wallet.charges.get(req.prepayId).get("price"));
		// After the WeChat request the screen stays open and nothing is credited.
		assertFalse(a.isFinishing());
		assertEquals(0, server.wallet.account(uid).get("coins"));
	}

	@Test
	public void theWalletIsToppedUpWithAFreeAmount() throws Exception {
		login("小存");
		final ChargeWalletActivity a = Robolectric.buildActivity(ChargeWalletActivity.class).setup().get();
		a.findViewById(R.id.alipay_type).performClick();
		assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());

		type(a, R.id.pay_money, "12.5");
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		a.findViewById(R.id.alipay_type).performClick();
		waitFor(() -> a.isFinishing());
		String order = server.wallet.lastCharge(uid);
		// The free amount 12.5 is sent with two decimals as 12.50. The finance row below shows
		// +¥12.5, while the balance shows ¥12.50.
		assertEquals("12.50", server.wallet.charges.get(order).get("price"));
		server.wallet.chargePaid(order);

		final FinanceDetailActivity f = Robolectric.buildActivity(FinanceDetailActivity.class).setup().get();
		waitFor(() -> text(f, R.id.pabi_value).equals("¥12.50") && rows(f) == 1);
		assertTrue(row(f, 0), row(f, 0).endsWith("钱包充值  +¥12.5"));
		assertEquals(View.GONE, f.findViewById(R.id.chargeMoney).getVisibility());
	}

	@Test
	public void aLoggedOutUserIsSentFromTheCoinHistoryToTheLogin() throws Exception {
		login((Map<String, Object>) null);
		ChargeDetailActivity d = Robolectric.buildActivity(ChargeDetailActivity.class).setup().get();
		assertTrue(d.isFinishing());
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class, next(d));
	}

	@Test
	public void closedHistoriesNoLongerRefreshOnACharge() throws Exception {
		login("小关");
		Class<?>[] screens = { ChargeDetailActivity.class, PbDetailActivity.class, FinanceDetailActivity.class };
		Activity[] closed = new Activity[screens.length];
		for (int i = 0; i < screens.length; i++) {
			ActivityController<?> c = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup();
			closed[i] = (Activity) c.get();
			// waitFor(() -> true) lets each screen's pending load finish before it is destroyed,
			// so the later broadcast is the only change.
			waitFor(() -> true);
			c.pause().stop().destroy();
		}
		final ChargeDetailActivity open = Robolectric.buildActivity(ChargeDetailActivity.class).setup().get();
		waitFor(() -> text(open, R.id.pabi_value).equals("0"));
		server.users.get(uid).put("score", 5);
		server.wallet.account(uid).put("money", 8.0);
		// Only the still-open coin history updates to score 5. The destroyed screens keep their
		// first values, including the finance history's ¥0.00 even though money is set to 8.0.
		LocalBroadcastManager.getInstance(open).sendBroadcast(new Intent("pp.charge.success"));
		waitFor(() -> text(open, R.id.pabi_value).equals("5"));
		assertEquals("0", text(closed[0], R.id.pabi_value));
		assertEquals("0", text(closed[1], R.id.pabi_value));
		assertEquals("¥0.00", text(closed[2], R.id.pabi_value));
	}
}
