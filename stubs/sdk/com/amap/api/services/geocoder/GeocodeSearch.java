/* Stand-in for the com.amap.api.services SDK (a server): reverse geocoding. The answer is the nearest
 * place of the stand-in server's list (com.amap.api.services.core.Places), delivered on the main
 * looper with rCode 0. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		// The nearest place is found at once on the calling thread and only the callback is
		// posted, whereas the SDK asks its server in the background.
		PoiItem place = Places.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
		RegeocodeAddress address = new RegeocodeAddress(place.getProvinceName(), place.getCityName(),
				place.getAdName(), place.getProvinceName() + place.getCityName() + place.getAdName()
						+ place.getTitle());
		final RegeocodeResult result = new RegeocodeResult(query, address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
