/*
 * Ordered button list for one row's swipe menu; SwipeMenuListView creates it, has SwipeMenuCreator
 * fill it, and reports clicks by index in this list.
 */
package com.pelvenor.app.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，按钮从左到右按加入顺序排，序号从 0 开始
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
