/*
 * Builds POST requests for evaluations in both directions: the buyer rates an order with three
 * scores, and the seller rates the buyer with two. The overloads differ only by the missing rate3,
 * so the argument count decides which protocol is used.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OrderEvaluateRequest extends BaseJsonRequest {

	/** 800708 买家评价订单（评语、是否匿名、三项评分 1-5），表单提交 */
	private static final String PROTOCOL = "800708";

	/**
	 * anonymous and the rates are ints sent as decimal strings. The 1-5 range is not checked here.
	 */
	public OrderEvaluateRequest(int uid, String oid, String words, int anonymous, int rate1, int rate2, int rate3,
			Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		params = new LinkedHashMap<String, String>();
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", words);
		params.put("d", anonymous + "");
		params.put("e", rate1 + "");
		params.put("f", rate2 + "");
		params.put("g", rate3 + "");
		// Only protocol, uid and oid are signed, so the words, the anonymity flag and the scores
		// are not covered by h.
		params.put("h", MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER"));
	}

	/** 800709 卖家评价订单的买家（评语、是否匿名、两项评分 1-5），表单提交 */
	private static final String PROTOCOL1 = "800709";

	public OrderEvaluateRequest(int uid, String oid, String words, int anonymous, int rate1, int rate2,
			Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL1), null, listener);
		params = new LinkedHashMap<String, String>();
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", words);
		params.put("d", anonymous + "");
		params.put("e", rate1 + "");
		params.put("f", rate2 + "");
		// With one rate fewer, the signature moves up to g. uid 4 and oid "B7" sign "8007094B7"
		// plus the suffix.
		params.put("g", MD5Util.MD5(PROTOCOL1 + uid + oid + "SIGN_KEY_PLACEHOLDER"));
	}
}
