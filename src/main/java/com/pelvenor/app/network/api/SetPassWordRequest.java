/*
 * Builds a signed GET that sets a new password for a phone. pwd is sent and signed exactly as
 * passed, with no hashing in this class.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class SetPassWordRequest extends BaseJsonRequest {

	/** 800204 找回登录密码：验证码校验通过后按手机号重设密码（调用方已 MD5） */
	private static final String PROTOCOL = "800204";

	public SetPassWordRequest(String phone, String pwd, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, phone, pwd,
				MD5Util.MD5(PROTOCOL + phone + pwd + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
