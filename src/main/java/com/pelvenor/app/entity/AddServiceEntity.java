/*
 * Carries the data for one service entry as private fields with getters and setters that store and
 * return values without checks or copies. It implements Serializable, so an instance can go
 * through Java serialization, which succeeds only if the elements held in addr and availableTime
 * are serializable too. Fields never set stay 0 or null, and toString prints every field for
 * logging.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AddServiceEntity implements Serializable{

	private int addType;
	private String title;
	private int serviceCategory;
	/**
	 * servicePrice and discountPrice are doubles, so arithmetic on them can carry binary rounding
	 * error, e.g. 0.1 + 0.2 is not exactly 0.3.
	 */
	private double servicePrice;
	private String serviceUnit;
	private int serviceType;
	private int redM;
	private int redP;
	/**
	 * Held by reference: setAddr keeps the caller's list and getAddr hands back that same list, so
	 * changes made through either side show up in this object.
	 */
	private ArrayList<AddressEntity> addr;
	private int serviceHome;
	private int upLinePer;
	private String userPhone;
	private String userDesc;
	private String description2;
	private String html;
	private String imgStr;
	/**
	 * Shares its list with callers in the same way as addr.
	 */
	private ArrayList<ServiceTimeEntity> availableTime;
	private double discountPrice;
	private long discountTime;
	
	
	public int getAddType() {
		return addType;
	}
	public void setAddType(int addType) {
		this.addType = addType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getServiceCategory() {
		return serviceCategory;
	}
	public void setServiceCategory(int serviceCategory) {
		this.serviceCategory = serviceCategory;
	}
	public double getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}
	public String getServiceUnit() {
		return serviceUnit;
	}
	public void setServiceUnit(String serviceUnit) {
		this.serviceUnit = serviceUnit;
	}
	public int getServiceType() {
		return serviceType;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	public int getRedM() {
		return redM;
	}
	public void setRedM(int redM) {
		this.redM = redM;
	}
	public int getRedP() {
		return redP;
	}
	public void setRedP(int redP) {
		this.redP = redP;
	}
	public ArrayList<AddressEntity> getAddr() {
		return addr;
	}
	public void setAddr(ArrayList<AddressEntity> addr) {
		this.addr = addr;
	}
	public int getServiceHome() {
		return serviceHome;
	}
	public void setServiceHome(int serviceHome) {
		this.serviceHome = serviceHome;
	}
	public int getUpLinePer() {
		return upLinePer;
	}
	public void setUpLinePer(int upLinePer) {
		this.upLinePer = upLinePer;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserDesc() {
		return userDesc;
	}
	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
	public String getDescription2() {
		return description2;
	}
	public void setDescription2(String description2) {
		this.description2 = description2;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getImgStr() {
		return imgStr;
	}
	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}
	public ArrayList<ServiceTimeEntity> getAvailableTime() {
		return availableTime;
	}
	public void setAvailableTime(ArrayList<ServiceTimeEntity> availableTime) {
		this.availableTime = availableTime;
	}
	public double getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
	public long getDiscountTime() {
		return discountTime;
	}
	public void setDiscountTime(long discountTime) {
		this.discountTime = discountTime;
	}
	/**
	 * Builds one line from all nineteen fields in declaration order; null fields print as null,
	 * and the two lists print through ArrayList's toString, which calls each element's toString.
	 */
	@Override
	public String toString() {
		return "AddServiceEntity [addType=" + addType + ", title=" + title
				+ ", serviceCategory=" + serviceCategory + ", servicePrice="
				+ servicePrice + ", serviceUnit=" + serviceUnit
				+ ", serviceType=" + serviceType + ", redM=" + redM + ", redP="
				+ redP + ", addr=" + addr + ", serviceHome=" + serviceHome
				+ ", upLinePer=" + upLinePer + ", userPhone=" + userPhone
				+ ", userDesc=" + userDesc + ", description2=" + description2
				+ ", html=" + html + ", imgStr=" + imgStr + ", availableTime="
				+ availableTime + ", discountPrice=" + discountPrice
				+ ", discountTime=" + discountTime + "]";
	}
	
	
	
}
