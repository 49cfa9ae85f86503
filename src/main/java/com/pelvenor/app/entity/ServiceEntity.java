/*
 * Holds one service product as read by Gson. It carries the owner, product names and descriptions,
 * several prices, the category, a location as strings plus an AddressEntity list, counters,
 * images, store count and a ServiceTimeEntity schedule. Because the class is Serializable, every
 * nested type it holds must stay Serializable too; otherwise writing it into a Bundle fails.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pid;
	private int uid;
	private String username;
	private String sname;
	private String job;
	/**
	 * A boxed Float, so it is null when the reply lacks it, while the primitive sprice,
	 * singlePrice and oldPrice default to 0.
	 */
	private Float price;
	private String priceUnit;
	private String longitude;
	private String latitude;
	private int tradeWay;
	private String catname;
	/**
	 * A list of AddressEntity items, kept apart from the single address2, address3 and
	 * addressDetail fields below.
	 */
	private ArrayList<AddressEntity> addressList;
	private String pname;
	private String description;
	private String description2;
	private int readCount;
	private int collectCount;
	private int commentCount;
	private ArrayList<String> imgs;
	private int homeService;
	private String address2;
	private String address3;
	private String addressDetail;
	private int storeCount;
	/**
	 * The schedule, with one ServiceTimeEntity per entry.
	 */
	private ArrayList<ServiceTimeEntity> serverTime;
	private int status;
	private float sprice;
	private float singlePrice;
	private float oldPrice;
	private int partNum;
	private int buyCount;
	private long collectTime;
	private long createTime;
	/**
	 * A string, while collectTime and createTime are longs.
	 */
	private String stime;

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getSname() {
		return sname;
	}

	public String getJob() {
		return job;
	}

	public Float getPrice() {
		return price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public int getTradeWay() {
		return tradeWay;
	}

	public String getCatname() {
		return catname;
	}

	public ArrayList<AddressEntity> getAddressList() {
		return addressList;
	}

	public String getPname() {
		return pname;
	}

	public String getDescription() {
		return description;
	}

	public String getDescription2() {
		return description2;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	/**
	 * The class's only setter, which lets collectCount change in place without reloading the
	 * entity.
	 */
	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public int getHomeService() {
		return homeService;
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

	public int getStoreCount() {
		return storeCount;
	}

	public ArrayList<ServiceTimeEntity> getServerTime() {
		return serverTime;
	}

	public int getStatus() {
		return status;
	}

	public float getSprice() {
		return sprice;
	}

	public float getSinglePrice() {
		return singlePrice;
	}

	public float getOldPrice() {
		return oldPrice;
	}

	public int getPartNum() {
		return partNum;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getStime() {
		return stime;
	}
}
