/*
 * End-to-end journeys through the app. Each test seeds the shared server with users, services,
 * events or orders, launches MainActivity located in the city given by the amap.city system
 * property, and then steps from screen to screen with follow and started. It waits on list counts,
 * texts or toasts before asserting. Static fields of activities are reset before use because they
 * outlive a single test. Fresh cities from newCity keep each list down to the test's own data.
 */
package com.pelvenor.app;

import static com.pelvenor.app.EventTestBase.acid;
import static com.pelvenor.app.EventTestBase.event;
import static com.pelvenor.app.EventTestBase.rowTexts;
import static com.pelvenor.app.ServiceTestBase.newCity;
import static com.pelvenor.app.ServiceTestBase.service;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.pelvenor.app.activity.*;
import com.pelvenor.app.adapter.OrderListAdapter;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.fragment.*;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.server.Orders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** Ways from one screen of the app to another, walked from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class JourneysTest extends AppTestBase {

	@After
	public void clearLocation() {
		// Clears both location properties so the next test does not start located where this one
		// left off; amap.lat is set only by the show test.
		System.clearProperty("amap.city");
		System.clearProperty("amap.lat");
	}

	/** The launcher, located in the city. */
	private static MainActivity main(String city) {
		System.setProperty("amap.city", city);
		// Reset before every launch because this is a static field that another test may have
		// changed.
		MainActivity.discoverType = 1;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The services tab, once it lists the city's one service. */
	private static ListView services(MainActivity m) throws Exception {
		ListView list = (ListView) m.findViewById(R.id.discover_list);
		// A count of 2 covers position 0 plus the city's one service at position 1, which is the
		// position callers click.
		waitFor(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	/** The service detail opened from the services tab's row. */
	private static ServiceDetailActivity detail(String city) throws Exception {
		MainActivity m = main(city);
		services(m).performItemClick(null, 1, 1);
		ServiceDetailActivity d = follow(m, ServiceDetailActivity.class);
		// A non-empty title shows that the detail answer has arrived and been rendered.
		waitFor(() -> text(d, R.id.tv_service_title).length() > 0);
		return d;
	}

	/** The Me tab, once it shows the logged-in user. */
	private static MainActivity meTab() throws Exception {
		MainActivity m = main("杭州市");
		click(m, R.id.tab_me);
		// Requires a logged-in user; it waits until the tab shows that user's name.
		waitFor(() -> text(m, R.id.tv_username).equals(UserManager.getInstance().getUserInfo().getUsername()));
		return m;
	}

	/** The events tab's map, once located in the city. */
	private static MainActivity map(String city) throws Exception {
		MainActivity m = main(city);
		click(m, R.id.tab_event);
		click(m, R.id.event_switch);
		// MapFragment.aLocation is static, so the wait also makes sure the location has moved to
		// this city and is not one left over from earlier.
		waitFor(() -> m.findViewById(R.id.map) != null && MapFragment.aLocation.getCity().equals(city));
		return m;
	}

	@Test
	public void tabsShowTheirPagesAndTheMeTabLeadsToLoginRegistrationAndSettings() throws Exception {
		// Logged out, so the settings row on the Me tab leads to the login screen rather than to
		// settings.
		UserManager.getInstance().logout();
		MainActivity m = main("杭州市");
		int[] ids = { R.id.tab_discover, R.id.tab_event, R.id.tab_discount, R.id.tab_me };
		Class<?>[] pages = { DiscoverFragment.class, EventFragment.class, DiscountFragment.class, MeFragment.class };
		for (int i = 0; i < ids.length; i++) {
			click(m, ids[i]);
			// Lets the fragment transaction for the tab switch run before the fragments are
			// inspected.
			waitFor(() -> true);
			Fragment[] tabs = ReflectionHelpers.getField(m, "tabs");
			assertEquals(pages[i], tabs[i].getClass());
			// The tab just clicked must be added and visible, and the one before it hidden; the
			// first tab has no predecessor to check.
			assertTrue(tabs[i].isAdded() && !tabs[i].isHidden() && (i == 0 || tabs[i - 1].isHidden()));
		}
		click(m, R.id.rl_setting);
		LoginActivity login = follow(m, LoginActivity.class);
		type(login, R.id.et_phone, "13800001234");
		click(login, R.id.tv_regist);
		// The phone number typed on the login screen is carried into registration as the "phone"
		// extra.
		assertEquals("13800001234", started(login, RegistActivityStep1.class).getStringExtra("phone"));
		click(login, R.id.tv_forget);
		started(login, GetPassWord.class);

		login(newUser("小新"));
		MainActivity me = meTab();
		click(me, R.id.rl_setting);
		started(me, SettingActivity.class);
	}

	@Test
	public void theTitleBarPublishesOnEveryTabAndSearchesTheShownOne() throws Exception {
		// The nanoTime suffix makes the search word unique, so only this test's service matches
		// it.
		String word = "整理收纳" + System.nanoTime() % 100000;
		int pid = service(1, newCity(), word, newUser("老韩"));
		int uid = newUser("小韩");
		// Set on the server's map before login() so the UserEntity copied from that map carries
		// it.
		server.users.get(uid).put("personStatus", 1);
		login(uid);
		MainActivity m = main("杭州市");
		int[] ids = { R.id.tab_discover, R.id.tab_event, R.id.tab_discount, R.id.tab_me };
		Class<?>[] searches = { SearchServiceActivity.class, SearchEventActivity.class, SearchDiscountActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(m, ids[i]);
			click(m, R.id.main_publish);
			started(m, AddNewActivity.class);
			// Search is visible on the first three tabs and hidden on the Me tab, which is why
			// searches has only three entries.
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, m.findViewById(R.id.main_search).getVisibility());
			if (i < 3) {
				click(m, R.id.main_search);
				started(m, searches[i]);
			}
		}
		click(m, R.id.main_publish);
		AddNewActivity add = follow(m, AddNewActivity.class);
		// Waits for the dialog AddNewActivity shows to close before its buttons are clicked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(add, R.id.add_service_btn);
		started(add, AddServiceActivity.class);
		click(add, R.id.add_event_btn);
		started(add, AddEventActivity.class);

		click(m, R.id.tab_discover);
		click(m, R.id.main_search);
		SearchServiceActivity search = follow(m, SearchServiceActivity.class);
		type(search, R.id.et_search, word);
		click(search, R.id.search_btn);
		ListView found = (ListView) search.findViewById(R.id.search_list);
		waitFor(() -> found.getAdapter().getCount() == 2);
		found.performItemClick(null, 1, 1);
		assertEquals(pid, started(search, ServiceDetailActivity.class).getIntExtra("pid", 0));
	}

	@Test
	public void theServiceDetailListsItsEvaluationsAndBuysOrLogsInFirst() throws Exception {
		String city = newCity();
		int pid = service(1, city, "钢琴课", newUser("老吴"));
		server.services.evaluate(pid, newUser("小钱"), 5, 4, 4.5f, "教得好", 0);
		// Logged out, so buying goes to the simple login screen with target "confirm".
		UserManager.getInstance().logout();
		ServiceDetailActivity d = detail(city);
		click(d, R.id.btn_service_evaluation);
		ServiceEvaluationListActivity evaluations = follow(d, ServiceEvaluationListActivity.class);
		ListView rows = (ListView) evaluations.findViewById(R.id.lv_blank_list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("教得好", text(rows.getAdapter().getView(1, null, rows), R.id.tv_evaluate));
		click(d, R.id.btn_service_buy);
		assertEquals("confirm", started(d, LoginActivitySimple.class).getStringExtra("target"));

		login(newUser("小林"));
		click(d, R.id.btn_service_buy);
		Intent confirm = started(d, ConfirmServiceOrder.class);
		assertEquals(pid, confirm.getIntExtra("pid", 0));
		assertEquals(pid, ((ServiceEntity) confirm.getSerializableExtra("se")).getPid());
		// 50.0 is the price that ServiceTestBase.service gives every service.
		assertEquals("50.0", text(open(ConfirmServiceOrder.class, confirm), R.id.tv_order_price));
	}

	@Test
	public void theEventDetailPaysAfterALoginAndItsRedPacketIsGrabbed() throws Exception {
		String city = newCity();
		int owner = newUser("老周");
		Map<String, Object> e = event(server.users.get(owner), "夜游西湖", 3, city, 30.25, 120.15);
		// The change is made on the map returned by events.add after adding; the 30.0 total below
		// shows the server uses it.
		e.put("paycat", 2);
		e.put("price", 30);
		int acid = acid(e);
		UserManager.getInstance().logout();
		// Static category filter, reset so the event list is not limited by an earlier test's
		// choice.
		MainActivity.catid = 0;
		MainActivity m = main(city);
		click(m, R.id.tab_event);
		waitFor(() -> m.findViewById(R.id.event_list) != null);
		ListView list = (ListView) m.findViewById(R.id.event_list);
		// The fresh city holds only this event, so the list must show exactly its title.
		waitFor(() -> rowTexts(list, R.id.ac_list_title).equals(Arrays.asList("夜游西湖")));
		list.performItemClick(null, 1, 1);
		OngoingAcDetail a = follow(m, OngoingAcDetail.class);
		waitFor(() -> text(a, R.id.tv_title).equals("夜游西湖"));
		click(a, R.id.btn_pay);
		started(a, LoginActivity.class);

		int me = newUser("小林");
		login(me);
		click(a, R.id.btn_pay);
		Intent pay = started(a, PayTypeOnGoing.class);
		assertEquals(acid, pay.getIntExtra("acid", 0));
		assertEquals("共计金额：  30.0元", text(open(PayTypeOnGoing.class, pay), R.id.totalprice));

		server.wallet.putRedPacket("event", acid, owner, 10, 2);
		click(a, R.id.btn_red_packet);
		Intent red = started(a, RedPacketListActivity.class);
		// Three extras are compared as one string so a mismatch shows all of them at once.
		assertEquals(acid + " activity " + owner, red.getIntExtra("id", 0) + " " + red.getStringExtra("from") + " " + red.getIntExtra("ownerId", 0));
		RedPacketListActivity r = open(RedPacketListActivity.class, red);
		assertEquals("老周的红包", text(r, R.id.my_rp));
		waitFor(() -> text(r, R.id.tv_rp_count).equals("5"));
		assertEquals(5, server.wallet.account(me).get("points"));
	}

	@Test
	public void aServicePublishedInTheAppIsListedInItsKindAndCity() throws Exception {
		String city = newCity();
		int uid = newUser("小芽");
		server.users.get(uid).put("personStatus", 1);
		login(uid);
		// Static publish state reset before the screen is built, so earlier tests' choices do not
		// carry over.
		AddServiceActivity.addType = 1;
		AddServiceActivity.mainAddr = null;
		AddServiceActivity.redP = AddServiceActivity.redM = 0;
		// Opening the map first leaves the static MapFragment.aLocation in the fresh city before
		// the publish screen opens.
		map(city);
		ActivityController<AddServiceActivity> c = Robolectric.buildActivity(AddServiceActivity.class).setup();
		AddServiceActivity a = c.get();
		// Waits for the category list to load, since the category screen picks from it.
		waitFor(() -> AddServiceActivity.catList.size() == 3);
		type(a, R.id.add_service_title, "上门摄影");
		click(a, R.id.add_service_category);
		follow(a, AddServiceCatActivity.class).<ListView>findViewById(R.id.lv_blank_list).performItemClick(null, 1, 1);
		// Pausing and resuming run the activity's resume path again after the category screen's
		// choice.
		c.pause().resume();
		type(a, R.id.et_service_price, "120");
		type(a, R.id.et_service_unit, "次");
		click(a, R.id.rl_service_type_time);
		EditTimeActivity time = follow(a, EditTimeActivity.class);
		click(time, R.id.cb_time_saturday);
		click(time, R.id.time_submit);
		click(a, R.id.add_event_submit);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		// A new launcher in the same city; its services tab must now list the service just
		// published.
		ListView list = services(main(city));
		assertEquals("上门摄影", text(list.getAdapter().getView(1, null, list), R.id.discover_list_title));
	}

	@Test
	public void aShowPublishedFromTheMapAfterALoginIsOnItAndOpensItsComments() throws Exception {
		// The published show gets this latitude, and the marker is then found by it.
		System.setProperty("amap.lat", "47.4747");
		String city = newCity();
		UserManager.getInstance().logout();
		MainActivity shown = map(city);
		click(shown, R.id.event_publish_show);
		started(shown, LoginActivity.class);
		login(newUser("秀秀"));
		click(shown, R.id.event_publish_show);
		PublishDreamShow p = follow(shown, PublishDreamShow.class);
		type(p, R.id.edit_contenx, "湖边的日落");
		click(p, R.id.tv_send);
		waitFor(p::isFinishing);

		MainActivity m = map(city);
		AMap map = ((MapView) m.findViewById(R.id.map)).getMap();
		// Exact double comparison works because both sides come from the same literal.
		waitFor(() -> map.getMarkers().stream().anyMatch(k -> k.getPosition().latitude == 47.4747));
		map.getMarkers().stream().filter(k -> k.getPosition().latitude == 47.4747).forEach(map::performMarkerClick);
		ListView shows = (ListView) m.findViewById(R.id.show_dr_info_list);
		assertEquals(Arrays.asList("湖边的日落"), rowTexts(shows, R.id.dr_content));
		shows.getAdapter().getView(0, null, shows).findViewById(R.id.map_dr_layout).performClick();
		Intent comments = started(m, CommentDetailActivity.class);
		// Takes the last value in the shows map's iteration order as the show just published.
		assertEquals(server.events.shows.values().stream().reduce((earlier, later) -> later).get().get("dreamid"), comments.getIntExtra("id", 0));
		assertEquals("湖边的日落", text(open(CommentDetailActivity.class, comments), R.id.tv_show_title));
	}

	@Test
	public void collectedServicesAndEventsAreInMyCollections() throws Exception {
		String city = newCity();
		int owner = newUser("小马");
		int pid = service(1, city, "陪跑", owner);
		int acid = acid(event(server.users.get(owner), "夜跑", 2, city, 30.25, 120.15));
		login(newUser("跑友"));
		ListView list = services(main(city));
		// Taps the interested toggle on the service row; the count then changes to "1".
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_discover_list_interested).performClick();
		waitFor(() -> "1".equals(text(list.getAdapter().getView(1, null, list), R.id.discover_list_interested_num)));
		// The event detail is opened directly with the "activityID" extra, while the collections
		// screen below passes "acid".
		OngoingAcDetail a = open(OngoingAcDetail.class, new Intent().putExtra("activityID", acid));
		waitFor(() -> text(a, R.id.tv_title).equals("夜跑"));
		click(a, R.id.btn_collect);
		waitFor(() -> text(a, R.id.btn_collect).equals("已收藏"));

		MainActivity m = meTab();
		click(m, R.id.ll_customer_interested);
		MyInterestList mine = follow(m, MyInterestList.class);
		ListView rows = (ListView) mine.findViewById(R.id.my_published_list);
		// Header plus the one collected service; after the switch to events, the same count means
		// header plus the one event.
		waitFor(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 1);
		assertEquals(pid, started(mine, ServiceDetailActivity.class).getIntExtra("pid", 0));
		click(mine, R.id.published_activity_btn);
		waitFor(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 1);
		assertEquals(acid, started(mine, OngoingAcDetail.class).getIntExtra("acid", 0));
	}

	@Test
	public void anOrderIsListedPaidAndMovedOnByItsCode() throws Exception {
		String city = newCity();
		int seller = newUser("保洁公司");
		int pid = service(1, city, "上门保洁", seller);
		// Gives the service an address list before the order screen reads it.
		server.services.byPid.get(pid).put("addressList", Arrays.asList(Collections.singletonMap("addressDetail", "文三路1号")));
		int buyer = newUser("小洁");
		login(buyer);
		// Static contact id reset so that the contact saved below is used.
		ConfirmServiceOrder.infoId = 0;
		ServiceDetailActivity d = detail(city);
		click(d, R.id.btn_service_buy);
		ActivityController<ConfirmServiceOrder> c = Robolectric.buildActivity(ConfirmServiceOrder.class, started(d, ConfirmServiceOrder.class)).setup();
		ConfirmServiceOrder a = c.get();
		click(a, R.id.tv_confirm_order_contact);
		EnrollUserinfo e = follow(a, EnrollUserinfo.class);
		type(e, R.id.et_enroll_name, "王洁");
		type(e, R.id.et_enroll_phone, "13900001111");
		type(e, R.id.et_enroll_addr, "幸福路8号");
		click(e, R.id.btn_enroll_save);
		waitFor(e::isFinishing);
		// a day and an hour, as the time table hands them back
		ConfirmServiceOrder.pDate = "2031/05/20";
		ConfirmServiceOrder.pTime = "14:00";
		// Pausing and resuming make the order screen pick up the date and time just placed in its
		// static fields.
		c.pause().resume();
		click(a, R.id.order_submit);
		waitFor(a::isFinishing);
		PayTypeService pay = follow(a, PayTypeService.class);
		// The pay screen's "oid" extra is the key of the order map on the server; later checks
		// read that same map.
		Map<String, Object> order = server.orders.byId.get(pay.getIntent().getStringExtra("oid"));
		// Queues the result that the next PayTask call will return.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		click(pay, R.id.alipay_type);
		waitFor(pay::isFinishing);
		// The server is then told the order is paid, under its order_id.
		server.discounts.paid((String) order.get("order_id"));

		MainActivity m = meTab();
		click(m, R.id.ll_customer_order);
		OrderListCustomerActivity mine = follow(m, OrderListCustomerActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv_blank_list);
		// Unwrapping the header adapter makes the count cover order rows only, so 1 means exactly
		// one order.
		OrderListAdapter orders = (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> orders.getCount() == 1);
		assertEquals("待服务", text(orders.getView(0, null, list), R.id.order_status));

		// The same device switches to the seller, whose Me tab leads to the shop's orders.
		login(seller);
		MainActivity s = meTab();
		click(s, R.id.ll_shop_order);
		OrderListShopActivity shop = follow(s, OrderListShopActivity.class);
		click(shop, R.id.ll_vertify);
		OrderVertifyActivity v = follow(shop, OrderVertifyActivity.class);
		type(v, R.id.et_code, (String) order.get("code"));
		click(v, R.id.btn_submit);
		waitFor(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's order moved to SERVED because the seller entered the order's own code.
		assertEquals(Orders.SERVED, order.get("status"));
	}
}
