/* Stand-in for the com.amap.api.maps2d SDK (a renderer): makes icons, which draw nothing. */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Ignores the view, which the real factory renders.
	 */
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}
}
