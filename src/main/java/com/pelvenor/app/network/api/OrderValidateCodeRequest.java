/*
 * Builds seller-side order requests. Two signed GETs check a consumption code, with or without the
 * order id, and a POST ships an order with logistics details.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OrderValidateCodeRequest extends BaseJsonRequest {

	/** 800710 卖家验证指定订单的消费码 */
	private static final String PROTOCOL = "800710";

	/**
	 * Here the code is part of the signature as well as being sent as parameter c.
	 */
	public OrderValidateCodeRequest(int uid, String oid, String code, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL, uid + "", oid, code,
				MD5Util.MD5(PROTOCOL + uid + oid + code + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800711 卖家只凭消费码验证订单，返回该订单的 orderId */
	private static final String PROTOCOL1 = "800711";

	/**
	 * The overloads are told apart by parameter types. (int, String) means code-only, while the
	 * shipping form below starts with a String oid.
	 */
	public OrderValidateCodeRequest(int uid, String code, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL1, uid + "", code,
				MD5Util.MD5(PROTOCOL1 + uid + code + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800712 卖家发货（邮寄类订单，填写物流信息），表单提交 */
	private static final String PROTOCOL2 = "800712";

	/**
	 * oid comes before uid in both the fields and the signature, so oid "A1" and uid 12 sign
	 * "800712A112" plus the suffix. logistics is not signed.
	 */
	public OrderValidateCodeRequest(String oid, int uid, String logistics, Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL2), null, listener);
		params = new LinkedHashMap<String, String>();
		params.put("a", oid);
		params.put("b", uid + "");
		params.put("c", logistics);
		params.put("d", MD5Util.MD5(PROTOCOL2 + oid + uid + "SIGN_KEY_PLACEHOLDER"));
	}
}
