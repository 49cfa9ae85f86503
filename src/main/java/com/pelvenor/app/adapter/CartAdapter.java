/*
 * Binds cart entries to list rows showing a name, a quantity and a line total, with minus and plus
 * buttons that change the quantity. Quantities live in the CartManager singleton keyed by pid, not
 * in the entities, so every count and total is read from it. After each change the adapter reloads
 * its list from CartManager.getCartList() and redraws. When built with the DiscountDetailActivity
 * constructor, it also calls that activity's checkOrder after each change.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.DiscountDetailActivity;
import com.pelvenor.app.entity.CartEntity;
import com.pelvenor.app.fragment.SkillFragment;
import com.pelvenor.app.manager.CartManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<CartEntity> aList = new ArrayList<CartEntity>();
	private com.android.volley.RequestQueue queue;
	private DisplayImageOptions options;
	/**
	 * Only one of fragment and activity is set, by whichever constructor ran; the other stays
	 * null, and the click handlers test for null before calling back.
	 */
	private SkillFragment fragment;
	private DiscountDetailActivity activity;

	public CartAdapter(Context mContext,ArrayList<CartEntity> aList,RequestQueue queue,DiscountDetailActivity activity) {
		super();
		this.mContext = mContext;
		this.aList = aList;
		this.queue = queue;
		this.activity = activity;
		options = new DisplayImageOptions.Builder().build();
	}
	public CartAdapter(Context mContext,ArrayList<CartEntity> aList,RequestQueue queue,SkillFragment fragment) {
		super();
		this.mContext = mContext;
		this.aList = aList;
		this.queue = queue;
		this.fragment = fragment;
		options = new DisplayImageOptions.Builder().build();
	}
	
	/**
	 * Swaps the list reference and redraws. The constructors keep the caller's list itself, so
	 * addList and clearList change that list in place and leave notifyDataSetChanged to the
	 * caller.
	 */
	public void refresh(ArrayList<CartEntity> cList){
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
		return aList.get(position).getPid();
	}
	public void addList(ArrayList<CartEntity> cList) {
		aList.addAll(cList);
	}
	public void clearList() {
		aList.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CartEntity cart = aList.get(position);
		LayoutInflater inflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so each row starts from the layout defaults and its
		// listeners capture only this position's entry.
		View view = inflator.inflate(R.layout.list_item_cart, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_minus = (ImageView) view.findViewById(R.id.cart_list_minus);
		viewHolder.iv_plus = (ImageView) view.findViewById(R.id.cart_list_plus);
		viewHolder.tv_count = (TextView) view.findViewById(R.id.cart_list_count);
		viewHolder.tv_title = (TextView) view.findViewById(R.id.cart_list_title);
		viewHolder.tv_sum_price = (TextView) view.findViewById(R.id.cart_list_price);
		view.setTag(viewHolder);

		DecimalFormat df = new DecimalFormat("#0.00");
		viewHolder.tv_title.setText(cart.getName());
		viewHolder.tv_count.setText((CartManager.getInstance().getServiceCount(cart.getPid()))+"");
		// Line total is unit price times the CartManager count, with two decimals after the rmb
		// string; a price of 12.5 and a count of 3 give 37.50, and a count of 0 gives 0.00.
		viewHolder.tv_sum_price.setText(mContext.getResources().getString(R.string.rmb)+df.format(cart.getPrice()*CartManager.getInstance().getServiceCount(cart.getPid())));
		viewHolder.iv_minus.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Decrements in CartManager, redraws this row, then takes the manager's
					// current list; an exception is printed and the tap is otherwise ignored.
					CartManager.getInstance().delCart(cart.getPid());;
					DecimalFormat df = new DecimalFormat("#0.00");
					viewHolder.tv_sum_price.setText(mContext.getResources().getString(R.string.rmb)+df.format(cart.getPrice()*CartManager.getInstance().getServiceCount(cart.getPid())));
					viewHolder.tv_count.setText((CartManager.getInstance().getServiceCount(cart.getPid()))+"");
					aList = CartManager.getInstance().getCartList();
					notifyDataSetChanged();
					if(fragment != null){
					}
					if(activity != null){
						activity.checkOrder();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		viewHolder.iv_plus.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // When the entry's part number is 6 and it is already in the cart, the count is
				 // set back to 1 with a toast instead of growing; otherwise addCart raises it.
				 if(aList.get(position).getPartNum() == 6 && CartManager.getInstance().getServiceCount(cart.getPid()) > 0){
					 Toast.makeText(mContext, "每单限购一份", Toast.LENGTH_SHORT).show();
					 CartManager.getInstance().setCart(cart.getPid(), 1);
				 }else{
					 CartManager.getInstance().addCart(cart.getPid());
					 viewHolder.tv_count.setText((CartManager.getInstance().getServiceCount(cart.getPid()))+"");
						DecimalFormat df = new DecimalFormat("#0.00");
					viewHolder.tv_sum_price.setText(mContext.getResources().getString(R.string.rmb)+df.format(cart.getPrice()*CartManager.getInstance().getServiceCount(cart.getPid())));
				 }
				// Minus button and count stay visible only while the count is above zero.
				if(CartManager.getInstance().getServiceCount(cart.getPid()) > 0){
					viewHolder.iv_minus.setVisibility(View.VISIBLE);
					viewHolder.tv_count.setVisibility(View.VISIBLE);
				}else{
					aList.remove(position);
					viewHolder.iv_minus.setVisibility(View.INVISIBLE);
					viewHolder.tv_count.setVisibility(View.INVISIBLE);
				}
				aList = CartManager.getInstance().getCartList();
				notifyDataSetChanged();
				if(fragment != null){
				}
				if(activity != null){
					activity.checkOrder();
				}
			}
		});
		return view;
	}
	
	public class ViewHolder{
		ImageView iv_minus;
		ImageView iv_plus;
		TextView tv_count;
		TextView tv_title;
		TextView tv_sum_price;
	}

}
