/*
 * One schedule entry with three int slots, time1 to time3, for a week value. The no-argument
 * constructor serves Gson and the four-argument one builds entries in code. week can be set only
 * through that constructor.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

public class ServiceTimeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int time1;
	private int time2;
	private int time3;
	private int week;

	public ServiceTimeEntity() {
	}

	public ServiceTimeEntity(int time1, int time2, int time3, int week) {
		this.time1 = time1;
		this.time2 = time2;
		this.time3 = time3;
		this.week = week;
	}

	public int getTime1() {
		return time1;
	}

	public void setTime1(int time1) {
		this.time1 = time1;
	}

	public int getTime2() {
		return time2;
	}

	public void setTime2(int time2) {
		this.time2 = time2;
	}

	public int getTime3() {
		return time3;
	}

	public void setTime3(int time3) {
		this.time3 = time3;
	}

	public int getWeek() {
		return week;
	}
}
