/*
 * Wraps a reply whose categorys key holds the ServiceCatEntity list.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ServiceCatListEntity {

	private ArrayList<ServiceCatEntity> categorys;

	public ArrayList<ServiceCatEntity> getCategorys() {
		return categorys;
	}
}
