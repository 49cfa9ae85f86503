/*
 * Covers the service form AddServiceActivity and its sub-screens. The tests cover required fields
 * and price input, the weekly time-slot screen and the location picker. They also cover a
 * detail-row editor, the notes screen, a full publish that is then listed under the user's posts,
 * and the preview with its address map. form builds the form through its lifecycle and waits for
 * the categories, and chooseCategory picks one through the same ActivityController. Tests can then
 * pause, resume or destroy the form and read the static draft it writes.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.AddressEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishServiceTest extends PublishTestBase {

	private static ActivityController<AddServiceActivity> form() throws Exception {
		// setup runs create, start and resume. The categories load asynchronously, so waiting for
		// all 3 keeps tests from opening the category screen too early.
		ActivityController<AddServiceActivity> c = Robolectric.buildActivity(AddServiceActivity.class).setup();
		waitFor(() -> AddServiceActivity.catList.size() == 3);
		return c;
	}

	private static void chooseCategory(ActivityController<AddServiceActivity> c) {
		AddServiceActivity a = c.get();
		click(a, R.id.add_service_category);
		AddServiceCatActivity cats = follow(a, AddServiceCatActivity.class);
		ListView list = (ListView) cats.findViewById(R.id.lv_blank_list);
		// Row 1 is rendered through the adapter and its label checked before it is clicked.
		assertEquals("摄影（跟拍、写真、证件照）", text(list.getAdapter().getView(1, null, list), R.id.cat_textview));
		list.performItemClick(null, 1, 1);
		// Cycles the form through pause and resume, after which its category label shows the
		// choice.
		c.pause().resume();
	}

	@Test
	public void missingTitleOrPriceGivesTheMessage() throws Exception {
		login(1, 0);
		ActivityController<AddServiceActivity> c = form();
		AddServiceActivity a = c.get();
		// Checks run in order, title then price then unit, and each stops the submit with its own
		// toast.
		click(a, R.id.add_event_submit);
		waitToast("请填写标题");
		type(a, R.id.add_service_title, "上门摄影");
		chooseCategory(c);
		assertEquals("摄影", text(a, R.id.tv_service_category));
		click(a, R.id.add_event_submit);
		waitToast("请填写商品价格");
		// a lone decimal point is no price either
		type(a, R.id.et_service_price, ".");
		// Reset so this submit has to show the price toast again.
		ShadowToast.reset();
		click(a, R.id.add_event_submit);
		waitToast("请填写商品价格");
		type(a, R.id.et_service_price, "12.345");
		// The price field keeps at most two decimals, so 12.345 becomes 12.34.
		assertEquals("12.34", text(a, R.id.et_service_price));
		click(a, R.id.add_event_submit);
		waitToast("请填写商品单位");
		// leaving with a lone decimal point keeps the draft's price
		type(a, R.id.et_service_price, ".");
		// Destroying the form stores its draft; a lone point does not parse, so the earlier 12.34
		// is kept.
		c.pause().stop().destroy();
		assertEquals(12.34, AddServiceActivity.servicePrice, 1e-9);
	}

	@Test
	public void uncheckedDayOrNoLimitClearsItsSlots() throws Exception {
		EditTimeActivity time = open(EditTimeActivity.class);
		((CheckBox) time.findViewById(R.id.cb_time_saturday)).setChecked(true);
		((CheckBox) time.findViewById(R.id.cb_time_saturday)).setChecked(false);
		// Checking and then unchecking Saturday leaves its first slot unchecked as well.
		assertFalse(((CheckBox) time.findViewById(R.id.m6_1)).isChecked());
		click(time, R.id.time_submit);
		waitToast("没有选择时间");
		((CheckBox) time.findViewById(R.id.cb_time_nolimit)).setChecked(true);
		((CheckBox) time.findViewById(R.id.m2_2)).setChecked(false);
		// Unchecking one slot drops the no-limit box, while the other slot it had set stays
		// checked.
		assertFalse(((CheckBox) time.findViewById(R.id.cb_time_nolimit)).isChecked());
		assertTrue(((CheckBox) time.findViewById(R.id.m2_1)).isChecked());
		((CheckBox) time.findViewById(R.id.m2_2)).setChecked(true);
		((CheckBox) time.findViewById(R.id.cb_time_nolimit)).setChecked(false);
		ShadowToast.reset();
		// Unchecking no-limit clears every slot, so the week is empty again and the submit is
		// refused.
		click(time, R.id.time_submit);
		waitToast("没有选择时间");
		assertFalse(time.isFinishing());
	}

	@Test
	public void mapConfirmedBeforeAPlaceAsksForOne() throws Exception {
		login(1, 0);
		// The from extra tells the location screen that the service form called it.
		AddEventLocationActivity loc = open(AddEventLocationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddEventLocationActivity.class).putExtra("from", "addService"));
		click(loc, R.id.sure);
		waitToast("请选择地点");
		assertFalse(loc.isFinishing());
		// Nothing was chosen, so the draft's main address stays null.
		assertNull(AddServiceActivity.mainAddr);
	}

	@Test
	public void detailRowPictureThatFailsKeepsTheRowOpen() throws Exception {
		login(1, 0);
		AddOwnerSayActivity say = open(AddOwnerSayActivity.class);
		click(say, R.id.add_ownersay_img);
		// A content URI to media that cannot be read, so no picture is taken and the image button
		// stays visible.
		answer(say, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertEquals(View.VISIBLE, say.findViewById(R.id.add_ownersay_img).getVisibility());

		click(say, R.id.add_ownersay_img);
		answer(say, Activity.RESULT_OK, picture());
		type(say, R.id.add_ownersay_string, "全家福");
		// Offline, the picture upload fails; the toast, the dismissed dialog and the still-open
		// screen show that the row can be tried again.
		offline(() -> {
			click(say, R.id.ownersay_submit);
			waitToast("上传图片失败，请重试");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(say.isFinishing());
	}

	@Test
	public void stockPastTheIntRangeIsKeptAsNoLimit() throws Exception {
		AddServiceAttentionActivity notes = open(AddServiceAttentionActivity.class);
		// 99999999999 is past Integer.MAX_VALUE (2147483647), so the stock is stored as -1.
		type(notes, R.id.et_event_amount, "99999999999");
		type(notes, R.id.et_event_contact, "13912345678");
		// A back press alone stores both fields and finishes the screen.
		notes.onBackPressed();
		assertEquals(-1, AddServiceActivity.upLinePer);
		assertEquals("13912345678", AddServiceActivity.userPhone);
		assertTrue(notes.isFinishing());
	}

	@Test
	public void serviceWithEveryPartIsPublishedAndListed() throws Exception {
		// A verified person with 50 points, enough for the red packet of 30 below.
		int uid = login(1, 50);
		ActivityController<AddServiceActivity> c = form();
		AddServiceActivity a = c.get();
		type(a, R.id.add_service_title, "上门摄影");
		chooseCategory(c);
		type(a, R.id.et_service_price, "120.5");
		type(a, R.id.et_service_unit, "次");
		((CheckBox) a.findViewById(R.id.cb_service_home)).setChecked(true);

		// available times: an empty week is refused, a day fills its three slots
		click(a, R.id.rl_service_type_time);
		EditTimeActivity time = follow(a, EditTimeActivity.class);
		click(time, R.id.time_submit);
		waitToast("没有选择时间");
		((CheckBox) time.findViewById(R.id.cb_time_saturday)).setChecked(true);
		// Checking the day also checks its slots, including the third.
		assertTrue(((CheckBox) time.findViewById(R.id.m6_3)).isChecked());
		click(time, R.id.time_submit);
		// The sixth entry, the one for the checked Saturday, has time2 set to 1.
		assertEquals(1, AddServiceActivity.availableTime.get(5).getTime2());

		// the main address by a place search, another one by a tap on the map and its marker
		click(a, R.id.tv_service_address);
		AddEventLocationActivity loc = follow(a, AddEventLocationActivity.class);
		// Typing runs a place search, and the result list shows once exactly one place is found.
		type(loc, R.id.event_addr_search_blank, "灵隐");
		ListView found = (ListView) loc.findViewById(R.id.event_addr_result_list);
		waitFor(() -> found.getVisibility() == View.VISIBLE && found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		AMap map = ((MapView) loc.findViewById(R.id.map_locate)).getMap();
		// Choosing the result places one marker, which sure then confirms as the main address.
		waitFor(() -> map.getMarkers().size() == 1);
		click(loc, R.id.sure);
		assertEquals("灵隐寺", AddServiceActivity.mainAddr.getAddressDetail());
		click(a, R.id.rl_backup_addr);
		AddEventLocationActivity back = follow(a, AddEventLocationActivity.class);
		AMap map2 = ((MapView) back.findViewById(R.id.map_locate)).getMap();
		// Tapping the map places a marker, and tapping that marker opens a dialog for editing the
		// address detail.
		map2.performMapClick(new LatLng(30.2431, 120.1689));
		waitFor(() -> map2.getMarkers().size() == 1);
		Marker marker = map2.getMarkers().get(0);
		map2.performMarkerClick(marker);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("河坊街 8 号");
		dialogButton(R.id.dialog_positive);
		assertEquals("河坊街 8 号", AddServiceActivity.addrBackList.get(0).getAddressDetail());
		// The district comes from the tapped point, not from the typed detail.
		assertEquals("上城区", AddServiceActivity.addrBackList.get(0).getAddress3());

		// stock, phone, notes, discount, red packet (the points are checked), description
		click(a, R.id.add_event_amount);
		AddEventAmountActivity amount = follow(a, AddEventAmountActivity.class);
		// The shared amount screen shows its stock title when the service form opens it.
		assertEquals("库存数量", text(amount, R.id.tv_amount_title));
		type(amount, R.id.et_event_amount, "8");
		click(amount, R.id.amount_submit);
		click(a, R.id.add_event_contact);
		AddEventContactActivity contact = follow(a, AddEventContactActivity.class);
		type(contact, R.id.et_event_contact, "13912345678");
		click(contact, R.id.contact_submit);
		click(a, R.id.add_event_attentions);
		AddEventAttentionActivity notes = follow(a, AddEventAttentionActivity.class);
		type(notes, R.id.et_event_attention, "请提前一天预约");
		click(notes, R.id.attention_submit);
		click(a, R.id.add_service_discount);
		ApplyDiscountActivity discount = follow(a, ApplyDiscountActivity.class);
		type(discount, R.id.long_date, "2031-05-20");
		type(discount, R.id.et_discount_price, "99");
		click(discount, R.id.add_event_submit);
		// The discount screen asks for confirmation in a dialog.
		dialogButton(R.id.dialog_positive);
		click(a, R.id.add_event_redpacket);
		SetRedPackage red = follow(a, SetRedPackage.class);
		// Waits until the balance label shows the 50 points.
		waitFor(() -> text(red, R.id.id_4).equals("50趴币"));
		type(red, R.id.ed_1, "3");
		type(red, R.id.ed_2, "60");
		click(red, R.id.red_save);
		// 60 points is more than the 50 held, so the save is refused.
		waitToast("积分不足");
		type(red, R.id.ed_2, "30");
		click(red, R.id.red_save);
		click(a, R.id.add_service_detail);
		PublishActiveActivity detail = follow(a, PublishActiveActivity.class);
		// Adds a second description row, with a picture, through the text-and-image editor.
		addRow(detail, R.id.addcontent, "全家福", true);
		// The starting row plus the added one makes 2.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.desc_content)).getChildCount() == 2);
		click(detail, R.id.save_back);
		// After resuming, the form shows the summaries the sub-screens wrote to the draft.
		c.pause().resume();
		assertEquals("2条详情", text(a, R.id.event_detail));
		assertEquals("已申请", text(a, R.id.tv_apply_discount));
		assertEquals("3个", text(a, R.id.service_redpacket_num));
		assertEquals("8", text(a, R.id.event_amount));

		click(a, R.id.add_event_submit);
		waitToast("发布成功");
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		// Looked up by uid because the store can hold services from other tests.
		Map<String, Object> s = server.services.byPid.values().stream().filter(m -> m.get("uid").equals(uid)).findFirst().get();
		assertEquals("上门摄影", s.get("pname"));
		assertEquals(120.5, s.get("price"));
		assertEquals("摄影", s.get("catname"));
		assertEquals(1, s.get("homeService"));
		assertEquals(8, s.get("storeCount"));
		assertEquals("13912345678", s.get("phone"));
		assertEquals("2031-05-20", s.get("stime"));
		assertEquals(99.0, s.get("sprice"));
		// The main address plus one backup gives 2.
		assertEquals(2, ((List<?>) s.get("addressList")).size());
		assertEquals("灵隐寺", s.get("addressDetail"));
		// One entry per weekday.
		assertEquals(7, ((List<?>) s.get("serverTime")).size());
		String img = (String) ((List<?>) s.get("imgs")).get(0);
		// The uploaded row picture's URL is embedded in the description html.
		assertTrue(((String) s.get("description")).contains(img));
		assertEquals("全家福", s.get("description2"));
		// 50 points minus the 30 put into the red packet leaves 20.
		assertEquals(20, points(uid));
		// Keyed as service:<pid>, and all 3 packets remain.
		assertEquals(3, server.wallet.redPackets.get("service:" + s.get("pid")).get("leftCount"));

		MyPublishListActivity mine = open(MyPublishListActivity.class);
		ListView rows = (ListView) mine.findViewById(R.id.my_published_list);
		// Two rows are expected, and row 1 is the new service.
		waitFor(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 1);
		assertEquals(s.get("pid"), started(mine, ServiceDetailActivity.class).getIntExtra("pid", 0));

		// a new form starts empty
		AddServiceActivity next = form().get();
		assertEquals("", text(next, R.id.add_service_title));
		assertEquals("", text(next, R.id.et_service_price));
		// After a publish the draft statics are empty, even though @Before has not run again.
		assertTrue(AddServiceActivity.addrBackList.isEmpty());
	}

	@Test
	public void previewShowsTheFormAndItsAddressesOnAMap() throws Exception {
		login(1, 0);
		// Seeded into the draft as a backup address before the form opens.
		AddServiceActivity.addrBackList.add(new AddressEntity("浙江省", "杭州市", "上城区", "河坊街 8 号", "30.2431", "120.1689"));
		AddServiceActivity a = form().get();
		type(a, R.id.add_service_title, "上门摄影");
		type(a, R.id.et_service_price, "120.5");
		type(a, R.id.et_service_unit, "次");
		click(a, R.id.event_preview);
		PreShowServiceDetail pre = follow(a, PreShowServiceDetail.class);
		assertEquals("上门摄影", text(pre, R.id.tv_activity_name));
		assertEquals("¥120.5", text(pre, R.id.tv_price));
		assertEquals("/次", text(pre, R.id.tv_unit));
		// The home-service box is left unchecked here.
		assertEquals("线下服务", text(pre, R.id.tv_service_type));
		assertEquals("浙江省杭州市西湖区环城西路", text(pre, R.id.tv_service_addr));
		// Two addresses are counted: the main line plus the seeded backup.
		assertEquals("2", text(pre, R.id.tv_service_addrname));

		click(pre, R.id.rl_activity_addr);
		ServiceAddrListActivity addrs = follow(pre, ServiceAddrListActivity.class);
		ListView list = (ListView) addrs.findViewById(R.id.lv_blank_list);
		// Row 1 of the address list is the seeded backup, shown as one joined string.
		assertEquals("浙江省杭州市上城区河坊街 8 号", text(list.getAdapter().getView(1, null, list), R.id.cat_textview));
		list.performItemClick(null, 1, 1);
		MarkerActivity m = follow(addrs, MarkerActivity.class);
		assertEquals("浙江省杭州市上城区河坊街 8 号", text(m, R.id.tv_marker_addr));
		AMap map = ((MapView) m.findViewById(R.id.map_marker)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(30.2431, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		// The marker sits at the entry's coordinates, and the camera is centred on its longitude.
		assertEquals(120.1689, map.getCameraPosition().target.longitude, 1e-9);
	}
}
