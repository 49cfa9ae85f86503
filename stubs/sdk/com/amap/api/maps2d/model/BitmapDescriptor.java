/* Stand-in for the com.amap.api.maps2d SDK (a renderer): a marker or location icon. Nothing is drawn,
 * so it keeps nothing of what it was made from. */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
