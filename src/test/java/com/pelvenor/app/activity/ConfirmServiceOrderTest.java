/*
 * Tests of ordering a single service. confirm opens the confirm screen the way the service detail
 * does, with the server's service map turned into a ServiceEntity and a price of 50.00. visit taps
 * a row, checks which screen it starts, pauses the confirm screen and opens that screen. Each
 * picker finishes and the test resumes the same controller, so the confirm screen has to take up
 * the choice on resume. The tests run in a Chinese locale unless overridden. They cover the full
 * flow, a default contact with price and stock changes, and choices that survive the pickers but
 * are dropped on leaving. They also cover the time table in English while offline.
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
import com.pelvenor.app.entity.ServiceTimeEntity;
import com.pelvenor.server.AppServer;
import com.pelvenor.server.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ConfirmServiceOrderTest extends DiscountTestBase {

	/** The screen as the service detail's buy button opens it. */
	private static ActivityController<ConfirmServiceOrder> confirm(Map<String, Object> s) throws Exception {
		// s is the server's stored map, so fields put into it before confirm reach the entity.
		ServiceEntity se = new Gson().fromJson(new Gson().toJson(server.services.byPid.get(pid(s))), ServiceEntity.class);
		return Robolectric.buildActivity(ConfirmServiceOrder.class,
				ConfirmServiceOrder.getIntent2Me(RuntimeEnvironment.getApplication(), pid(s), "50.00", se)).setup();
	}

	/** Opens the next screen the confirm screen starts, does what it is given there, and comes back. */
	private static <T extends Activity> T visit(ActivityController<ConfirmServiceOrder> c, int row, Class<T> next) {
		c.get().findViewById(row).performClick();
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		// The confirm screen is paused here and is resumed by the caller after the picker
		// finishes.
		c.pause();
		return open(next, i);
	}

	/**
	 * dayOff builds one weekday entry for serverTime with the flags shown. The first test fills
	 * all seven weekdays with it, and under that schedule 09:00 is disabled while 14:00 can be
	 * picked on day2.
	 */
	private static Map<String, Object> dayOff(int week) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("week", week);
		t.put("time1", 0);
		t.put("time2", 1);
		t.put("time3", 1);
		return t;
	}

	@Test
	public void aNewContactAnAddressADayAndAnHourMakeTheOrderThatGoesToPayment() throws Exception {
		Map<String, Object> s = service(user("保洁公司"), "上门保洁", 50);
		s.put("homeService", 1);
		ArrayList<Object> times = new ArrayList<Object>();
		for (int w = 1; w <= 7; w++) {
			times.add(dayOff(w));
		}
		s.put("serverTime", times);
		Map<String, Object> buyer = buyer("小洁");
		ActivityController<ConfirmServiceOrder> c = confirm(s);
		ConfirmServiceOrder a = c.get();
		// The first submit is refused for the missing contact before anything else is filled in.
		a.findViewById(R.id.order_submit).performClick();
		waitToast("请填写联系方式");

		EnrollUserinfo e = visit(c, R.id.tv_confirm_order_contact, EnrollUserinfo.class);
		type(e, R.id.et_enroll_name, "王洁");
		type(e, R.id.et_enroll_phone, "13900001111");
		type(e, R.id.et_enroll_addr, "幸福路8号");
		e.findViewById(R.id.btn_enroll_save).performClick();
		waitFor(e::isFinishing);
		c.resume();
		assertTrue(text(a, R.id.tv_confirm_order_contact).startsWith("王洁\n13900001111\n"));

		OrderSelectAddrActivity o = visit(c, R.id.tv_confirm_order_addr, OrderSelectAddrActivity.class);
		ListView addrs = (ListView) o.findViewById(R.id.lv_blank_list);
		// row 0 is the list's pull-to-refresh header
		assertEquals(3, addrs.getAdapter().getCount());
		// Row 1, the first real address row, offers the contact's address; picking it closes the
		// list at once.
		assertEquals("使用联系方式的地址", text(addrs.getAdapter().getView(1, null, addrs), R.id.tv_item_addr));
		addrs.performItemClick(null, 1, 1);
		assertTrue(o.isFinishing());
		c.resume();
		assertEquals("使用联系方式的地址", text(a, R.id.tv_confirm_order_addr).trim());
		a.findViewById(R.id.order_submit).performClick();
		waitToast("请选择服务时间");

		TimeTableActivity t = visit(c, R.id.tv_confirm_order_time, TimeTableActivity.class);
		waitFor(() -> t.findViewById(R.id.day2).getTag() != null);
		// the days start from the time host's Date
		assertTrue(t.findViewById(R.id.day1).getTag().toString().startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
		t.findViewById(R.id.time_submit).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.day2).performClick();
		// Under that serverTime, 09:00 on day2 cannot be chosen.
		assertFalse(t.findViewById(R.id.time09).isEnabled());
		t.findViewById(R.id.time_submit).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.time14).performClick();
		t.findViewById(R.id.time_submit).performClick();
		assertTrue(t.isFinishing());
		String day = t.findViewById(R.id.day2).getTag().toString();
		c.resume();
		// The day tag starts with yyyy/MM/dd, so its first 10 characters plus the hour make up the
		// time shown.
		assertEquals(day.substring(0, 10) + " 14:00", text(a, R.id.tv_confirm_order_time));

		a.findViewById(R.id.count_plus).performClick();
		// count_plus raises the count to 2, so 2×50 = 100.0.
		assertEquals("100.0", text(a, R.id.tv_order_price));
		type(a, R.id.et_confirm_order_msg, "带上工具");
		// The 800604 handler is saved, replaced with one that throws so the submit fails, and
		// restored in finally so the retry and later tests reach it.
		AppServer.Handler orders = handler("800604");
		server.on("800604", p -> { throw new IllegalStateException("down"); });
		try {
			a.findViewById(R.id.order_submit).performClick();
			waitToast("订单提交失败，请重试");
		} finally {
			server.on("800604", orders);
		}
		// After the failure the screen stays open for a retry.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.order_submit).performClick();
		waitFor(a::isFinishing);
		Intent pay = next(a);
		assertEquals(PayTypeService.class.getName(), pay.getComponent().getClassName());
		assertEquals(100.0, pay.getDoubleExtra("price", 0), 0);
		Map<String, Object> order = server.orders.byId.get(pay.getStringExtra("oid"));
		assertEquals(uid(buyer), order.get("uid"));
		assertEquals(Orders.UNPAID, order.get("status"));
		assertEquals(2, order.get("count"));
		assertEquals("王洁", order.get("contact"));
		assertEquals("幸福路8号", order.get("address"));
		assertEquals(day.substring(0, 10) + " 14:00", order.get("date") + " " + order.get("time"));
		assertEquals("带上工具", order.get("words"));
	}

	@Test
	public void theDefaultContactIsEditedAndAChangedPriceOrStockIsShownBeforeOrdering() throws Exception {
		Map<String, Object> s = service(user("特产店"), "寄送特产", 50);
		// With these fields the service time row is hidden, as checked below, and stock is 1, so
		// count_plus is refused.
		s.put("tradeWay", 3);
		s.put("storeCount", 1);
		Map<String, Object> buyer = buyer("小寄");
		newContact("李寄", "13900002222", "南山路2号");
		ActivityController<ConfirmServiceOrder> c = confirm(s);
		ConfirmServiceOrder a = c.get();
		assertEquals(View.GONE, a.findViewById(R.id.service_time).getVisibility());
		EnrollDefaultInfoActivity d = visit(c, R.id.tv_confirm_order_contact, EnrollDefaultInfoActivity.class);
		assertEquals("李寄", text(d, R.id.et_enroll_name));
		type(d, R.id.et_enroll_phone, "13900003333");
		d.findViewById(R.id.btn_enroll_save).performClick();
		waitFor(d::isFinishing);
		c.resume();
		// Saving on the default-contact screen edits the buyer's first contact on the server.
		assertEquals("13900003333", server.discounts.contacts.get(uid(buyer)).get(0).get("phone"));
		a.findViewById(R.id.count_plus).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(a, R.id.tv_confirm_order_count));

		// The server price is changed after the screen has loaded it. The first submit only
		// reports the change; the second orders at 55.0 and takes the one item of stock down to 0.
		s.put("price", 55.0);
		a.findViewById(R.id.order_submit).performClick();
		waitToast("有价格变动");
		assertFalse(a.isFinishing());
		a.findViewById(R.id.order_submit).performClick();
		waitFor(a::isFinishing);
		Intent pay = next(a);
		assertEquals(55.0, pay.getDoubleExtra("price", 0), 0);
		Map<String, Object> order = server.orders.byId.get(pay.getStringExtra("oid"));
		assertEquals("13900003333", order.get("phone"));
		assertEquals("南山路2号", order.get("address"));
		assertEquals(0, s.get("storeCount"));
	}

	@Test
	public void theTypedMessageOutlivesThePickersAndTheChoicesStayWithTheirService() throws Exception {
		Map<String, Object> s = service(user("搬家公司"), "搬家", 50);
		s.put("homeService", 1);
		Map<String, Object> other = service(user("开锁店"), "开锁", 50);
		other.put("homeService", 1);
		buyer("小搬");
		ActivityController<ConfirmServiceOrder> c = confirm(s);
		ConfirmServiceOrder a = c.get();
		type(a, R.id.et_confirm_order_msg, "有钢琴");
		// Row 2, picked below, is the second address row after the refresh header, and its address
		// is checked later.
		OrderSelectAddrActivity o = visit(c, R.id.tv_confirm_order_addr, OrderSelectAddrActivity.class);
		((ListView) o.findViewById(R.id.lv_blank_list)).performItemClick(null, 2, 2);
		c.resume();
		TimeTableActivity t = visit(c, R.id.tv_confirm_order_time, TimeTableActivity.class);
		waitFor(() -> t.findViewById(R.id.day2).getTag() != null);
		t.findViewById(R.id.day2).performClick();
		t.findViewById(R.id.time14).performClick();
		t.findViewById(R.id.time_submit).performClick();
		c.resume();
		assertEquals("有钢琴", text(a, R.id.et_confirm_order_msg));
		assertEquals("浙江省 杭州市 西湖区 文三路1号", text(a, R.id.tv_confirm_order_addr));
		assertTrue(text(a, R.id.tv_confirm_order_time).endsWith(" 14:00"));

		// left without ordering: another service's screen starts with nothing chosen
		a.onBackPressed();
		c.pause().stop().destroy();
		// ConfirmServiceOrder.pDate is static, so choices can outlive a screen. The placeholders
		// shown here confirm that leaving without ordering clears the address and time.
		ConfirmServiceOrder b = confirm(other).get();
		assertEquals("选择服务地址", text(b, R.id.tv_confirm_order_addr));
		assertEquals("选择服务开始时间", text(b, R.id.tv_confirm_order_time));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void aDayCanBePickedInAnyLanguageAndWithoutTheTimeHost() throws Exception {
		ActivityController<TimeTableActivity> c = Robolectric.buildActivity(TimeTableActivity.class,
				TimeTableActivity.getIntent2Me(RuntimeEnvironment.getApplication(), new ArrayList<ServiceTimeEntity>()));
		// setup runs while offline, so the day tags have to come from the device clock rather than
		// the server.
		offline(() -> {
			c.setup();
			waitFor(() -> c.get().findViewById(R.id.day1).getTag() != null);
		});
		TimeTableActivity t = c.get();
		// Converts Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7. Sunday gives (1+5)%7+1 =
		// 7, and Monday gives (2+5)%7+1 = 1.
		int week = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		// The tag is the date followed directly by that weekday number.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + week, t.findViewById(R.id.day1).getTag());
		t.findViewById(R.id.day1).performClick();
		t.findViewById(R.id.time21).performClick();
		t.findViewById(R.id.time_submit).performClick();
		assertTrue(t.isFinishing());
		// Submitting stores the picked date in the static ConfirmServiceOrder.pDate, formatted as
		// yyyy/MM/dd.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ConfirmServiceOrder.pDate);
	}
}
