/*
 * Robolectric tests of MyIdentifyActivity's verification in two steps. The personal step takes a
 * real name, an ID number and three ID photos. The shop step is refused until the person's status
 * on the test server is verified. Photos go through a shadowed ACTION_PICK result, after which the
 * activity uploads them and stores each URL in a static field that the tests poll. Outcomes are
 * checked through toasts, tab labels and the user, person and store records the test server keeps.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyIdentifyActivityTest extends AccountTestBase {

	/** Taps a photo slot, answers the picker with a picture and waits for its uploaded URL. */
	private static String pick(MyIdentifyActivity a, int slot, Supplier<String> url) throws Exception {
		// A real 40 by 30 PNG is written to the app cache, so the returned file URI points at an
		// image that can be opened and uploaded.
		File png = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		a.findViewById(slot).performClick();
		// The slot click must start an activity for result, whose intent is then answered with
		// RESULT_OK and the file URI as data.
		ShadowActivity.IntentForResult pickIntent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickIntent.intent.getAction());
		shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The supplier reads one of the activity's static URL fields, which stays null until that
		// upload has finished.
		waitFor(() -> url.get() != null);
		// Removing the test server's base address leaves the path under which server.files holds
		// the uploaded bytes, which must not be empty.
		String path = url.get().substring("http://api.app.example".length());
		assertTrue(server.files.get(path).length > 0);
		return url.get();
	}

	@Test
	public void personalVerificationWithPhotosBecomesPendingAndTheShopTabIsRefused() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		final MyIdentifyActivity a = Robolectric.buildActivity(MyIdentifyActivity.class,
				MyIdentifyActivity.getIntent2Me(RuntimeEnvironment.getApplication(), 0, 0)).setup().get();
		// The status line changes to its fill-in prompt once the user's state has been loaded, so
		// later clicks act on a loaded screen.
		waitFor(() -> text(a, R.id.tv_person_status).startsWith("请填写"));
		// Before verification, the shop tab shows a refusal toast and the personal tab stays
		// checked.
		a.findViewById(R.id.identify_shop_btn).performClick();
		waitToast("尚未实名认证通过");
		assertTrue(((RadioButton) a.findViewById(R.id.identify_personal_btn)).isChecked());

		type(a, R.id.et_real_name, "王小芽");
		type(a, R.id.et_id_number, "33010619900101123X");
		a.findViewById(R.id.btn_person_submit).performClick();
		// With a valid name and number but no photos, the submit is refused with the prompt for
		// all three photos.
		waitToast("请上传身份证正面、背面和手持照片");
		String front = pick(a, R.id.iv_id_front, () -> MyIdentifyActivity.frontImgUrl);
		pick(a, R.id.iv_id_back, () -> MyIdentifyActivity.backImgUrl);
		pick(a, R.id.iv_id_real, () -> MyIdentifyActivity.realImgUrl);
		// Once the photos are present, a ten-character number is refused and the full
		// eighteen-character one goes through.
		type(a, R.id.et_id_number, "3301061990");
		a.findViewById(R.id.btn_person_submit).performClick();
		waitToast("请输入正确的身份证号");
		type(a, R.id.et_id_number, "33010619900101123X");
		a.findViewById(R.id.btn_person_submit).performClick();
		waitToast("提交成功，请等待审核");
		waitFor(() -> text(a, R.id.identify_personal_btn).equals("实名认证中"));
		assertEquals("实名认证审核中，请耐心等待", text(a, R.id.tv_person_status));
		assertFalse(a.findViewById(R.id.btn_person_submit).isEnabled());
		// personStatus 2 on the server goes with the pending label on the tab and the disabled
		// submit button.
		assertEquals(2, server.users.get(uid).get("personStatus"));
		Map<String, Object> sent = server.accounts.persons.get(uid);
		assertEquals("王小芽", sent.get("realname"));
		// The person record keeps the exact URL that the front-photo upload produced.
		assertEquals(front, sent.get("frontimg"));
	}

	@Test
	public void aPhotoThatFailsToUploadIsReported() throws Exception {
		loginNewUser(newPhone(), "abcd1234");
		MyIdentifyActivity a = Robolectric.buildActivity(MyIdentifyActivity.class,
				MyIdentifyActivity.getIntent2Me(RuntimeEnvironment.getApplication(), 0, 0)).setup().get();
		// the gallery answers with a picture it can no longer open
		a.findViewById(R.id.iv_id_front).performClick();
		ShadowActivity.IntentForResult pickIntent = shadowOf(a).getNextStartedActivityForResult();
		// A content URI whose media cannot be read makes the upload fail, which must end in the
		// retry toast.
		shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/999")));
		waitToast("上传失败，请重试");
	}

	@Test
	public void shopTabOpensAfterARefusalOnceThePersonIsVerified() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		final MyIdentifyActivity a = Robolectric.buildActivity(MyIdentifyActivity.class,
				MyIdentifyActivity.getIntent2Me(RuntimeEnvironment.getApplication(), 0, 0)).setup().get();
		a.findViewById(R.id.identify_shop_btn).performClick();
		waitToast("尚未实名认证通过");
		// Verification is granted directly on the server. Message 0 to statusHandler makes the
		// activity reload the status, and the tab label then changes and the shop tab opens.
		server.users.get(uid).put("personStatus", 1);
		a.statusHandler.sendEmptyMessage(0);
		waitFor(() -> text(a, R.id.identify_personal_btn).equals("已实名认证"));
		a.findViewById(R.id.identify_shop_btn).performClick();
		// tv_shop_status can be absent until the shop tab has opened, so the test waits for it to
		// exist before checking it is shown.
		waitFor(() -> a.findViewById(R.id.tv_shop_status) != null);
		assertTrue(a.findViewById(R.id.tv_shop_status).isShown());
	}

	@Test
	public void verifiedPersonSubmitsTheShopAndSeesTheWaitingPage() throws Exception {
		int uid = loginNewUser(newPhone(), "abcd1234");
		server.users.get(uid).put("personStatus", 1);
		final MyIdentifyActivity a = Robolectric.buildActivity(MyIdentifyActivity.class,
				MyIdentifyActivity.getIntent2Me(RuntimeEnvironment.getApplication(), 0, 0)).setup().get();
		waitFor(() -> text(a, R.id.identify_personal_btn).equals("已实名认证"));
		a.findViewById(R.id.identify_shop_btn).performClick();
		waitFor(() -> a.findViewById(R.id.tv_shop_status) != null && a.findViewById(R.id.tv_shop_status).isShown());

		type(a, R.id.et_sname, "小芽茶馆");
		a.findViewById(R.id.tv_shop_address).performClick();
		// addressView is a static popup. Picking the first row of the province, city and district
		// lists in turn fills the address with the three names joined.
		assertTrue(MyIdentifyActivity.addressView.isShowing());
		for (int list : new int[] { R.id.address_province_list, R.id.address_city_list, R.id.address_district_list }) {
			((ListView) MyIdentifyActivity.addressView.getContentView().findViewById(list)).performItemClick(null, 0, 0);
		}
		assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_shop_address));
		type(a, R.id.et_address_detail, "文三路1号");
		a.findViewById(R.id.btn_shop_submit).performClick();
		waitToast("请上传营业执照和法人身份证照片");
		pick(a, R.id.iv_licence, () -> MyIdentifyActivity.licenceImgUrl);
		pick(a, R.id.iv_author_id, () -> MyIdentifyActivity.authorIdImgUrl);
		a.findViewById(R.id.btn_shop_submit).performClick();
		waitToast("提交成功，请等待审核");
		// A successful shop submit starts ShopWaitingIdentiyActivity, and its intent is kept so
		// that page can be built below.
		Intent waiting = started(a, ShopWaitingIdentiyActivity.class);
		waitFor(() -> text(a, R.id.identify_shop_btn).equals("店铺认证中"));
		assertEquals(2, server.users.get(uid).get("storeStatus"));
		// The store record holds the district as address3, the third level picked in the popup.
		assertEquals("西湖区", server.accounts.stores.get(uid).get("address3"));

		// Once the shop is pending, tapping its status opens the waiting page again.
		a.findViewById(R.id.tv_shop_status).performClick();
		started(a, ShopWaitingIdentiyActivity.class);
		Activity w = Robolectric.buildActivity(ShopWaitingIdentiyActivity.class, waiting).setup().get();
		ViewGroup page = (ViewGroup) shadowOf(w).getContentView();
		// The waiting message is the text view in the page's last child.
		assertEquals("店铺认证资料已提交，正在审核中，请耐心等待", ((TextView) page.getChildAt(page.getChildCount() - 1)).getText().toString());
	}
}
