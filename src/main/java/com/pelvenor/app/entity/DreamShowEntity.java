package com.pelvenor.app.entity;

public class DreamShowEntity {

	private int uid;
	private String username;
	private String title;
	private int status;
	public int dreamid;

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
