/*
 * Wraps a reply whose doings key holds the HistoryEntity list.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class HistoryListEntity {

	private ArrayList<HistoryEntity> doings;

	public ArrayList<HistoryEntity> getDoings() {
		return doings;
	}
}
