/*
 * Builds signed GETs for red-packet claim records. Each puts the id in a and the signature in b,
 * and the argument type picks the protocol.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class RedPacketRecordRequest extends BaseJsonRequest {

	/** 800804 服务红包的领取记录（按 pid） */
	private static final String PROTOCOL = "800804";

	/**
	 * A String argument selects the service record, and pid is sent and signed as given.
	 */
	public RedPacketRecordRequest(String pid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL, pid,
				MD5Util.MD5(PROTOCOL + pid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 800805 活动红包的领取记录（按 acid） */
	private static final String PROTOCOL1 = "800805";

	/**
	 * An int argument selects the activity record; acid 8 signs "8008058" plus the suffix.
	 */
	public RedPacketRecordRequest(int acid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s", PROTOCOL1, acid + "",
				MD5Util.MD5(PROTOCOL1 + acid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
