/*
 * Builds a signed GET for verification status. kind is sent as b and is also part of the
 * signature, so uid 3 with kind "store" signs "8002073store" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class IdentifyStatusRequest extends BaseJsonRequest {

	/** 800207 查询认证状态（kind 为 person 实名认证 / store 店铺认证） */
	private static final String PROTOCOL = "800207";

	public IdentifyStatusRequest(int uid, String kind, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", kind,
				MD5Util.MD5(PROTOCOL + uid + kind + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
