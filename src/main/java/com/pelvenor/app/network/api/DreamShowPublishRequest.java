/*
 * Builds a form POST that publishes a dream show; the URL holds only the protocol, and every field
 * travels in the body built by getBody.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class DreamShowPublishRequest extends BaseJsonRequest {

	/** 800509 发布梦想秀（标题、内容、图片地址、经度、纬度），表单提交 */
	private static final String PROTOCOL = "800509";

	public DreamShowPublishRequest(int uid, String title, String detail, String img, String longitude, String latitude,
			Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		// LinkedHashMap keeps a to g in insertion order in the body, and a null field, such as a
		// missing image, is left out. Only uid is signed.
		params = new LinkedHashMap<String, String>();
		params.put("a", uid + "");
		params.put("b", title);
		params.put("c", detail);
		params.put("d", img);
		params.put("e", longitude);
		params.put("f", latitude);
		params.put("g", MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER"));
	}
}
