/*
 * Builds a signed GET for suggested activity keywords. It sends partNum in a and signs protocol
 * plus partNum, so partNum 1 gives "8004051" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class SearchEventPrevRequest extends BaseJsonRequest {

	/** 800405 活动搜索的推荐/热门关键词 */
	private static final String PROTOCOL = "800405";

	public SearchEventPrevRequest(int partNum, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, partNum + "",
				MD5Util.MD5(PROTOCOL + partNum + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
