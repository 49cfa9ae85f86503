/*
 * Builds a signed GET that searches services by a URL-encoded keyword, with paging values in c to
 * e.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchServiceRequest extends BaseJsonRequest {

	/** 800308 按关键词搜索服务（partNum 1 技能 2 场地 3 物品），分页：页码 + 上页最后一条 pid */
	private static final String PROTOCOL = "800308";

	/**
	 * Every numeric argument is signed in order, but the key is not. partNum 1, maxid 0, page 1
	 * and count 20 give "80030810120" plus the suffix.
	 */
	public SearchServiceRequest(int partNum, String key, int maxid, int page, int count, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s", PROTOCOL, partNum + "",
				URLEncoder.encode(key, "UTF-8"), maxid + "", page + "", count + "",
				MD5Util.MD5(PROTOCOL + partNum + maxid + page + count + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
