/*
 * Builds a signed GET for ranking data. uid goes in a and index in b, both are signed, so uid 5
 * with index 0 hashes "80090150" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class PersonGloryRequst extends BaseJsonRequest {

	/** 800901 荣誉榜：用户的各项权重与排名，及第 index 项（0 总榜，1-5 分项）的排行列表 */
	private static final String PROTOCOL = "800901";

	public PersonGloryRequst(int uid, int index, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", index + "",
				MD5Util.MD5(PROTOCOL + uid + index + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
