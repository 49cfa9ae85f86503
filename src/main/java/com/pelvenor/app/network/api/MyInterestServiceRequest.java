/*
 * Builds signed GET requests for a user's collected services, paging by the last item's collect
 * time; only protocol and uid are ever signed.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class MyInterestServiceRequest extends BaseJsonRequest {

	/** 800506 我收藏的服务列表，分页：页码 + 上页最后一条的收藏时间 collectTime */
	private static final String PROTOCOL = "800506";

	/**
	 * The first page sends only uid as a and offset as d. Parameters b and c are absent and the
	 * signature goes in e.
	 */
	public MyInterestServiceRequest(int uid, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&d=%s&e=%s", PROTOCOL, uid + "", offset + "",
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * maxtime is a long written into b as decimal text; page goes in c, offset in d and the
	 * signature in e.
	 */
	public MyInterestServiceRequest(int uid, long maxtime, int page, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, uid + "", maxtime + "", page + "", offset + "",
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
