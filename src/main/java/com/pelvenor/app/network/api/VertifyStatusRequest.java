/*
 * Reads a status (10015) or sets one (10014) for an int uid through unsigned GET requests. The
 * constructor that takes a type argument is the one that sets, and both pass the JSONObject reply
 * to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 10015 技师资质审核状态获取
 * 10014 技师资质审核状态设置
 *
 */
public class VertifyStatusRequest extends BaseJsonRequest {
	
	
	private static final String PROTOCOL1 = "10015";

	public VertifyStatusRequest(int uid, Response.Listener<JSONObject> listener) {
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s", PROTOCOL1,uid), null,
		      listener);
		
	} 
	private static final String PROTOCOL2 = "10014";
	
	public VertifyStatusRequest(int uid, String type,Response.Listener<JSONObject> listener) {
		// uid goes under a and type under b, so uid 7 with type "1" gives protocol=10014&a=7&b=1.
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL2,uid + "",type), null,
		      listener);
		
	} 

}
