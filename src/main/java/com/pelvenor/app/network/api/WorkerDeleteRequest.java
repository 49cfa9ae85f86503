/*
 * Builds a GET request for protocol 40010 with uid under a, stuffId under b and, under c, the MD5
 * of protocol, uid and stuffId.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

/**
 * 40010 删除服务人员
 *
 */
public class WorkerDeleteRequest extends BaseJsonRequest {

	private static final String PROTOCOL = "40010";

	public WorkerDeleteRequest(int uid, int stuffId,Response.Listener<JSONObject> listener) {
		// The digest input is only protocol, uid and stuffId, so uid 5 with stuffId 9 hashes
		// exactly "4001059".
		super(Request.Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL,uid+"",stuffId+""
				,MD5Util.MD5(PROTOCOL + uid + stuffId)), null,
		      listener);
	}

}
