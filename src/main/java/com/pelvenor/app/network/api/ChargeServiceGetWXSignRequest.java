/*
 * Builds a signed GET for an order's WeChat prepay parameters, with the order id as a, uid as b,
 * and the MD5 of the protocol, order id, uid and the fixed suffix as c.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ChargeServiceGetWXSignRequest extends BaseJsonRequest {

	/** 800607 订单微信支付：取预支付参数（return_msg、appid、mch_id、prepay_id、nonce_str、createtime） */
	private static final String PROTOCOL = "800607";

	public ChargeServiceGetWXSignRequest(String oid, int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, oid, uid + "",
				MD5Util.MD5(PROTOCOL + oid + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
