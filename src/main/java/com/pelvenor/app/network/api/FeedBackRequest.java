/*
 * Builds a form POST for user feedback; the fields go in the body, so the free-text content is not
 * passed through enc().
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FeedBackRequest extends BaseJsonRequest {

	/** 800206 意见反馈（用户 id、反馈内容、客户端版本名），表单提交 */
	private static final String PROTOCOL = "800206";

	public FeedBackRequest(String uid, String content, String versionName, Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		// Insertion order fixes a to d in the body, and a null versionName drops c. Only uid is
		// signed.
		params = new LinkedHashMap<String, String>();
		params.put("a", uid);
		params.put("b", content);
		params.put("c", versionName);
		params.put("d", MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER"));
	}
}
