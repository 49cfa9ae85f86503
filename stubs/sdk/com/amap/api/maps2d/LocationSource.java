/* Stand-in for the com.amap.api.maps2d SDK (a renderer): what feeds the map its my-location point.
 * The map calls activate when my-location is enabled and deactivate when it stops. */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {

		void onLocationChanged(Location location);
	}
}
