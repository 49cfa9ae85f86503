/*
 * Builds a POST that places an order for one service. The URL names only the protocol, and all ten
 * fields a to j go into the params map.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OrderGenerateRequest extends BaseJsonRequest {

	/** 800604 单个服务下单（服务、联系人、地址、预约日期时间、数量、留言），返回 order_id 和 total_fee */
	private static final String PROTOCOL = "800604";

	/**
	 * idType, date, time and words are passed through as given, and the ints are converted with +
	 * "".
	 */
	public OrderGenerateRequest(int pid, String idType, int uid, int infoId, int addrId, String date, String time, int count,
			String words, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		params = new LinkedHashMap<String, String>();
		params.put("a", pid + "");
		params.put("b", idType);
		params.put("c", uid + "");
		params.put("d", infoId + "");
		params.put("e", addrId + "");
		params.put("f", date);
		params.put("g", time);
		params.put("h", count + "");
		params.put("i", words);
		// The signature joins protocol, pid, uid and count. pid 10, uid 3 and count 2 give
		// "8006041032" plus the suffix, so changing the address or the time leaves j unchanged.
		params.put("j", MD5Util.MD5(PROTOCOL + pid + uid + count + "SIGN_KEY_PLACEHOLDER"));
	}
}
