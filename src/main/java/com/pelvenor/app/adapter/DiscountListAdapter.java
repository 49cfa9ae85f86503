/*
 * Binds ServiceEntity discount offers to rows with a cover image, title, distance, start time,
 * address, sale and original price, and a grab button. The button state compares today's date,
 * formatted by DateUtil, with the offer's stime: on the same day it is active and leads to order
 * confirmation or login, if today is later it reads as ended, otherwise as not started. The
 * constructor keeps the caller's list by reference, so addList and clearList change that list too.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.ConfirmServiceOrder;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiscountListAdapter extends BaseAdapter{
	
	private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>();
	private RequestQueue queue;
	private Context mContext;
	private Bitmap roundcoverbitmap;
	private DisplayImageOptions options;
	public DiscountListAdapter(Context context, ArrayList<ServiceEntity> list,
			RequestQueue queue) {
		this.mContext = context;
		this.dList = list;
		this.queue = queue;
		options = new DisplayImageOptions.Builder().
				build();
	}

	@Override
	public int getCount() {
		return dList.size();
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends without notifyDataSetChanged; the caller must notify the ListView to show new rows.
	 */
	public void addList(ArrayList<ServiceEntity> list) {
		dList.addAll(list);
	}
	
	public void clearList() {
		dList.clear();
	}

	public class ViewHolder {
		ImageView ivImg;
		TextView tvTitle;
		TextView tvDistance;
		TextView tvTime;
		TextView tvAddr;
		TextView tvPrice;
		TextView tvOPrice;
		TextView getDiscount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final ServiceEntity dEntity = dList.get(position);
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_discount, null);
			viewHolder = new ViewHolder();
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.discount_list_pic);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.discount_list_title);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.discount_list_distance);
			viewHolder.tvTime =(TextView) convertView.findViewById(R.id.discount_list_time);
			viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.discount_list_addr);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.discount_list_price);
			viewHolder.tvOPrice = (TextView) convertView.findViewById(R.id.discount_list_origin_price);
			viewHolder.getDiscount = (TextView) convertView.findViewById(R.id.get_discount);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Cleared before the load starts so a recycled row does not show the previous offer's
		// picture while the new one arrives.
		viewHolder.ivImg.setImageDrawable(null);
		// Only the first image is shown; an empty list falls back to the default drawable, and
		// getImgs must not be null.
		if(dEntity.getImgs().size()>0)
			ImageLoader.getInstance().displayImage(dEntity.getImgs().get(0), viewHolder.ivImg);
		else {
			viewHolder.ivImg.setImageResource(R.drawable.defaultavatarfemail);
		}
		
		viewHolder.tvTitle.setText(dEntity.getPname());
		//计算距离
		if(MainActivity.alocation != null){
			try {
			// The straight-line distance in meters is divided by 1000 and shown to one decimal,
			// e.g. 2340 m gives "2.3km"; a coordinate that fails to parse leaves the distance text
			// unchanged.
			float distance = AMapUtils.calculateLineDistance(MainActivity.alocation,
					new LatLng(Double.parseDouble(dEntity.getLatitude()), 
							Double.parseDouble(dEntity.getLongitude())))/1000;
			viewHolder.tvDistance.setText(String.format("%.1f", distance)+"km");
			} catch(Exception e) {}
		}
		String stime = dEntity.getStime();
		Date sdate = new Date(DateUtil.getSaveStringToDate(stime));
		viewHolder.tvTime.setText(stime);
		viewHolder.tvAddr.setText(dEntity.getAddress2() + "-" + dEntity.getAddress3()+"·");
		viewHolder.tvPrice.setText(mContext.getString(R.string.rmb)+dEntity.getSprice());
		viewHolder.tvOPrice.setText(mContext.getString(R.string.discount_origin_price)+
				mContext.getString(R.string.rmb)+dEntity.getPrice()+"/份");
		
		//判断是否可以秒杀
		String currentTime = DateUtil.getDateToString(new Date());
		// Equal date strings mean the sale runs today, so the button turns theme-colored and
		// clickable.
		if(DateUtil.getDateToString(new Date()).equals(stime)) {
			viewHolder.getDiscount.setBackgroundColor(mContext.getResources().getColor(R.color.title_theme));
			viewHolder.getDiscount.setText("马上抢");
			viewHolder.getDiscount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//首先判断是否登录
					if(UserManager.getInstance().isLogin()) {
						// Formats the sale price with two decimals for the order screen, e.g. 9.5
						// becomes "9.50".
						DecimalFormat df = new DecimalFormat("#0.00");
						mContext.startActivity(ConfirmServiceOrder.getIntent2Me(
								mContext,dEntity.getPid(),df.format(dEntity.getSprice()), dEntity));
					} else {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
					
				}
			});
		} else if(DateUtil.getSaveStringToDate(DateUtil.getDateToString(new Date())) > 
			DateUtil.getSaveStringToDate(stime)) {
			viewHolder.getDiscount.setBackgroundColor(mContext.getResources().getColor(R.color.gray_8c));
			viewHolder.getDiscount.setText("已经结束");
			// A recycled row may still carry the grab listener, so it is removed;
			// setOnClickListener makes a view clickable, so setClickable(false) must come after
			// it.
			viewHolder.getDiscount.setOnClickListener(null);
			viewHolder.getDiscount.setClickable(false);
		} else {
			viewHolder.getDiscount.setBackgroundColor(mContext.getResources().getColor(R.color.gray_8c));
			viewHolder.getDiscount.setText("尚未开始");
			viewHolder.getDiscount.setOnClickListener(null);
			viewHolder.getDiscount.setClickable(false);
		}
		
		
		return convertView;
	}

}
