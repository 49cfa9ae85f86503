package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderGenerateRequest extends BaseJsonRequest {

	/** 800604 单个服务下单（服务、联系人、地址、预约日期时间、数量、留言），返回 order_id 和 total_fee */
	private static final String PROTOCOL = "800604";

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public OrderGenerateRequest(int pid, String idType, int uid, int infoId, int addrId, String date, String time, int count,
			String words, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		params.put("a", pid + "");
		params.put("b", idType);
		params.put("c", uid + "");
		params.put("d", infoId + "");
		params.put("e", addrId + "");
		params.put("f", date);
		params.put("g", time);
		params.put("h", count + "");
		params.put("i", words);
		params.put("j", MD5Util.MD5(PROTOCOL + pid + uid + count + "SIGN_KEY_PLACEHOLDER"));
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
