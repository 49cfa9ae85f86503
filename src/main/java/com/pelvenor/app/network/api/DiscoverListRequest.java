/*
 * Builds the paged service-list GET in two forms; both sign only type and offset.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class DiscoverListRequest extends BaseJsonRequest {

	/** 800305 发现/服务列表（type 1 技能 2 场地 3 物品，按城市），分页：页码 + 上页最后一条 pid */
	private static final String PROTOCOL = "800305";

	/**
	 * First page: there is no maxId b and no page d, and a null city becomes an empty c.
	 */
	public DiscoverListRequest(int type, String city, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&c=%s&e=%s&f=%s", PROTOCOL, type + "", city == null ? "" : city, offset + "",
				MD5Util.MD5(PROTOCOL + type + offset + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Later pages add the previous page's last pid as b and the page number as d.
	 */
	public DiscoverListRequest(int type, int maxId, String city, int page, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s&f=%s", PROTOCOL, type + "", maxId + "",
				city == null ? "" : city, page + "", offset + "", MD5Util.MD5(PROTOCOL + type + offset + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
