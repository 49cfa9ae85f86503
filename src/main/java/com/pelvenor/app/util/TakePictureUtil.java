/*
 * Turns a picked image URI into a readable file path. It first reads the media store's data
 * column. If that does not name an existing file, it copies the URI's bytes into the cache
 * directory and returns the copy's path.
 */
package com.pelvenor.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TakePictureUtil {

	/**
	 * content: 图片地址转本地文件路径；媒体库没有路径时把内容拷到缓存目录。失败返回 null
	 */
	public static String getImageFilePathName(Uri uri, Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The stored path is used only if the file exists. Otherwise, or if the query throws,
			// the stream copy below runs.
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// A resolver that opens no stream ends the lookup with null.
			if (in == null) {
				return null;
			}
			File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// The loop stops when read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
