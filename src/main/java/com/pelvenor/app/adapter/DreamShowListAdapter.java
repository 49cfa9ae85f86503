package com.pelvenor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvenor.app.entity.DreamShowEntity;

import java.util.ArrayList;

/**
 * 用户的秀：每行一个标题
 */
public class DreamShowListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DreamShowEntity> aList;

	public DreamShowListAdapter(Context mContext, ArrayList<DreamShowEntity> aList) {
		this.mContext = mContext;
		this.aList = aList;
	}

	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return aList.get(position).dreamid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(aList.get(position).getTitle());
		return convertView;
	}
}
