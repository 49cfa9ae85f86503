/*
 * Holds one coupon: id, name, a float amount, begin and end times as longs, and an int status, all
 * filled by Gson with no setters.
 */
package com.pelvenor.app.entity;

public class CouponEntity {

	private int ticketId;
	private String ticketName;
	private float ticketAmount;
	private long beginTime;
	private long endTime;
	private int status;

	public int getTicketId() {
		return ticketId;
	}

	public String getTicketName() {
		return ticketName;
	}

	public float getTicketAmount() {
		return ticketAmount;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getStatus() {
		return status;
	}
}
