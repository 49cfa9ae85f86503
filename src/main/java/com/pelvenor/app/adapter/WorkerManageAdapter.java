/*
 * Shows one staff member per row with name, job, evaluation score as both text and rating stars,
 * total and waiting order counts, an avatar and an amount of money. Rows are recycled through
 * convertView, with the ViewHolder stored as the view's tag. Every field is rebound on each call,
 * so no value from a previous row remains.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.WorkerEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WorkerManageAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<WorkerEntity> aList = new ArrayList<WorkerEntity>();
	private com.android.volley.RequestQueue queue;
	private DisplayImageOptions options;

	public WorkerManageAdapter(Context mContext,ArrayList<WorkerEntity> aList,RequestQueue queue) {
		super();
		this.mContext = mContext;
		this.aList = aList;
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
		// Row ids are staff ids, which also key the avatar request below.
		return aList.get(position).getStaffId();
	}
	public void addList(ArrayList<WorkerEntity> wList) {
		aList.addAll(wList);
	}
	public void clearList() {
		aList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WorkerEntity we = aList.get(position);
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up its child views; a recycled one gets them from the
		// tag.
		if(convertView == null){
			LayoutInflater inflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.list_item_worker_manage, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			viewHolder.order_sum = (TextView) convertView.findViewById(R.id.order_sum);
			viewHolder.order_todo = (TextView) convertView.findViewById(R.id.order_todo);
			viewHolder.rb = (RatingBar) convertView.findViewById(R.id.ll_worker_score);
			viewHolder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			viewHolder.tv_benefit = (TextView) convertView.findViewById(R.id.tv_benefit);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_name.setText(we.getUsername());
		viewHolder.tv_job.setText(we.getJob());
		// Evaluation weight feeds both the score text and the RatingBar, so the number and the
		// stars always match.
		viewHolder.tv_score.setText(we.getEvalWeight()+"");
		viewHolder.rb.setRating(we.getEvalWeight());
		viewHolder.order_sum.setText(we.getOrderCount()+"");
		viewHolder.order_todo.setText(we.getWaitingCount()+"");
		// Icon is cleared before loading, so a recycled row doesn't keep the previous staff
		// member's avatar while the new image loads.
		viewHolder.iv_icon.setImageDrawable(null);
		ImageLoader.getInstance().displayImage("http://api.shop.example/v3/api?protocol=10008&a="+we.getStaffId(),viewHolder.iv_icon );
		DecimalFormat df = new DecimalFormat("#0.00");
		// Amount is shown as the rmb string, a space, then two decimals with no grouping; an offer
		// amount of 1500 shows its number part as 1500.00.
		viewHolder.tv_benefit.setText(mContext.getResources().getString(R.string.rmb)+" "+df.format(we.getOfferMoney()));
		return convertView;
	}
	
	public class ViewHolder{
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_score;
		TextView tv_job;
		RatingBar rb;
		TextView tv_benefit;
		TextView order_sum;
		TextView order_todo;
	}

}
