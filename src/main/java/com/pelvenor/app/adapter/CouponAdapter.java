/*
 * Shows one coupon per row with its name, validity period and amount, sizing the two halves of
 * each row from the screen width and graying out coupons whose status is not 1. The adapter holds
 * the caller's list by reference. refresh swaps that list and redraws, while addList and clearList
 * change it in place and need a separate notifyDataSetChanged.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.CouponEntity;
import com.pelvenor.app.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<CouponEntity> aList = new ArrayList<CouponEntity>();
	private com.android.volley.RequestQueue queue;

	public CouponAdapter(Context mContext,ArrayList<CouponEntity> aList,RequestQueue queue) {
		super();
		this.mContext = mContext;
		this.aList = aList;
		this.queue = queue;
	}
	
	public void refresh(ArrayList<CouponEntity> cList){
		this.aList = cList;
		notifyDataSetChanged();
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
		return aList.get(position).getTicketId();
	}
	public void addList(ArrayList<CouponEntity> cList) {
		aList.addAll(cList);
	}
	public void clearList() {
		aList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CouponEntity coupon = aList.get(position);
		LayoutInflater inflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so an active coupon keeps the layout's own colors
		// and nothing from a grayed row carries over.
		View view = inflator.inflate(R.layout.list_item_coupon, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.coupon_left = (LinearLayout) view.findViewById(R.id.coupon_left);
		viewHolder.coupon_right = (LinearLayout) view.findViewById(R.id.coupon_right);
		viewHolder.coupon_name = (TextView) view.findViewById(R.id.coupon_name);
		viewHolder.coupon_time = (TextView) view.findViewById(R.id.coupon_time);
		viewHolder.coupon_value = (TextView) view.findViewById(R.id.coupon_value);
		viewHolder.coupon_rmb = (TextView) view.findViewById(R.id.coupon_rmb);
		view.setTag(viewHolder);
		
		DisplayMetrics dm = new DisplayMetrics();  
	    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);  
	    wm.getDefaultDisplay().getMetrics(dm);  
	    int screenWidth = dm.widthPixels;    //获取屏幕的宽度  
	    // Left part takes 60% and right part 40% of the screen width, and both are 24% of the
	    // width tall; on a 1080-pixel-wide screen that is 648 by 259 and 432 by 259, since 259.2
	    // rounds to 259.
	    viewHolder.coupon_left.setLayoutParams(new LinearLayout.LayoutParams(Math.round(screenWidth*0.6f),Math.round(screenWidth*0.24f)));
	    viewHolder.coupon_right.setLayoutParams(new LinearLayout.LayoutParams(Math.round(screenWidth*0.4f),Math.round(screenWidth*0.24f)));

		DecimalFormat df = new DecimalFormat("#0.00");
		viewHolder.coupon_name.setText(coupon.getTicketName());
		// Begin and end times are multiplied by 1000L to turn seconds into milliseconds for
		// DateUtil. The long literal keeps the product in long arithmetic, where a second count
		// near 1.7 billion would otherwise overflow an int.
		viewHolder.coupon_time.setText("有效期："+DateUtil.getDateToSaveString(coupon.getBeginTime()*1000L)+"~"+DateUtil.getDateToSaveString(coupon.getEndTime()*1000L));
		// String concatenation turns the amount into text before setText.
		viewHolder.coupon_value.setText(coupon.getTicketAmount()+"");
		//灰色
		if(coupon.getStatus()!=1){
			viewHolder.coupon_left.setBackgroundResource(R.drawable.coupon_bg_g_left);
			viewHolder.coupon_right.setBackgroundResource(R.drawable.coupon_bg_g_right);
			viewHolder.coupon_name.setTextColor(mContext.getResources().getColor(R.color.gray_8c));
			viewHolder.coupon_time.setTextColor(mContext.getResources().getColor(R.color.gray_8c));
			viewHolder.coupon_value.setTextColor(mContext.getResources().getColor(R.color.gray_8c));
			viewHolder.coupon_rmb.setTextColor(mContext.getResources().getColor(R.color.gray_8c));
		}
		return view;
	}
	
	public class ViewHolder{
		LinearLayout coupon_left;
		LinearLayout coupon_right;
		TextView coupon_name;
		TextView coupon_time;
		TextView coupon_value;
		TextView coupon_rmb;
	}

}
