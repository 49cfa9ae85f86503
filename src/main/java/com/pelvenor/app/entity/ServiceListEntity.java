/*
 * Wraps a reply whose products key holds ServiceEntity items.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ServiceListEntity {

	private ArrayList<ServiceEntity> products;

	public ArrayList<ServiceEntity> getProducts() {
		return products;
	}
}
