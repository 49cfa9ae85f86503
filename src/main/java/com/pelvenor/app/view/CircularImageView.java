package com.pelvenor.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvenor.app.R;

/**
 * 圆形头像：图片居中裁成圆，外面可以有两圈边框（外圈、内圈颜色，同一粗细）。
 * 属性见 R.styleable.CircularImageView，默认没有边框。
 */
public class CircularImageView extends ImageView {
	private int borderThickness = 0;
	private int outsideColor = 0;
	private int insideColor = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
		borderThickness = a.getDimensionPixelSize(R.styleable.CircularImageView_border_thickness, 0);
		outsideColor = a.getColor(R.styleable.CircularImageView_border_outside_color, 0);
		insideColor = a.getColor(R.styleable.CircularImageView_border_inside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		int rings = (outsideColor != 0 ? 1 : 0) + (insideColor != 0 ? 1 : 0);
		float imageRadius = radius - rings * borderThickness;
		if (imageRadius <= 0) {
			return;
		}
		// 图片按短边缩放到圆的直径，居中
		float scale = imageRadius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, imageRadius, paint);
		if (borderThickness > 0) {
			borderPaint.setStrokeWidth(borderThickness);
			float r = imageRadius + borderThickness / 2f;
			if (insideColor != 0) {
				borderPaint.setColor(insideColor);
				canvas.drawCircle(cx, cy, r, borderPaint);
				r += borderThickness;
			}
			if (outsideColor != 0) {
				borderPaint.setColor(outsideColor);
				canvas.drawCircle(cx, cy, r, borderPaint);
			}
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
