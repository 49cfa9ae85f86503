/*
 * Builds a signed GET for the service categories of one kind. addType goes in a and is signed, so
 * addType 3 hashes "8005033" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ServiceCatListRequest extends BaseJsonRequest {

	/** 800503 服务分类列表（addType 1 技能 2 场地 3 物品） */
	private static final String PROTOCOL = "800503";

	public ServiceCatListRequest(int addType, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, addType + "",
				MD5Util.MD5(PROTOCOL + addType + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
