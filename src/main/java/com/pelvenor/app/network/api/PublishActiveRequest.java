/*
 * Builds a POST whose form fields, including any signature, come entirely from the caller's map.
 * The map itself is assigned to params, not copied, so entries changed afterwards show in the
 * request.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class PublishActiveRequest extends BaseJsonRequest {

	/** 800501 发布活动（表单字段由调用方给出：u 用户、c 标题、d/e 起止时间秒、h1 地图显示天数、h2/h3 红包趴币与个数等），扣趴币 */
	private static final String PROTOCOL = "800501";

	public PublishActiveRequest(Map<String, String> map, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		this.params = map;
	}
}
