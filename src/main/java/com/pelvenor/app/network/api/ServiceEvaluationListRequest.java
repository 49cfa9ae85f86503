/*
 * Builds a signed GET for a service's evaluations. pid goes in a and the MD5 of protocol plus pid
 * in b, e.g. "80030610" plus the suffix for pid 10.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ServiceEvaluationListRequest extends BaseJsonRequest {

	/** 800306 服务的买家评价列表 */
	private static final String PROTOCOL = "800306";

	public ServiceEvaluationListRequest(int pid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, pid + "",
				MD5Util.MD5(PROTOCOL + pid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
