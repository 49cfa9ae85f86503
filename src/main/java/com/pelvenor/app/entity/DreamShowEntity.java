/*
 * Holds one show entry as found in the map list: owner uid and name, title, status, coordinates as
 * strings, and dreamid.
 */
package com.pelvenor.app.entity;

public class DreamShowEntity {

	private int uid;
	private String username;
	private String title;
	private int status;
	/**
	 * Public with no getter, so callers read the field directly.
	 */
	public int dreamid;
	private String latitude;
	private String longitude;

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
