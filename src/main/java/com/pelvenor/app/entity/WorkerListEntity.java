/*
 * Carries a result string, an optional message and the list of staff returned together.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class WorkerListEntity {
	private String result;
	private ArrayList<WorkerEntity> staffs;
	private String message;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public ArrayList<WorkerEntity> getStaffs() {
		return staffs;
	}
	public void setStaffs(ArrayList<WorkerEntity> staffs) {
		this.staffs = staffs;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public String toString() {
		// The staffs list prints each WorkerEntity with Object's default toString, so staff
		// details do not appear in this text.
		return "WorkerListEntity [result=" + result + ", staffs=" + staffs
				+ ", message=" + message + "]";
	}
	
}
