/*
 * Reads a status (10012) or sets one (10013) for an int uid through GET requests. Only the setting
 * request carries a digest, and both pass the JSONObject reply to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

/**
 * 10012 工作状态获取
 * 10013 工作状态设置
 *
 */
public class WorkStatusRequest extends BaseJsonRequest {
	private static final String PROTOCOL1 = "10012";

	public WorkStatusRequest(int uid, Response.Listener<JSONObject> listener) {
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s", PROTOCOL1,uid), null,
		      listener);
	}
	private static final String PROTOCOL2 = "10013";

	public WorkStatusRequest(int uid, int status,Response.Listener<JSONObject> listener) {
		// The digest is the MD5 of protocol, uid, status and salt joined as text, so uid 12 with
		// status 1 hashes "10013121" followed by the salt.
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL2,uid,status,MD5Util.MD5(PROTOCOL2 + uid+status+"YOUR_MD5_SALT")), null,
		      listener);
	}

}
