/* Stand-in for the com.amap.api.location SDK (a device): the client's options. Only the mode is kept;
 * the stand-in device gives the same fix in every mode. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.locationMode = mode;
		return this;
	}
}
