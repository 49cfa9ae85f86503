/*
 * Reply carrying an int result, a message, and the recommends list of SlideImgEntity.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class SlideImgListEntity {

	private int result;
	private ArrayList<SlideImgEntity> recommends;
	private String message;

	public int getResult() {
		return result;
	}

	public ArrayList<SlideImgEntity> getRecommends() {
		return recommends;
	}

	public String getMessage() {
		return message;
	}
}
