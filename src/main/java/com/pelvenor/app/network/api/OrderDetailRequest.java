/*
 * Builds a signed GET for one order's details, with uid in a, oid in b and an MD5 of protocol, uid
 * and oid in c.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class OrderDetailRequest extends BaseJsonRequest {

	/** 800702 订单详情，整个应答即订单信息 */
	private static final String PROTOCOL = "800702";

	public OrderDetailRequest(int uid, String oid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", oid,
				MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
