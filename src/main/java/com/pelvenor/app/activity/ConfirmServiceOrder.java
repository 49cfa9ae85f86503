/*
 * Shows a confirmation screen for ordering one service and submits the order. onCreate takes the
 * product id, unit price and ServiceEntity from the intent, decides from the entity's trade way
 * and address list whether an address and a time must be chosen, and wires the click listeners.
 * The contact, address and time choices live in public static fields, which onResume reads back
 * into the views and checkSelected validates. Submitting first re-fetches the service detail
 * through requestCheckHandler to compare price and stock. Only then does it post to
 * generateOrderHandler, which sends the order and opens the payment screen on success.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pelvenor.app.entity.AddressEntity;
import com.pelvenor.app.entity.EnrollInfoEntity;
import com.pelvenor.app.entity.GenerateOrderEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.DiscoverDetailRequest;
import com.pelvenor.app.network.api.GetEnrollInfoListRequest;
import com.pelvenor.app.network.api.OrderGenerateRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmServiceOrder extends PPBaseActivity {

	private TextView tv_confirm_order_contact;
	private TextView tv_confirm_order_addr;
	private TextView tv_confirm_order_time;
	private TextView tv_order_price;
	private TextView tv_confirm_order_count;
	private EditText et_confirm_order_msg;

	private LinearLayout order_submit;

	private ImageView count_minus;
	private ImageView count_plus;

	/**
	 * Product id from the intent, defaulting to 0; it is sent with every detail and order request.
	 */
	private int pid;

	/**
	 * Sent unchanged as the order request's type argument.
	 */
	private String type = "pid";

	/**
	 * infoId 0 means no contact is chosen. addrId -1 means no address is chosen; 0 is used both
	 * for the service's only address and when the trade way needs no address. Because these and
	 * the strings below are static, they outlive this instance, and clearActivity resets them
	 * after an order is placed.
	 */
	public static int infoId = 0, addrId = -1;
	public static String infoName = "", infoPhone = "", addrStr = "",
			myAddrStr = "", pDate = "", pTime = "";
	/**
	 * Quantity to order. It starts at 1 and can drop to 0 when stock is reported below zero;
	 * checkSelected refuses any value of 0 or less.
	 */
	private int count = 1;

	/**
	 * Snapshot of the typed message; this value, not the live text box, is sent with the order.
	 */
	private String words = "";
	/**
	 * Unit price; the total shown is count * price rounded to two decimals by df.
	 */
	private double price;
	private ServiceEntity serviceEntity;
	/**
	 * Two-decimal pattern used both to display totals and to compare the local price with the
	 * server's as strings, so 9.5 and 9.50 both become "9.50" and compare equal.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_service_order);
		pid = getIntent().getIntExtra("pid", 0);
		// The "price" extra is a string, so a missing or non-numeric value makes parseDouble throw
		// here, before any view is set up.
		price = Double.parseDouble(getIntent().getStringExtra("price"));
		serviceEntity = (ServiceEntity) getIntent().getExtras().get("se");
		initial();
		if (savedInstanceState == null) {
			// A new order starts with no address or time: those chosen for an earlier service do
			// not carry over.
			addrId = -1;
			addrStr = "";
			pDate = "";
			pTime = "";
		}

		// With an empty address list no click listener is set, so addrId stays -1 unless the trade
		// way below sets it.
		if (serviceEntity.getAddressList().size() > 0) {
			// A non-home service with exactly one address needs no choice: that address is
			// selected as index 0 and shown at once.
			if (serviceEntity.getHomeService() == 0
					&& serviceEntity.getAddressList().size() == 1) {
				addrId = 0;
				addrStr = serviceEntity.getAddress2() + " "
						+ serviceEntity.getAddress3() + " "
						+ serviceEntity.getAddressDetail();
				tv_confirm_order_addr.setText(addrStr);
				System.out.println("yes");
			} else {
				tv_confirm_order_addr.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For home service, an entry labelled as using the contact's address is
						// offered with id 0, ahead of the service's own list.
						if (serviceEntity.getHomeService() == 1) {
							startActivity(OrderSelectAddrActivity.getIntent2Me(
									mContext,
									new AddressEntity(0, "使用联系方式的地址"),
									serviceEntity.getAddressList()));
						} else {
							startActivity(OrderSelectAddrActivity
									.getIntent2Me(mContext, null, serviceEntity
											.getAddressList()));
						}
					}
				});
			}
		}
		// trade way 2 needs no service address, 3 needs neither address nor time
		if (serviceEntity.getTradeWay() == 2) {
			findViewById(R.id.service_addr).setVisibility(View.GONE);
			findViewById(R.id.service_addr_divider).setVisibility(View.GONE);
			// Setting addrId to 0 lets checkSelected pass the address check even though the row is
			// hidden.
			addrId = 0;
		} else if (serviceEntity.getTradeWay() == 3) {
			findViewById(R.id.service_addr).setVisibility(View.GONE);
			findViewById(R.id.service_addr_divider).setVisibility(View.GONE);
			addrId = 0;
			findViewById(R.id.service_time).setVisibility(View.GONE);
			findViewById(R.id.service_time_divider).setVisibility(View.GONE);
			pTime = "";
			pDate = "";
		}

		setView();
	}

	public void initial() {
		tv_confirm_order_contact = (TextView) findViewById(R.id.tv_confirm_order_contact);
		tv_confirm_order_addr = (TextView) findViewById(R.id.tv_confirm_order_addr);
		tv_confirm_order_time = (TextView) findViewById(R.id.tv_confirm_order_time);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_confirm_order_count = (TextView) findViewById(R.id.tv_confirm_order_count);
		et_confirm_order_msg = (EditText) findViewById(R.id.et_confirm_order_msg);
		order_submit = (LinearLayout) findViewById(R.id.order_submit);
		count_minus = (ImageView) findViewById(R.id.count_minus);
		count_plus = (ImageView) findViewById(R.id.count_plus);

	}

	/**
	 * Handles the two quantity buttons by view id; each one reads the current count back from the
	 * text view. The total is formatted to two decimals and then parsed, so 3 × 9.5 shows as
	 * "28.5".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.count_minus:
			count = Integer.parseInt(tv_confirm_order_count.getText().toString());
			if (count > 1) {
				count--;
				tv_confirm_order_count.setText(count + "");
				tv_order_price.setText(""
						+ Double.parseDouble(df.format(count * price)));
			} else {
				Toast.makeText(mContext, "不能更少了", Toast.LENGTH_SHORT).show();
			}
			System.out.println("count=" + count);
			break;
		case R.id.count_plus:
			count = Integer.parseInt(tv_confirm_order_count.getText().toString());
			// A store count of -1 is treated as unlimited: with count 2 and store -1, 2 >= -1
			// enters this branch, and the -1 case still increments to 3. A store count of 0 or
			// more caps count at that value with a toast, and any other negative value forces
			// count to 0.
			if (count >= serviceEntity.getStoreCount()) {
				if (serviceEntity.getStoreCount() >= 0) {
					count = serviceEntity.getStoreCount();
					Toast.makeText(mContext, "库存不足", Toast.LENGTH_LONG).show();
					tv_confirm_order_count.setText(count + "");
				} else if (-1 == serviceEntity.getStoreCount()) {
					count++;
					tv_confirm_order_count.setText(count + "");
					tv_order_price.setText(""
							+ Double.parseDouble(df.format(count * price)));
				} else {
					count = 0;
					Toast.makeText(mContext, "库存不足", Toast.LENGTH_LONG).show();
					tv_confirm_order_count.setText(count + "");
				}
			} else {
				count++;
				tv_confirm_order_count.setText(count + "");
				tv_order_price.setText(""
						+ Double.parseDouble(df.format(count * price)));
			}
			System.out.println("count=" + count);

			break;

		default:
			break;
		}

	}

	/**
	 * Starts loading the user's contact list, shows the initial total, and wires the contact, time
	 * and submit rows.
	 */
	public void setView() {
		getInfoList();
		tv_order_price.setText(""
				+ Double.parseDouble(df.format(count * price)));
		tv_confirm_order_contact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If getInfoList has cached any contacts, this opens the default-contact
						// screen; otherwise it opens the enrollment form. hasInfo can still be
						// false if the list request has not answered yet.
						if (EnrollInfoDao.getInstance().hasInfo()) {
							Intent intent = EnrollDefaultInfoActivity
									.getIntent2Me(mContext, 0, pid, "", 0);
							startActivity(intent);

						} else {
							Intent intent = EnrollUserinfo.getIntent2Me(
									mContext, 0, pid, "");
							intent.putExtra("price", 0);
							startActivity(intent);
						}

					}
				});
		tv_confirm_order_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(TimeTableActivity.getIntent2Me(mContext,
						serviceEntity.getServerTime()));
			}
		});
		order_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every submit starts with a fresh server check of price and stock; the order
				// itself is sent only from requestCheckHandler.
				requestCheckHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Resets every static choice, the local count and the message, then redraws the total for
	 * count 1. It runs just before finish after a successful order, so the next confirmation
	 * screen starts empty.
	 */
	private void clearActivity(){
		infoId = 0;
		addrId = -1;
		infoName = "";
		infoPhone = "";
		addrStr = "";
		myAddrStr = "";
		pDate = "";
		pTime = "";
		count = 1;
		words = "";
		tv_order_price.setText(""
				+ Double.parseDouble(df.format(count * price)));
	}
	@Override
	protected void onResume() {
		// Redraws the rows from the static choices each time the screen returns. The placeholder
		// checks run after the value checks, so a stored name with infoId 0 is still replaced by
		// the prompt.
		super.onResume();

		if (!pDate.equals(""))
			tv_confirm_order_time.setText(pDate + " " + pTime);

		if (serviceEntity.getHomeService() == 1) {

		}
		if (!addrStr.equals(""))
			tv_confirm_order_addr.setText(addrStr);

		if (!infoName.equals(""))
			tv_confirm_order_contact.setText(infoName + "\n" + infoPhone
					+ "\n" + myAddrStr);

		if (infoId == 0)
			tv_confirm_order_contact.setText("选择联系方式");
		if (addrId == -1)
			tv_confirm_order_addr.setText("选择服务地址");
		if(pDate.equals(""))
			tv_confirm_order_time.setText("选择服务开始时间");

		// The count lives in a field, so the quantity survives trips to the pickers.
		tv_confirm_order_count.setText(count + "");
		// words is captured when the screen pauses and when a submit check response arrives; an
		// empty value clears the message box.
		if (words.equals(""))
			et_confirm_order_msg.setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the typed message while a picker is open, so onResume shows it again.
		words = et_confirm_order_msg.getText().toString();
	}

	@Override
	public void showProgressDialog() {
		super.showProgressDialog();
	}

	@Override
	public void dissmissProgressDialog() {
		super.dissmissProgressDialog();
	}

	/**
	 * Checks the choices in a fixed order and shows a toast for the first one missing: contact,
	 * then address, then time (skipped for trade way 3), then a positive count. Returns true only
	 * when all of them pass.
	 */
	private boolean checkSelected() {
		boolean selected = false;
		if (infoId == 0) {
			Toast.makeText(mContext, "请填写联系方式", Toast.LENGTH_SHORT).show();
		} else if (-1 == addrId) {
			Toast.makeText(mContext, "请选择服务地址", Toast.LENGTH_SHORT).show();
		} else if ((pTime.equals("") || pDate.equals(""))&&serviceEntity.getTradeWay()!=3) {
			Toast.makeText(mContext, "请选择服务时间", Toast.LENGTH_SHORT).show();
		} else if (count <= 0) {
			Toast.makeText(mContext, "库存不足", Toast.LENGTH_SHORT).show();
		} else {
			selected = true;
		}
		return selected;
	}

	/**
	 * Builds the intent onCreate expects: pid as an int, price as a string that onCreate parses,
	 * and the ServiceEntity under "se".
	 */
	public static Intent getIntent2Me(Context context, int pid, String price,
			ServiceEntity serviceEntity) {
		Intent intent = new Intent(context, ConfirmServiceOrder.class);
		intent.putExtra("pid", pid);
		intent.putExtra("price", price);
		intent.putExtra("se", serviceEntity);
		return intent;
	}

	/**
	 * Fetches the user's contact entries and stores them in EnrollInfoDao. A result other than 1,
	 * or a JSON error, leaves the cache untouched and shows nothing to the user.
	 */
	public void getInfoList() {
		GetEnrollInfoListRequest request = new GetEnrollInfoListRequest(
				UserManager.getInstance().getUserInfo().getUid(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response != null
									&& response.getInt("result") == 1) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<EnrollInfoEntity>>() {
								}.getType();
								ArrayList<EnrollInfoEntity> infos = gson
										.fromJson(response
												.getJSONArray("infos")
												.toString(), type);
								EnrollInfoDao.getInstance().insertEnrollInfos(
										infos);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		apiQueue.add(request);

	}

	/**
	 * Reloads the service detail for pid, replaces serviceEntity and snapshots the message. The
	 * server's price is sprice when status is 2, otherwise price. If it differs from the local
	 * price, for example "9.50" against "8.00", only a toast is shown and price is kept. Otherwise
	 * a count above stock is clamped to the stock, or set to 0 when stock is a negative other than
	 * -1.
	 */
	Handler requestCountHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscoverDetailRequest request = new DiscoverDetailRequest(pid,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jo) {
							System.out.println("count=" + count);
							Log.e("detail json", jo.toString());
							Gson gson = new Gson();
							serviceEntity = gson.fromJson(jo.toString(),
									ServiceEntity.class);
							System.out.println(serviceEntity.toString());
							words = et_confirm_order_msg.getText()
									.toString();
							System.out.println("price=" + price + "~"
									+ df.format(price));
							System.out
									.println("cprice="
											+ serviceEntity.getPrice()
											+ "~"
											+ df.format(serviceEntity
													.getPrice()));
							if (!df.format(price).equals(
									(serviceEntity.getStatus() == 2 ? df.
											format(serviceEntity.getSprice())
											: df.format(serviceEntity.getPrice()))))
								Toast.makeText(mContext, "有价格变动",
										Toast.LENGTH_SHORT).show();
							else if (count > serviceEntity.getStoreCount()) {
								if (serviceEntity.getStoreCount() >= 0) {
									count = serviceEntity.getStoreCount();
									Toast.makeText(mContext, "库存不足",
											Toast.LENGTH_LONG).show();
									tv_confirm_order_count.setText(count + "");
								} else if (-1 != serviceEntity.getStoreCount()) {
									count = 0;
									Toast.makeText(mContext, "库存不足",
											Toast.LENGTH_LONG).show();
									tv_confirm_order_count.setText(count + "");
								}
							}
						}
					});
			request.setTag(TAG);
			apiQueue.add(request);

		};
	};

	/**
	 * Runs when submit is pressed and reloads serviceEntity first. A price change updates price to
	 * the server value, shows a toast and stops, so the user must press submit again. Otherwise
	 * stock is checked as the count buttons do: a count above a non-negative stock is clamped and
	 * stops, stock -1 counts as unlimited, and other negatives set count to 0. Only the paths that
	 * pass checkSelected post to generateOrderHandler.
	 */
	Handler requestCheckHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("inCheck");
			DiscoverDetailRequest request = new DiscoverDetailRequest(pid,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jo) {
							Gson gson = new Gson();
							serviceEntity = gson.fromJson(jo.toString(),
									ServiceEntity.class);
							words = et_confirm_order_msg.getText()
									.toString();
							if (!df.format(price).equals(
									(serviceEntity.getStatus() == 2 ? df.
											format(serviceEntity.getSprice())
											: df.format(serviceEntity.getPrice())))) {
								price = Double.parseDouble((serviceEntity
										.getStatus() == 2 ? df
										.format(serviceEntity.getSprice())
										: df.format(serviceEntity.getPrice())));
								Toast.makeText(mContext, "有价格变动",
										Toast.LENGTH_SHORT).show();
							} else if (count > serviceEntity.getStoreCount()) {
								if (serviceEntity.getStoreCount() >= 0) {
									count = serviceEntity.getStoreCount();
									Toast.makeText(mContext, "库存不足",
											Toast.LENGTH_LONG).show();
									tv_confirm_order_count.setText(count + "");
								} else if (-1 == serviceEntity
										.getStoreCount()) {
									if (checkSelected())
										generateOrderHandler
												.sendEmptyMessage(0);
								} else {
									count = 0;
									Toast.makeText(mContext, "库存不足",
											Toast.LENGTH_LONG).show();
									tv_confirm_order_count.setText(count + "");

								}
							} else {
								if (checkSelected())
									generateOrderHandler.sendEmptyMessage(0);
							}

						}
					});
			request.setTag(TAG);
			apiQueue.add(request);

		};
	};

	/**
	 * Sends the order using the current static choices, count and message. A time ending in ":00"
	 * first loses those three characters, so "09:30:00" is sent as "09:30". The request
	 * constructor can throw UnsupportedEncodingException, which is only logged.
	 */
	Handler generateOrderHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pTime.endsWith(":00"))
				pTime = pTime.substring(0, pTime.length() - 3);
			try {
				OrderGenerateRequest oRequest = new OrderGenerateRequest(pid,
						type, UserManager.getInstance().getUserInfo().getUid(),
						infoId, addrId, pDate, pTime, count, words,
						new Response.Listener<JSONObject>() {
							public void onResponse(JSONObject jo) {

								System.out.println("OrderGenerateRequest---"
										+ pid + "--" + type + "infoId="
										+ infoId + "---addrId=" + addrId
										+ "---words=" + words + "---count"
										+ count);
								Gson gson = new Gson();
								Log.e("json", jo.toString());
								GenerateOrderEntity g = gson.fromJson(
										jo.toString(),
										GenerateOrderEntity.class);
								// On result 1, the payment screen receives the server's total_fee
								// and order id, and this screen clears its shared state and
								// closes. Any other result shows the server's message and leaves
								// the screen open for another try.
								if (1 == g.getResult()) {
									Toast.makeText(mContext, "订单已提交",
											Toast.LENGTH_LONG).show();
									if (price >= 0) {
										long order_id = g.getOrder_id();
										double total_fee = g.getTotal_fee();
										Intent intent = new Intent();
										intent.putExtra("price", total_fee);
										intent.putExtra("oid",
												String.valueOf(order_id));
										intent.setClass(mContext,
												PayTypeService.class);
										startActivity(intent);

										clearActivity();
										finish();
									}
								} else {

									Toast
											.makeText(mContext,
													g.getMessage(),
													Toast.LENGTH_LONG).show();
								}
							}
						}) {
					// Network and server errors keep the default handling and add a retry toast;
					// the form keeps its values.
					@Override
					public void deliverError(VolleyError error) {
						super.deliverError(error);
						Toast.makeText(mContext, "订单提交失败，请重试", Toast.LENGTH_SHORT).show();
					}
				};
				oRequest.setTag(TAG);
				apiQueue.add(oRequest);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		};
	};

}
