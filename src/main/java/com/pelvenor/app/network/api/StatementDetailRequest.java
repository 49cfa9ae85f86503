/*
 * Builds a POST request for protocol 300101 with the int enrollid as query field a and no digest;
 * the JSONObject reply goes to the listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

    public class StatementDetailRequest extends BaseJsonRequest {

        /**
         * 取的对帐单明细
         */
        private static final String PROTOCOL = "300101";

        public StatementDetailRequest(int enrollid,
                                      Response.Listener<JSONObject> listener) {
            // %s prints the int in decimal, so enrollid 42 gives protocol=300101&a=42.
            super(Request.Method.POST, String.format("api.pinpa?protocol=%s&a=%s", PROTOCOL,enrollid),
                  null, listener);
        }

}
