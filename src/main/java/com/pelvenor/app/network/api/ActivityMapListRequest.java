/*
 * Builds the map-list GET, either filtered by category or unfiltered.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ActivityMapListRequest extends BaseJsonRequest {

	/** 800402 地图上显示的进行中活动（可按分类 catid 过滤，不带 a 为全部） */
	private static final String PROTOCOL = "800402";

	/**
	 * Signed over the protocol and catid.
	 */
	public ActivityMapListRequest(int catid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, catid + "",
				MD5Util.MD5(PROTOCOL + catid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Unfiltered form: only the protocol goes in the URL, with no a and no signature.
	 */
	public ActivityMapListRequest(Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
	}

}
