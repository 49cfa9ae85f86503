/*
 * Builds a signed GET for suggested service keywords. partNum goes in a and is signed, e.g.
 * partNum 2 gives "8003072" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class SearchServicePrevRequest extends BaseJsonRequest {

	/** 800307 服务搜索的推荐/热门关键词（partNum 1 技能 2 场地 3 物品） */
	private static final String PROTOCOL = "800307";

	public SearchServicePrevRequest(int partNum, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, partNum + "",
				MD5Util.MD5(PROTOCOL + partNum + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
