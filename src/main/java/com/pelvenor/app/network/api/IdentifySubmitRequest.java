/*
 * Builds signed GET requests that submit either personal or store verification data. Text fields
 * pass through enc(), image addresses go in as given, and only protocol and uid are signed, so
 * none of the submitted values are covered by the hash.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class IdentifySubmitRequest extends BaseJsonRequest {

	/** 800210 提交实名认证（姓名、身份证号、身份证正面、背面、手持照片地址），状态变为审核中 */
	private static final String PROTOCOL1 = "800210";

	/**
	 * Parameter order is fixed: a is the uid, b the name, c the id number, d to f the three image
	 * addresses and g the signature.
	 */
	public IdentifySubmitRequest(int uid, String name, String idNo, String frontImg, String backImg, String realImg,
			Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s&g=%s", PROTOCOL1, uid + "",
				enc(name), enc(idNo), frontImg, backImg, realImg, MD5Util.MD5(PROTOCOL1 + uid + "SIGN_KEY_PLACEHOLDER")), null,
				listener);
	}

	/** 800211 提交店铺认证（店名、省市区、详细地址、营业执照、法人身份证照片地址），须已实名认证 */
	private static final String PROTOCOL2 = "800211";

	/**
	 * Here b is the store name, c to e the three address levels, f the detail address, g and h the
	 * two image addresses and i the signature.
	 */
	public IdentifySubmitRequest(int uid, String sname, String address1, String address2, String address3,
			String addressDetail, String licenceImg, String authorNoImg, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s&g=%s&h=%s&i=%s", PROTOCOL2,
				uid + "", enc(sname), enc(address1), enc(address2), enc(address3), enc(addressDetail), licenceImg, authorNoImg,
				MD5Util.MD5(PROTOCOL2 + uid + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
