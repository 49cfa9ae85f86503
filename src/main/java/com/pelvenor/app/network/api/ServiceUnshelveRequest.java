/*
 * Builds a signed GET that removes a published service. uid and pid are sent as a and b and both
 * are signed, so uid 3 and pid 10 give "800605310" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ServiceUnshelveRequest extends BaseJsonRequest {

	/** 800605 删除（下架）自己发布的服务，不可恢复 */
	private static final String PROTOCOL = "800605";

	public ServiceUnshelveRequest(int uid, int pid, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", pid + "",
				MD5Util.MD5(PROTOCOL + uid + pid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
