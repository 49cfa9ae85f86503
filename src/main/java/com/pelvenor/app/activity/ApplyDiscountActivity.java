/*
 * Lets the user pick a discount date and price and confirm them in a dialog. With a nonzero "pid"
 * extra, as built by getIntent2Me, confirming sends an ApplyDiscountRequest for that item. With
 * pid 0, it instead stores the date and price in static fields of AddServiceActivity, for a
 * service still being created. The same static fields prefill the form on open, and the cancel
 * link resets them to zero.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ApplyDiscountRequest;
import com.pelvenor.app.util.DateUtil;
import com.pelvenor.app.widget.DatePicker;
import com.pelvenor.app.widget.MyAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDiscountActivity extends PPBaseActivity{
	DatePicker dp;
	EditText et_discount_price;
	Button add_event_submit;
	TextView cancel_appl ;
	/**
	 * Item id from the intent; 0, also the default when the extra is absent, picks the local-store
	 * path instead of the network request.
	 */
	int pid;

	/**
	 * 申请打折时间
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_apply_discount);
		super.onCreate(savedInstanceState);
		pid = getIntent().getIntExtra("pid",0);
		dp = (DatePicker) findViewById(R.id.long_date);
		dp.setDateFormat(DateFormat.getLongDateFormat(this));
		et_discount_price = (EditText) findViewById(R.id.et_discount_price);
		et_discount_price.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				// Keeps at most two digits after the first dot by deleting the third one. For
				// "12.345", posdot is 2 and 6 - 2 - 1 = 3 exceeds 2, so the character at index 5
				// is removed, giving "12.34". A leading dot (posdot 0) is not limited.
				int posdot = temp.indexOf(".");
				if(posdot>0){
					if(temp.length()-posdot-1>2){
						edt.delete(posdot+3, posdot+4);
					}
				}
			}
		});
		
		// Zero in the static fields means no discount has been set yet.
		if(0d != AddServiceActivity.discountPrice){
			et_discount_price.setText(AddServiceActivity.discountPrice+"");
		}
		
		// The stored millisecond time is shown in the picker as a year, month and day string.
		if(0 != AddServiceActivity.discountTime){
			Date date = new Date(AddServiceActivity.discountTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			String time = sdf.format(date);
			dp.setText(time);
		}
		
		add_event_submit = (Button) findViewById(R.id.add_event_submit);
		add_event_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String str1 = dp.getText().toString();
				final String str2 = et_discount_price.getText().toString();
				// Both fields must be non-empty; the price is only parsed after confirmation, so a
				// bad number fails inside the dialog handler.
				if (!str1.equals("") && !str2.equals("")) {
					final MyAlertDialog ad = new MyAlertDialog(ApplyDiscountActivity.this);
					ad.setTitle("");
					ad.setMessage("您申请的闪惠时间为：" + str1 + "\n闪惠价格为：" + str2);
					ad.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If parsing the date or price throws, the error is only logged, and
							// the dialog and screen stay open.
							try{
								Long dTime = DateUtil.getStringToDate(str1);
								double dPrice = Double.parseDouble(str2);
								if(0 != pid){
									apiQueue.add(new ApplyDiscountRequest(UserManager.getInstance().getUserInfo().getUid(),pid,dPrice,dTime,new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject jo) {
											try {
												if(1 == (Integer)jo.get("result")){
													Toast.makeText(mContext, "已提交申请", Toast.LENGTH_LONG).show();
												}else{
													Toast.makeText(mContext, jo.get("message").toString(), Toast.LENGTH_LONG).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}));
								}else{
									AddServiceActivity.discountTime = dTime;
									AddServiceActivity.discountPrice = dPrice;
								}
								// The screen closes right after the request is queued, so the
								// reply's toast shows after it has finished.
								ad.dismiss();
								ApplyDiscountActivity.this.finish();
							}catch(Exception e){
								Log.e("add discount", e.toString());
							}
						}
					});
					ad.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
				} else {
					Toast.makeText(mContext, "没写完", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancel_appl = (TextView) findViewById(R.id.cancel_appl);
		cancel_appl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears a locally stored discount and closes; it sends nothing to the
				// server, even when pid is set.
				AddServiceActivity.discountTime = 0l;
				AddServiceActivity.discountPrice = 0d;
				ApplyDiscountActivity.this.finish();
			}
		});

	}

	
	/**
	 * Builds the intent for an existing item; passing pid 0 gives the same local-store behaviour
	 * as opening without the extra.
	 */
	public static Intent getIntent2Me(Context context,int pid){
		Intent intent = new Intent(context, ApplyDiscountActivity.class);
		intent.putExtra("pid",pid);
		return intent;
	}
	
	
}
