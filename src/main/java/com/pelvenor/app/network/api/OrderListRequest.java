/*
 * Builds a signed GET for a user's orders. maxtime in c and status in d are not signed, while uid
 * 7 with orderType 2 signs "80070172" plus the suffix.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class OrderListRequest extends BaseJsonRequest {

	/** 800701 订单列表（orderType 1 买家 2 卖家，状态以逗号分隔，0 为全部），分页：上页最后一条 create_time，"0" 为首页 */
	private static final String PROTOCOL = "800701";

	public OrderListRequest(int uid, int orderType, String maxtime, String status, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, uid + "", orderType + "", maxtime, status,
				MD5Util.MD5(PROTOCOL + uid + orderType + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
