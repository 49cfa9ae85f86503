/*
 * Builds the two signed GET requests for protocols 10010 and 300012. Each puts its fields in the
 * query string of api.pinpa and passes the JSONObject reply to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ShopMsgToAuth extends BaseJsonRequest {

	/**
	 * 10010 实体店铺认证
	 */
	private static final String PROTOCOL = "10010";

	public ShopMsgToAuth(String uid, String shopName,String shopOwnName, String phone,String htmlDesc,
			Response.Listener<JSONObject> listener) {
		// Query keys are a uid, b shopName, e shopOwnName, h phone, j htmlDesc and i the MD5 of
		// protocol, uid and salt, so uid is the only field the digest covers.
		super(
				Request.Method.GET,
				String.format("api.pinpa?protocol=%s&a=%s&b=%s&e=%s&h=%s&j=%s&i=%s", PROTOCOL,
						uid, shopName, shopOwnName,phone,htmlDesc,MD5Util.MD5(PROTOCOL + uid + "YOUR_MD5_SALT")), null,
				listener);
	}

	/**
	 * 300012 取得审核原因
     */
	private static final String PROTOCOL1 = "300012";

	public ShopMsgToAuth(String uid, Response.Listener<JSONObject> listener) {
		// Sends uid under a, and under b the MD5 of "300012", uid and salt.
		super(
				Request.Method.GET,
				String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL1,
						uid,MD5Util.MD5(PROTOCOL1 + uid + "YOUR_MD5_SALT")), null,
				listener);
	}

}
