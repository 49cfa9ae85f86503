/*
 * Adapter for the selectable service addresses. It holds the caller's list itself, so the caller
 * must call notifyDataSetChanged after changing it. Each row joins the address parts into one
 * line.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvenor.app.R;
import com.pelvenor.app.entity.AddressEntity;

import java.util.ArrayList;

/**
 * 下单时可选的服务地址，每行一个地址
 */
public class AddrListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AddressEntity> aList;

	public AddrListAdapter(Context context, ArrayList<AddressEntity> list) {
		this.mContext = context;
		this.aList = list;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_backaddr, parent, false);
			// The delete icon is hidden once, at inflation. Recycled rows come from this adapter,
			// so they stay hidden.
			convertView.findViewById(R.id.iv_item_delete).setVisibility(View.GONE);
		}
		AddressEntity ae = aList.get(position);
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { ae.getAddress1(), ae.getAddress2(), ae.getAddress3(), ae.getAddressDetail() }) {
			// Skips null or empty parts and any part already contained in the text so far. For
			// example, "A", "A", "B", "C" gives "A B C". Because the check is on substrings, a
			// part that merely occurs inside earlier text is dropped as well.
			if (s != null && s.length() > 0 && sb.indexOf(s) < 0) {
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
		}
		((TextView) convertView.findViewById(R.id.tv_item_addr)).setText(sb.toString());
		return convertView;
	}
}
