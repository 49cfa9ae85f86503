/*
 * Builds a GET that carries the phone and the MD5 of the password. Unlike the other requests here,
 * it adds no separate signature parameter.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

/**
 * 手机号 + 密码登录，密码以 MD5 发送
 */
public class LoginRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "800101";
	public LoginRequest(String phone, String pwd, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s",PROTOCOL,phone,MD5Util.MD5(pwd)),null, listener);
	}

}
