/*
 * Builds a POST request that sends uid as a and pid as b, signed in c by the MD5 of the protocol,
 * uid and pid joined as decimal text with the fixed suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ServiceClearStoreCountRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "400142";
	public ServiceClearStoreCountRequest(int uid,int pid,Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s",PROTOCOL,uid+"",pid+"",MD5Util.MD5(PROTOCOL+uid+pid+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
