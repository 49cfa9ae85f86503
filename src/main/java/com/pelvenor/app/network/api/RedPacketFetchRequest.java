/*
 * Builds signed GETs that grab a red packet. The second argument's type chooses the kind: an int
 * pid means a service, a String acid means an activity.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class RedPacketFetchRequest extends BaseJsonRequest {

	/** 800806 抢服务红包（每人一次，抢到的趴币计入用户），返回 score */
	private static final String PROTOCOL = "800806";

	/**
	 * Both uid and pid are signed in that order; uid 2 and pid 30 sign "800806230" plus the
	 * suffix.
	 */
	public RedPacketFetchRequest(int uid, int pid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid + "", pid + "",
				MD5Util.MD5(PROTOCOL + uid + pid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800807 抢活动红包（每人一次，抢到的趴币计入用户），返回 score */
	private static final String PROTOCOL1 = "800807";

	/**
	 * The activity form signs uid then acid, e.g. "8008072A9" plus the suffix for uid 2 and acid
	 * "A9".
	 */
	public RedPacketFetchRequest(int uid, String acid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL1, uid + "", acid,
				MD5Util.MD5(PROTOCOL1 + uid + acid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
