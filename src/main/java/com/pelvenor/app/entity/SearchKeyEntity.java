/*
 * Holds one search keyword with its id, a part number and how many times it was searched; it is
 * Serializable and its accessors pass values through unchanged.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

/**
 * 搜索关键字
 */
public class SearchKeyEntity implements Serializable{
	/** 搜索key的id */
	private int keyid;
	/** 搜索关键字 */
	private String keywords;
	/**部分商铺编码?*/
	private int partNum;
	/* 搜索关键字次数 */
	private int searchCount;
	public int getKeyid() {
		return keyid;
	}
	public void setKeyid(int keyid) {
		this.keyid = keyid;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public int getPartNum() {
		return partNum;
	}
	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}
	public int getSearchCount() {
		return searchCount;
	}
	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}
	@Override
	public String toString() {
		// Prints all four fields; a null keyword shows as the text null.
		return "SearchKeyEntity [keyid=" + keyid + ", keywords=" + keywords
				+ ", partNum=" + partNum + ", searchCount=" + searchCount + "]";
	}
	
}
