/*
 * Holds one charge record: creation time as a long, remark, type and count as ints, and money as a
 * float.
 */
package com.pelvenor.app.entity;

public class ChargeDetialEntity {

	private long createtime;
	private String remark;
	private int type;
	private int count;
	private float money;

	public long getCreatetime() {
		return createtime;
	}

	public String getRemark() {
		return remark;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public float getMoney() {
		return money;
	}
}
