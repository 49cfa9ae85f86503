/* Stand-in for the com.amap.api.maps2d SDK (a renderer): the map's view, a plain View inflated from a
 * layout. It draws nothing and holds one AMap. While my-location is enabled, the map's location source
 * is deactivated on onPause and onDestroy and activated again on onResume. */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty here; the real view sets up its map in onCreate.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.startLocating();
	}

	public void onPause() {
		map.stopLocating();
	}

	public void onDestroy() {
		map.stopLocating();
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
