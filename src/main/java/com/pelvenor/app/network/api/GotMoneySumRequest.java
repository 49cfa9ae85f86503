/*
 * Builds signed GET requests for the wallet balance and for a withdrawal. Each request is a query
 * string whose last parameter is an MD5 over the protocol code, some of the arguments and a fixed
 * suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class GotMoneySumRequest extends BaseJsonRequest {

	/** 800801 取钱包余额（元），返回 money */
	private static final String PROTOCOL = "800801";

	public GotMoneySumRequest(String uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, uid,
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800802 钱包提现到支付宝（金额、支付宝账号、真实姓名） */
	private static final String PROTOCOL1 = "800802";

	/**
	 * The signature takes protocol, uid, count and alipay in that order but leaves out name. For
	 * uid "5", count "10" and alipay "x", the hash input is "800802510x" followed by the suffix.
	 */
	public GotMoneySumRequest(String uid, String count, String alipay, String name, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL1, uid, count, alipay, name,
				MD5Util.MD5(PROTOCOL1 + uid + count + alipay + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
