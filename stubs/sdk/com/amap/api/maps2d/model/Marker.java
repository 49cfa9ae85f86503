/* Stand-in for the com.amap.api.maps2d SDK (a renderer): a marker on the map, made by AMap.addMarker
 * from its options. It keeps only the position, which getPosition lets a test see. */
package com.amap.api.maps2d.model;

public class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}
}
