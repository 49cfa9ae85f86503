/*
 * Builds a signed GET for an order's Alipay parameters; the order id is placed as given and is
 * signed together with uid, in that order.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ChargeServiceGetAlipayRSARequest extends BaseJsonRequest {

	/** 800606 订单支付宝支付：取支付参数（note、price、order_id、sign、url） */
	private static final String PROTOCOL = "800606";

	public ChargeServiceGetAlipayRSARequest(String oid, int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, oid, uid + "",
				MD5Util.MD5(PROTOCOL + oid + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
