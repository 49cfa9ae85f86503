/* Stand-in for the com.amap.api.services SDK (a server): the stand-in server's whole data, a short
 * list of named places in one city, which both the reverse geocoder (nearest place) and the POI
 * search (name match) answer from. Not part of the SDK's own surface. */
package com.amap.api.services.core;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public final class Places {

	/* name, province, city, district, latitude, longitude */
	private static final String[][] PLACES = {
		{ "西湖", "浙江省", "杭州市", "西湖区", "30.2436", "120.1480" },
		{ "雷峰塔", "浙江省", "杭州市", "西湖区", "30.2310", "120.1488" },
		{ "灵隐寺", "浙江省", "杭州市", "西湖区", "30.2408", "120.1017" },
		{ "六和塔", "浙江省", "杭州市", "西湖区", "30.2008", "120.1292" },
		{ "西溪国家湿地公园", "浙江省", "杭州市", "西湖区", "30.2708", "120.0636" },
		{ "黄龙体育中心", "浙江省", "杭州市", "西湖区", "30.2707", "120.1375" },
		{ "武林广场", "浙江省", "杭州市", "拱墅区", "30.2713", "120.1640" },
		{ "河坊街", "浙江省", "杭州市", "上城区", "30.2430", "120.1690" },
		{ "杭州市民中心", "浙江省", "杭州市", "上城区", "30.2455", "120.2105" },
		{ "杭州东站", "浙江省", "杭州市", "上城区", "30.2908", "120.2127" },
	};

	private Places() {
	}

	/** Every place whose name contains keyword, in list order. */
	public static ArrayList<PoiItem> findByName(String keyword) {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		for (String[] p : PLACES) {
			if (p[0].contains(keyword.trim())) {
				found.add(item(p));
			}
		}
		return found;
	}

	/** The place nearest to (latitude, longitude), by great-circle distance. */
	public static PoiItem nearest(double latitude, double longitude) {
		LatLng from = new LatLng(latitude, longitude);
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] p : PLACES) {
			double d = AMapUtils.calculateLineDistance(from,
					new LatLng(Double.parseDouble(p[4]), Double.parseDouble(p[5])));
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return item(best);
	}

	private static PoiItem item(String[] p) {
		return new PoiItem(p[0], p[1], p[2], p[3],
				new LatLonPoint(Double.parseDouble(p[4]), Double.parseDouble(p[5])));
	}
}
