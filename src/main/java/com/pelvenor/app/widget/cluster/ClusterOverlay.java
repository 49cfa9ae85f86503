/*
 * Groups map points into clusters and shows one marker per cluster on an AMap. addClusterItem puts
 * each item into the first cluster whose centre is under gridSize screen pixels away at the
 * current zoom, or starts a new cluster at the item's position. It then posts a single draw task
 * to the main thread, however many items arrive before that task runs. The draw task adds a marker
 * per cluster and records which cluster each marker stands for. The marker click listener set in
 * the constructor uses that record to hand the cluster's items to the ClusterClickListener.
 */
package com.pelvenor.app.widget.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.pelvenor.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把地图上离得近的点聚成一个 marker。按当前缩放级别，屏幕上相距不到 gridSize 像素的
 * item 归入同一个聚合点（以第一个 item 的位置为中心）。加入的 item 在主线程下一轮
 * 统一画成 marker；点 marker 时回调 ClusterClickListener，带上这个聚合点的全部 item。
 * 构造时接管地图的 marker 点击。
 */
public class ClusterOverlay {
	private final AMap aMap;
	private final int gridSize;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Cluster> clusters = new ArrayList<Cluster>();
	/**
	 * Lets the click handler find the cluster behind a tapped marker.
	 */
	private final Map<Marker, Cluster> markerClusters = new HashMap<Marker, Cluster>();
	private ClusterRender clusterRender;
	private ClusterClickListener clusterClickListener;
	/**
	 * True while drawTask is posted, so a burst of adds leads to a single draw.
	 */
	private boolean drawPending = false;

	/** 一个聚合点 */
	private static class Cluster {
		final LatLng center;
		final List<ClusterItem> items = new ArrayList<ClusterItem>();

		Cluster(LatLng center) {
			this.center = center;
		}
	}

	private final Runnable drawTask = new Runnable() {
		@Override
		public void run() {
			drawPending = false;
			for (Cluster cluster : clusters) {
				Marker marker = aMap.addMarker(new MarkerOptions().position(cluster.center)
						.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(markerView(cluster))));
				markerClusters.put(marker, cluster);
			}
		}
	};

	public ClusterOverlay(AMap aMap, int gridSize, Context context) {
		this.aMap = aMap;
		this.gridSize = gridSize;
		this.context = context;
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Cluster cluster = markerClusters.get(marker);
				if (cluster == null) {
					// Returning false for markers not made here lets the map handle them as usual.
					return false;
				}
				if (clusterClickListener != null) {
					clusterClickListener.onClick(marker, new ArrayList<ClusterItem>(cluster.items));
				}
				return true;
			}
		});
	}

	public void setClusterRenderer(ClusterRender render) {
		this.clusterRender = render;
	}

	public void setOnClusterClickListener(ClusterClickListener listener) {
		this.clusterClickListener = listener;
	}

	public void addClusterItem(ClusterItem item) {
		Cluster target = null;
		for (Cluster cluster : clusters) {
			// Cluster centres never move, so which cluster an item joins depends on the order of
			// adds and on the zoom at the time of each add.
			if (pixelDistance(cluster.center, item.getPosition()) < gridSize) {
				target = cluster;
				break;
			}
		}
		if (target == null) {
			target = new Cluster(item.getPosition());
			clusters.add(target);
		}
		target.items.add(item);
		if (!drawPending) {
			drawPending = true;
			handler.post(drawTask);
		}
	}

	/**
	 * 两点在当前缩放级别下的屏幕距离（墨卡托投影，256 像素瓦片）
	 */
	private double pixelDistance(LatLng a, LatLng b) {
		// World width in pixels at this zoom; zoom 10 gives 256 * 1024 = 262144.
		double worldSize = 256 * Math.pow(2, aMap.getCameraPosition().zoom);
		double dx = (lngToX(a.longitude) - lngToX(b.longitude)) * worldSize;
		double dy = (latToY(a.latitude) - latToY(b.latitude)) * worldSize;
		return Math.hypot(dx, dy);
	}

	private static double lngToX(double lng) {
		return (lng + 180) / 360;
	}

	private static double latToY(double lat) {
		// Latitude is clamped to ±85 so the log stays finite near the poles.
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		// Mercator y as a fraction of the world height, 0.5 at the equator.
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** marker 的样子：渲染器给的图标，多于一个 item 时写上数量 */
	private TextView markerView(Cluster cluster) {
		int num = cluster.items.size();
		Drawable icon = clusterRender == null ? null
				: clusterRender.getDrawAble(num, new ArrayList<ClusterItem>(cluster.items));
		if (icon == null) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.rgb(0x91, 0x75, 0xFE));
			int size = DensityUtils.dip2px(context, 30);
			dot.setSize(size, size);
			icon = dot;
		}
		TextView view = new TextView(context);
		view.setBackgroundDrawable(icon);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		// A single item shows only the icon, with no count.
		view.setText(num > 1 ? String.valueOf(num) : "");
		return view;
	}
}
