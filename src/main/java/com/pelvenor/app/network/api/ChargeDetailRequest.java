/*
 * Builds a signed GET for the user's top-up history; uid is taken as a string and used unchanged
 * in both the URL and the signature.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ChargeDetailRequest extends BaseJsonRequest {

	/** 800803 趴币充值记录，返回 details */
	private static final String PROTOCOL = "800803";

	public ChargeDetailRequest(String uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, uid,
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
