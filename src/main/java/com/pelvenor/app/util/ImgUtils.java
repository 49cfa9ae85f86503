/*
 * Bitmap helpers for cropping to a centred square or circle, scaling, and drawing one bitmap onto
 * another.
 */
package com.pelvenor.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImgUtils {

	/**
	 * 从中间裁成正方形
	 */
	public static Bitmap toSquareBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// A square input comes back as the same instance, not a copy.
		if (w == h) {
			return bitmap;
		}
		int size = Math.min(w, h);
		// For 300x200 the side is 200 and the crop starts at x 50, y 0.
		return Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		// Both sizes are clamped to at least 1 because createScaledBitmap rejects zero or negative
		// dimensions.
		return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
	}

	/**
	 * 裁成圆形，圆外透明
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is drawn first so that SRC_IN then keeps bitmap pixels only inside it,
		// leaving the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				(bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 把 front 画到 back 上，左上角在 (left, top)
	 */
	public static Bitmap overLay(Bitmap back, Bitmap front, int left, int top) {
		// A mutable back bitmap is drawn on in place and returned. An immutable one is copied
		// first, so the caller's bitmap stays untouched.
		Bitmap output = back.isMutable() ? back : back.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(front, left, top, null);
		return output;
	}
}
