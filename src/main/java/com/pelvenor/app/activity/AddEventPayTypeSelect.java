/*
 * Picks one of three pay types and, for two of them, an integer amount, then hands both back
 * through AddEventActivity's static payTT and price. onCreate restores the earlier choice from
 * those fields. onClick dispatches on each view's integer tag: 0 validates and confirms, 10 opens
 * an instruction page, and any other value switches tab through tabtype. payType and price hold
 * the choice until confirmation.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

/**
 * Chooses a pay type and amount for the event and writes them to AddEventActivity.payTT and price.
 * Type 1 pairs with tabFree, type 3 with tabAA and type 2 with tabPaid.
 */
public class AddEventPayTypeSelect extends PPBaseActivity
{
	TextView tabFree;
	TextView tabAA;
	TextView tabPaid;
	EditText ed;
	LinearLayout event_contract;
	
	
	/**
	 * Defaults are type 1 with price "0"; tabtype overwrites the type from AddEventActivity.payTT.
	 */
	int payType = 1;
	String price = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event_pay_type_layout);

		tabFree = (TextView) findViewById(R.id.tap1);
		tabAA = (TextView) findViewById(R.id.tap2);
		tabPaid = (TextView) findViewById(R.id.tap3);
		ed = (EditText) findViewById(R.id.payMoney);
		event_contract = (LinearLayout) findViewById(R.id.event_contract);
		
		// Values other than 1, 2 or 3 leave all tabs grey and payType at 1.
		tabtype(AddEventActivity.payTT);
		if(AddEventActivity.price != null){
			ed.setText(AddEventActivity.price);
			price = AddEventActivity.price;
		}
		
	}
	
	public void onClick(View v)
	{
		// Every clickable view needs a tag that parses as an integer, or parseInt throws.
		int tag = Integer.parseInt(v.getTag().toString());
		
		if(tag == 0)
		{
			if(payType == 1)
			{
				// The free type always stores "0", whatever the field holds.
				price = "0";
			}else if (payType == 3) 
			{
				try 
				{
					// Any integer is accepted here, including 0 and negatives. Text that does not
					// parse resets both price and the field to "0"; for example, "abc" becomes
					// "0".
					price =""+ Integer.parseInt(ed.getText().toString().trim());
				} catch (Exception e) 
				{
					price = "0";
					ed.setText("0");
				}
			}else if(payType == 2)
			{
				try 
				{
					int price_tem = Integer.parseInt(ed.getText().toString().trim());
					// The paid type needs a positive amount: "0" or "-5" shows a message and keeps
					// the screen open. A valid entry is normalised, so "007" is stored as "7".
					if(price_tem <= 0)
					{
						Toast.makeText(mContext, "金额不能小于0", Toast.LENGTH_LONG).show();
						return;
					}
					price = ""+Integer.parseInt(ed.getText().toString().trim());
				} catch (Exception e) 
				{
					Toast.makeText(mContext, "请输入正确的格式", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// These fields are written only after validation passes; both error returns leave
			// AddEventActivity unchanged.
			AddEventActivity.payTT = payType;
			AddEventActivity.price = price;
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			finish();
		}else if(tag == 10)
		{
			Intent data = new Intent(getApplicationContext(), InstructionWebActivity.class);
			data.putExtra("content", 10);
	  		startActivity(data);
		}else {
			tabtype(tag);
		}
	}
	

	/**
	 * Resets all three tabs to grey on black, then highlights the chosen one. For the free type
	 * the amount row becomes INVISIBLE, so it keeps its space in the layout.
	 */
	private void tabtype(int type)
	{
		tabFree.setBackgroundResource(R.color.lightgray);
		tabFree.setTextColor(getResources().getColor(R.color.black));
		tabAA.setBackgroundResource(R.color.lightgray);
		tabAA.setTextColor(getResources().getColor(R.color.black));
		tabPaid.setBackgroundResource(R.color.lightgray);
		tabPaid.setTextColor(getResources().getColor(R.color.black));
		if(type == 1)
		{
			findViewById(R.id.payMoeny_layout).setVisibility(View.INVISIBLE);
			tabFree.setBackgroundResource(R.color.title_theme);
			tabFree.setTextColor(getResources().getColor(R.color.white));
			payType = 1;
		}else if(type == 3)
		{
			findViewById(R.id.payMoeny_layout).setVisibility(View.VISIBLE);
			tabAA.setBackgroundResource(R.color.title_theme);
			tabAA.setTextColor(getResources().getColor(R.color.white));
			payType = 3;
		}else if (type == 2) 
		{
			findViewById(R.id.payMoeny_layout).setVisibility(View.VISIBLE);
			tabPaid.setBackgroundResource(R.color.title_theme);
			tabPaid.setTextColor(getResources().getColor(R.color.white));
			payType = 2;
		}
	}
	
}
