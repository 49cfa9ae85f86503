/*
 * Builds a signed GET request for protocol 100051 with a phone, b iden and c code. Under d it
 * sends the MD5 of protocol, those three fields in that order and the salt, and the JSONObject
 * reply goes to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ValidateCodeRequest extends BaseJsonRequest {

	private static final String PROTOCOL = "100051";

	public ValidateCodeRequest(String phone, String iden, String code, Response.Listener<JSONObject> listener) {
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s",
		                                        PROTOCOL, phone, iden, code,
		                                        MD5Util.MD5(PROTOCOL + phone + iden + code + "YOUR_MD5_SALT")), null,
		      listener);
	}
}
