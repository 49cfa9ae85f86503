/*
 * Builds signed GETs that search activities by keyword, URL-encoding the key as UTF-8 before it
 * goes in a.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchEventRequest extends BaseJsonRequest {

	/** 800406 按关键词搜索活动，分页：页码 + 上页最后一条 acid */
	private static final String PROTOCOL = "800406";

	/**
	 * The first page leaves out b and c, so count goes in d and the signature in e.
	 */
	public SearchEventRequest(String key, int count, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&d=%s&e=%s", PROTOCOL, URLEncoder.encode(key, "UTF-8"), count + "",
				MD5Util.MD5(PROTOCOL + count + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * The signature covers only protocol and count, so the key, maxid and page can vary under the
	 * same hash. count 20 signs "80040620" plus the suffix.
	 */
	public SearchEventRequest(String key, int maxid, int page, int count, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, URLEncoder.encode(key, "UTF-8"),
				maxid + "", page + "", count + "", MD5Util.MD5(PROTOCOL + count + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
