/*
 * Builds a POST for an order complaint. The protocol goes in the URL, while uid, oid, reason and a
 * signature over protocol, uid and oid go into the inherited params map.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OrderDefendRequest extends BaseJsonRequest {

	/** 800707 买家对订单维权（投诉原因），表单提交 */
	private static final String PROTOCOL = "800707";

	public OrderDefendRequest(int uid, String oid, String reason, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		// LinkedHashMap keeps the order a to d. The reason is not signed, so it can change without
		// changing d.
		params = new LinkedHashMap<String, String>();
		params.put("a", uid + "");
		params.put("b", oid);
		params.put("c", reason);
		params.put("d", MD5Util.MD5(PROTOCOL + uid + oid + "SIGN_KEY_PLACEHOLDER"));
	}
}
