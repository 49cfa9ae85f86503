package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ActivityListEntity {

	private ArrayList<ActivityEntity> actives;

	public ArrayList<ActivityEntity> getActives() {
		return actives;
	}
}
