/*
 * Builds a POST request with the user id, the MD5 of the old and new payment passwords, and d, an
 * MD5 over the protocol code, user id, both hashed passwords and the fixed suffix, in that order.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ChangePayPwdRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "10022";
	public ChangePayPwdRequest(String userId,String oldPwd,String newPwd,Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s",PROTOCOL,userId,MD5Util.MD5(oldPwd),MD5Util.MD5(newPwd),MD5Util.MD5(PROTOCOL+userId+MD5Util.MD5(oldPwd)+MD5Util.MD5(newPwd)+"SIGN_KEY_PLACEHOLDER")),null, listener);
	}

}
