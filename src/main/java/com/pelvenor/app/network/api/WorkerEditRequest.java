/*
 * Builds a signed GET request for protocol 400101 that sends uid, stuffId and the text job. Under
 * d it sends the MD5 of protocol, uid, stuffId and salt, which leaves job out of the digest.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WorkerEditRequest extends BaseJsonRequest {

	/**
	 * 400101 修改/添加服务人员
	 */
	private static final String PROTOCOL = "400101";

	/**
	 * Declares UnsupportedEncodingException because of URLEncoder, so callers must catch or
	 * declare it even though Java always supports UTF-8.
	 */
	public WorkerEditRequest(int uid, int stuffId, String job,
                             Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(
				Request.Method.GET,
				String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL,
                        uid + "", stuffId + "",URLEncoder.encode(URLEncoder.encode(job,"utf-8"),"utf-8"),MD5Util.MD5(PROTOCOL + uid + stuffId + "YOUR_MD5_SALT")), null,
				listener);
	}

}
