/* Stand-in for the com.amap.api.services SDK (a server): one named place, as the stand-in server's
 * place list (Places) holds it. */
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final String provinceName;
	private final String cityName;
	private final String adName;
	private final LatLonPoint point;

	PoiItem(String title, String provinceName, String cityName, String adName, LatLonPoint point) {
		this.title = title;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.adName = adName;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	/** The place's address: its district and name. */
	public String getSnippet() {
		return adName + title;
	}

	/** District. */
	public String getAdName() {
		return adName;
	}

	public String getCityName() {
		return cityName;
	}

	/** Only a search around a point has directions; a keyword search has none. */
	public String getDirection() {
		return "";
	}

	public String getProvinceName() {
		return provinceName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
