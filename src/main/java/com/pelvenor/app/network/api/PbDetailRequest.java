/*
 * Builds a GET request with the user id as a and, as b, the MD5 of the protocol code, user id and
 * fixed suffix, in that order.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class PbDetailRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "30025";
	public PbDetailRequest(String userId,Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s",PROTOCOL,userId,MD5Util.MD5(PROTOCOL+userId+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
