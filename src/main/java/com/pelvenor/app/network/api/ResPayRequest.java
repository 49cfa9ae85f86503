/*
 * Builds a GET request with uid in a, oid in b, and in c a signature over the protocol, uid and
 * oid. The MD5 of the payment password goes in d, outside the signature.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ResPayRequest extends BaseJsonRequest{
	private static final String PROTOCOL = "60020";
	public ResPayRequest(String uid,String oid,String paypwd,Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s",PROTOCOL,uid,oid,MD5Util.MD5(PROTOCOL+uid+oid+"SIGN_KEY_PLACEHOLDER"),MD5Util.MD5(paypwd)),null, listener);
	}

}
