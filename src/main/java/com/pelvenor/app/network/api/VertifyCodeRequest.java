/*
 * Builds the same signed GET request as ValidateCodeRequest: protocol 100051 with a phone, b
 * identifier, c rand_code and d their digest. The two classes therefore produce identical URLs for
 * identical arguments.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

/**
 * 100051 验证验证码
 *
 */
public class VertifyCodeRequest extends BaseJsonRequest {

	private static final String PROTOCOL = "100051";

	public VertifyCodeRequest(String phone, String identifier, String rand_code,
	                          Response.Listener<JSONObject> listener) {
		// The digest input is the plain concatenation "100051" + phone + identifier + rand_code +
		// salt, so this order must stay fixed for the digest to stay the same.
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL,
		                                        phone, identifier, rand_code,
		                                        MD5Util.MD5(PROTOCOL + phone + identifier + rand_code + "YOUR_MD5_SALT")),
		      null, listener);
	}

}
