/*
 * Reply to order creation: an int result code, the order id as a long, the total fee as a double,
 * and a message.
 */
package com.pelvenor.app.entity;

public class GenerateOrderEntity {

	private int result;
	private long order_id;
	private double total_fee;
	private String message;

	public int getResult() {
		return result;
	}

	public long getOrder_id() {
		return order_id;
	}

	public double getTotal_fee() {
		return total_fee;
	}

	public String getMessage() {
		return message;
	}
}
