/*
 * Builds the two POST requests for protocols 60003 and 60004, keyed by uid and acid. Every field
 * goes in the query string, and the JSONObject reply goes to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class ShowPayDetailRequest extends BaseJsonRequest {

    private static final String PROTOCOL = "60003";

    public ShowPayDetailRequest(String uid, String acid,
                                           Response.Listener<JSONObject> listener) {
        // The digest under c is the MD5 of "60003" + uid + acid + salt, joined without separators.
        super(Request.Method.POST, String.format(
                "api.pinpa?protocol=%s&a=%s&b=%s&c=%s", PROTOCOL, uid, acid,
                MD5Util.MD5(PROTOCOL + uid + acid + "YOUR_MD5_SALT")), null, listener);
    }

    /**
     * 60004 取订单信息
     */
    private static final String PROTOCOL1 = "60004";

    public ShowPayDetailRequest(String uid, String acid, String reason,
                                Response.Listener<JSONObject> listener) {
        // Here c holds reason and d holds the digest, which covers uid and acid but not reason, so
        // changing reason does not change d.
        super(Request.Method.POST, String.format(
                "api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s", PROTOCOL1, uid, acid, reason,
                MD5Util.MD5(PROTOCOL1 + uid + acid + "YOUR_MD5_SALT")), null, listener);
    }

}
