/* Stand-in for the com.amap.api.maps2d SDK (a renderer): a marker on the map, made by AMap.addMarker
 * from a copy of its options. getPosition, getIcon and isVisible let a test see what is shown. */
package com.amap.api.maps2d.model;

public class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final boolean visible;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
		this.visible = options.visible;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}
}
