/*
 * Maps the tapped view's price tag to a score amount and opens ChargeSelectPayType with both
 * values as extras.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

/**
 * @Description	  充值列表选择页
 */
public class ChargeMoneyListActivity extends PPBaseActivity{

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_charge_money_list_layout);
	}

	/**
	 * The field persists between clicks, so an unmatched tag reuses the previous score, or null on
	 * the first click.
	 */
	private String scoreValue;
	
	public void onClick(View view){
		if (view.getTag() != null) {
			final String price = view.getTag().toString();
			
			// A non-numeric tag makes parseInt throw. For example, the tag "30" gives scoreValue
			// "310".
			switch (Integer.parseInt(price)) {
			case 1:
				scoreValue = "8";
				break;
			case 12:
				scoreValue = "120";
				break;
			case 30:
				scoreValue = "310";
				break;
			case 50:
				scoreValue = "530";
				break;
			case 98:
				scoreValue = "1100";
				break;
			default:
				break;
			}
			
			
			Intent intent = new Intent(this,ChargeSelectPayType.class);
			intent.putExtra("pay_money", price);
			intent.putExtra("scoreValue",scoreValue);
			startActivity(intent);
		}
	}
}
