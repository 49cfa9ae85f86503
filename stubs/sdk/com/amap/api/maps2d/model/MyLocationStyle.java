/* Stand-in for the com.amap.api.maps2d SDK (a renderer): how the my-location point is drawn. Nothing
 * is drawn, so the style is accepted and dropped. */
package com.amap.api.maps2d.model;

public class MyLocationStyle {

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}

	public MyLocationStyle anchor(float u, float v) {
		return this;
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}
}
