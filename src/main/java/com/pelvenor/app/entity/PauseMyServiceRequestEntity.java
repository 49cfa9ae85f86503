/*
 * Reply carrying only an int result code.
 */
package com.pelvenor.app.entity;

public class PauseMyServiceRequestEntity {

	private int result;

	public int getResult() {
		return result;
	}
}
