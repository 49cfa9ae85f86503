/*
 * Pairs a list of x labels with one PieDataSet. The sum of positive entry values is what PieChart
 * divides by for slice angles and percents, and getXVal returns an empty string for out-of-range
 * or null labels.
 */
package com.pelvenor.app.widget.charting.data;

import java.util.ArrayList;

/**
 * 饼图数据：x 标签和一组值
 */
public class PieData {
	private final ArrayList<String> xVals;
	private final PieDataSet dataSet;

	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	/** 第 i 个 x 标签，没有时为空串 */
	public String getXVal(int i) {
		return i >= 0 && i < xVals.size() && xVals.get(i) != null ? xVals.get(i) : "";
	}

	/** 所有值之和，只算正值 */
	public float getTotal() {
		float total = 0;
		if (dataSet != null) {
			for (Entry e : dataSet.getEntries()) {
				total += Math.max(0f, e.getVal());
			}
		}
		return total;
	}
}
