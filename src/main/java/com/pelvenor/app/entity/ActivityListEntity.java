/*
 * Wraps an activity list reply. dreams is filled only when the reply carries that key; otherwise
 * Gson leaves it null.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ActivityListEntity {

	private ArrayList<ActivityEntity> actives;
	/** 地图上的秀（只有地图列表带） */
	private ArrayList<DreamShowEntity> dreams;

	public ArrayList<ActivityEntity> getActives() {
		return actives;
	}

	public ArrayList<DreamShowEntity> getDreams() {
		return dreams;
	}
}
