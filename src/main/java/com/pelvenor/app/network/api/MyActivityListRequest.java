/*
 * Builds signed GET requests for a user's activity lists; type picks the list, and both uid and
 * type are signed.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class MyActivityListRequest extends BaseJsonRequest {

	/** 800504 我的活动列表（type 3 收藏的，4 发布的，其他为报名的），分页：页码 + 上页最后一条 acid */
	private static final String PROTOCOL = "800504";

	/**
	 * The first page leaves out c, so page goes in d, offset in e and the signature in f. uid "9"
	 * with type "4" signs "80050494" plus the suffix.
	 */
	public MyActivityListRequest(String uid, String type, String page, String offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&d=%s&e=%s&f=%s", PROTOCOL, uid, type, page, offset,
				MD5Util.MD5(PROTOCOL + uid + type + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Later pages send the previous page's last acid as c. The signature ignores it, so it equals
	 * the first-page hash.
	 */
	public MyActivityListRequest(String uid, String type, String maxId, String page, String offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s", PROTOCOL, uid, type, maxId, page, offset,
				MD5Util.MD5(PROTOCOL + uid + type + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
