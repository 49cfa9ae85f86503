/* Stand-in for the com.amap.api.location SDK (a device): startLocation() hands the listener one fix,
 * posted on the main looper. The fix is read at that moment from the system properties amap.lat,
 * amap.lng, amap.province, amap.city, amap.district, amap.road and amap.address; each one not set
 * falls back to a fixed city position (30.2741, 120.1551, 浙江省 杭州市 西湖区). The address, when
 * not set, is province + city + district + road. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private boolean destroyed = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (listener != null && !destroyed) {
				listener.onLocationChanged(currentFix());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** The stand-in device gives the same fix whatever the options. */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	/**
	 * Posts one fix read from system properties; the real client takes its fixes from the device's
	 * positioning.
	 */
	public void startLocation() {
		if (destroyed) {
			return;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stopLocation() {
		handler.removeCallbacks(deliver);
	}

	public void onDestroy() {
		stopLocation();
		destroyed = true;
		listener = null;
	}

	private static AMapLocation currentFix() {
		double lat = number("amap.lat", 30.2741);
		double lng = number("amap.lng", 120.1551);
		String province = System.getProperty("amap.province", "浙江省");
		String city = System.getProperty("amap.city", "杭州市");
		String district = System.getProperty("amap.district", "西湖区");
		String road = System.getProperty("amap.road", "环城西路");
		String address = System.getProperty("amap.address", province + city + district + road);
		return new AMapLocation(lat, lng, province, city, district, road, address);
	}

	private static double number(String key, double fallback) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
