/*
 * Lists the products of one order; each row shows the product name and amount plus the other party
 * of the order, and a tap opens the product's detail screen. Which party is shown depends on
 * whether the logged-in user's uid equals the order's offerId. Every row uses the same order, so
 * all rows show the same person. Rows are recycled through convertView, with a ViewHolder kept as
 * the view's tag.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.app.R;
import com.pelvenor.app.activity.DiscountDetailActivity;
import com.pelvenor.app.entity.OrderCartEntity;
import com.pelvenor.app.entity.OrderEntity;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderCartAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<OrderCartEntity> cartList = new ArrayList<OrderCartEntity>();
	private DisplayImageOptions options;
	private OrderEntity order;

	public OrderCartAdapter(Context mContext,ArrayList<OrderCartEntity> cartList,OrderEntity order) {
		super();
		this.mContext = mContext;
		this.cartList = cartList;
		this.order = order;
		options =  new DisplayImageOptions.Builder().build();
	}

	@Override
	public int getCount() {
		return cartList.size();
	}

	@Override
	public OrderCartEntity getItem(int position) {
		return cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not product ids.
		return position;
	}
	public void addorderList(ArrayList<OrderEntity> orderList) {
		orderList.addAll(orderList);
	}
	public void clearList() {
		cartList.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderCartEntity oEntity = cartList.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			LayoutInflater inflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only a new row runs findViewById; a recycled row gets its holder back from the tag.
			convertView = inflator.inflate(R.layout.list_item_order_cart, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			viewHolder.tv_userjob = (TextView) convertView.findViewById(R.id.tv_userjob);
			viewHolder.order_count = (TextView) convertView.findViewById(R.id.order_count);
			viewHolder.divider = (ImageView) convertView.findViewById(R.id.divider);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Clearing the icon first keeps a recycled row from showing the previous avatar until
		// ImageLoader finishes.
		viewHolder.iv_icon.setImageDrawable(null);
		viewHolder.tv_title.setText(oEntity.getPname());
		viewHolder.order_count.setText(oEntity.getAmount()+"");
		// When the current user is the order's offerer, the row shows the ordering user's avatar
		// and name and hides the shop name, job and divider. Otherwise it shows the offerer's
		// avatar and name, with shop name and job only when they are not null.
		if(UserManager.getInstance().getUserInfo().getUid() == order.getOfferId()){
			ImageLoader.getInstance().displayImage("http://api.shop.example/v3/api?protocol=10008&a="+order.getUid(),viewHolder.iv_icon );
			viewHolder.tv_username.setText(order.getUsername()+"");
			viewHolder.tv_shopname.setVisibility(View.GONE);
			viewHolder.tv_userjob.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.GONE);
		}else{
			ImageLoader.getInstance().displayImage("http://api.shop.example/v3/api?protocol=10008&a="+order.getOfferId(),viewHolder.iv_icon );
			viewHolder.tv_username.setText(order.getOfferName()+"");
			if(order.getSname() == null){
				viewHolder.tv_shopname.setVisibility(View.GONE);
			}else{
				viewHolder.tv_shopname.setText(order.getSname()+"");
			}
			if(order.getJob() == null){
				viewHolder.tv_userjob.setVisibility(View.GONE);
			}else{
				viewHolder.tv_userjob.setText(order.getJob()+"");
				// The divider is hidden only once a job text is set; with a null job it is left as
				// it is.
				viewHolder.divider.setVisibility(View.GONE);
			}
		}
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The pid is read from the list at click time using the captured position, and
				// sent as the "pid" extra to DiscountDetailActivity.
				intent.putExtra("pid",cartList.get(position).getPid());
				intent.setClass(mContext, DiscountDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_username;
		TextView tv_shopname;
		TextView tv_userjob;
		TextView order_count;
		ImageView divider;
	}

}
