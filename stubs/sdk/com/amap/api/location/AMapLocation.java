/* Stand-in for the com.amap.api.location SDK (a device): one position fix with its address parts.
 * Built only by AMapLocationClient. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String province;
	private final String city;
	private final String district;
	private final String road;
	private final String address;

	AMapLocation(double latitude, double longitude, String province, String city,
			String district, String road, String address) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.province = province;
		this.city = city;
		this.district = district;
		this.road = road;
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getAddress() {
		return address;
	}

	/** The stand-in has no diagnostics to give, so the detail is the address. */
	public String getLocationDetail() {
		return address;
	}

	public String toStr() {
		return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#province="
				+ province + "#city=" + city + "#district=" + district + "#road=" + road
				+ "#address=" + address;
	}
}
