/*
 * Builds signed GETs for Alipay payment parameters under three protocols. The constructors differ
 * only in their parameter types, so the argument types pick the protocol.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ChargeGetAlipayRSARequest extends BaseJsonRequest {

	/** 800608 购买趴币（支付宝）：按趴币数取支付参数 */
	private static final String PROTOCOL = "800608";

	/**
	 * (String, String): coins purchase; uid and coins are both signed.
	 */
	public ChargeGetAlipayRSARequest(String uid, String coins, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid, coins,
				MD5Util.MD5(PROTOCOL + uid + coins + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800609 钱包充值（支付宝）：按金额（分）取支付参数 */
	private static final String PROTOCOL1 = "800609";

	/**
	 * (int, String): wallet top-up in fen; uid and the amount are both signed.
	 */
	public ChargeGetAlipayRSARequest(int uid, String fen, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL1, uid + "", fen,
				MD5Util.MD5(PROTOCOL1 + uid + fen + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800610 支付活动报名费（支付宝）：按活动取支付参数 */
	private static final String PROTOCOL2 = "800610";

	/**
	 * (String, String, String): activity fee; extra is sent as d but left out of the signature.
	 */
	public ChargeGetAlipayRSARequest(String acid, String uid, String extra, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL2, acid, uid, extra,
				MD5Util.MD5(PROTOCOL2 + acid + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
