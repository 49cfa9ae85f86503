/*
 * Exercises the staff screen of a verified store: listing, editing a job through a dialog,
 * deleting after a confirmation, two deletes in flight at once, inviting a registered phone, and
 * the refusal for an unverified store. owner() seeds the test server directly and open() builds
 * the activity for that uid. Rows are read by asking the adapter for fresh views, so checks see
 * the adapter's data even before layout. staff() reads the server's list for a store, so each test
 * checks both the screen and what the server holds.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopManageActivityTest extends AccountTestBase {

	/** A logged-in owner of a verified store with two staff members; returns the uid (also the store id). */
	private static int owner() {
		// storeStatus 1 and a storeId equal to the uid make this user a verified owner on the test
		// server. The two members are added in array order, so the first name is row 0 and the
		// second is row 1.
		int uid = loginNewUser(newPhone(), "abcd1234");
		server.users.get(uid).put("storeStatus", 1);
		server.users.get(uid).put("storeId", uid);
		for (String name : new String[] { "阿明", "阿芳" }) {
			server.services.addStaff(uid, newUser(name), "技师");
		}
		return uid;
	}

	private static ShopManageActivity open(int uid) {
		return Robolectric.buildActivity(ShopManageActivity.class,
				ShopManageActivity.getIntent2Me(RuntimeEnvironment.getApplication(), uid)).setup().get();
	}

	private static String rowText(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row on every call, so the text always
		// reflects the adapter's current item at that position.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Taps a button of the row's swipe menu (the row's second child holds the buttons). */
	private static void menu(ListView list, int position, String title) {
		// The row is built fresh, so the click reaches the listener bound for this position. Every
		// button whose text equals title is clicked.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (title.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
	}

	private static List<Map<String, Object>> staff(int store) {
		return server.services.staff.get(store);
	}

	@Test
	public void listsTheStaffAndEditsAMembersJob() throws Exception {
		int uid = owner();
		ShopManageActivity a = open(uid);
		ListView list = (ListView) a.findViewById(R.id.swipe_list);
		// Staff arrive from an asynchronous request, so rows are read only after the count reaches
		// two.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("阿明", rowText(list, 0, R.id.tv_name));
		assertEquals("技师", rowText(list, 0, R.id.tv_job));

		menu(list, 0, "编辑");
		Dialog d = ShadowDialog.getLatestDialog();
		// The edit dialog opens filled with the member's current job.
		assertEquals("技师", ((EditText) d.findViewById(R.id.dialog_edit)).getText().toString());
		((EditText) d.findViewById(R.id.dialog_edit)).setText("店长 助理");
		d.findViewById(R.id.dialog_positive).performClick();
		waitToast("编辑成功");
		// The row changes only after the server answers, hence the wait. The space inside the new
		// job shows the value is sent and stored intact.
		waitFor(() -> rowText(list, 0, R.id.tv_job).equals("店长 助理"));
		assertEquals("店长 助理", staff(uid).get(0).get("job"));
	}

	@Test
	public void deletingAsksFirstThenRemovesTheMember() throws Exception {
		int uid = owner();
		ShopManageActivity a = open(uid);
		ListView list = (ListView) a.findViewById(R.id.swipe_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		menu(list, 1, "删除");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确认移除员工？", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		d.findViewById(R.id.dialog_negative).performClick();
		// Cancelling must send nothing, so the server still holds both members.
		assertEquals(2, staff(uid).size());

		menu(list, 1, "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitToast("删除成功");
		// Removing row 1 leaves only the first member, on both the adapter and the server.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, staff(uid).size());
		assertEquals("阿明", staff(uid).get(0).get("username"));
	}

	@Test
	public void twoQuickDeletesRemoveTheTwoMembersChosen() throws Exception {
		int uid = owner();
		server.services.addStaff(uid, newUser("阿强"), "技师");
		ShopManageActivity a = open(uid);
		ListView list = (ListView) a.findViewById(R.id.swipe_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// both are confirmed before the first answer arrives
		for (int row : new int[] { 0, 1 }) {
			menu(list, row, "删除");
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		}
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("阿强", rowText(list, 0, R.id.tv_name));
		assertEquals("阿强", staff(uid).get(0).get("username"));
	}

	@Test
	public void aDeleteConfirmedAfterTheRowsMovedRemovesTheMemberAsked() throws Exception {
		int uid = owner();
		server.services.addStaff(uid, newUser("阿强"), "技师");
		ShopManageActivity a = open(uid);
		ListView list = (ListView) a.findViewById(R.id.swipe_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		menu(list, 0, "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// 阿芳's dialog is open when the first answer moves her row up
		menu(list, 1, "删除");
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> list.getAdapter().getCount() == 2);
		d.findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("阿强", staff(uid).get(0).get("username"));
		assertEquals("阿强", rowText(list, 0, R.id.tv_name));
	}

	@Test
	public void inviteAddsARegisteredPhoneAndTheListShowsIt() throws Exception {
		int uid = owner();
		ShopManageActivity a = open(uid);
		a.findViewById(R.id.ll_invite).performClick();
		ContactsWorkerActivity c = Robolectric.buildActivity(ContactsWorkerActivity.class,
				started(a, ContactsWorkerActivity.class)).setup().get();
		// An empty phone is refused first, then an unregistered one, before any account exists for
		// the number.
		c.findViewById(R.id.worker_submit).performClick();
		waitToast("请输入手机号");
		type(c, R.id.et_worker_phone, newPhone());
		c.findViewById(R.id.worker_submit).performClick();
		waitToast("该手机号尚未注册");

		String phone = newPhone();
		server.users.add(phone, "abcd1234", "小新");
		type(c, R.id.et_worker_phone, phone);
		type(c, R.id.et_worker_job, "前台");
		c.findViewById(R.id.worker_submit).performClick();
		waitToast("添加成功");
		assertTrue(c.isFinishing());
		Intent back = started(c, ShopManageActivity.class);
		// After adding, the form goes back to the manage screen with FLAG_ACTIVITY_CLEAR_TOP. A
		// screen built from that intent lists the new member last, with the job typed.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ShopManageActivity again = Robolectric.buildActivity(ShopManageActivity.class, back).setup().get();
		ListView list = (ListView) again.findViewById(R.id.swipe_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("小新", rowText(list, 2, R.id.tv_name));
		assertEquals("前台", rowText(list, 2, R.id.tv_job));

		// the same person cannot join twice
		c.findViewById(R.id.worker_submit).performClick();
		waitToast("已是店铺员工");
	}

	@Test
	public void onlyAVerifiedStoreManagesStaff() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		ShopManageActivity a = open(uid);
		ListView list = (ListView) a.findViewById(R.id.swipe_list);
		// The requests are called directly because an unverified store's list stays empty and has
		// no rows to tap. Both calls are refused, and the list gains nothing.
		a.workerDeleteRequest(0, uid);
		waitToast("尚未店铺认证");
		a.workerEditRequest(uid, "店长");
		waitToast("尚未店铺认证");
		assertEquals(0, list.getAdapter().getCount());
	}
}
