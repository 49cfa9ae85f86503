/*
 * Builds a signed GET that asks for an SMS code. It sends phone in a, type in b and an MD5 of
 * protocol, phone and type in c.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class SendPhoneCodeRequest extends BaseJsonRequest {

	/** 800202 找回密码发送短信验证码（type 1，手机号须已注册），返回 identifier */
	private static final String PROTOCOL = "800202";

	public SendPhoneCodeRequest(String phone, String type, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, phone, type,
				MD5Util.MD5(PROTOCOL + phone + type + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
