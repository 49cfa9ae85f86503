/*
 * Settings for one swipe menu button, read by SwipeMenuListView when it builds a row: background,
 * width in pixels, title, title size in sp and title color. The widths of all items add up to how
 * far the row slides open, so an item whose width was never set takes no room.
 */
package com.pelvenor.app.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一个按钮
 */
public class SwipeMenuItem {
	private Drawable background;
	/** 宽度，像素 */
	private int width;
	private String title = "";
	/** 字号，sp */
	private int titleSize = 16;
	private int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	String getTitle() {
		return title;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}
}
