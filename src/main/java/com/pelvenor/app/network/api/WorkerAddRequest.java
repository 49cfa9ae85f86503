/*
 * Builds the GET request for protocol 800902, which carries uid, phone and job as query parameters
 * a to c and passes the JSON reply to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class WorkerAddRequest extends BaseJsonRequest {

	/** 800902 按手机号把已注册的用户加为店铺员工（店主 uid、手机号、职位） */
	private static final String PROTOCOL = "800902";

	public WorkerAddRequest(int uid, String phone, String job, Response.Listener<JSONObject> listener) {
		// The d value is an MD5 over the protocol, the uid and the unencoded phone with a key
		// appended; job is not part of the signed text.
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL, uid + "", enc(phone), enc(job),
				MD5Util.MD5(PROTOCOL + uid + phone + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
