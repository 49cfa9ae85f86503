/*
 * Shows one shop location on a map with a custom marker. onCreate reads the shop name, the address
 * and the string coordinates from the extras, builds the marker icon from an inflated view and
 * centres the camera on the point. onResume, onPause and onDestroy forward to the MapView, so
 * mapView must be assigned in onCreate before any of them run.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

/**
 * 在地图上标出一个地址，标记上写店名和地址。
 * extras: latitude、longitude（字符串）、shopname、shopaddr
 */
public class MarkerActivity extends PPBaseActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_map);
		String shopname = getIntent().getStringExtra("shopname");
		String shopaddr = getIntent().getStringExtra("shopaddr");
		((TextView) findViewById(R.id.tv_header_title)).setText(shopname);
		((TextView) findViewById(R.id.tv_marker_addr)).setText(shopaddr);

		mapView = (MapView) findViewById(R.id.map_marker);
		// The MapView must get onCreate with the saved state before getMap is called and before
		// the map is drawn.
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		// Double.parseDouble throws if either extra is missing or not numeric, so both coordinates
		// must arrive as decimal strings such as "31.23".
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
				Double.parseDouble(getIntent().getStringExtra("longitude")));

		View view = getLayoutInflater().inflate(R.layout.map_addr_item, null, false);
		((TextView) view.findViewById(R.id.addr_title)).setText(shopname);
		((TextView) view.findViewById(R.id.addr_title_down)).setText(shopaddr);
		// anchor(0.5f, 1) puts the bottom centre of the inflated view on the point, so the name
		// and address bubble sits just above the location.
		aMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 1));
		// Zoom 15 with tilt 0 and bearing 0 gives a flat, north-up street-level view centred on
		// the marker.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 15, 0, 0)));

		findViewById(R.id.marker_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
