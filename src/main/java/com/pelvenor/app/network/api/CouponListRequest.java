/*
 * Builds signed POST requests for a coupon list, with flag sent as a and cpid as b.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class CouponListRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "100061";
	/**
	 * This paging form adds lastid as c. The signature in d still covers only the protocol, flag
	 * and cpid, so lastid is not part of it.
	 */
	public CouponListRequest(int flag,int cpid,int lastid,Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s",PROTOCOL,flag+"",cpid+"",lastid+"",MD5Util.MD5(PROTOCOL+flag+cpid+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}
	
	public CouponListRequest(int flag,int cpid,Response.Listener<JSONObject> listener) {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s&b=%s&d=%s",PROTOCOL,flag+"",cpid+"",MD5Util.MD5(PROTOCOL+flag+cpid+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
