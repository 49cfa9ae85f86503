/*
 * Immutable value plus an index into PieData's x labels; PieChart uses it for slice size and the
 * legend label.
 */
package com.pelvenor.app.widget.charting.data;

/**
 * 图表里的一个值，xIndex 对应 PieData 的第几个 x 标签
 */
public class Entry {
	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
