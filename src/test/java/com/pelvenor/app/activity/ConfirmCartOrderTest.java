/*
 * Tests of confirming a cart order. Services are put into CartManager and coupons and contacts are
 * seeded on the test server; the screen then applies the best current coupon, requires a contact,
 * submits the order and hands off to payment. inCart turns a server service map into a
 * ServiceEntity through a Gson round trip and adds it n times. The tests cover the coupon choice,
 * a coupon larger than the cart, a failed submit and a logged-out user.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.CartManager;
import com.pelvenor.server.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfirmCartOrderTest extends DiscountTestBase {

	/**
	 * NOW is in seconds, the unit used here for coupon start and end times.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;

	private static void inCart(Map<String, Object> s, int n) {
		ServiceEntity se = new Gson().fromJson(new Gson().toJson(s), ServiceEntity.class);
		for (int i = 0; i < n; i++) {
			CartManager.getInstance().addCart(se);
		}
	}

	@Test
	public void theCartIsOrderedForAPickedContactLessTheBestCoupon() throws Exception {
		Map<String, Object> seller = user("拼箱铺");
		Map<String, Object> buyer = buyer("小箱");
		// Worked total: 2×20 + 3×8 = 64. Only the 10-yuan coupon is valid now, since the others
		// have expired or not started, so the price shown is 54.00.
		inCart(service(seller, "鸡蛋", 20), 2);
		inCart(service(seller, "青菜", 8), 3);
		Map<String, Object> coupon = server.discounts.addCoupon(uid(buyer), "满减券", 10, NOW - 60, NOW + 86400);
		server.discounts.addCoupon(uid(buyer), "过期券", 30, NOW - 86400, NOW - 60);
		server.discounts.addCoupon(uid(buyer), "明日券", 30, NOW + 3600, NOW + 86400);

		ConfirmCartOrder a = open(ConfirmCartOrder.class, new Intent());
		waitFor(() -> text(a, R.id.tv_confirm_order_coupon).equals("满减券    -¥10.0"));
		assertEquals("54.00", text(a, R.id.tv_order_price));
		a.findViewById(R.id.order_submit).performClick();
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_confirm_order_contact).performClick();
		Intent form = next(a);
		assertEquals(EnrollUserinfo.class.getName(), form.getComponent().getClassName());
		// With no contact saved, the contact row opens the form with pid -1.
		assertEquals(-1, form.getIntExtra("pid", 0));

		newContact("赵一", "13900004444", "一号楼");
		newContact("钱二", "13900005555", "二号楼");
		a.findViewById(R.id.tv_confirm_order_contact).performClick();
		Intent pick = next(a);
		EnrollInfoListActivity l = open(EnrollInfoListActivity.class, pick);
		ListView rows = (ListView) l.findViewById(R.id.lv_enroll_info);
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		// The picked contact is passed back by hand: receiveResult feeds the list screen's result
		// code and intent into the confirm screen.
		shadowOf(a).receiveResult(pick, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertTrue(text(a, R.id.tv_confirm_order_contact).startsWith("赵一\n13900004444\n"));

		type(a, R.id.et_confirm_order_msg, "放门口");
		a.findViewById(R.id.order_submit).performClick();
		waitFor(a::isFinishing);
		Intent pay = next(a);
		assertEquals(PayTypeService.class.getName(), pay.getComponent().getClassName());
		assertEquals(54.0, pay.getDoubleExtra("price", 0), 0);
		assertEquals(0, CartManager.getInstance().getCartCount());
		Map<String, Object> order = server.orders.byId.get(pay.getStringExtra("oid"));
		// The order note joins each item's name and count in cart order.
		assertEquals("鸡蛋×2，青菜×3", order.get("note"));
		assertEquals("赵一", order.get("contact"));
		assertEquals("放门口", order.get("words"));
		assertEquals(Orders.UNPAID, order.get("status"));
		// The used coupon's status becomes 2, the value CouponActivityTest also sets for used
		// coupons.
		assertEquals(2, coupon.get("status"));

		// the used coupon is not sent with the next order
		inCart(service(seller, "豆腐", 6), 5);
		ConfirmCartOrder b = open(ConfirmCartOrder.class, new Intent());
		waitFor(() -> text(b, R.id.tv_confirm_order_coupon).equals("暂无可用的优惠券"));
		b.findViewById(R.id.order_submit).performClick();
		waitFor(b::isFinishing);
		assertEquals(30.0, next(b).getDoubleExtra("price", 0), 0);
	}

	@Test
	public void aCouponWorthMoreThanTheCartMakesAPaidOrderOfNothing() throws Exception {
		Map<String, Object> seller = user("小卖部");
		Map<String, Object> buyer = buyer("小省");
		inCart(service(seller, "矿泉水", 2), 5);
		server.discounts.addCoupon(uid(buyer), "大额券", 50, NOW - 60, NOW + 86400);
		newContact("孙三", "13900006666", "三号楼");
		ConfirmCartOrder a = open(ConfirmCartOrder.class, new Intent());
		// 5×2 = 10 less a 50-yuan coupon gives 0.00. The order is then stored as paid with
		// total_fee 0, and no payment screen is started.
		waitFor(() -> text(a, R.id.tv_order_price).equals("0.00"));
		assertTrue(text(a, R.id.tv_confirm_order_contact).startsWith("孙三"));
		a.findViewById(R.id.order_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(a));
		Map<String, Object> order = null;
		// The loop keeps the last order whose uid is the buyer's.
		for (Map<String, Object> o : server.orders.byId.values()) {
			order = uid(buyer) == uid(o) ? o : order;
		}
		assertEquals(0.0, order.get("total_fee"));
		assertEquals(Orders.PAID, order.get("status"));
	}

	@Test
	public void aFailedOrderIsToldAndTheButtonWaitsForEachAnswer() throws Exception {
		Map<String, Object> seller = user("杂货铺");
		Map<String, Object> buyer = buyer("小试");
		inCart(service(seller, "牛奶", 10), 5);
		newContact("周四", "13900007777", "四号楼");
		ConfirmCartOrder a = open(ConfirmCartOrder.class, new Intent());
		waitFor(() -> text(a, R.id.tv_confirm_order_coupon).equals("暂无可用的优惠券"));
		View submit = a.findViewById(R.id.order_submit);
		// While offline the button stays disabled until the failure answer arrives, then is
		// enabled again. Only the second submit creates an order, so the buyer ends with exactly
		// one.
		offline(() -> {
			submit.performClick();
			assertFalse(submit.isEnabled());
			waitToast("订单提交失败，请重试");
		});
		assertTrue(submit.isEnabled());
		assertFalse(a.isFinishing());
		submit.performClick();
		assertFalse(submit.isEnabled());
		waitFor(a::isFinishing);
		int orders = 0;
		for (Map<String, Object> o : server.orders.byId.values()) {
			orders += uid(buyer) == uid(o) ? 1 : 0;
		}
		assertEquals(1, orders);
	}

	@Test
	public void aLoggedOutUserWhoLeavesTheLoginIsNotSentBackToIt() throws Exception {
		buyer("小离");
		login(null);
		ActivityController<ConfirmCartOrder> c = Robolectric.buildActivity(ConfirmCartOrder.class, new Intent()).setup();
		// waitFor(() -> true) lets the login check run before the started activity is read.
		waitFor(() -> true);
		assertEquals(LoginActivitySimple.class.getName(), next(c.get()).getComponent().getClassName());
		// After coming back without logging in, resuming does not start the login again.
		c.pause().resume();
		waitFor(() -> true);
		assertEquals(null, next(c.get()));
	}
}
