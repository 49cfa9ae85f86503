/* Stand-in for the com.amap.api.maps2d SDK (a renderer): what a marker is to look like. */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	BitmapDescriptor icon;
	LatLng position;
	boolean visible = true;
	boolean draggable = false;
	float anchorU = 0.5f;
	float anchorV = 1f;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}
}
