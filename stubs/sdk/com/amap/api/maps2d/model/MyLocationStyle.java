/* Stand-in for the com.amap.api.maps2d SDK (a renderer): how the my-location point is drawn.
 * getMyLocationIcon lets a test see the icon that was set. */
package com.amap.api.maps2d.model;

public class MyLocationStyle {

	private int radiusFillColor;
	private int strokeColor;
	private float strokeWidth;
	private float anchorU = 0.5f;
	private float anchorV = 0.5f;
	private BitmapDescriptor myLocationIcon;

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public MyLocationStyle anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.myLocationIcon = icon;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return myLocationIcon;
	}
}
