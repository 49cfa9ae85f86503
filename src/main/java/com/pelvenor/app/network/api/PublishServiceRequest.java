/*
 * Builds a POST whose fields come wholly from the caller's map, signature included. The map is
 * assigned to params as is, so the caller must fill every field before the request is sent.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class PublishServiceRequest extends BaseJsonRequest {

	/** 800502 发布服务（表单字段由调用方给出：a 用户、b 类型 1 技能 2 场地 3 物品、c 标题、d 分类、e 价格、j 地址 JSON、p 服务时间 JSON 等），扣趴币 */
	private static final String PROTOCOL = "800502";

	public PublishServiceRequest(Map<String, String> map, Response.Listener<JSONObject> listener) throws UnsupportedEncodingException {
		super(Method.POST, String.format("api.pinpa?protocol=%s", PROTOCOL), null, listener);
		this.params = map;
	}
}
