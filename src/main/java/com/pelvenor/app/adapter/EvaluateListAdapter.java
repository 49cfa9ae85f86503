/*
 * Binds EvaluateEntity buyer reviews to rows of avatar, name, review words and three scores,
 * reusing row views through a ViewHolder in the view tag. A review with isHided 0 shows the
 * buyer's name and server avatar, and any other value shows "匿名" with a default avatar. The
 * constructor keeps the caller's list by reference, so addList and clearList change that list too.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.EvaluateEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EvaluateListAdapter extends BaseAdapter {

	private ArrayList<EvaluateEntity> aList = new ArrayList<EvaluateEntity>();
	private RequestQueue queue;
	private Context mContext;
	private DisplayImageOptions options;

	public EvaluateListAdapter(Context context, ArrayList<EvaluateEntity> list,
			RequestQueue queue) {
		this.mContext = context;
		this.aList = list;
		this.queue = queue;
		options = new DisplayImageOptions.Builder().build();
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
		// Row ids are the review ids, not positions, so they stay tied to the same review when the
		// list changes.
		return aList.get(position).getBuyEvalId();
	}

	/**
	 * Appends without notifyDataSetChanged; the caller must notify the ListView to show new rows.
	 */
	public void addList(ArrayList<EvaluateEntity> wList) {
		aList.addAll(wList);
	}

	public void clearList() {
		aList.clear();
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_evaluate;
		TextView tv_count1;
		TextView tv_count2;
		TextView tv_count3;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final EvaluateEntity we = aList.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_evaluate, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
			viewHolder.tv_count1 = (TextView) convertView.findViewById(R.id.tv_count1);
			viewHolder.tv_count2 = (TextView) convertView.findViewById(R.id.tv_count2);
			viewHolder.tv_count3 = (TextView) convertView.findViewById(R.id.tv_count3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(we.getIsHided()==0){//未匿名
			viewHolder.tv_name.setText(we.getBuyUsername());
			// Cleared before the asynchronous load so a recycled row does not briefly show another
			// buyer's avatar.
			viewHolder.iv_icon.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(
					"http://api.example/v3/api?protocol=10008&a="
							+ we.getBuyUid(),
					viewHolder.iv_icon);
		}else {
			viewHolder.tv_name.setText("匿名");
			viewHolder.iv_icon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.defaultavatarmale));
		}
		String str = we.getBuyEvalWords();
		// Cleared first so a recycled row does not keep the previous buyer's words.
		viewHolder.tv_evaluate.setText("");
		// An all-blank review leaves the text empty; the words must not be null, since trim is
		// called on them.
		if (str.trim().length() > 0) {
			viewHolder.tv_evaluate.setText(str);
		}
		// Scores show one decimal, e.g. 3 becomes "3.0" and 4.26 becomes "4.3".
		DecimalFormat df = new DecimalFormat("#0.0");
		viewHolder.tv_count1.setText(df.format(we.getBuyEvalWeight1())+"");
		viewHolder.tv_count2.setText(df.format(we.getBuyEvalWeight2())+"");
		viewHolder.tv_count3.setText(df.format(we.getBuyEvalWeight3())+"");
		
		return convertView;
	}
}
