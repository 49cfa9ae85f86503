/*
 * One red packet grab record: uid and username, the count, and grabtime as a string. Serializable,
 * so it can be placed in a Bundle.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

public class RedPacketRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uid;
	private int count;
	private String username;
	private String grabtime;

	public int getUid() {
		return uid;
	}

	public int getCount() {
		return count;
	}

	public String getUsername() {
		return username;
	}

	public String getGrabtime() {
		return grabtime;
	}
}
