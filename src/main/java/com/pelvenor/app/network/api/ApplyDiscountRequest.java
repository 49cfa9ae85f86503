/*
 * Builds a signed GET that applies a discount to one of the user's services.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ApplyDiscountRequest extends BaseJsonRequest {

	/** 800508 为已发布的服务申请闪惠（闪惠价格、闪惠日期毫秒） */
	private static final String PROTOCOL = "800508";

	/**
	 * price is written by Double's toString, so 10 becomes 10.0; a null time becomes the text
	 * null. Only uid and pid are signed.
	 */
	public ApplyDiscountRequest(int uid, int pid, double price, Long time, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, uid + "", pid + "", price + "", time + "",
				MD5Util.MD5(PROTOCOL + uid + pid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
