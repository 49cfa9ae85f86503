/* Stand-in for the com.amap.api.location SDK (a device): what a location client hands its fixes to. */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
