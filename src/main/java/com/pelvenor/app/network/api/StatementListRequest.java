/*
 * Builds a signed GET for an activity's sign-up statements. acid and type are sent as a and b, and
 * both appear in the signature after the protocol.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class StatementListRequest extends BaseJsonRequest {

	/** 800403 活动的报名声明列表（报名者信息、是否已邀请） */
	private static final String PROTOCOL = "800403";

	public StatementListRequest(String acid, String type, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, acid, type,
				MD5Util.MD5(PROTOCOL + acid + type + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
