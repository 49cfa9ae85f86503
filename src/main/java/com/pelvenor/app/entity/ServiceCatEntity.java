/*
 * One service category with an id, name and description. Serializable, so it can be placed in a
 * Bundle or an Intent extra.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

public class ServiceCatEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int catid;
	private String catname;
	private String catDescription;

	public int getCatid() {
		return catid;
	}

	public String getCatname() {
		return catname;
	}

	public String getCatDescription() {
		return catDescription;
	}
}
