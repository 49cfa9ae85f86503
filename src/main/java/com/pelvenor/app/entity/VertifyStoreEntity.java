/*
 * Holds a store's details for identity verification: ids, names, two image paths, an update time
 * and a three-level address plus a detail line. It extends JsonEntity and is Serializable;
 * accessors store and return values unchanged.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

/**
 * <p>
 * Description:
 * </p>
 * <p>
 * 将要进行身份验证的店铺信息实体类
 * </p>
 */
public class VertifyStoreEntity extends JsonEntity implements Serializable {
	/** 商铺ID */
	private int sid;
	/** 用户ID */
	private String authorid;
	/** 商铺名称 */
	private String sname;
	/** 上次更新时间 */
	private long updatetime;
	/** 商铺联系人姓名 */
	private String managerName;
	/** 法人代表姓名 */
	private String authorname;
	/** 营业执照照片路径 */
	private String licenceimg;
	/** 法人身份照照片路径 */
	private String authornoimg;
	/**省*/
	private String address1;
	/**市*/
	private String address2;
	/**区*/
	private String address3;
	/**详细地址*/
	private String addressDetail;
	/**
	 * sid is an int while authorid is a String, so the two ids are set through different types.
	 */
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getAuthorid() {
		return authorid;
	}
	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	/**
	 * updatetime is a raw long with no conversion.
	 */
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public String getManagerName() {
		return managerName;
	}
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public String getAuthorname() {
		return authorname;
	}
	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}
	public String getLicenceimg() {
		return licenceimg;
	}
	public void setLicenceimg(String licenceimg) {
		this.licenceimg = licenceimg;
	}
	public String getAuthornoimg() {
		return authornoimg;
	}
	public void setAuthornoimg(String authornoimg) {
		this.authornoimg = authornoimg;
	}
	
	/**
	 * The four address fields are independent; setting one never clears or validates the others,
	 * so a caller updating a location must set each one that changes.
	 */
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String address3) {
		this.address3 = address3;
	}
	public String getAddressDetail() {
		return addressDetail;
	}
	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}
	@Override
	public String toString() {
		// Builds its text only from fields declared here and does not call super.toString, so any
		// state inherited from JsonEntity is left out; null fields print as null.
		return "VertifyStoreEntity [sid=" + sid + ", authorid=" + authorid
				+ ", sname=" + sname + ", updatetime=" + updatetime
				+ ", managerName=" + managerName + ", authorname=" + authorname
				+ ", licenceimg=" + licenceimg + ", authornoimg=" + authornoimg
				+ ", address1=" + address1 + ", address2=" + address2
				+ ", address3=" + address3 + ", addressDetail=" + addressDetail
				+ "]";
	}
}
