/*
 * Builds a signed GET that removes an order from the user's list, signing protocol, uid and oid;
 * uid 12 and oid "A1" sign "80070512A1" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class OrderDeleteRequest extends BaseJsonRequest {

	/** 800705 删除订单（从用户的订单列表中去掉） */
	private static final String PROTOCOL = "800705";

	public OrderDeleteRequest(int uid, String oid, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", oid,
				MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
