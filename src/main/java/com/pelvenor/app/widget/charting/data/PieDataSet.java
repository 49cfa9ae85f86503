/*
 * Holds a pie's entries together with drawing settings: slice colors by index, repeating when
 * there are fewer colors than entries, a slice gap in degrees kept non-negative, and a selection
 * shift in pixels.
 */
package com.pelvenor.app.widget.charting.data;

import java.util.ArrayList;

/**
 * 饼图的一组值和它们的颜色；颜色按顺序给每一块，不够时循环使用。label 是这组数据的名字，图上不画
 */
public class PieDataSet {
	private final ArrayList<Entry> entries;
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	/** 块与块之间的空隙，角度 */
	private float sliceSpace = 0f;
	/** 选中的块向外移出的距离，像素 */
	private float selectionShift = 0f;

	public PieDataSet(ArrayList<Entry> entries, String label) {
		this.entries = entries == null ? new ArrayList<Entry>() : entries;
	}

	public void setSliceSpace(float degrees) {
		this.sliceSpace = Math.max(0f, degrees);
	}

	public void setColors(ArrayList<Integer> colors) {
		this.colors = colors == null ? new ArrayList<Integer>() : colors;
	}

	public void setSelectionShift(float shift) {
		this.selectionShift = shift;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	/** 第 i 块的颜色，没有设置颜色时为灰色 */
	public int getColor(int i) {
		if (colors.isEmpty()) {
			return 0xFF999999;
		}
		// Colors repeat by index; with three colors, entry 4 uses colors.get(1).
		return colors.get(i % colors.size());
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public float getSelectionShift() {
		return selectionShift;
	}
}
