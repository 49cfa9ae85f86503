/*
 * Fills every part of an event form through the sub-screens that AddEventActivity opens, then
 * submits it and checks the stored event, the points charged and the red packet. Sub-screens are
 * reached with follow. Many results are read back from AddEventActivity's static draft fields,
 * which PublishTestBase empties before each test. pickTime confirms a time picker dialog. The
 * second test checks the display-days stepper on an emptied field.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishEventTest extends PublishTestBase {

	/** Opens a time picker and confirms the time it offers (now). */
	private static void pickTime(Activity a, int id) throws Exception {
		// Remembered so that the wait below accepts only a dialog opened by this click.
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, id);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted to the main looper, so the picked time is in the
		// draft before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventWithEveryPartIsPublishedForItsPoints() throws Exception {
		int uid = login(0, 0);
		AddEventActivity a = open(AddEventActivity.class);
		// The position text is filled in asynchronously, so the test waits for it before touching
		// the form.
		waitFor(() -> text(a, R.id.add_event_position).startsWith("浙江省杭州市"));
		type(a, R.id.add_event_title, "西湖边夜跑");
		click(a, R.id.add_event_cover);
		answer(a, Activity.RESULT_OK, picture());
		// The cover upload finishes asynchronously, and its URL appears in the static field once
		// it is done.
		waitFor(() -> AddEventActivity.upLoadbannerImgUrl != null);
		pickTime(a, R.id.add_event_start_time);
		pickTime(a, R.id.add_event_finish_time);
		// Both pickers confirm the time they offer, and the finish time is expected exactly one
		// day later: 24 × 3600 × 1000 = 86,400,000 ms.
		assertEquals(24 * 3600 * 1000L, AddEventActivity.finishTime - AddEventActivity.startTime);

		// the shop type is for verified shops only
		click(a, R.id.add_event_type_shop);
		// Refused because this user's shop is not verified.
		waitToast("您尚未认证店铺");
		click(a, R.id.add_event_type_outdoor);
		// Outdoor is recorded as "2", and the stored event later carries catid 2.
		assertEquals("2", AddEventActivity.eventTypeSelected);

		// the place by a tap on the map
		click(a, R.id.event_addr_ll);
		AddEventLocationActivity loc = follow(a, AddEventLocationActivity.class);
		AMap map = ((MapView) loc.findViewById(R.id.map_locate)).getMap();
		// The screen shows one marker before the tap; the tap must move it and leave exactly one,
		// now at the tapped latitude.
		waitFor(() -> map.getMarkers().size() == 1);
		map.performMapClick(new LatLng(30.2705, 120.1372));
		waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == 30.2705);
		click(loc, R.id.sure);
		assertTrue(text(a, R.id.add_event_position).endsWith("黄龙体育中心"));

		// a paid event: the price must be above 0; the rules page opens from there
		click(a, R.id.add_event_paytype);
		AddEventPayTypeSelect pay = follow(a, AddEventPayTypeSelect.class);
		click(pay, R.id.tap3);
		type(pay, R.id.payMoney, "0");
		// The confirm control is found by its tag, not by an id.
		pay.getWindow().getDecorView().findViewWithTag("0").performClick();
		waitToast("金额不能小于0");
		type(pay, R.id.payMoney, "30");
		pay.getWindow().getDecorView().findViewWithTag("0").performClick();
		click(pay, R.id.event_contract);
		// The rules page is started with content 10.
		assertEquals(10, started(pay, InstructionWebActivity.class).getIntExtra("content", 0));
		assertEquals("30", AddEventActivity.price);

		click(a, R.id.add_event_amount);
		AddEventAmountActivity amount = follow(a, AddEventAmountActivity.class);
		type(amount, R.id.et_event_amount, "20");
		click(amount, R.id.amount_submit);
		click(a, R.id.add_event_redpacket);
		SetRedPackage red = follow(a, SetRedPackage.class);
		// The red-packet screen shows a 5-point cost for this event.
		assertEquals("5趴币", text(red, R.id.id_2));
		type(red, R.id.ed_1, "2");
		type(red, R.id.ed_2, "10");
		click(red, R.id.red_save);
		click(a, R.id.add_event_detail);
		PublishActiveActivity detail = follow(a, PublishActiveActivity.class);
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.desc_content);
		((EditText) rows.getChildAt(0).findViewById(R.id.mydesc)).setText("带上跑鞋");
		click(detail, R.id.identify_submit);
		started(detail, PreShowOngoingAcDetail.class);
		assertTrue(AddEventActivity.html.contains("<p>带上跑鞋</p>"));

		click(a, R.id.event_preview);
		PreShowOngoingAcDetail pre = follow(a, PreShowOngoingAcDetail.class);
		assertEquals("西湖边夜跑", text(pre, R.id.tv_activity_name));
		assertEquals("￥30", text(pre, R.id.tv_acCost));
		assertEquals("限20人", text(pre, R.id.tv_acAllowedNum));

		String cover = AddEventActivity.upLoadbannerImgUrl;
		// The stored begin time is in seconds, so the millisecond start is divided by 1000.
		String begin = String.valueOf(AddEventActivity.startTime / 1000);
		click(a, R.id.add_event_submit);
		// The first submit fails on points because the user has none yet.
		waitToast("用户趴币不足");
		server.wallet.addPoints(uid, 100, "测试");
		click(a, R.id.add_event_submit);
		waitToast("发布成功");
		// Picked by uid because the store can hold events from other tests.
		Map<String, Object> e = server.events.byAcid.values().stream().filter(m -> m.get("uid").equals(uid)).findFirst().get();
		assertEquals("西湖边夜跑", e.get("acname"));
		assertEquals(2, e.get("catid"));
		assertEquals(2, e.get("paycat"));
		assertEquals(30, e.get("price"));
		assertEquals(20, e.get("experiencecount"));
		assertEquals("西湖区", e.get("address3"));
		assertEquals(30.2705, Double.parseDouble((String) e.get("latitude")), 1e-9);
		assertEquals(begin, e.get("activebegintime"));
		assertEquals(cover, ((Map<?, ?>) ((List<?>) e.get("imgs")).get(0)).get("img"));
		assertTrue(a.isFinishing());
		// 100 points were added and 85 are left, so the publish took 15.
		assertEquals(85, points(uid));
		// The red packet is keyed as event:<acid> and still has 10 left.
		assertEquals(10, server.wallet.redPackets.get("event:" + e.get("acid")).get("left"));
	}

	@Test
	public void clearedDisplayDaysStepFromNone() throws Exception {
		login(0, 0);
		AddEventActivity a = open(AddEventActivity.class);
		// On an emptied field, minus is brought back up to 1 with the minimum-days toast, and plus
		// also gives 1.
		type(a, R.id.add_event_display, "");
		click(a, R.id.desNum);
		waitToast("活动最少展示天数为1天");
		assertEquals("1", text(a, R.id.add_event_display));
		type(a, R.id.add_event_display, "");
		click(a, R.id.addNum);
		assertEquals("1", text(a, R.id.add_event_display));
		// The cost label follows the single day now shown.
		assertEquals("(需要消耗5趴币)", text(a, R.id.event_display_time_tv));
	}
}
