/*
 * Holds one order as read by Gson, with no setters. It carries uid, order id, status, note, count,
 * total fee, offer id and name, sname and job, username and phone, trade way, product id and
 * creation time.
 */
package com.pelvenor.app.entity;

public class OrderEntity {

	private int uid;
	/**
	 * A String here, whereas GenerateOrderEntity carries order_id as a long.
	 */
	private String order_id;
	private int status;
	private String note;
	private int count;
	private double total_fee;
	private int offerId;
	private String offerName;
	private String sname;
	private String job;
	private String username;
	private int tradeWay;
	private int product_id;
	private String phone;
	private long create_time;

	public int getUid() {
		return uid;
	}

	public String getOrder_id() {
		return order_id;
	}

	public int getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public int getCount() {
		return count;
	}

	public double getTotal_fee() {
		return total_fee;
	}

	public int getOfferId() {
		return offerId;
	}

	public String getOfferName() {
		return offerName;
	}

	public String getSname() {
		return sname;
	}

	public String getJob() {
		return job;
	}

	public String getUsername() {
		return username;
	}

	public int getTradeWay() {
		return tradeWay;
	}

	public int getProduct_id() {
		return product_id;
	}

	public String getPhone() {
		return phone;
	}

	public long getCreate_time() {
		return create_time;
	}
}
