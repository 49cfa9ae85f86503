/*
 * One product line inside an order: product name, amount and pid.
 */
package com.pelvenor.app.entity;

public class OrderCartEntity {

	private String pname;
	private int amount;
	private int pid;

	public String getPname() {
		return pname;
	}

	public int getAmount() {
		return amount;
	}

	public int getPid() {
		return pid;
	}
}
