/*
 * Builds a signed GET in which the signature covers every argument in query order: invitee, acid,
 * then the inviter's uid. All three must match what is sent, e.g. "8004042A93" plus the suffix for
 * invitee "2", acid "A9" and uid 3.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class InviteRequest extends BaseJsonRequest {

	/** 800404 活动发布者邀请报名者参加（被邀请人 uid、活动 acid、邀请人 uid） */
	private static final String PROTOCOL = "800404";

	public InviteRequest(String inviteeUid, String acid, int uid, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL, inviteeUid, acid, uid + "",
				MD5Util.MD5(PROTOCOL + inviteeUid + acid + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
