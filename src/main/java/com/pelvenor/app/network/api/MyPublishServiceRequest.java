/*
 * Builds signed GET requests for the services a user has published, paging by the last pid; only
 * protocol and uid are signed.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class MyPublishServiceRequest extends BaseJsonRequest {

	/** 800505 我发布的服务列表，分页：页码 + 上页最后一条 pid */
	private static final String PROTOCOL = "800505";

	/**
	 * The first page sends uid in a and offset in d, skipping b and c. uid 6 signs "8005056" plus
	 * the suffix.
	 */
	public MyPublishServiceRequest(int uid, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&d=%s&e=%s", PROTOCOL, uid + "", offset + "",
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * maxId, page and offset are ints turned into text for b, c and d. They are left out of the
	 * signature, so the hash is the same on every page.
	 */
	public MyPublishServiceRequest(int uid, int maxId, int page, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, uid + "", maxId + "", page + "", offset + "",
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
