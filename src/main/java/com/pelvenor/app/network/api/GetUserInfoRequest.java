/*
 * Builds a signed GET for a user's profile; uid is a string placed unchanged in both the URL and
 * the signature.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class GetUserInfoRequest extends BaseJsonRequest {

	/** 800301 取用户信息（自己或他人），返回完整用户信息（含 uid、score、认证状态、storeId） */
	private static final String PROTOCOL = "800301";

	public GetUserInfoRequest(String uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, uid,
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
