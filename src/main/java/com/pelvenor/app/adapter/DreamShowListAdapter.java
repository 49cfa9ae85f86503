/*
 * List adapter that always reports zero rows, so any list bound to it shows nothing; getItem
 * returns null and getItemId returns the position itself.
 */
package com.pelvenor.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 用户的秀的列表（“我的”页只声明了它的字段，没有创建过，所以这里不显示任何行）
 */
public class DreamShowListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
