/*
 * Pairs a result string with every grab record of one red packet, and is Serializable.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>Description:</p>
 *   某个红包的所有人抢红包记录
 */
public class RedPacketRecordListEntity implements Serializable{
	private String result;
	/**
	 * ArrayList is serializable itself, but serializing this object also needs each
	 * RedPacketRecordEntity to be serializable.
	 */
	private ArrayList<RedPacketRecordEntity> details;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public ArrayList<RedPacketRecordEntity> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<RedPacketRecordEntity> details) {
		this.details = details;
	}
	@Override
	public String toString() {
		return "RedPacketRecordListEntity [result=" + result + ", details="
				+ details + "]";
	}
	
}
