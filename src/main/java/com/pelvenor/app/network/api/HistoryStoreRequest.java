/*
 * Builds signed GET requests for a store's feed, keyed by sid, with one form for the first page
 * and one that adds the previous page's last id.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class HistoryStoreRequest extends BaseJsonRequest {

	/** 800303 店铺主页动态列表（按店铺 id），分页：页码 + 上页最后一条 doid */
	private static final String PROTOCOL = "800303";

	/**
	 * Parameter b is absent here, so page goes in c, count in d and the signature in e. Only
	 * protocol and sid are hashed, e.g. sid 8 gives "8003038" plus the suffix.
	 */
	public HistoryStoreRequest(int sid, String page, String count, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&c=%s&d=%s&e=%s", PROTOCOL, sid + "", page, count,
				MD5Util.MD5(PROTOCOL + sid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * maxId goes in b for later pages and is not part of the signature, so every page for one
	 * store carries the same hash.
	 */
	public HistoryStoreRequest(int sid, int maxId, String page, String count, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, sid + "", maxId + "", page, count,
				MD5Util.MD5(PROTOCOL + sid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
