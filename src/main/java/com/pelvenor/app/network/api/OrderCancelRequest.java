/*
 * Builds signed requests for cancelling an unpaid order (GET) or asking for a refund (POST). Both
 * sign protocol, uid and oid in that order.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OrderCancelRequest extends BaseJsonRequest {

	/** 800703 买家取消未付款订单 */
	private static final String PROTOCOL = "800703";

	/**
	 * uid 12 and oid "A1" sign "80070312A1" plus the suffix, sent as c.
	 */
	public OrderCancelRequest(int uid, String oid, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", oid,
				MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800704 买家申请退款（带退款原因），表单提交 */
	private static final String PROTOCOL1 = "800704";

	/**
	 * The URL names only the protocol. The fields are put into params after super() returns, so
	 * the reason travels in the body rather than the query.
	 */
	public OrderCancelRequest(int uid, String oid, String reason, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL1), null, listener);
		// LinkedHashMap keeps a, b, c and d in insertion order when the map is iterated.
		params = new LinkedHashMap<String, String>();
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", reason);
		params.put("d", MD5Util.MD5(PROTOCOL1 + uid + oid + "SIGN_KEY_PLACEHOLDER"));
	}
}
