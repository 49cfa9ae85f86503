/*
 * Builds signed GETs for WeChat prepay parameters under three protocols, chosen by the
 * constructor's parameter types.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ChargeGetWXSignRequest extends BaseJsonRequest {

	/** 800611 购买趴币（微信）：按趴币数取预支付参数 */
	private static final String PROTOCOL = "800611";

	/**
	 * (String, String): coins purchase; uid and coins are signed in that order.
	 */
	public ChargeGetWXSignRequest(String uid, String coins, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid, coins,
				MD5Util.MD5(PROTOCOL + uid + coins + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800612 钱包充值（微信）：按金额（分）取预支付参数，金额在前 */
	private static final String PROTOCOL1 = "800612";

	/**
	 * (String, int): wallet top-up. Here the amount comes first, both as a and in the signature,
	 * unlike in the other two forms.
	 */
	public ChargeGetWXSignRequest(String fen, int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL1, fen, uid + "",
				MD5Util.MD5(PROTOCOL1 + fen + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800613 支付活动报名费（微信）：按活动取预支付参数 */
	private static final String PROTOCOL2 = "800613";

	/**
	 * (String, String, String): activity fee; extra goes out as d but is not signed.
	 */
	public ChargeGetWXSignRequest(String acid, String uid, String extra, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL2, acid, uid, extra,
				MD5Util.MD5(PROTOCOL2 + acid + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
