/*
 * Builds a signed GET that enrolls a user in an activity.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ActivityEnrollRequest extends BaseJsonRequest {

	/** 800408 报名参加活动，带报名声明 */
	private static final String PROTOCOL = "800408";

	/**
	 * The declaration is URL-encoded by enc() before it goes in d; the signature covers only uid
	 * and acid.
	 */
	public ActivityEnrollRequest(int uid, int acid, String declaration, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL, uid + "", acid + "",
				enc(declaration), MD5Util.MD5(PROTOCOL + uid + acid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
