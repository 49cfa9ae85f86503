/*
 * Builds signed GET registration requests. The password is hashed once for parameter b, and that
 * hash is hashed again inside the signature together with protocol and phone.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RegistRequest extends BaseJsonRequest {

	/** 800203 手机号注册（密码以 MD5 发送，可带邀请码），返回完整用户信息 */
	private static final String PROTOCOL = "800203";

	/**
	 * Without an invite the query skips d and e, going from the username in c straight to the
	 * signature in f.
	 */
	public RegistRequest(String phone, String pwd, String username, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&f=%s", PROTOCOL, phone, MD5Util.MD5(pwd), username,
				MD5Util.MD5(PROTOCOL + phone + MD5Util.MD5(pwd) + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * The invite code is URL-encoded as UTF-8, which every Java platform supports. flag and
	 * inviteCode are not part of the signature.
	 */
	public RegistRequest(String phone, String pwd, String username, int flag, String inviteCode, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s", PROTOCOL, phone, MD5Util.MD5(pwd), username,
				flag + "", URLEncoder.encode(inviteCode, "UTF-8"),
				MD5Util.MD5(PROTOCOL + phone + MD5Util.MD5(pwd) + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
