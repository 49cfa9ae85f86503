/*
 * Wraps a reply whose keywords key holds SearchKeyEntity items.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class SearchKeyListEntity {

	private ArrayList<SearchKeyEntity> keywords;

	public ArrayList<SearchKeyEntity> getKeywords() {
		return keywords;
	}
}
