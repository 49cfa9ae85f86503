/*
 * Reply carrying an int result code and an isStoreOwner int.
 */
package com.pelvenor.app.entity;

public class IdentifyRequestEntity {

	private int result;
	private int isStoreOwner;

	public int getResult() {
		return result;
	}

	public int getIsStoreOwner() {
		return isStoreOwner;
	}
}
