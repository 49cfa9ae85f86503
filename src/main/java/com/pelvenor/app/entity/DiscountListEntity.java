/*
 * Carries a result string and a list of ServiceEntity items; both stay null until set, and
 * toString shows the list through each item's own toString.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

/**
 * <p>Description:</p>
 *  优惠列表的entity
 */
public class DiscountListEntity {
	private String result;
	private ArrayList<ServiceEntity> shanHuis;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public ArrayList<ServiceEntity> getShanHuis() {
		return shanHuis;
	}
	public void setShanHuis(ArrayList<ServiceEntity> shanHuis) {
		this.shanHuis = shanHuis;
	}
	@Override
	public String toString() {
		return "DiscountListEntity [result=" + result + ", shanHuis="
				+ shanHuis + "]";
	}
	
}
