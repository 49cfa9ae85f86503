/*
 * Tests that a discount request is written both to the service record and to the discount list on
 * the test server. They also check that the screen rejects another owner's service and a zero
 * price. service seeds a service owned by the given uid and returns the pid the server assigns.
 * apply fills in and submits the form, then confirms the dialog.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplyDiscountActivityTest extends PublishTestBase {

	private static int service(int uid) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uid", uid);
		s.put("pname", "湖边会议室");
		s.put("price", 80.0);
		s.put("imgs", new ArrayList<String>());
		return (Integer) server.services.add(s).get("pid");
	}

	private static void apply(int pid, String date, String price) {
		ApplyDiscountActivity a = open(ApplyDiscountActivity.class, ApplyDiscountActivity.getIntent2Me(RuntimeEnvironment.getApplication(), pid));
		type(a, R.id.long_date, date);
		type(a, R.id.et_discount_price, price);
		click(a, R.id.add_event_submit);
		dialogButton(R.id.dialog_positive);
	}

	@Test
	public void discountOnOwnPublishedServiceReachesTheServer() throws Exception {
		int uid = login(1, 0);
		int pid = service(uid);
		apply(pid, "2031-06-01", "49.9");
		waitToast("已提交申请");
		Map<String, Object> s = server.services.byPid.get(pid);
		assertEquals(49.9, s.get("sprice"));
		assertEquals("2031-06-01", s.get("stime"));
		Map<String, Object> last = server.publishing.discounts.get(server.publishing.discounts.size() - 1);
		assertEquals(pid, last.get("pid"));

		// uid + 100000 gives an owner other than the logged-in user, so the ownership check
		// refuses the request.
		apply(service(uid + 100000), "2031-06-01", "10");
		waitToast("只能为自己发布的服务申请闪惠");
		apply(pid, "2031-06-01", "0");
		waitToast("请填写正确的闪惠价格");
	}
}
