/*
 * A point that ClusterOverlay groups by getPosition; it also carries an ActivityEntity and a
 * DreamShowEntity for listeners and renderers.
 */
package com.pelvenor.app.widget.cluster;

import com.amap.api.maps2d.model.LatLng;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.DreamShowEntity;

/**
 * 地图上参与聚合的一个点
 */
public interface ClusterItem {

	LatLng getPosition();

	ActivityEntity getAe();

	DreamShowEntity getDe();
}
