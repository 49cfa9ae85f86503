/*
 * Builds a signed GET that confirms receipt of an order, with uid in a, oid in b and the MD5 of
 * protocol, uid and oid in c. For uid 12 and oid "A1" that is "80070612A1" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class OrderReceiveRequest extends BaseJsonRequest {

	/** 800706 买家确认收货 / 确认服务完成（款项转给卖家），订单进入待评价 */
	private static final String PROTOCOL = "800706";

	public OrderReceiveRequest(int uid, String oid, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", oid,
				MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
