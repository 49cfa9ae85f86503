/*
 * One slide image string taken from the recommends list.
 */
package com.pelvenor.app.entity;

public class SlideImgEntity {

	private String img;

	public String getImg() {
		return img;
	}
}
