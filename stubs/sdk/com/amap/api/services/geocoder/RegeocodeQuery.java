/* Stand-in for the com.amap.api.services SDK (a server): a reverse geocode request. The stand-in
 * server answers with the nearest place whatever the radius and coordinate type, so only the point is
 * kept. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
