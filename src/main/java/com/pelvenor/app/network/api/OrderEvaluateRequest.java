package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderEvaluateRequest extends BaseJsonRequest {

	/** 800708 买家评价订单（评语、是否匿名、三项评分 1-5），表单提交 */
	private static final String PROTOCOL = "800708";

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public OrderEvaluateRequest(int uid, String oid, String words, int anonymous, int rate1, int rate2, int rate3,
			Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", words);
		params.put("d", anonymous + "");
		params.put("e", rate1 + "");
		params.put("f", rate2 + "");
		params.put("g", rate3 + "");
		params.put("h", MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER"));
	}

	/** 800709 卖家评价订单的买家（评语、是否匿名、两项评分 1-5），表单提交 */
	private static final String PROTOCOL1 = "800709";

	public OrderEvaluateRequest(int uid, String oid, String words, int anonymous, int rate1, int rate2,
			Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL1), null, listener);
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", words);
		params.put("d", anonymous + "");
		params.put("e", rate1 + "");
		params.put("f", rate2 + "");
		params.put("g", MD5Util.MD5(PROTOCOL1 + uid + oid + "SIGN_KEY_PLACEHOLDER"));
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
