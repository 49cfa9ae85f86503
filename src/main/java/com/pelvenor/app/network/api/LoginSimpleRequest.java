/*
 * Builds a signed GET request whose letters do not follow argument order: identifier goes in c and
 * code in b. The signature hashes the protocol, phone, code and identifier in that order.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class LoginSimpleRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "100021";
	public LoginSimpleRequest(String phone,String identifier, String code,Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&c=%s&b=%s&d=%s",PROTOCOL,phone,identifier,code,MD5Util.MD5(PROTOCOL+phone+code+identifier+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
