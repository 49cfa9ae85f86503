/*
 * Holds one activity as read by Gson. It carries ids, name, category, a place split over address1
 * to address3 plus coordinates kept as strings, a pay category and price, counters, two pairs of
 * time strings and an image list. Only redpacket and agreecount have setters, so these two are the
 * only fields that can change after loading.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ActivityEntity {

	private int acid;
	private int uid;
	private int catid;
	private int redpacket;
	private String acname;
	private int readcount;
	private String catname;
	private String longitude;
	private String latitude;
	private String address2;
	private String address3;
	private int paycat;
	private int price;
	private int experiencecount;
	/**
	 * Two separate time pairs, activebegintime/activeendtime and begintime/endtime, all kept as
	 * strings.
	 */
	private String activebegintime;
	private String activeendtime;
	private int agreecount;
	private ArrayList<AcImageEntity> imgs;
	private String begintime;
	private String endtime;
	private String address1;
	private int status;
	private int property;

	public int getAcid() {
		return acid;
	}

	public int getUid() {
		return uid;
	}

	public int getCatid() {
		return catid;
	}

	public int getRedpacket() {
		return redpacket;
	}

	public String getAcname() {
		return acname;
	}

	public int getReadcount() {
		return readcount;
	}

	public String getCatname() {
		return catname;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public int getPaycat() {
		return paycat;
	}

	public int getPrice() {
		return price;
	}

	public int getExperiencecount() {
		return experiencecount;
	}

	public String getActivebegintime() {
		return activebegintime;
	}

	public String getActiveendtime() {
		return activeendtime;
	}

	public int getAgreecount() {
		return agreecount;
	}

	public ArrayList<AcImageEntity> getImgs() {
		return imgs;
	}

	public String getBegintime() {
		return begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getAddress1() {
		return address1;
	}

	public int getStatus() {
		return status;
	}

	public int getProperty() {
		return property;
	}

	/**
	 * Updates the red packet value in place, with no new fetch needed.
	 */
	public void setRedpacket(int redpacket) {
		this.redpacket = redpacket;
	}

	/**
	 * Updates agreecount in place in the same way.
	 */
	public void setAgreecount(int agreecount) {
		this.agreecount = agreecount;
	}
}
