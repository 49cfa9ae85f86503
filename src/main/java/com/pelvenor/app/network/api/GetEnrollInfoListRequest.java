/*
 * Builds a signed GET for the user's saved contact records, with uid as a and the MD5 of the
 * protocol, uid and the fixed suffix as b.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class GetEnrollInfoListRequest extends BaseJsonRequest {

	/** 800603 取用户的联系人信息列表（下单 / 报名用的姓名、电话、地址），返回 infos */
	private static final String PROTOCOL = "800603";

	public GetEnrollInfoListRequest(int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, uid + "",
				MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
