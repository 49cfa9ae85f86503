/*
 * Builds a signed GET that asks for an SMS code. The query goes from b straight to d, with no c,
 * and the phone is sent unencoded.
 */
package com.pelvenor.app.network.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvenor.app.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeRequest extends BaseJsonRequest {

	/** 800201 发送短信验证码（type 0 注册，2 验证码登录），返回 identifier */
	private static final String PROTOCOL = "800201";

	public GetVerifyCodeRequest(String phone, int type, String extra, Response.Listener<JSONObject> listener) {
		super(Method.GET, String.format("api.pinpa?protocol=%s&a=%s&b=%s&d=%s", PROTOCOL, phone, type + "",
				MD5Util.MD5(PROTOCOL + phone + type + "SIGN_KEY_PLACEHOLDER")), null, listener);
	}

	/** 请求失败（网络或服务器错误）时以失败结果（result 0）通知页面，页面可关闭进度框、放开手机号 */
	@Override
	public void deliverError(VolleyError error) {
		// super runs the base error listener, which only logs. The synthetic result 0 then reaches
		// the page's success listener, so that one callback also covers failures.
		super.deliverError(error);
		try {
			deliverResponse(new JSONObject().put("result", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
