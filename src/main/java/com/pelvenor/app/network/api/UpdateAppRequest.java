/*
 * Builds an unsigned GET request that sends the protocol code and platform=android, then passes
 * the JSON reply to listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;

import org.json.JSONObject;

public class UpdateAppRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "90002";
	public UpdateAppRequest(Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&platform=android",PROTOCOL),null, listener);
	}

}
