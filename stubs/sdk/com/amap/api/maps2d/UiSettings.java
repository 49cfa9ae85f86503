/* Stand-in for the com.amap.api.maps2d SDK (a renderer): the map's controls and gestures. The
 * stand-in draws no controls, so it only keeps the settings. */
package com.amap.api.maps2d;

public class UiSettings {

	private boolean scaleControlsEnabled;
	private boolean zoomControlsEnabled = true;
	private boolean scrollGesturesEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean myLocationButtonEnabled;
	private boolean compassEnabled;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		this.scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		this.zoomControlsEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		this.scrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		this.zoomGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		this.compassEnabled = enabled;
	}
}
