/*
 * Builds a POST request with the user id as a, the MD5 of the new payment password as b, and as c
 * an MD5 over the protocol code, user id, that hash and the fixed suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ResetPayPwdRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "10024";
	public ResetPayPwdRequest(String userId,String newPwd,Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s",PROTOCOL,userId,MD5Util.MD5(newPwd),MD5Util.MD5(PROTOCOL+userId+MD5Util.MD5(newPwd)+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
