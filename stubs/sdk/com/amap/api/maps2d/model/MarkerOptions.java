/* Stand-in for the com.amap.api.maps2d SDK (a renderer): what a marker is to look like. Nothing is
 * drawn, so only the position is kept; the other options are accepted and dropped. */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	LatLng position;

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
