/*
 * Builds a signed GET that changes the password of the account with the given mobile number.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ChangePwdRequest extends BaseJsonRequest {

	/** 800205 修改登录密码（手机号 + 旧密码 + 新密码，密码以 MD5 发送） */
	private static final String PROTOCOL = "800205";

	/**
	 * Each password is hashed once for its own parameter, and the same hashes go into the
	 * signature, so only MD5 values of the passwords appear in the URL; mobile is not passed
	 * through enc().
	 */
	public ChangePwdRequest(String mobile, String oldPwd, String newPwd, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL, mobile, MD5Util.MD5(oldPwd), MD5Util.MD5(newPwd),
				MD5Util.MD5(PROTOCOL + mobile + MD5Util.MD5(oldPwd) + MD5Util.MD5(newPwd) + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
