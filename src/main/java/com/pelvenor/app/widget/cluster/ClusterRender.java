/*
 * Lets callers supply a marker icon for a cluster from its size and items; ClusterOverlay falls
 * back to its own dot when no renderer is set or it returns null.
 */
package com.pelvenor.app.widget.cluster;

import android.graphics.drawable.Drawable;

import java.util.List;

public interface ClusterRender {

	/**
	 * 聚合点的图标，返回 null 时用默认圆点
	 * @param clusterNum 聚合点里的 item 数
	 * @param clusterItems 聚合点里的 item
	 */
	Drawable getDrawAble(int clusterNum, List<ClusterItem> clusterItems);
}
