/*
 * Shrinks an image file for upload in steps. It reads the image size without decoding pixels,
 * picks a power-of-two sample size, decodes at that size and writes a JPEG into the app cache. If
 * decoding or writing fails, it returns the source file instead.
 */
package com.pelvenor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvenor.app.PPApplication;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
	/** 压缩后长边不超过这个像素数 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩小并存成 JPEG，放在缓存目录里，返回新文件；
	 * 解不出图片时返回原文件（不存在则 null）
	 */
	public static File compressFile(String path) {
		File src = new File(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles until the long side fits. For 4000x3000 it goes 1, 2, 4, which
		// decodes at 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options keep the bounds-only flag from the first pass out of the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return src.exists() ? src : null;
		}
		File out = new File(PPApplication.getContext().getCacheDir(),
				"upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return out;
		} catch (Exception e) {
			return src.exists() ? src : null;
		} finally {
			// The bitmap is recycled on every path, and only after compress has finished writing
			// it.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
