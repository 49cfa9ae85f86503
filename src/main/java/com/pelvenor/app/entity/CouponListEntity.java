/*
 * Holds a coupon list reply as an int result, a list of CouponEntity tickets and a message, with
 * plain accessors; the list is stored and returned by reference, not copied.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

/**
 * 优惠券列表实体
 */
public class CouponListEntity {
	private int result;
	private ArrayList<CouponEntity> tickets;
	private String message;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public ArrayList<CouponEntity> getTickets() {
		return tickets;
	}
	public void setTickets(ArrayList<CouponEntity> tickets) {
		this.tickets = tickets;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public String toString() {
		return "CouponListEntity [result=" + result + ", tickets=" + tickets
				+ ", message=" + message + "]";
	}

}
