/*
 * Builds a signed GET that changes a nickname. The nickname is sent through enc() as b, while only
 * protocol and uid are signed.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class UpdateNickRequest extends BaseJsonRequest {

	/** 800209 修改昵称（注册后完善资料） */
	private static final String PROTOCOL = "800209";

	public UpdateNickRequest(int uid, String nickname, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", enc(nickname),
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
