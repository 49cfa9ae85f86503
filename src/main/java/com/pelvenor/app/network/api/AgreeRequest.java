/*
 * Builds the two GETs that AgreeManager uses, told apart by arity: four arguments toggle one item,
 * two fetch the user's whole list.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class AgreeRequest extends BaseJsonRequest {

	/** 800309 收藏/取消收藏（fromidtype 为 pid 服务 / acid 活动），返回之后的状态 agree（1 已收藏 0 未收藏）和收藏数 count */
	private static final String PROTOCOL = "800309";
	/** 800310 用户收藏的全部对象 agrees[]（fromid, fromidtype） */
	private static final String PROTOCOL1 = "800310";

	/**
	 * The signature covers uid, fromid and fromidtype; fromidtype is placed in the URL as given.
	 */
	public AgreeRequest(int uid, int fromid, String fromidtype, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL, uid + "", fromid + "", fromidtype,
				MD5Util.MD5(PROTOCOL + uid + fromid + fromidtype + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Uses PROTOCOL1 in both the URL and the signature.
	 */
	public AgreeRequest(int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL1, uid + "",
				MD5Util.MD5(PROTOCOL1 + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
