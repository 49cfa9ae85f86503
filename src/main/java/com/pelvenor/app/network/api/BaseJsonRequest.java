package com.pelvenor.app.network.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class BaseJsonRequest extends JsonObjectRequest {

	/** 接口地址，与 Constant.URL_GET_USERIMAGE 同一主机和路径 */
	public static final String BASE_URL = "http://api.app.example/pinpaV3/";

	public BaseJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener) {
		super(method, encode(url.startsWith("http") ? url : BASE_URL + url), jsonRequest, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("BaseJsonRequest", "request failed: " + error);
					}
				});
		// 提交类请求不重发，免得服务器执行两次
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	/** 参数未经编码直接拼入地址：空格和非 ASCII 字符在此按 UTF-8 编码 */
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			for (char c : url.toCharArray()) {
				if (c > 0x20 && c < 0x7f) {
					sb.append(c);
				} else {
					for (byte b : String.valueOf(c).getBytes("UTF-8")) {
						sb.append(String.format("%%%02X", b & 0xff));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}
}
