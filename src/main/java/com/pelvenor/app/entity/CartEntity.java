package com.pelvenor.app.entity;

/**
 * Holds one shopping cart line: product id, name, unit price, partNum, the chosen amount and the
 * store count. Every field has a setter, so a line is built one field at a time.
 */
public class CartEntity {

	private int pid;
	private String name;
	private double price;
	private int partNum;
	/**
	 * The chosen quantity; CartShortEntity copies it together with pid.
	 */
	private int amount;
	private int storeCount;

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getPartNum() {
		return partNum;
	}

	public int getAmount() {
		return amount;
	}

	public int getStoreCount() {
		return storeCount;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}

	public void setStoreCount(int storeCount) {
		this.storeCount = storeCount;
	}
}
