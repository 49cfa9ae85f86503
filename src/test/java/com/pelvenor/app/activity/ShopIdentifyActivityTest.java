/*
 * Drives the shop verification form against the test server. It first refuses a ten-digit phone
 * and a form with no detail row, then accepts the form. It then checks the stored name and html,
 * the user's storeStatus and the Me tab's button label. Finally a second, fully valid submission
 * from a new form is refused.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvenor.app.R;
import com.pelvenor.app.network.api.VertifyStatusRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopIdentifyActivityTest extends PublishTestBase {

	@Test
	public void shopVerificationWithItsDescriptionIsThenPending() throws Exception {
		int uid = login(1, 0);
		ShopIdentifyActivity a = open(ShopIdentifyActivity.class);
		type(a, R.id.et_shop_name, "小芽 茶馆&Co");
		type(a, R.id.et_owner_name, "王小芽");
		type(a, R.id.et_shop_phone, "1391234567");
		click(a, R.id.identify_submit);
		waitToast("请填写正确的手机号码");
		type(a, R.id.et_shop_phone, "13912345678");
		click(a, R.id.identify_submit);
		waitToast("请上传店铺详情信息");
		addRow(a, R.id.addcontent, "店内一角 50%", true);
		click(a, R.id.identify_submit);
		waitToast("提交成功");
		assertTrue(a.isFinishing());
		Map<String, Object> sent = server.publishing.shopAuths.get(uid);
		assertEquals("小芽 茶馆&Co", sent.get("sname"));
		// The image file name is matched with \d+ because it is generated. The text, percent sign
		// included, must come back unchanged inside a div after the img tag.
		assertTrue(((String) sent.get("html")).matches("<img src=\"http://api.app.example/pinpaV3/img/\\d+\\.jpg\"/><div>店内一角 50%</div>"));
		assertEquals(2, server.users.get(uid).get("storeStatus"));

		// as the Me tab opens the verification screen: with the states the server gives
		JSONObject status = send(l -> new VertifyStatusRequest(uid, l));
		// The two statuses come from the status request rather than straight from the server maps,
		// so the screen is opened with the values the app itself receives.
		MyIdentifyActivity identify = open(MyIdentifyActivity.class, MyIdentifyActivity.getIntent2Me(RuntimeEnvironment.getApplication(),
				status.getInt("storeStatus"), status.getInt("personStatus")));
		waitFor(() -> text(identify, R.id.identify_shop_btn).equals("店铺认证中"));

		ShopIdentifyActivity again = open(ShopIdentifyActivity.class);
		// Every field here is valid and the shop name differs, so the refusal that follows can
		// only come from the pending status the first submission left on the server.
		type(again, R.id.et_shop_name, "小芽茶馆");
		type(again, R.id.et_owner_name, "王小芽");
		type(again, R.id.et_shop_phone, "13912345678");
		addRow(again, R.id.addcontent, "再来一次", false);
		click(again, R.id.identify_submit);
		waitToast("审核已通过或正在审核,不能重复提交");
	}
}
