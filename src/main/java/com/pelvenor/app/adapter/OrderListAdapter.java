/*
 * Feeds a list of orders to an Android list view and draws each row from either the buyer's or the
 * seller's side. The side depends on whether the logged-in user's uid equals the order's uid.
 * getView reuses rows through a ViewHolder kept in the view's tag. It fills in the status text,
 * fee and the other party's avatar and name, then shows only the action buttons allowed for that
 * status and role. Each button either opens another screen for the order, or asks for
 * confirmation, queues a cancel, delete or receive request on the shared RequestQueue and toasts
 * the server's answer.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.OrderDeliverActivity;
import com.pelvenor.app.activity.OrderEvaluateActivity;
import com.pelvenor.app.activity.OrderRefundActivity;
import com.pelvenor.app.activity.OrderVertifyActivity;
import com.pelvenor.app.activity.PayTypeService;
import com.pelvenor.app.entity.OrderEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderCancelRequest;
import com.pelvenor.app.network.api.OrderDeleteRequest;
import com.pelvenor.app.network.api.OrderReceiveRequest;
import com.pelvenor.app.widget.MyAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list by reference, not a copy, so
	 * addorderList and clearList also change the caller's list.
	 */
	private ArrayList<OrderEntity> orderList = new ArrayList<OrderEntity>();
	private Context mContext;
	/**
	 * Volley queue that the cancel, delete and receive requests are added to; the adapter never
	 * starts or stops it.
	 */
	private RequestQueue queue;
	private DisplayImageOptions options;

	/**
	 * Stores its arguments as given; the list must not be null, since getCount calls size on it.
	 */
	public OrderListAdapter(Context mContext,
			ArrayList<OrderEntity> orderList, RequestQueue queue) {
		this.mContext = mContext;
		this.orderList = orderList;
		this.queue = queue;
		options = new DisplayImageOptions.Builder().build();

	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public OrderEntity getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever entries are added or the list
		// is cleared.
		return position;
	}

	/**
	 * Appends every entry of the argument to the held list but does not call notifyDataSetChanged,
	 * so the caller has to do that before the list view shows the new rows.
	 */
	public void addorderList(ArrayList<OrderEntity> orderList) {
		this.orderList.addAll(orderList);
	}

	/**
	 * Empties the held list in place, which empties the caller's list too; the view refresh is
	 * again left to the caller.
	 */
	public void clearList() {
		orderList.clear();
	}

	/**
	 * Builds or recycles a row, then binds text, images, button visibility and click listeners for
	 * the order at position. A recycled row keeps whatever the previous order set, so each branch
	 * below sets every view it depends on explicitly.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderEntity oEntity = orderList.get(position);
		ViewHolder viewHolder;
		// Only a freshly inflated row pays for the findViewById lookups; the holder is then stored
		// as the tag so later reuse of that row skips them.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.list_item_order, null);
			viewHolder = new ViewHolder();
			viewHolder.order_code = (TextView) convertView
					.findViewById(R.id.order_code);
			viewHolder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.iv_divider = (ImageView) convertView.findViewById(R.id.iv_divider);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			viewHolder.tv_userjob = (TextView) convertView.findViewById(R.id.tv_userjob);
			viewHolder.order_count = (TextView) convertView.findViewById(R.id.order_count);
			viewHolder.order_fee = (TextView) convertView.findViewById(R.id.order_fee);
			viewHolder.btn_to_pay = (TextView) convertView.findViewById(R.id.btn_to_pay);
			viewHolder.btn_begin_service = (TextView) convertView.findViewById(R.id.btn_begin_service);
			viewHolder.btn_cancel_order = (TextView) convertView.findViewById(R.id.btn_cancel_order);
			viewHolder.btn_comment_order = (TextView) convertView.findViewById(R.id.btn_comment_order);
			viewHolder.btn_delete_order = (TextView) convertView.findViewById(R.id.btn_delete_order);
			viewHolder.btn_refund_order = (TextView) convertView.findViewById(R.id.btn_refund_order);
			viewHolder.btn_receive_order = (TextView) convertView.findViewById(R.id.btn_receive_order);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// the logged-in user is the buyer of this order
		boolean isCustomer = UserManager.getInstance().getUserInfo().getUid()==oEntity.getUid();
		viewHolder.order_code.setText(""+oEntity.getOrder_id());
		// Stays empty for any status the switch does not list, so such a row shows a blank status
		// label.
		String statusStr = "";
		switch(oEntity.getStatus()){
		case 1:
			statusStr="待支付";
			break;
		case 2:
			statusStr="待服务";
			break;
		case 3:
			statusStr="待确认";
			break;
		case 4:
			statusStr="待评价";
			break;
		case 5:
			statusStr="订单完成";
			break;
		case 6:
			statusStr="订单取消";
			break;
		case 7:
			statusStr="订单关闭";
			break;
		case 61:
			statusStr="待退款";
			break;
		case 62:
			statusStr="退款成功";
			break;
		// Statuses 41 and 42 pick their label by role: for 41 the buyer sees the same label as
		// status 4 and the seller the label of status 5, and 42 is the reverse.
		case 41:
			if(isCustomer){
				statusStr="待评价";
			}else{
				statusStr="订单完成";
			}
			break;
		case 42:
			if(isCustomer){
				statusStr="订单完成";
			}else{
				statusStr="待评价";
			}
			break;
		default:
			break;
		
		}
		viewHolder.order_status.setText(statusStr);
		viewHolder.tv_title.setText(""+oEntity.getNote());
		// Clearing the icon first keeps a recycled row from showing the previous order's image
		// while the new one loads.
		viewHolder.iv_icon.setImageDrawable(null);
		viewHolder.order_count.setText(""+oEntity.getCount());
		// A positive fee shows the currency string from resources followed by the amount, so 12.5
		// prints as that string plus "12.5". Zero or a negative fee shows a fixed text instead.
		if(oEntity.getTotal_fee()>0){
			viewHolder.order_fee.setText(mContext.getResources().getString(R.string.rmb)+oEntity.getTotal_fee());
		}else{
			viewHolder.order_fee.setText("免费");
		}
		
		
		// The buyer sees the offering side: avatar keyed by getOfferId, offer name, shop and job
		// lines. The seller sees the buyer's avatar keyed by uid and the username, with the
		// divider and shop line hidden.
		if(isCustomer){
			ImageLoader.getInstance().displayImage(
					"http://api.market.example/v3/api?protocol=10008&a="+oEntity.getOfferId(), viewHolder.iv_icon);
			viewHolder.tv_username.setText(""+oEntity.getOfferName());
			System.out.println();
			// a recycled row may come from the seller's side, which hides these
			viewHolder.iv_divider.setVisibility(View.VISIBLE);
			viewHolder.tv_shopname.setVisibility(View.VISIBLE);
			viewHolder.tv_userjob.setVisibility(View.VISIBLE);
			// Only a null shop name or job hides its line; an empty string still leaves the line
			// visible but blank.
			if(oEntity.getSname()==null){
				viewHolder.tv_shopname.setVisibility(View.GONE);
			}else{
				viewHolder.tv_shopname.setText(""+oEntity.getSname());
			}
			if(oEntity.getJob()==null){
				viewHolder.tv_userjob.setVisibility(View.GONE);
			}else{
				viewHolder.tv_userjob.setText(""+oEntity.getJob());
			}
			
		}else{
			ImageLoader.getInstance().displayImage(
					"http://api.market.example/v3/api?protocol=10008&a="+oEntity.getUid(), viewHolder.iv_icon);
			viewHolder.tv_username.setText(""+oEntity.getUsername());
			viewHolder.iv_divider.setVisibility(View.GONE);
			viewHolder.tv_shopname.setVisibility(View.GONE);
			viewHolder.tv_userjob.setText("");
		}
		
		
		// Sets the action buttons from the same status codes as the label switch. For example,
		// status 3 shows refund and receive to the buyer and nothing to the seller, and status 4
		// shows the comment button to both roles.
		switch(oEntity.getStatus()){
		
		// Only the buyer of an order at this status may cancel or pay; the seller sees no buttons
		// here.
		case 1://待支付
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			if(isCustomer){
				viewHolder.btn_cancel_order.setVisibility(View.VISIBLE);
				viewHolder.btn_to_pay.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btn_cancel_order.setVisibility(View.GONE);
				viewHolder.btn_to_pay.setVisibility(View.GONE);
			}
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			
			break;
		case 2://待服务
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			// The text is reset on each bind because a recycled row may carry the other label.
			// Trade way 3 switches the label, and its click handler opens the delivery screen
			// instead of the verify screen.
			if(!isCustomer){
				viewHolder.btn_begin_service.setVisibility(View.VISIBLE);
				viewHolder.btn_begin_service.setText("开始服务");
				if(oEntity.getTradeWay()==3){
					viewHolder.btn_begin_service.setText("发货");
				}
			}
			
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			// The buyer gets the refund button instead; the begin-service button is hidden again
			// here, covering a recycled row where the seller's side left it visible.
			if(isCustomer){
				viewHolder.btn_refund_order.setVisibility(View.VISIBLE);
				viewHolder.btn_begin_service.setVisibility(View.GONE);
			}
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		case 3://待确认
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			if(isCustomer){
				viewHolder.btn_refund_order.setVisibility(View.VISIBLE);
				viewHolder.btn_receive_order.setVisibility(View.VISIBLE);
			}
			break;
		case 4://待评价
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.VISIBLE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		case 5://订单完成
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		case 6://订单取消
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		case 7://订单关闭
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		// The comment button follows the label logic above: for 41 only the buyer gets it, for 42
		// only the seller, which is in each case the role whose label matches status 4.
		case 41:
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			if(isCustomer){
				viewHolder.btn_comment_order.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btn_comment_order.setVisibility(View.GONE);
			}
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
			
		case 42:
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			if(!isCustomer){
				viewHolder.btn_comment_order.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btn_comment_order.setVisibility(View.GONE);
			}
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
			
		// Statuses 5, 6, 7, 61 and 62 hide every action button.
		case 61://待退款
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		case 62://退款成功
			viewHolder.btn_to_pay.setVisibility(View.GONE);
			viewHolder.btn_begin_service.setVisibility(View.GONE);
			viewHolder.btn_cancel_order.setVisibility(View.GONE);
			viewHolder.btn_comment_order.setVisibility(View.GONE);
			viewHolder.btn_delete_order.setVisibility(View.GONE);
			viewHolder.btn_refund_order.setVisibility(View.GONE);
			viewHolder.btn_receive_order.setVisibility(View.GONE);
			break;
		}
		
		// Listeners are reattached on every bind so that a recycled row's buttons act on the
		// current order, captured in the final oEntity, rather than the one it showed before.
		viewHolder.btn_to_pay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String oid = oEntity.getOrder_id();
				double price = oEntity.getTotal_fee();
				// The payment screen is started with the order's total fee as a double extra named
				// price and its id as oid.
				Intent intent = new Intent();  
		        intent.putExtra("price", price);  
		        intent.putExtra("oid", oid);  
		        intent.setClass(mContext, PayTypeService.class);
				mContext.startActivity(intent);
			}
		});
		
		viewHolder.btn_begin_service.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Trade way 3 opens the delivery screen with just the order id; any other way
				// opens the verify screen, which also receives the product id.
				if(oEntity.getTradeWay()==3){
					mContext.startActivity(
							OrderDeliverActivity.getIntent2Me(mContext, oEntity.getOrder_id()))	;
				}else{
					mContext.startActivity(
							OrderVertifyActivity.getIntent2Me(mContext, oEntity.getOrder_id(),oEntity.getProduct_id()))	;
				}
				
			}
		});
		
		viewHolder.btn_cancel_order.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is configured with an empty title, a confirmation message and two
				// buttons. Both buttons dismiss it; only the positive one sends anything.
				final MyAlertDialog dialog = new MyAlertDialog(mContext);
				dialog.setTitle("");
				dialog.setMessage("确认取消订单？");
				dialog.setPositiveButton("确认", new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the request is built, so it closes even
						// when building the request fails below.
						dialog.dismiss();
						try {
							// Sends the logged-in user's uid with the order id; the response
							// listener runs when Volley delivers the JSON reply.
							OrderCancelRequest request = new OrderCancelRequest(UserManager.getInstance().getUserInfo().getUid(), oEntity.getOrder_id(), new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(JSONObject response) {
									try {
										// A result of 1 counts as success and gets a short toast;
										// any other result shows the server's message as a long
										// toast. The list entry is neither changed nor refreshed
										// here.
										if(response.getInt("result")==1){
											Toast.makeText(mContext,"订单已取消",Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});	
							queue.add(request);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});
			}
		});
		
		// The evaluation screen receives the order id, the offer id and the order's uid, the same
		// ids the row uses for both avatars.
		viewHolder.btn_comment_order.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println(oEntity.toString());
				System.out.println(oEntity.getOrder_id());
				mContext.startActivity(
						OrderEvaluateActivity.getIntent2Me(mContext, oEntity.getOrder_id(),oEntity.getOfferId(),oEntity.getUid()))	;
			}
		});
		
		
		viewHolder.btn_delete_order.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same confirm-then-request flow as cancel, but with a delete request; a
				// successful delete does not remove the row, so it stays until the list is
				// reloaded.
				final MyAlertDialog dialog = new MyAlertDialog(mContext);
				dialog.setTitle("");
				dialog.setMessage("删除订单后不能恢复，继续删除？");
				dialog.setPositiveButton("确认", new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						try {
							OrderDeleteRequest request = new OrderDeleteRequest(UserManager.getInstance().getUserInfo().getUid(), oEntity.getOrder_id(), new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(JSONObject response) {
									try {
										if(response.getInt("result")==1){
											Toast.makeText(mContext,"订单已删除",Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});	
							queue.add(request);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});
			}
		});
		
		// Opens the refund screen with only the order id; no confirmation step is shown here.
		viewHolder.btn_refund_order.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mContext.startActivity(
						OrderRefundActivity.getIntent2Me(mContext, oEntity.getOrder_id()))	;
			}
		});
		
		
		viewHolder.btn_receive_order.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same confirm-then-request flow, sending a receive request for the buyer's uid
				// and this order.
				final MyAlertDialog dialog = new MyAlertDialog(mContext);
				dialog.setTitle("");
				dialog.setMessage("确认收货后货款将转入卖家账户，是否继续？");
				dialog.setPositiveButton("确认", new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						try {
							OrderReceiveRequest request = new OrderReceiveRequest(UserManager.getInstance().getUserInfo().getUid(), oEntity.getOrder_id(), new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(JSONObject response) {
									try {
										if(response.getInt("result")==1){
											Toast.makeText(mContext,"已确认收货",Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(mContext,response.getString("message"),Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});	
							queue.add(request);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so getView can rebind a recycled row without
	 * searching its layout again; one holder belongs to each row view through its tag.
	 */
	public class ViewHolder {
		TextView order_code, tv_title;
		TextView order_status,order_fee,order_count,btn_to_pay,btn_comment_order;
		TextView btn_cancel_order,btn_refund_order,btn_delete_order;
		ImageView iv_icon;
		ImageView iv_divider;
		TextView tv_username;
		TextView tv_shopname;
		TextView tv_userjob;
		TextView btn_begin_service;
		TextView btn_receive_order;
	}

}
