/* Stand-in for the com.amap.api.maps2d SDK (a renderer): the map's controls and gestures. The
 * stand-in draws no controls and takes no gestures, so the settings are accepted and dropped. */
package com.amap.api.maps2d;

public class UiSettings {

	UiSettings() {
	}

	/**
	 * Each setter here drops its flag; the real settings show or hide the control.
	 */
	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
