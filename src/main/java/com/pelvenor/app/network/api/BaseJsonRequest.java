/*
 * Base for every API request. It prefixes BASE_URL, percent-encodes whatever is still unencoded in
 * the URL, logs failures and turns off retries. Subclasses either build a query string for GET or
 * fill params to send a form body instead.
 */
package com.pelvenor.app.network.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BaseJsonRequest extends JsonObjectRequest {

	/** 接口地址，与 Constant.URL_GET_USERIMAGE 同一主机和路径 */
	public static final String BASE_URL = "http://api.app.example/pinpaV3/";

	/** 表单参数：不为 null 时请求体以 application/x-www-form-urlencoded 提交（值为 null 的项略去） */
	protected Map<String, String> params;

	public BaseJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener) {
		// Errors only reach this logging listener, so a subclass's listener never hears of a
		// failure unless the subclass overrides deliverError.
		super(method, encode(BASE_URL + url), jsonRequest, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("BaseJsonRequest", "request failed: " + error);
					}
				});
		// 提交类请求不重发，免得服务器执行两次
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	@Override
	public String getBodyContentType() {
		return params == null ? super.getBodyContentType() : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		if (params == null) {
			return super.getBody();
		}
		// Pairs are joined in the map's iteration order, with values form-encoded. For example,
		// a=12 and b=hi there give a=12&b=hi+there. A null value drops the whole pair.
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 文本参数按 UTF-8 编码，避免 & # 等字符截断地址 */
	protected static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** 参数未经编码直接拼入地址：空格和非 ASCII 字符在此按 UTF-8 编码 */
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			for (char c : url.toCharArray()) {
				// Printable ASCII other than space is copied as is, % included, so text already
				// passed through enc() is not encoded twice. For example, é becomes %C3%A9 and a
				// space becomes %20.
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
