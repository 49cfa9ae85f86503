/*
 * Wraps an order list reply; the key is named products, but the items are OrderEntity.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class OrderListEntity {

	private ArrayList<OrderEntity> products;

	public ArrayList<OrderEntity> getProducts() {
		return products;
	}
}
