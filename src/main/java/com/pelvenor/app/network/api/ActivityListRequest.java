/*
 * Builds the paged activity-list GET in two forms that differ only by the b parameter.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ActivityListRequest extends BaseJsonRequest {

	/** 800401 活动列表（status 1 进行中，按城市和分类 catid，0 为全部），分页：页码 + 上页最后一条 acid */
	private static final String PROTOCOL = "800401";

	/**
	 * First-page form, without b; a null city becomes an empty e. The signature covers status,
	 * page and offset only.
	 */
	public ActivityListRequest(String status, String page, String offset, String city, int catid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&c=%s&d=%s&e=%s&f=%s&g=%s", PROTOCOL, status, page, offset,
				city == null ? "" : city, catid + "", MD5Util.MD5(PROTOCOL + status + page + offset + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Later-page form that adds maxAcId as b; its signature is built the same way as the first
	 * form's, so b, city and catid are not part of it.
	 */
	public ActivityListRequest(String status, String maxAcId, String page, String offset, String city, int catid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s&g=%s", PROTOCOL, status, maxAcId, page, offset,
				city == null ? "" : city, catid + "", MD5Util.MD5(PROTOCOL + status + page + offset + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
