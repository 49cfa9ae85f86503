/* Stand-in for the com.amap.api.maps2d SDK (a renderer): one change of the camera, made by
 * CameraUpdateFactory and applied by AMap. Unset parts keep the camera's current value. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {

	final CameraPosition position;
	final LatLng target;
	final float zoom;

	CameraUpdate(CameraPosition position, LatLng target, float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
		return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
	}
}
