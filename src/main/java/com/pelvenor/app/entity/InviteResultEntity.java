/*
 * Reply carrying an int result code and a message string.
 */
package com.pelvenor.app.entity;

public class InviteResultEntity {

	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
