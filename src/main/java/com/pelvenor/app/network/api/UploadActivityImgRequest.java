/*
 * Sends a multipart POST of one or more image files plus the uid and a signature, and delivers the
 * JSON reply on a private queue. The constructor builds the request and adds it to a new queue.
 * Volley later calls getBody, which writes two text fields and one part per readable file. When
 * the reply or an error arrives, the queue is stopped; if there is no error listener, a failure is
 * turned into a result-0 JSON for the normal listener.
 */
package com.pelvenor.app.network.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelvenor.app.PPApplication;
import com.pelvenor.app.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片：构造后即自行发送（调用方不加入队列），multipart/form-data 提交，
 * 单张文件段名 file，多张 file0、file1…，另带表单字段 a = uid
 */
public class UploadActivityImgRequest extends JsonObjectRequest {

	/** 800208 上传图片（活动封面、图文内容、认证照片、梦想秀图片），返回图片地址 imgsrc，多张时以逗号分隔 */
	private static final String PROTOCOL = "800208";

	/**
	 * This string separates every part, so it must match the boundary named in getBodyContentType.
	 */
	private static final String BOUNDARY = "----PPUploadBoundary7d4a6d158c9";

	private final int uid;
	private final File[] files;
	/**
	 * True gives numbered part names file0, file1 and so on; false sends the single part as file.
	 */
	private final boolean multi;
	private final RequestQueue queue;

	public UploadActivityImgRequest(int uid, File file, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this(uid, new File[] { file }, false, listener, errorListener);
	}

	public UploadActivityImgRequest(int uid, File[] files, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this(uid, files, true, listener, errorListener);
	}

	private UploadActivityImgRequest(int uid, File[] files, boolean multi, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// BASE_URL is added here because this class extends JsonObjectRequest directly. The null
		// JSON body is unused, since getBody is overridden.
		super(Method.POST, BaseJsonRequest.BASE_URL + String.format("api.pinpa?protocol=%s", PROTOCOL), (JSONObject) null,
				listener, errorListener);
		this.uid = uid;
		// A null array becomes empty, so getBody can loop without a check; the body then holds
		// only the a and b fields.
		this.files = files == null ? new File[0] : files;
		this.multi = multi;
		setShouldCache(false);
		// 上传较慢，且不重发
		setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The fields are set before add because the queue's threads may call getBody at once. Each
		// upload gets its own queue, which the deliver methods stop.
		queue = Volley.newRequestQueue(PPApplication.getContext());
		queue.add(this);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			writeField(out, "a", uid + "");
			writeField(out, "b", MD5Util.MD5(PROTOCOL + uid + "SIGN_KEY_PLACEHOLDER"));
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f == null || !f.isFile()) {
					continue;
				}
				// The index i is kept even when a file is skipped, so files {x, null, y} send
				// parts file0 and file2.
				writeFile(out, multi ? "file" + i : "file", f);
			}
			// The closing boundary ends with two dashes. If an IOException occurs, the bytes
			// written so far are returned.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	private static void writeField(ByteArrayOutputStream out, String name, String value) throws IOException {
		out.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
		out.write(value.getBytes("UTF-8"));
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static void writeFile(ByteArrayOutputStream out, String name, File f) throws IOException {
		// The type is guessed from the file name's extension and falls back to
		// application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(f.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		InputStream in = new FileInputStream(f);
		try {
			// Quotes are removed from the file name so it cannot end the quoted filename value
			// early.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + f.getName().replace("\"", "") + "\"\r\n"
					+ "Content-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		out.write("\r\n".getBytes("UTF-8"));
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Stopping the private queue here releases its threads once the single response is done.
		queue.stop();
		super.deliverResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		queue.stop();
		// With an error listener, Volley's normal error path runs; otherwise the error is turned
		// into a response.
		if (getErrorListener() != null) {
			super.deliverError(error);
			return;
		}
		// 调用方没有错误回调：以失败结果通知监听器，界面可关闭进度框
		try {
			JSONObject jo = new JSONObject();
			jo.put("result", 0);
			jo.put("message", "上传失败");
			// Calling super.deliverResponse directly avoids stopping the already stopped queue a
			// second time.
			super.deliverResponse(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
