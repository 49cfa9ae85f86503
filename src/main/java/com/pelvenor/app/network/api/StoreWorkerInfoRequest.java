/*
 * Builds GET requests for protocol 40009 that look up a record either by the int sid under key a
 * or by the String uid under key b. Java picks the constructor from the argument's type.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 40009 取的服务人员信息
 *
 */
public class StoreWorkerInfoRequest extends BaseJsonRequest {

	private static final String PROTOCOL = "40009";

	public StoreWorkerInfoRequest(int sid, Response.Listener<JSONObject> listener) {
		// sid + "" turns the int into its decimal text, the same text %s would give.
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s", PROTOCOL,sid +""), null,
		      listener);
	}

	public StoreWorkerInfoRequest(String uid, Response.Listener<JSONObject> listener) {
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&b=%s", PROTOCOL,uid), null,
		      listener);
	}
}
