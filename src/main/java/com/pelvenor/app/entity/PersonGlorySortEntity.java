/*
 * Ranking reply in four parts. personInfo is a list of PersonInfo weight sets. The six ints
 * weightSort and weight1Sort to weight5Sort each pair with one of PersonInfo's six weights.
 * userCount is a single int, and personSort is the list of ranked users.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class PersonGlorySortEntity {

	/**
	 * Declared as a list rather than a single PersonInfo, so it maps to a JSON array even when
	 * only one set is sent.
	 */
	private ArrayList<PersonInfo> personInfo;
	private int weightSort;
	private int weight1Sort;
	private int weight2Sort;
	private int weight3Sort;
	private int weight4Sort;
	private int weight5Sort;
	private int userCount;
	private ArrayList<PersonSort> personSort;

	public ArrayList<PersonInfo> getPersonInfo() {
		return personInfo;
	}

	public int getWeightSort() {
		return weightSort;
	}

	public int getWeight1Sort() {
		return weight1Sort;
	}

	public int getWeight2Sort() {
		return weight2Sort;
	}

	public int getWeight3Sort() {
		return weight3Sort;
	}

	public int getWeight4Sort() {
		return weight4Sort;
	}

	public int getWeight5Sort() {
		return weight5Sort;
	}

	public int getUserCount() {
		return userCount;
	}

	public ArrayList<PersonSort> getPersonSort() {
		return personSort;
	}

	/** 个人各项权重 */
	public static class PersonInfo {
		private int weight;
		private int weight1;
		private int weight2;
		private int weight3;
		private int weight4;
		private int weight5;

		public int getWeight() {
			return weight;
		}

		public int getWeight1() {
			return weight1;
		}

		public int getWeight2() {
			return weight2;
		}

		public int getWeight3() {
			return weight3;
		}

		public int getWeight4() {
			return weight4;
		}

		public int getWeight5() {
			return weight5;
		}
	}

	/** 排行榜中的一位用户 */
	public static class PersonSort {
		/**
		 * Each entry pairs a uid and username with a single weight, without PersonInfo's five
		 * sub-weights.
		 */
		private int uid;
		private String username;
		private int weight;

		public int getUid() {
			return uid;
		}

		public String getUsername() {
			return username;
		}

		public int getWeight() {
			return weight;
		}
	}
}
