/*
 * Robolectric tests of order actions for buyer and seller against OrderTestBase's server. Each
 * test puts an order in a given state on the server, then opens the buyer or seller order list. It
 * drives a row's button or the screen that button starts, then checks three things: the toast, the
 * order's new status on the server, and what the refreshed row shows. The path runs from unpaid
 * through paid, served and evaluation to done, with cancel, delete, refund, complaint, shipping
 * and code checks on the way. Stale or early actions are refused by the server.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.pelvenor.app.R;
import com.pelvenor.server.Orders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest extends OrderTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Fixed creation time in epoch seconds. created + 1 makes one order newer so that it sorts
	 * first.
	 */
	private final long created = 1430000000L;
	/**
	 * Fresh users are made before every test by people().
	 */
	private Map<String, Object> buyer, seller;

	@Before
	public void people() {
		buyer = user("小买");
		seller = user("小卖");
	}

	private OrderListCustomerActivity buyerList() {
		login(buyer);
		return open(OrderListCustomerActivity.class, OrderListCustomerActivity.getIntent2Me(ctx, 1));
	}

	private OrderListShopActivity sellerList() {
		login(seller);
		return open(OrderListShopActivity.class, OrderListShopActivity.getIntent2Me(ctx, 2));
	}

	/** Pulls the list to refresh and waits until its first row shows the given state. */
	private static View refreshed(Activity a, String state) throws Exception {
		// Clicking the list's first child starts the refresh. The wait also checks the state
		// because old rows may still be in the adapter.
		list(a).getChildAt(0).performClick();
		waitFor(() -> adapter(a).getCount() > 0 && text(adapter(a).getView(0, null, list(a)), R.id.order_status).equals(state));
		return adapter(a).getView(0, null, list(a));
	}

	/** Types and clicks; a toast shown before does not count as the answer. */
	private static void submit(Activity a, int edit, String text, int button) {
		// Resetting the toast record keeps waitToast from matching a toast left by an earlier
		// step.
		ShadowToast.reset();
		type(a, edit, text);
		a.findViewById(button).performClick();
	}

	@Test
	public void payButtonOpensThePaymentWithTheOrder() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.UNPAID, created);
		OrderListCustomerActivity a = buyerList();
		row(a, 1, 0).findViewById(R.id.btn_to_pay).performClick();
		Intent pay = next(a);
		assertEquals(PayTypeService.class.getName(), pay.getComponent().getClassName());
		// The order's price is 30, the same sum paid to the seller on receipt in another test.
		assertEquals(30.0, pay.getDoubleExtra("price", 0), 0);
		assertEquals(o.get("order_id"), pay.getStringExtra("oid"));
	}

	@Test
	public void cancelThenDeleteChangeTheOrderAndTheList() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.UNPAID, created);
		OrderListCustomerActivity a = buyerList();
		confirm(row(a, 1, 0), R.id.btn_cancel_order);
		waitToast("订单已取消");
		assertEquals(Orders.CANCELLED, status(o));
		View r = refreshed(a, "订单取消");
		// A cancelled row offers neither cancel nor pay.
		assertFalse(shown(r, R.id.btn_cancel_order) || shown(r, R.id.btn_to_pay));

		// the row keeps its delete button hidden; what it does takes the order off the buyer's list only
		confirm(r, R.id.btn_delete_order);
		waitToast("订单已删除");
		// After the refresh the buyer's list is empty, while the seller's list still shows the
		// cancelled order.
		list(a).getChildAt(0).performClick();
		waitFor(() -> adapter(a).getCount() == 0);
		assertEquals("订单取消", text(row(sellerList(), 1, 0), R.id.order_status));
	}

	@Test
	public void aStaleRowGetsTheServersMessage() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.UNPAID, created);
		OrderListCustomerActivity a = buyerList();
		View r = row(a, 1, 0);
		// The order becomes paid on the server after the row was drawn, so the row's cancel is
		// stale and is refused, leaving PAID.
		o.put("status", Orders.PAID);
		confirm(r, R.id.btn_cancel_order);
		waitToast("订单状态错误");
		assertEquals(Orders.PAID, status(o));
	}

	@Test
	public void confirmingReceiptPaysTheSeller() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.SERVED, created);
		// The seller's balance is read first, so the receipt can be checked as exactly +30 within
		// a small tolerance.
		double before = ((Number) server.wallet.account(uid(seller)).get("money")).doubleValue();
		OrderListCustomerActivity a = buyerList();
		View r = row(a, 1, 0);
		assertTrue(shown(r, R.id.btn_receive_order) && shown(r, R.id.btn_refund_order));
		confirm(r, R.id.btn_receive_order);
		waitToast("已确认收货");
		assertEquals(Orders.TO_EVALUATE, status(o));
		assertEquals(before + 30, ((Number) server.wallet.account(uid(seller)).get("money")).doubleValue(), 0.001);
		assertTrue(shown(refreshed(a, "待评价"), R.id.btn_comment_order));
	}

	@Test
	public void refundAsksAReason() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.PAID, created);
		OrderListCustomerActivity a = buyerList();
		row(a, 1, 0).findViewById(R.id.btn_refund_order).performClick();
		OrderRefundActivity r = open(OrderRefundActivity.class, next(a));
		// A reason of only a space counts as empty, so the screen stays open.
		submit(r, R.id.et_event_attention, " ", R.id.attention_submit);
		waitToast("未填写退款原因");
		assertFalse(r.isFinishing());
		submit(r, R.id.et_event_attention, "时间改了", R.id.attention_submit);
		// The refund screen finishes right on the click, and the success toast follows once the
		// request returns.
		assertTrue(r.isFinishing());
		waitToast("提交成功");
		assertEquals(Orders.REFUND_PENDING, status(o));
		assertEquals("时间改了", o.get("refundReason"));
		refreshed(a, "待退款");
	}

	@Test
	public void complaintIsKeptAndShownInTheDetail() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.SERVED, created);
		Map<String, Object> unpaid = order(buyer, seller, Orders.UNPAID, created);
		login(buyer);
		OrderDefendActivity d = open(OrderDefendActivity.class, OrderDefendActivity.getIntent2Me(ctx, (String) o.get("order_id")));
		// The title is looked up through the window's decor view.
		assertEquals("申请维权", text(d.getWindow().getDecorView(), R.id.tv_attention_title));
		submit(d, R.id.et_event_attention, "没有上门", R.id.attention_submit);
		waitToast("提交成功");
		assertEquals("没有上门", o.get("defend"));
		View detail = open(OrderDetailActivity.class, OrderDetailActivity.getIntent2Me(ctx, uid(buyer), (String) o.get("order_id")))
				.getWindow().getDecorView();
		// The detail screen shows the complaint after its status prefix.
		waitFor(() -> text(detail, R.id.tv_defend).equals("维权中：没有上门"));

		// A complaint on an unpaid order is refused, and nothing is stored under defend.
		OrderDefendActivity early = open(OrderDefendActivity.class, OrderDefendActivity.getIntent2Me(ctx, (String) unpaid.get("order_id")));
		submit(early, R.id.et_event_attention, "没有上门", R.id.attention_submit);
		waitToast("订单状态错误");
		assertEquals(null, unpaid.get("defend"));
	}

	@Test
	public void sellerStartsTheServiceByCodeOrShips() throws Exception {
		Map<String, Object> visit = order(buyer, seller, Orders.PAID, created + 1);
		Map<String, Object> post = order(buyer, seller, Orders.PAID, created);
		// tradeWay 3 turns the row's start button into a ship button that opens the delivery
		// screen.
		post.put("tradeWay", 3);
		OrderListShopActivity s = sellerList();
		// post is older, so it is the second row, while visit is first.
		View shipRow = row(s, 2, 1);
		assertEquals("发货", text(shipRow, R.id.btn_begin_service));
		shipRow.findViewById(R.id.btn_begin_service).performClick();
		OrderDeliverActivity d = open(OrderDeliverActivity.class, next(s));
		submit(d, R.id.et_event_attention, "顺丰 SF1001", R.id.attention_submit);
		assertTrue(d.isFinishing());
		waitToast("提交成功");
		assertEquals(Orders.SERVED, status(post));
		assertEquals("顺丰 SF1001", post.get("logistics"));

		adapter(s).getView(0, null, list(s)).findViewById(R.id.btn_begin_service).performClick();
		OrderVertifyActivity v = open(OrderVertifyActivity.class, next(s));
		// Another order's code is refused. Only visit's own code verifies, and the next screen
		// gets that order's id.
		submit(v, R.id.et_code, (String) post.get("code"), R.id.btn_submit);
		waitToast("消费码错误");
		submit(v, R.id.et_code, (String) visit.get("code"), R.id.btn_submit);
		waitToast("验证成功");
		assertEquals(visit.get("order_id"), next(v).getStringExtra("oid"));
		assertEquals(Orders.SERVED, status(visit));
	}

	@Test
	public void buyerRatesThreeSellerTwoThenTheOrderIsDone() throws Exception {
		Map<String, Object> o = order(buyer, seller, Orders.TO_EVALUATE, created);
		OrderListCustomerActivity a = buyerList();
		row(a, 1, 0).findViewById(R.id.btn_comment_order).performClick();
		OrderEvaluateActivity e = open(OrderEvaluateActivity.class, next(a));
		View v = e.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.order_id).equals(o.get("order_id")));
		assertEquals("小卖", text(v, R.id.tv_username));
		// The buyer's form shows the quality block, while the seller's below does not.
		assertTrue(shown(v, R.id.ll_quality));
		submit(e, R.id.et_word, "很干净", R.id.add_event_submit);
		// Words without ratings are refused with the not-rated toast.
		waitToast("未评分");
		((RatingBar) e.findViewById(R.id.ratingbar1)).setRating(5);
		((RatingBar) e.findViewById(R.id.ratingbar2)).setRating(4);
		((RatingBar) e.findViewById(R.id.ratingbar3)).setRating(3);
		((CheckBox) e.findViewById(R.id.cb_anonymous)).setChecked(true);
		e.findViewById(R.id.add_event_submit).performClick();
		waitToast("评价成功");
		assertTrue(e.isFinishing());
		assertEquals(Orders.BUYER_EVALUATED, status(o));
		// The stored evaluation keeps the words, the anonymous flag as 1, and the three ratings in
		// this order.
		assertEquals("{words=很干净, anonymous=1, rate1=5, rate2=4, rate3=3}", o.get("buyerEval").toString());

		OrderListShopActivity s = sellerList();
		View r = row(s, 1, 0);
		// After only the buyer's evaluation, the seller still sees the order waiting for
		// evaluation.
		assertEquals("待评价", text(r, R.id.order_status));
		r.findViewById(R.id.btn_comment_order).performClick();
		OrderEvaluateActivity se = open(OrderEvaluateActivity.class, next(s));
		View sv = se.getWindow().getDecorView();
		waitFor(() -> text(sv, R.id.tv_username).equals("小买"));
		assertFalse(shown(sv, R.id.ll_quality));
		((RatingBar) se.findViewById(R.id.ratingbar1)).setRating(4);
		submit(se, R.id.et_word, "守时", R.id.add_event_submit);
		waitToast("评价成功");
		// The seller's single rating completes the order, moving it from BUYER_EVALUATED to DONE.
		assertEquals(Orders.DONE, status(o));
		assertEquals("订单完成", text(refreshed(s, "订单完成"), R.id.order_status));
	}
}
