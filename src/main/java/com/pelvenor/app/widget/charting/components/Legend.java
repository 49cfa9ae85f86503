/*
 * Holds only where the legend goes; PieChart draws no legend when the position is null and draws
 * it over the centre for PIECHART_CENTER.
 */
package com.pelvenor.app.widget.charting.components;

/**
 * 图例：每块一行色块加文字。没有设置位置时不画
 */
public class Legend {

	public enum LegendPosition {
		/** 画在饼图中间（空心处） */
		PIECHART_CENTER
	}

	private LegendPosition position;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public LegendPosition getPosition() {
		return position;
	}
}
