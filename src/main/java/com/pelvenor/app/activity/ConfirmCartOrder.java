/*
 * Shows the cart total, the chosen contact, a message box and the server's usable coupon, then
 * submits the whole cart as one order. onCreate runs initial and then setView, which fetches the
 * contact list into EnrollInfoDao, shows the DAO's default contact and wires the contact and
 * submit buttons; onResume redraws the contact and asks the server for a coupon. The chosen
 * contact, its address text and the coupon id live in static fields, so they outlast leaving and
 * re-entering the screen until clearActivity resets them after an order is answered. Submitting
 * goes through generateOrderHandler and, on success, empties the cart and opens payment when a fee
 * is due.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.EnrollInfoDao;
import com.pelvenor.app.entity.CouponEntity;
import com.pelvenor.app.entity.EnrollInfoEntity;
import com.pelvenor.app.entity.GenerateOrderEntity;
import com.pelvenor.app.manager.CartManager;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.CouponUseRequest;
import com.pelvenor.app.network.api.GetEnrollInfoListRequest;
import com.pelvenor.app.network.api.OrderCartGenerateRequest;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCartOrder extends PPBaseActivity {
	
	private TextView tv_confirm_order_contact, tv_order_price;
	
	/**联系人ID*/
	public static int infoId = 0;
	/**地址Id*/
	public static int addrId = -1;
	/**联系人方式选择*/
	public static int REQUEST_CODE = 11;
	
	/**
	 * Name and phone of the chosen contact, kept so onResume can redraw the contact text; an empty
	 * infoName means there is nothing to redraw.
	 */
	public static String infoName = "";
	public static String infoPhone = "";
	
	/**
	 * The chosen contact's address parts joined with spaces, shown by onResume under name and
	 * phone.
	 */
	public static String myAddrStr = "";
	
	/**
	 * The order message; read from the text box at submit and written back into it on each resume.
	 */
	private String words = "";
	private EditText et_confirm_order_msg;
	private LinearLayout order_submit;
	
	private TextView tv_confirm_order_coupon; 
	// 优惠卷的id
	public static int couponId = 0;
	/**
	 * Cart total minus the coupon amount, set when a coupon arrives; only a positive value is
	 * shown as is.
	 */
	public Float priceF = 0.00f;
	/**
	 * The contact last shown, from the DAO default or from the picker's result; either may leave
	 * it null.
	 */
	private EnrollInfoEntity currEntity = new EnrollInfoEntity();
	
	private CouponEntity ce = null;
	/** Set once the login has been opened, so backing out of it does not reopen it on resume. */
	private boolean loginShown = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_confirm_service_order);
		initial();
		setView();
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	public void initial() {
		
		tv_confirm_order_contact = (TextView) findViewById(R.id.tv_confirm_order_contact);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		et_confirm_order_msg = (EditText) findViewById(R.id.et_confirm_order_msg);
		order_submit = (LinearLayout) findViewById(R.id.order_submit);
		tv_confirm_order_coupon = (TextView) findViewById(R.id.tv_confirm_order_coupon);		
		
		// The cart order has no service address, time or count rows, so those and their dividers
		// are hidden and the coupon row is shown.
		findViewById(R.id.service_addr).setVisibility(View.GONE);
		findViewById(R.id.service_addr_divider).setVisibility(View.GONE);
		findViewById(R.id.service_time).setVisibility(View.GONE);
		findViewById(R.id.service_time_divider).setVisibility(View.GONE);
		findViewById(R.id.service_count).setVisibility(View.GONE);
		findViewById(R.id.service_count_divider).setVisibility(View.GONE);
		
		findViewById(R.id.service_coupon).setVisibility(View.VISIBLE);
		findViewById(R.id.service_coupon_divider).setVisibility(View.VISIBLE);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
				
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		
		super.onActivityResult(arg0, arg1, arg2);
		
		// Only the request code and a non-null Intent are checked, not the result code; a
		// "selected_info" entity replaces the shown contact and the static fields that onResume
		// and the order use.
		if(arg0 == REQUEST_CODE && arg2 != null) {
			currEntity = (EnrollInfoEntity) arg2.getSerializableExtra("selected_info");
			if(currEntity != null) {
				tv_confirm_order_contact.setText(currEntity.getName() + "\n" + currEntity.getPhone() + "\n" + currEntity.getAddress1()
						+ currEntity.getAddress2() + currEntity.getAddress3() + currEntity.getAddressdetail());
				infoId = currEntity.getInfoid();
				myAddrStr = (currEntity.getAddress1() + " " + currEntity.getAddress2() + " " + currEntity.getAddress3() + " "
						+ currEntity.getAddressdetail());
				infoName = currEntity.getName();
				infoPhone = currEntity.getPhone();
			}	
			
		}

	}
	
	public void setView() {

		// 设置价格
		DecimalFormat df = new DecimalFormat("#0.00");
		// The contact list is fetched only for a logged-in user; the fetch answers later, so the
		// default contact read below comes from what the DAO already holds.
		if(UserManager.getInstance().isLogin()) {
			getInfoList();
		}
		
		// Without a coupon the cart total string is shown as is; with one its amount is taken off
		// and formatted, e.g. "50" minus 20 gives "30.00".
		if(ce == null) {
			tv_order_price.setText(CartManager.getInstance().getTotalPrice());
		}
		else {
			String myPrice = "" + (Float.parseFloat(CartManager.getInstance().getTotalPrice()) - ce.getTicketAmount());
			tv_order_price.setText("" +df.format(Double.parseDouble(myPrice)));
		}

		//读取默认的地址
		if(EnrollInfoDao.getInstance().hasInfo()){
			currEntity = EnrollInfoDao.getInstance().getDefaultInfo();
			if(currEntity != null) {
				tv_confirm_order_contact.setText(currEntity.getName() + "\n" + currEntity.getPhone() + "\n" + currEntity.getAddress1()
						+ currEntity.getAddress2() + currEntity.getAddress3() + currEntity.getAddressdetail());
				infoId = currEntity.getInfoid();
				myAddrStr = (currEntity.getAddress1() + " " + currEntity.getAddress2() + " " + currEntity.getAddress3() + " "
						+ currEntity.getAddressdetail());
				infoName = currEntity.getName();
				infoPhone = currEntity.getPhone();
			}	
		}
		
		tv_confirm_order_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With stored contacts the picker opens for a result handled in onActivityResult;
				// with none a new-contact form opens and no result is awaited, so the contact is
				// redrawn in onResume from the static fields.
				if(EnrollInfoDao.getInstance().hasInfo()){
					startActivityForResult(new Intent(mContext, EnrollInfoListActivity.class), REQUEST_CODE);
				}
				else {
					Intent intent = EnrollUserinfo.getIntent2Me(mContext, 0, -1, "");
					intent.putExtra("price", 0);
					intent.putExtra("new", 1);
					startActivity(intent);
				}
			}
		});
		
		order_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login; a logged-in one must have a contact chosen
				// before the order is sent.
				if(UserManager.getInstance().isLogin()) {
					if(checkSelected()) {
						// Off until the answer or the error comes back, so a second tap sends no second order.
						order_submit.setEnabled(false);
						generateOrderHandler.sendEmptyMessage(0);
					}
				}
				else {
					startActivity(new Intent(mContext, LoginActivitySimple.class));
				}
			}
		});

	}
	
	/**
	 * Resets the static state so the next order does not reuse this contact, message or coupon.
	 */
	private void clearActivity() {
		infoId = 0;
		addrId = -1;
		infoName = "";
		infoPhone = "";
		myAddrStr = "";
		words = "";
		couponId = 0;
		// The shown price goes back to the cart total without any coupon discount.
		tv_order_price.setText(CartManager.getInstance().getTotalPrice());

	}
	
	/**
	 * 判定是否已经填写过联系表了，如果没填写就提示
	 */
	private boolean checkSelected() {
		// infoId 0 stands for no contact chosen, as at start and after clearActivity; a toast asks
		// for one and false stops the submit.
		boolean ret = false;
		if(infoId == 0) {
			Toast.makeText(mContext, "请填写联系方式", Toast.LENGTH_SHORT).show();
		}
		else ret = true;
		return ret;
	}
	
	/**
	 * Builds and queues the order request from the cart list, user id, static contact and coupon
	 * ids and the typed message; any message triggers it, its content is not read.
	 */
	Handler generateOrderHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			words = et_confirm_order_msg.getText().toString();
			
			final OrderCartGenerateRequest oRequest = new OrderCartGenerateRequest(CartManager.getInstance().getCartList(), 
					UserManager.getInstance().getUserInfo().getUid(), ConfirmCartOrder.infoId, ConfirmCartOrder.couponId , words,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Re-enabled first, so every answer, a refused order included, allows
							// another try.
							order_submit.setEnabled(true);
							try {
								JSONObject jo = new JSONObject(response);
								Gson gson = new Gson();
								Log.e("json", jo.toString());
								GenerateOrderEntity g = gson.fromJson(jo.toString(), GenerateOrderEntity.class);
								// Result 1 means the order exists: the cart is emptied and
								// total_fee picks the next step, payment above zero, plain success
								// at zero, an error toast below zero; each path resets the static
								// state and closes the screen.
								if(1 == g.getResult()) {
									Toast.makeText(mContext, "订单已提交", Toast.LENGTH_LONG).show();
									CartManager.getInstance().clearCart();
									try {
										long order_id = g.getOrder_id();
										double total_fee = g.getTotal_fee();
										if(total_fee > 0) {
											// 进入支付服务
											Intent intn = new Intent();
											intn.putExtra("price", total_fee);
											// The payment screen gets the order id as a string
											// under "oid" and the fee as a double under "price".
											intn.putExtra("oid", ("" + order_id));
											intn.setClass(mContext, PayTypeService.class);
											startActivity(intn);
											
											clearActivity();
											finish();
											
										}
										else if(total_fee == 0) {
											clearActivity();
											Toast.makeText(mContext, "订单提交成功", Toast.LENGTH_LONG).show();
											finish();
										}
										else {
											Toast.makeText(mContext, "订单金额错误", Toast.LENGTH_LONG).show();
											clearActivity();
											finish();
										}
									}
									catch(Exception e1) {
										Toast.makeText(mContext, "订单错误", Toast.LENGTH_LONG).show();
										e1.printStackTrace();
										clearActivity();
										finish();
									}
								}
								else {
									// Any other result keeps cart and selections and shows the
									// server's message.
									Toast.makeText(mContext, g.getMessage(), Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e1) {
								// An unparseable answer is only logged; the button is already
								// enabled again.
								e1.printStackTrace();
							}
							
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							order_submit.setEnabled(true);
							Toast.makeText(mContext, "订单提交失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
			oRequest.setTag(TAG);
			apiQueue.add(oRequest);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Values set by the picker, the form or an earlier visit are redrawn; infoId 0 overrides
		// them with the prompt text.
		if(!infoName.equals("")) {
			tv_confirm_order_contact.setText(infoName + "\n" + infoPhone + "\n" + myAddrStr);
		}
		if(infoId == 0){
			tv_confirm_order_contact.setText("选择联系方式");
		}
		
		//显示已经设置的消息
		et_confirm_order_msg.setText(words);
		// A coupon is asked for on every resume, so the price and coupon row follow the server's
		// latest answer.
		couponHandler.sendEmptyMessage(0);
	}
	/**
	 * 显示进度条
	 */
	public void showProgressDialog() {
		super.showProgressDialog();
	}
	
	/**
	 * 取消进度条
	 */
	public void dissmissProgressDialog() {
		super.dissmissProgressDialog();
	}

	/**
	 * Asks the server for the user's usable coupon; when logged out it opens login instead, at
	 * most once per screen instance.
	 */
	Handler couponHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(UserManager.getInstance().isLogin()) {
				CouponUseRequest couponRequest = new CouponUseRequest(UserManager.getInstance().getUserInfo().getUid(),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.e("coupon", response.toString()); 
								try {
									switch (response.getInt("result")) {
									case 1:
										Gson gson = new Gson();
										ce = gson.fromJson(response.toString(), CouponEntity.class);
										tv_confirm_order_coupon.setText(ce.getTicketName() + "    -"+ getResources().getString(R.string.rmb)
												+ ce.getTicketAmount());
										// The discount is clamped at zero for display: total 50
										// with amount 20 shows "30.00", with amount 60 priceF is
										// -10 and "0.00" is shown; couponId is still set for the
										// order.
										priceF = Float.parseFloat(CartManager.getInstance().getTotalPrice()) - ce.getTicketAmount();
										if(priceF > 0) {
											DecimalFormat df = new DecimalFormat("#0.00");
											tv_order_price.setText("" + df.format(Double.parseDouble
													("" + priceF)));
										}
										else {
											tv_order_price.setText("0.00");
										}
										couponId = ce.getTicketId();
										break;
									// Result 101 means no coupon is usable. The label changes and
									// ce and couponId are cleared.
									case 101:
										tv_confirm_order_coupon.setText("暂无可用的优惠券");
										ce = null;
										couponId = 0;
										break;
									// Other result codes leave the earlier coupon state as it was.
									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
				couponRequest.setTag(TAG);
				apiQueue.add(couponRequest);
			}
			else if(!loginShown) {
				// The login opens once; a user who backs out of it stays here and can still log in
				// through the submit button.
				loginShown = true;
				startActivity(new Intent(mContext, LoginActivitySimple.class));
			}
		}
		
	};
	
	/**
	 * Fetches the user's contacts and, on result 1, parses the "infos" array and stores it in
	 * EnrollInfoDao for the picker and the default lookup; other results and parse errors change
	 * nothing.
	 */
	public void getInfoList() {
		GetEnrollInfoListRequest request = new GetEnrollInfoListRequest(
				UserManager.getInstance().getUserInfo().getUid(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response != null)
							switch ((response.getInt("result"))) {
							case 1:
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<EnrollInfoEntity>>(){}.getType();
								ArrayList<EnrollInfoEntity> entities =  gson.fromJson(response.getJSONArray("infos").toString(), type);
								EnrollInfoDao.getInstance().insertEnrollInfos(entities);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});

		apiQueue.add(request);
	}

}
