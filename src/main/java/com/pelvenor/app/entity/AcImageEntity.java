/*
 * Holds one activity image string as read from the server reply.
 */
package com.pelvenor.app.entity;

public class AcImageEntity {

	private String img;

	public String getImg() {
		return img;
	}
}
