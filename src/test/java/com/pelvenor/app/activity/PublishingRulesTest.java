/*
 * Sends publish and shop-review requests straight to the fake server with send, bypassing the
 * screens. It checks the codes and messages the server answers, and that points are charged only
 * when a publish succeeds. service builds a service form whose h1 and h2 entries carry the red
 * packet total and count, with fixed values in the other keys.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;

import com.pelvenor.app.R;
import com.pelvenor.app.network.api.PublishActiveRequest;
import com.pelvenor.app.network.api.PublishServiceRequest;
import com.pelvenor.app.network.api.ShopMsgToAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** What the server refuses when the screens' own checks are passed by. */
@RunWith(RobolectricTestRunner.class)
public class PublishingRulesTest extends PublishTestBase {

	private static Map<String, String> service(int uid, int redTotal, int redCount) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("a", uid + "");
		m.put("b", "2");
		m.put("c", "球场");
		m.put("d", "202");
		m.put("e", "60");
		m.put("f", "小时");
		m.put("g", "1");
		m.put("h1", redTotal + "");
		m.put("h2", redCount + "");
		m.put("j", "[{\"id\":1,\"address1\":\"浙江省\",\"address2\":\"杭州市\",\"address3\":\"西湖区\",\"addressDetail\":\"黄龙\",\"latitude\":\"30.27\",\"longitude\":\"120.13\"}]");
		return m;
	}

	@Test
	public void servicesNeedAVerifiedOwnerAndThePointsOfTheirRedPacket() throws Exception {
		int stranger = login(0, 0);
		int before = server.services.byPid.size();
		// An unverified user is answered with result 102.
		assertEquals(102, send(l -> new PublishServiceRequest(service(stranger, 0, 0), l)).getInt("result"));
		int uid = login(1, 10);
		// A 20-point red packet is more than the 10 points held, and the answer is result 101.
		assertEquals(101, send(l -> new PublishServiceRequest(service(uid, 20, 2), l)).getInt("result"));
		// A total of 1 spread over 2 packets is refused with its own message.
		assertEquals("红包设置不正确", send(l -> new PublishServiceRequest(service(uid, 1, 2), l)).getString("message"));
		// None of the refused attempts stored a service.
		assertEquals(before, server.services.byPid.size());
		// 10 over 2 fits, and all 10 points go into the packet, leaving 0.
		assertEquals(1, send(l -> new PublishServiceRequest(service(uid, 10, 2), l)).getInt("result"));
		assertEquals(0, points(uid));
	}

	@Test
	public void shopEventsNeedAVerifiedShop() throws Exception {
		int uid = login(0, 100);
		Map<String, String> m = new HashMap<String, String>();
		String[] kv = { "u", uid + "", "c", "开业", "d", "1900000000", "e", "1900086400", "f", "浙江省", "g", "杭州市", "h", "西湖区", "i", "河坊街",
				"p", "120.16", "q", "30.24", "l", "http://api.app.example/pinpaV3/img/1.jpg", "v", "1", "x", "1", "h1", "1", "h2", "0", "h3", "0" };
		// kv holds keys and values in pairs, copied two at a time.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		assertEquals(102, send(l -> new PublishActiveRequest(m, l)).getInt("result"));

		// the screen lets a verified shop choose the shop type, and the server takes it
		server.users.get(uid).put("storeStatus", 1);
		AddEventActivity a = open(AddEventActivity.class);
		click(a, R.id.add_event_type_shop);
		waitFor(() -> "1".equals(AddEventActivity.eventTypeSelected));
		assertEquals(1, send(l -> new PublishActiveRequest(m, l)).getInt("result"));
		// 100 points were added and 95 are left, so the shop event took 5.
		assertEquals(95, points(uid));
	}

	@Test
	public void reviewReasonOnceTheShopIsSent() throws Exception {
		int uid = login(0, 0);
		assertEquals("尚未提交店铺认证", send(l -> new ShopMsgToAuth(uid + "", l)).getString("message"));
		// The html is percent-encoded twice, and the server stores it decoded back to plain
		// markup.
		assertEquals(1, send(l -> new ShopMsgToAuth(uid + "", "a", "b", "13912345678", "%253Cdiv%253Ex%253C%252Fdiv%253E", l)).getInt("result"));
		assertEquals("<div>x</div>", server.publishing.shopAuths.get(uid).get("html"));
		// Once the shop is sent, the review query answers with an empty reason.
		assertEquals("", send(l -> new ShopMsgToAuth(uid + "", l)).getString("reason"));
	}
}
