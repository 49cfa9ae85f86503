/*
 * Builds a GET request for protocol 40013 that sends only the protocol and passes the JSONObject
 * reply to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class SlideRequest extends BaseJsonRequest {
	
	/**
	 * 40013 取的滑动图
	 */
	private static final String PROTOCOL = "40013";

	public SlideRequest(Response.Listener<JSONObject> listener) {
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s",PROTOCOL),null,listener);
	}

}
