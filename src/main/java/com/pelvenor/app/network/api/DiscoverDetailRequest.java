/*
 * Builds a signed GET for one service's details, with pid as a and the MD5 of the protocol, pid
 * and the fixed suffix as b.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class DiscoverDetailRequest extends BaseJsonRequest {

	/** 800602 服务详情（按 pid），整个应答即服务信息（价格、库存、状态、图片） */
	private static final String PROTOCOL = "800602";

	public DiscoverDetailRequest(int pid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, pid + "",
				MD5Util.MD5(PROTOCOL + pid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
