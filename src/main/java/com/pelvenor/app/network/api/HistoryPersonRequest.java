/*
 * Builds signed GET requests for a user's home-page feed. One constructor serves the first page;
 * the other also passes the previous page's last id for later pages.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class HistoryPersonRequest extends BaseJsonRequest {

	/** 800302 个人主页动态列表（发布的服务和活动），分页：页码 + 上页最后一条 doid */
	private static final String PROTOCOL = "800302";

	/**
	 * In the first-page form parameter b is left out, so page goes in c, count in d and the
	 * signature in e. Only uid is signed, so uid 5 hashes "8003025" plus the suffix.
	 */
	public HistoryPersonRequest(int uid, String page, String count, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&c=%s&d=%s&e=%s", PROTOCOL, uid + "", page, count,
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Later pages put maxId in b. The signature is still protocol plus uid only, so it matches the
	 * first-page one for the same user.
	 */
	public HistoryPersonRequest(int uid, int maxId, String page, String count, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, uid + "", maxId + "", page, count,
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
