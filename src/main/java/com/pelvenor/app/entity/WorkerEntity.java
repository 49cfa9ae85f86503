/*
 * Holds one staff member's figures: overall rating, job title, order count, ids, current waiting
 * number and name.
 */
package com.pelvenor.app.entity;

/**
 * No toString is overridden, so printing an instance gives only Object's class-and-hash form.
 */
public class WorkerEntity {

	/**
	 * 美容师的综合评分
	 */
	public int evalWeight;
	/**职位*/
	public String job;
	/**美容师信誉率*/
	public int offerMoney;
	/**订单量*/
	public int orderCount;
	/**美容师的id*/
	public int staffId;
	/**商铺id*/
	public int storeId;
	/**目前等待序号*/
	public int waitingCount;
	public String username;
	/**
	 * Fields are public and each accessor reads or writes them directly, so a direct field write
	 * and a setter call have the same effect, with no checks.
	 */
	public int getEvalWeight() {
		return evalWeight;
	}
	public void setEvalWeight(int evalWeight) {
		this.evalWeight = evalWeight;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public int getOfferMoney() {
		return offerMoney;
	}
	public void setOfferMoney(int offerMoney) {
		this.offerMoney = offerMoney;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public int getStaffId() {
		return staffId;
	}
	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public int getWaitingCount() {
		return waitingCount;
	}
	public void setWaitingCount(int waitingCount) {
		this.waitingCount = waitingCount;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
