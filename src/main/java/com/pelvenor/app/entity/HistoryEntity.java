/*
 * Holds one history record with two field groups. The plain fields (pname, description2, price,
 * priceUnit, readCount, buyCount, imgs) form one group. The ac-prefixed fields, together with
 * acname and the activebegintime/activeendtime pair, form the other. doid, fromType and createTime
 * sit alongside both groups.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class HistoryEntity {

	private int doid;
	private String fromType;
	private long createTime;
	private String pname;
	private String description2;
	private int price;
	private String priceUnit;
	private int readCount;
	private int buyCount;
	/**
	 * Images here are plain strings, not AcImageEntity objects.
	 */
	private ArrayList<String> imgs;
	private long acCreateTime;
	private String acname;
	/**
	 * These activity times are longs, unlike the string times in ActivityEntity.
	 */
	private long activebegintime;
	private long activeendtime;
	private String acAddress1;
	private String acAddress2;
	private String acAddress3;
	private String acAddressDetail;
	private int acPaycat;
	private int acPrice;
	private int acReadCount;
	private int acInCount;

	public int getDoid() {
		return doid;
	}

	public String getFromType() {
		return fromType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getPname() {
		return pname;
	}

	public String getDescription2() {
		return description2;
	}

	public int getPrice() {
		return price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public long getAcCreateTime() {
		return acCreateTime;
	}

	public String getAcname() {
		return acname;
	}

	public long getActivebegintime() {
		return activebegintime;
	}

	public long getActiveendtime() {
		return activeendtime;
	}

	public String getAcAddress1() {
		return acAddress1;
	}

	public String getAcAddress2() {
		return acAddress2;
	}

	public String getAcAddress3() {
		return acAddress3;
	}

	public String getAcAddressDetail() {
		return acAddressDetail;
	}

	public int getAcPaycat() {
		return acPaycat;
	}

	public int getAcPrice() {
		return acPrice;
	}

	public int getAcReadCount() {
		return acReadCount;
	}

	public int getAcInCount() {
		return acInCount;
	}
}
