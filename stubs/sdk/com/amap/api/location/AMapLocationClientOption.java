/* Stand-in for the com.amap.api.location SDK (a device): the client's options. None is kept: the
 * stand-in device gives the same fix in every mode. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	/**
	 * Drops the mode, where the real option keeps it.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
