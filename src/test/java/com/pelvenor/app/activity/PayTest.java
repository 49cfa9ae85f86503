/*
 * Tests paying for service orders and event fees through the Alipay and WeChat SDK classes, whose
 * results the tests set and read back. A pay screen finishes when the SDK reports success, but an
 * order turns PAID only when the server gets the payment notice, which the test sends with
 * server.discounts.paid. For an event, the charge then shows on its detail screen, where a
 * complaint can be filed.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.pelvenor.app.R;
import com.pelvenor.server.Orders;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends DiscountTestBase {

	/**
	 * The result PayTask gives after setNextResult(PAID); without it a pay attempt reports
	 * failure.
	 */
	private static final String PAID = "resultStatus={9000};memo={};result={}";

	private static PayTypeService payService(Map<String, Object> order) {
		// The price matches the seeded order's fee of 30.0.
		return open(PayTypeService.class, new Intent().putExtra("price", 30.0).putExtra("oid", (String) order.get("order_id")));
	}

	@Test
	public void aServiceOrderIsUnpaidUntilAlipayPaysAndTheNoticeArrives() throws Exception {
		Map<String, Object> buyer = buyer("小付");
		Map<String, Object> order = order(buyer, user("收款店"), Orders.UNPAID, System.currentTimeMillis() / 1000);
		// Two pay screens for one order; a success on one must close the other too.
		PayTypeService a = payService(order), other = payService(order);
		assertEquals("共计金额：  30.00元", text(a, R.id.totalprice));
		a.findViewById(R.id.alipay_type).performClick();
		// No result has been set, so Alipay reports failure and the screen stays open.
		waitToast("支付失败");
		assertFalse(a.isFinishing());

		PayTask.setNextResult(PAID);
		a.findViewById(R.id.alipay_type).performClick();
		waitFor(a::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());
		// The order info sent to Alipay carries the order id as out_trade_no.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order.get("order_id") + "\""));
		// Still UNPAID: the screen's success alone does not change the order.
		assertEquals(Orders.UNPAID, order.get("status"));
		// The payment notice marks the order paid on the server.
		server.discounts.paid((String) order.get("order_id"));
		assertEquals(Orders.PAID, order.get("status"));

		// a paid order gets no more pay parameters
		PayTypeService b = payService(order);
		b.findViewById(R.id.wx_pay).performClick();
		// The server gives no pay parameters for a paid order, so WeChat pay fails as well.
		waitToast("支付失败");
	}

	@Test
	public void weChatGetsTheOrderToPayAndTheScreenWaits() throws Exception {
		Map<String, Object> order = order(buyer("小微"), user("微店"), Orders.UNPAID, System.currentTimeMillis() / 1000);
		PayTypeService a = payService(order);
		a.findViewById(R.id.wx_pay).performClick();
		// The WeChat request's prepayId is the order id.
		waitFor(() -> WXAPIFactory.getLastReq() instanceof PayReq && order.get("order_id").equals(((PayReq) WXAPIFactory.getLastReq()).prepayId));
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		assertNotNull(((PayReq) WXAPIFactory.getLastReq()).sign);
		// Unlike after Alipay's success, the screen stays open after the WeChat request.
		assertFalse(a.isFinishing());
		assertEquals(Orders.UNPAID, order.get("status"));
	}

	@Test
	public void anEventFeeIsPaidThenItsRecordShownAndAComplaintFiled() throws Exception {
		Map<String, Object> buyer = buyer("小游");
		long now = System.currentTimeMillis() / 1000;
		// An event with a price of 20 that starts a day from now and ends a day later.
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("uid", uid(user("跑团")));
		event.put("acname", "西湖夜跑");
		event.put("paycat", 2);
		event.put("price", 20);
		event.put("address2", "付费城");
		event.put("latitude", "0.0");
		event.put("longitude", "0.0");
		event.put("activebegintime", String.valueOf(now + 86400));
		event.put("activeendtime", String.valueOf(now + 2 * 86400));
		int acid = (Integer) server.events.add(event).get("acid");
		// Before any payment there is no record, so the detail screen shows a query error and
		// finishes.
		ShowPayGoingDetail none = open(ShowPayGoingDetail.class, new Intent().putExtra("acid", acid + "").putExtra("title", "西湖夜跑"));
		waitFor(none::isFinishing);
		assertEquals("查询错误", ShadowToast.getTextOfLatestToast());

		PayTypeOnGoing p = open(PayTypeOnGoing.class, new Intent().putExtra("price", 20.0).putExtra("acid", acid));
		p.findViewById(R.id.wx_pay).performClick();
		// The WeChat attempt records a charge keyed by its prepayId.
		waitFor(() -> WXAPIFactory.getLastReq() instanceof PayReq && server.wallet.charges.containsKey(((PayReq) WXAPIFactory.getLastReq()).prepayId));
		p.findViewById(R.id.alipay_type).performClick();
		waitToast("支付失败");
		PayTask.setNextResult(PAID);
		p.findViewById(R.id.alipay_type).performClick();
		waitFor(p::isFinishing);
		// The latest charge for this buyer, which the Alipay attempt made.
		String charge = server.wallet.lastCharge(uid(buyer));
		assertEquals("20", server.wallet.charges.get(charge).get("price"));
		assertTrue(PayTask.getLastOrderInfo().contains("西湖夜跑"));
		// Sends the payment notice for that charge.
		server.discounts.paid(charge);

		ShowPayGoingDetail d = open(ShowPayGoingDetail.class, new Intent().putExtra("acid", acid + "").putExtra("title", "西湖夜跑"));
		waitFor(() -> text(d, R.id.t5).equals("订单编号：" + charge));
		assertEquals("西湖夜跑", text(d, R.id.t1));
		assertEquals("￥20", text(d, R.id.t4));
		// Only the start is checked: the time begins with "20".
		assertTrue(text(d, R.id.t7).startsWith("支付时间：20"));
		d.findViewById(R.id.tv_pay_defend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_positive).performClick();
		// An empty reason is refused straight away.
		assertEquals("请填写维权原因", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText("活动取消了");
		dialog.findViewById(R.id.dialog_positive).performClick();
		waitToast("已经提交");
		// The complaint's reason is stored on the charge.
		assertEquals("活动取消了", server.wallet.charges.get(charge).get("defend"));
	}
}
