/*
 * Holds one contact entry made of a name, phone, three address levels and a detail line, keyed by
 * infoid. EnrollInfoDao stores it as JSON and finds rows through getInfoid, and Serializable lets
 * it be passed in a Bundle.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

public class EnrollInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String address1;
	private String address2;
	private String address3;
	private String addressdetail;
	private int infoid;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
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

	public String getAddressdetail() {
		return addressdetail;
	}

	public int getInfoid() {
		return infoid;
	}
}
