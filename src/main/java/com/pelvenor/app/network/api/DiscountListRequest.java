/*
 * Builds the paged discount-list GET in a first-page form and a later-page form.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONObject;

public class DiscountListRequest extends BaseJsonRequest {

	/** 800601 闪惠（限时优惠）服务列表，分页：上页最后一条的闪惠日期 stime、创建时间 createTime 和页码 */
	private static final String PROTOCOL = "800601";

	/**
	 * First page: only the offset d and the signature e are sent.
	 */
	public DiscountListRequest(int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&d=%s&e=%s", PROTOCOL, offset + "",
				MD5Util.MD5(PROTOCOL + offset + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/**
	 * Later pages add a, b and c from the previous page's last item, and a null stime becomes
	 * empty. Both forms sign the offset only.
	 */
	public DiscountListRequest(String stime, long createTime, int page, int offset, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&c=%s&d=%s&e=%s", PROTOCOL, stime == null ? "" : stime,
				createTime + "", page + "", offset + "", MD5Util.MD5(PROTOCOL + offset + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

}
