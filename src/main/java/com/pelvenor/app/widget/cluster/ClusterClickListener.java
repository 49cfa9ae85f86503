/*
 * Callback that ClusterOverlay calls when a cluster marker is tapped, passing the marker and a
 * copy of its items.
 */
package com.pelvenor.app.widget.cluster;

import com.amap.api.maps2d.model.Marker;

import java.util.List;

public interface ClusterClickListener {

	/**
	 * 点击聚合点
	 * @param marker 点中的 marker
	 * @param clusterItems 这个聚合点里的所有 item
	 */
	void onClick(Marker marker, List<ClusterItem> clusterItems);
}
