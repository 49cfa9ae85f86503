package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDefendRequest extends BaseJsonRequest {

	/** 800707 买家对订单维权（投诉原因），表单提交 */
	private static final String PROTOCOL = "800707";

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public OrderDefendRequest(int uid, String oid, String reason, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", reason);
		params.put("d", MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER"));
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
