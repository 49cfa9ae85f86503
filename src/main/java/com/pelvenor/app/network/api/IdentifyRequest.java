/*
 * Builds a signed GET that asks whether a user is a verified store owner, signing the protocol
 * plus uid; uid 3 gives "8005073" followed by the fixed suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class IdentifyRequest extends BaseJsonRequest {

	/** 800507 查询用户是否为已认证的店主（发布店铺活动前），返回 isStoreOwner */
	private static final String PROTOCOL = "800507";

	public IdentifyRequest(int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, uid + "",
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
