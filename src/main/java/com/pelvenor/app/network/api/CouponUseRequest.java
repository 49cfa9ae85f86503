/*
 * Builds a POST request that sends the coupon id as a and, as b, the MD5 of the protocol code,
 * cpid and the fixed suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class CouponUseRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "100062";
	public CouponUseRequest(int cpid,Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s&b=%s",PROTOCOL,cpid+"",MD5Util.MD5(PROTOCOL+cpid+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
