/* Stand-in for the com.amap.api.maps2d SDK (a renderer): a marker or location icon. Nothing is drawn,
 * so it keeps what it was made from: a View (getView) or a Bitmap (getBitmap), the other is null. */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {

	private final View view;
	private final Bitmap bitmap;

	BitmapDescriptor(View view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	public View getView() {
		return view;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
