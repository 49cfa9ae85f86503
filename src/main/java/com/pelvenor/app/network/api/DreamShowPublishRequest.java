package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class DreamShowPublishRequest extends BaseJsonRequest {

	/** 800509 发布梦想秀（标题、内容、图片地址、经度、纬度），表单提交 */
	private static final String PROTOCOL = "800509";

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public DreamShowPublishRequest(int uid, String title, String detail, String img, String longitude, String latitude,
			Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		params.put("a", uid + "");
		params.put("b", title);
		params.put("c", detail);
		params.put("d", img);
		params.put("e", longitude);
		params.put("f", latitude);
		params.put("g", MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER"));
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : getParams().entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
