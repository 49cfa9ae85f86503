/*
 * Builds a signed GET for the comments on one activity or service; fromidtype is sent unencoded as
 * b and is signed together with fromid.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class CommentListRequest extends BaseJsonRequest {

	/** 800304 评论列表（fromidtype 为 acid 活动 / pid 服务），含回复 */
	private static final String PROTOCOL = "800304";

	public CommentListRequest(int fromid, String fromidtype, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, fromid + "", fromidtype,
				MD5Util.MD5(PROTOCOL + fromid + fromidtype + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
