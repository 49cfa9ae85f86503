/*
 * Drives the buyer and seller order lists, the code-verification screen and the order detail
 * screen against orders seeded on the test server. The tests check tabs, paging, row labels and
 * buttons, and which screen each click starts. Each test seeds users and orders through
 * OrderTestBase, logs one user in and only then opens a screen, because a screen fetches its data
 * when it opens. Timestamps set the order of rows: the newest create_time comes first, so the
 * order with the largest offset lands in row 0.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelvenor.app.R;
import com.pelvenor.server.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderListsTest extends OrderTestBase {

	/**
	 * The application context that the screen intents are built from.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void buyerSeesOwnOrdersByTabPagedAndOpensOne() throws Exception {
		Map<String, Object> buyer = user("小买"), seller = user("小卖");
		long t = 1428000000L;
		// Twenty-one finished orders is one more than the twenty rows of the first page, so the
		// rest can only arrive by scrolling.
		for (int i = 0; i < 21; i++) {
			order(buyer, seller, Orders.DONE, t + i);
		}
		// This is the largest offset among this buyer's orders, so this order heads the list.
		Map<String, Object> unpaid = order(buyer, seller, Orders.UNPAID, t + 100);
		order(buyer, seller, Orders.SELLER_EVALUATED, t + 50);
		// Another buyer's order with the newest time; the counts of 20 and 23 below hold only
		// because it is left out of this buyer's list.
		order(user("别人"), seller, Orders.UNPAID, t + 200);
		login(buyer);
		OrderListCustomerActivity a = open(OrderListCustomerActivity.class, OrderListCustomerActivity.getIntent2Me(ctx, 1));
		assertEquals("我的订单", text(a.getWindow().getDecorView(), R.id.tv_header_title));
		// The first page stops at 20 of the buyer's 23 orders.
		View first = row(a, 20, 0);
		assertEquals(unpaid.get("order_id"), text(first, R.id.order_code));
		assertEquals("待支付", text(first, R.id.order_status));
		assertEquals("上门保洁", text(first, R.id.tv_name));
		assertEquals("小卖", text(first, R.id.tv_username));
		assertEquals("¥30.0", text(first, R.id.order_fee));
		assertTrue(shown(first, R.id.btn_to_pay) && shown(first, R.id.btn_cancel_order));
		assertFalse(shown(first, R.id.btn_refund_order));

		scrollToEnd(list(a));
		// 21 finished, 1 unpaid and 1 evaluated by the seller make 23, so the second page adds the
		// last 3 rows.
		waitFor(() -> adapter(a).getCount() == 23);

		// Only the order the seller has evaluated still waits for the buyer's evaluation, so this
		// tab holds one row.
		a.findViewById(R.id.rb_order_evaluate).performClick();
		View owes = row(a, 1, 0);
		assertEquals("待评价", text(owes, R.id.order_status));
		assertTrue(shown(owes, R.id.btn_comment_order));
		a.findViewById(R.id.rb_order_going).performClick();
		// Once its rows arrive, the going tab must again start with the unpaid order.
		waitFor(() -> adapter(a).getItem(0).getOrder_id().equals(unpaid.get("order_id")));

		// pull to refresh shows an order made meanwhile; a row opens its detail
		Map<String, Object> newer = order(buyer, seller, Orders.PAID, t + 300);
		// Clicking the first child reloads the tab, which then holds the new paid order above the
		// unpaid one.
		list(a).getChildAt(0).performClick();
		View top = row(a, 2, 0);
		assertEquals("待服务", text(top, R.id.order_status));
		// The item position counts the list's header view, so position 1 is the first order.
		list(a).performItemClick(top, 1, 1);
		Intent detail = next(a);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newer.get("order_id"), detail.getStringExtra("oid"));
		// The detail intent carries the buyer's uid; the seller's detail test below passes 0
		// instead.
		assertEquals(uid(buyer), detail.getIntExtra("uid", 0));
	}

	@Test
	public void aLatePageOfTheOldTabIsNotAddedToTheNewOne() throws Exception {
		Map<String, Object> buyer = user("慢网"), seller = user("小卖");
		long t = 1431000000L;
		for (int i = 0; i < 21; i++) {
			order(buyer, seller, Orders.DONE, t + i);
		}
		Map<String, Object> unpaid = order(buyer, seller, Orders.UNPAID, t + 100);
		login(buyer);
		OrderListCustomerActivity a = open(OrderListCustomerActivity.class, OrderListCustomerActivity.getIntent2Me(ctx, 1));
		// Waits for the first page of 20, so that the scroll below asks for the second page.
		row(a, 20, 0);
		// Holds the next request whose first line contains this text, which here is the one the
		// scroll sends; other requests still reach the server.
		Slow slow = new Slow("protocol=800701");
		scrollToEnd(list(a));
		// Runs the main looper's queued work, so the scroll sends its request before caught()
		// blocks.
		shadowOf(Looper.getMainLooper()).idle();
		// Blocks for up to 10 seconds until the paging request is held, then points the app's
		// proxy back at the server so the tab switch can go through.
		slow.caught();
		// The case under test is a tab switch while the old tab's page is still unanswered.
		a.findViewById(R.id.rb_order_going).performClick();
		waitFor(() -> adapter(a).getCount() == 1);
		// Releases the held request, so its answer reaches the app after the going tab has loaded.
		slow.pass();
		waitFor(() -> true);
		// Still one row: the two finished orders on the old tab's second page must not be
		// appended.
		assertEquals(1, adapter(a).getCount());
		assertEquals(unpaid.get("order_id"), adapter(a).getItem(0).getOrder_id());
	}

	@Test
	public void buyerWithoutOrdersSeesTheEmptyTip() throws Exception {
		login(user("新人"));
		OrderListCustomerActivity a = open(OrderListCustomerActivity.class, OrderListCustomerActivity.getIntent2Me(ctx, 1));
		// A user with no orders sees the no-orders tip once the empty answer arrives.
		waitFor(() -> a.findViewById(R.id.RL_has_no_tip).getVisibility() == View.VISIBLE);
		assertEquals("没有找到订单", text(a.getWindow().getDecorView(), R.id.tv_has_no_tip));
	}

	@Test
	public void sellerSeesOrdersByTabAndVerifiesACode() throws Exception {
		Map<String, Object> buyer = user("小买"), seller = user("小卖");
		long t = 1429000000L;
		// Offsets 3, 2 and 1 put paid, done and owes at rows 0, 1 and 2 of this seller's list.
		Map<String, Object> paid = order(buyer, seller, Orders.PAID, t + 3);
		Map<String, Object> done = order(buyer, seller, Orders.DONE, t + 2);
		Map<String, Object> owes = order(buyer, seller, Orders.BUYER_EVALUATED, t + 1);
		// Another seller's newer order, which must not be among this seller's three rows.
		order(buyer, user("别家"), Orders.PAID, t + 4);
		login(seller);
		// This screen is opened with 2, where the buyer's screen is opened with 1.
		OrderListShopActivity a = open(OrderListShopActivity.class, OrderListShopActivity.getIntent2Me(ctx, 2));
		assertEquals("订单管理", text(a.getWindow().getDecorView(), R.id.tv_header_title));
		View first = row(a, 3, 0);
		assertEquals("待服务", text(first, R.id.order_status));
		assertEquals("小买", text(first, R.id.tv_username));
		assertEquals("开始服务", text(first, R.id.btn_begin_service));
		assertTrue(shown(first, R.id.btn_begin_service));
		// For a paid order the seller gets only the start button, with no pay or refund button.
		assertFalse(shown(first, R.id.btn_to_pay) || shown(first, R.id.btn_refund_order));

		a.findViewById(R.id.shop_order_tocomment).performClick();
		// The to-comment tab holds only the order the buyer has evaluated.
		waitFor(() -> adapter(a).getCount() == 1 && adapter(a).getItem(0).getOrder_id().equals(owes.get("order_id")));
		View toComment = row(a, 1, 0);
		assertEquals("待评价", text(toComment, R.id.order_status));
		assertTrue(shown(toComment, R.id.btn_comment_order));
		a.findViewById(R.id.shop_order_finished).performClick();
		waitFor(() -> adapter(a).getItem(0).getOrder_id().equals(done.get("order_id")));

		// The verify entry starts the code screen with "0" as the order id, the same value the
		// refusal test below passes.
		a.findViewById(R.id.ll_vertify).performClick();
		Intent verify = next(a);
		assertEquals("0", verify.getStringExtra("oid"));
		OrderVertifyActivity v = open(OrderVertifyActivity.class, verify);
		EditText code = (EditText) v.findViewById(R.id.et_code);
		// A code that matches no order is refused with an error toast.
		code.setText("1234");
		v.findViewById(R.id.btn_submit).performClick();
		waitToast("消费码错误");
		// The code the server gave the paid order.
		code.setText((String) paid.get("code"));
		v.findViewById(R.id.btn_submit).performClick();
		waitToast("验证成功");
		Intent detail = next(v);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(paid.get("order_id"), detail.getStringExtra("oid"));
		// A verified code moves the order from PAID to SERVED on the server.
		assertEquals(Orders.SERVED, status(paid));
	}

	@Test
	public void aRecycledRowShowsTheLabelAndButtonsOfItsOwnOrder() throws Exception {
		Map<String, Object> buyer = user("小买"), seller = user("小卖");
		long t = 1430000000L;
		// Three PAID orders sort newest first: t+3 with tradeWay 3 at position 0, t+2 with the
		// default tradeWay 1 at position 1, and t+1, the seller's own purchase, at position 2.
		order(buyer, seller, Orders.PAID, t + 3).put("tradeWay", 3);
		order(buyer, seller, Orders.PAID, t + 2);
		// the seller also bought one of their own services
		order(seller, seller, Orders.PAID, t + 1);
		order(buyer, seller, Orders.SERVED, t + 6);
		order(seller, seller, Orders.SERVED, t + 5);
		login(seller);
		OrderListShopActivity a = open(OrderListShopActivity.class, OrderListShopActivity.getIntent2Me(ctx, 2));
		a.findViewById(R.id.shop_order_toserve).performClick();
		View row = row(a, 3, 0);
		// With tradeWay 3 the start button has another label than with the default tradeWay 1.
		assertEquals("发货", text(row, R.id.btn_begin_service));
		// Passing the same view back for position 1 must reset the label instead of keeping the
		// one set for position 0.
		adapter(a).getView(1, row, list(a));
		assertEquals("开始服务", text(row, R.id.btn_begin_service));
		adapter(a).getView(2, row, list(a));
		// The seller's own purchase also shows the refund button and the shop name.
		assertTrue(shown(row, R.id.btn_refund_order) && shown(row, R.id.tv_shopname));
		// Back at position 1, the refund button that position 2 made visible must be hidden again.
		adapter(a).getView(1, row, list(a));
		assertFalse(shown(row, R.id.btn_refund_order));

		a.findViewById(R.id.shop_order_tocomment).performClick();
		// The two SERVED orders: t+6, bought by the buyer, at position 0, and t+5, the seller's
		// own, at position 1.
		View served = row(a, 2, 1);
		assertTrue(shown(served, R.id.btn_refund_order) && shown(served, R.id.btn_receive_order));
		// Position 0 was bought by someone else, so the reused row must hide both buttons it had
		// shown.
		adapter(a).getView(0, served, list(a));
		assertFalse(shown(served, R.id.btn_refund_order) || shown(served, R.id.btn_receive_order));
	}

	@Test
	public void verifyingRefusesOtherSellersAndOrdersNotToServe() throws Exception {
		Map<String, Object> buyer = user("小买"), seller = user("小卖");
		// Both orders share a time; only their states and codes matter here.
		Map<String, Object> served = order(buyer, seller, Orders.SERVED, 1429000000L);
		Map<String, Object> paid = order(buyer, seller, Orders.PAID, 1429000000L);
		login(seller);
		OrderVertifyActivity v = open(OrderVertifyActivity.class, OrderVertifyActivity.getSimpleIntent2Me(ctx, "0"));
		// A SERVED order's code is refused with a status error.
		type(v, R.id.et_code, (String) served.get("code"));
		v.findViewById(R.id.btn_submit).performClick();
		waitToast("订单状态错误");
		// Another user logs in while the screen stays open, and the next submit is sent as that
		// user.
		login(user("别家"));
		type(v, R.id.et_code, (String) paid.get("code"));
		v.findViewById(R.id.btn_submit).performClick();
		waitToast("权限不足");
		// A single space counts as no code.
		type(v, R.id.et_code, " ");
		v.findViewById(R.id.btn_submit).performClick();
		waitToast("未填写消费码");
		// None of the refused attempts changed the paid order.
		assertEquals(Orders.PAID, status(paid));
	}

	@Test
	public void detailShowsTheOrderAndTheCodeOnlyToTheBuyer() throws Exception {
		Map<String, Object> buyer = user("小买"), seller = user("小卖");
		Map<String, Object> o = order(buyer, seller, Orders.PAID, 1429000000L);
		String oid = (String) o.get("order_id");
		login(buyer);
		// The buyer opens the detail with their own uid.
		View d = open(OrderDetailActivity.class, OrderDetailActivity.getIntent2Me(ctx, uid(buyer), oid)).getWindow().getDecorView();
		waitFor(() -> text(d, R.id.tv_order_id).equals("订单号：" + oid));
		assertEquals("状态：待服务", text(d, R.id.tv_status));
		assertEquals("上门保洁", text(d, R.id.tv_title));
		assertEquals("卖家：小卖", text(d, R.id.tv_username));
		assertEquals("数量：2", text(d, R.id.tv_count));
		assertEquals("金额：¥30.0", text(d, R.id.tv_fee));
		assertEquals("联系人：张三 " + buyer.get("mobile"), text(d, R.id.tv_contact));
		assertEquals("地址：幸福路1号", text(d, R.id.tv_address));
		// The order's date and time fields are shown on one line.
		assertEquals("时间：2015/04/01 10:00", text(d, R.id.tv_time));
		// The buyer sees the consumption code; the seller's view below hides it.
		assertEquals("消费码：" + o.get("code"), text(d, R.id.tv_code));
		assertTrue(shown(d, R.id.tv_code));

		login(seller);
		// Opened with uid 0; the seller's view names the buyer instead of the seller.
		View s = open(OrderDetailActivity.class, OrderDetailActivity.getIntent2Me(ctx, 0, oid)).getWindow().getDecorView();
		waitFor(() -> text(s, R.id.tv_username).equals("买家：小买"));
		assertFalse(shown(s, R.id.tv_code));

		login(user("路人"));
		// A user who is neither buyer nor seller gets a no-permission toast.
		open(OrderDetailActivity.class, OrderDetailActivity.getIntent2Me(ctx, 0, oid));
		waitToast("权限不足");
	}
}
