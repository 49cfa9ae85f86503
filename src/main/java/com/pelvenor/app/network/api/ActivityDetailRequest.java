/*
 * Builds a signed GET for activity details; the c parameter is the MD5 of the protocol, acid and
 * uid followed by the fixed signing suffix, so the signature covers both ids.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ActivityDetailRequest extends BaseJsonRequest {

	/** 800407 活动详情（发布者、已报名人数、当前用户是否已报名），uid 未登录时为 0 */
	private static final String PROTOCOL = "800407";

	public ActivityDetailRequest(int acid, int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, acid + "", uid + "",
				MD5Util.MD5(PROTOCOL + acid + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
