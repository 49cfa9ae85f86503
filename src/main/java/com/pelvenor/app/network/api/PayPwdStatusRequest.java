/*
 * Builds a POST request that sends only the user id as a, with no signature field, and places the
 * id in the query string as given.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PayPwdStatusRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "10020";
	public PayPwdStatusRequest(String userId,Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s",PROTOCOL,userId),null, listener);
	}

}
