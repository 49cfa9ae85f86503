/* Stand-in for the com.amap.api.maps2d SDK (a renderer): the map behind a MapView. It draws nothing;
 * it keeps the markers, the camera, the my-location state and the listeners, and calls their
 * callbacks. Test hooks: performMapClick and performMarkerClick stand for a user's tap and call the
 * listener set last; getMarkers, getCameraPosition, getMyLocation and getMyLocationStyle show what
 * the map would draw. */
package com.amap.api.maps2d;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapClickListener {

		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {

		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {

		void onFinish();

		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(30.2741, 120.1551), 10, 0, 0);
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private Location myLocation;
	private MyLocationStyle myLocationStyle;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Only stored; the real map would draw the my-location point from it.
			myLocation = location;
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		stopLocating();
		this.locationSource = source;
		startLocating();
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		if (enabled) {
			startLocating();
		} else {
			stopLocating();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		this.myLocationStyle = style;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
	}

	/** The camera is set at once; the callback's onFinish follows on the main looper. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		// durationMs is ignored and the camera jumps at once, where the real map animates over the
		// duration before onFinish.
		camera = update.applyTo(camera);
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	/** Removes every marker. The my-location point stays. */
	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Test hook: a tap on the map at point. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** Test hook: a tap on marker. Returns what the listener returned, false when there is none. */
	public boolean performMarkerClick(Marker marker) {
		if (markerClickListener != null) {
			return markerClickListener.onMarkerClick(marker);
		}
		return false;
	}

	/** Test hook: the markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Test hook. */
	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Test hook: the last position the location source gave the map, null before any. */
	public Location getMyLocation() {
		return myLocation;
	}

	/** Test hook. */
	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	/* MapView calls startLocating on resume and stopLocating on pause and destroy: the map locates
	 * only while it is shown. */
	void startLocating() {
		if (myLocationEnabled && locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	void stopLocating() {
		if (locationSource != null && locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}
}
