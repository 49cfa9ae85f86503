/*
 * Builds an unsigned GET request that carries only the protocol code and hands the JSON reply to
 * listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;

import org.json.JSONObject;

public class DiscountNumRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "90003";
	public DiscountNumRequest(Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s",PROTOCOL),null, listener);
	}

}
