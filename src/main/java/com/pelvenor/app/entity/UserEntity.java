/*
 * Login and profile reply for the user: the request's result and message, then uid, name, mobile,
 * avatar, score, and the personal and store fields. UserDao stores it whole as JSON, so a field
 * added here is saved and restored with no table change.
 */
package com.pelvenor.app.entity;

public class UserEntity {

	private int result;
	private String message;
	private int uid;
	private String username;
	private String mobile;
	private String imgsrc;
	private int score;
	private int isRegist;
	private int personStatus;
	private float evalWeight;
	private String myStory;
	private String signature;
	private int storeStatus;
	private float storeEvalWeight;
	private String storeStory;
	private int storeId;
	private int workStatus;
	private String sname;
	private String job;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * username and workStatus are the only two setters, so the cached user can be edited in place
	 * and saved again through UserDao.insertUser.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public int getScore() {
		return score;
	}

	public int getIsRegist() {
		return isRegist;
	}

	public int getPersonStatus() {
		return personStatus;
	}

	public float getEvalWeight() {
		return evalWeight;
	}

	public String getMyStory() {
		return myStory;
	}

	public String getSignature() {
		return signature;
	}

	public int getStoreStatus() {
		return storeStatus;
	}

	public float getStoreEvalWeight() {
		return storeEvalWeight;
	}

	public String getStoreStory() {
		return storeStory;
	}

	public int getStoreId() {
		return storeId;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}

	public String getSname() {
		return sname;
	}

	public String getJob() {
		return job;
	}
}
