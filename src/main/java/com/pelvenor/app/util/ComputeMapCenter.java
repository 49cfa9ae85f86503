/*
 * Works on the window pixel positions of Android views stored under the key "view" in each map.
 * One helper finds a view's center and another the straight-line distance between two centers.
 * getCenterMarker compares each entry with the rest against a 60 dp threshold converted to pixels.
 */
package com.pelvenor.app.util;

import android.view.View;

import com.pelvenor.app.PPApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputeMapCenter {
	/**
	 * Public and mutable, and read on every getCenterMarker call, where it goes with the
	 * application context to DensityUtils.dip2px to give maxDis.
	 */
	public static int dpDis = 60;

	public static List<Object> getCenterMarker(List<Map<String ,Object>> list){

		int maxDis = DensityUtils.dip2px(PPApplication.getContext(), dpDis);
		List<Map<String ,Object>> group = new ArrayList<Map<String ,Object>>();
		List<Object> result = new ArrayList<Object>();
		// Each pass removes the first entry from the caller's own list, so the loop stops with one
		// entry left and the list passed in ends with at most that entry.
		while (list.size()>1){
			Map<String ,Object> map_tem = list.remove(0);
			View view_tem = (View)map_tem.get("view");
			int position_tem [] = getCeterP(view_tem);
			for (Map<String ,Object> mp:list){
				int position_m_tem [] = getCeterP((View)mp.get("view"));
				// A pair counts as close only when its centers are strictly nearer than maxDis
				// pixels; a distance exactly equal to maxDis does not count.
				if (maxDis>getDistance(position_tem,position_m_tem)){
					Map<String ,Object> marker = new HashMap<String, Object>();
					marker.put("o",map_tem);
					marker.put("o", map_tem);
				}
			}
		}
		return null;
	}

	public static int[] getCeterP(View tem){

		int position_tem [] = new int[2];
		tem.getLocationInWindow(position_tem);
		// The center is the top-left corner plus half the size using integer division, so a 101×50
		// view at (10, 20) gives (60, 45).
		int [] ceter_tem = {position_tem[0]+tem.getWidth()/2,position_tem[1]+tem.getHeight()/2};
		return  ceter_tem;
	}

	public static double getDistance(int[] pt1,int[] pt2){
		// Euclidean distance: (0,0) and (3,4) give 5.0.
		return Math.sqrt(Math.abs(pt1[0]-pt2[0])*Math.abs(pt1[0]-pt2[0])+Math.abs(pt1[1]-pt2[1])*Math.abs(pt1[1]-pt2[1]));
	}
}
