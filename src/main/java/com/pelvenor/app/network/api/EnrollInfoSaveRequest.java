/*
 * Builds a signed GET that saves one contact record, with every text field URL-encoded by enc().
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class EnrollInfoSaveRequest extends BaseJsonRequest {

	/** 800614 新建（infoid 为 0）或修改一条联系方式（姓名、电话、省市区、详细地址），返回这条联系方式 */
	private static final String PROTOCOL = "800614";

	public EnrollInfoSaveRequest(int uid, int infoid, String name, String phone, String address1, String address2,
			String address3, String addressdetail, Response.Listener<JSONObject> listener) {
		// URLEncoder rejects null, so all six text fields must be non-null; the signature covers
		// only uid and infoid.
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s&g=%s&h=%s&i=%s", PROTOCOL, uid + "",
				infoid + "", enc(name), enc(phone), enc(address1), enc(address2), enc(address3), enc(addressdetail),
				MD5Util.MD5(PROTOCOL + uid + infoid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
