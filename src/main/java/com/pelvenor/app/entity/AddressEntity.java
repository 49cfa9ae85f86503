/*
 * Holds an address in three levels plus a detail line and string coordinates. It is Serializable,
 * so it can be written into a Bundle or an Intent extra.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

public class AddressEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String address1;
	private String address2;
	private String address3;
	private String addressDetail;
	private String latitude;
	private String longitude;

	/**
	 * The no-argument constructor leaves every string null and id at 0.
	 */
	public AddressEntity() {
	}

	/** 只有一行文字的地址（如“使用联系方式的地址”）：省市区为空串 */
	public AddressEntity(int id, String addressDetail) {
		this.id = id;
		// The chained assignment gives all three levels the same empty string, so joining them
		// yields just the detail line; latitude and longitude stay null.
		this.address1 = this.address2 = this.address3 = "";
		this.addressDetail = addressDetail;
	}

	public AddressEntity(String address1, String address2, String address3, String addressDetail, String latitude, String longitude) {
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.addressDetail = addressDetail;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
