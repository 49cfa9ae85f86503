package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderCancelRequest extends BaseJsonRequest {

	/** 800703 买家取消未付款订单 */
	private static final String PROTOCOL = "800703";

	public OrderCancelRequest(int uid, String oid, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", oid,
				MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800704 买家申请退款（带退款原因），表单提交 */
	private static final String PROTOCOL1 = "800704";

	private Map<String, String> params;

	public OrderCancelRequest(int uid, String oid, String reason, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL1), null, listener);
		params = new LinkedHashMap<String, String>();
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", reason);
		params.put("d", MD5Util.MD5(PROTOCOL1 + uid + oid + "SIGN_KEY_PLACEHOLDER"));
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public String getBodyContentType() {
		return params == null ? super.getBodyContentType() : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		if (params == null) {
			return super.getBody();
		}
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
