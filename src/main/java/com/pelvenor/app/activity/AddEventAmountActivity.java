/*
 * Screen for entering a whole-number quantity that is kept in a static upLinePer field of either
 * AddServiceActivity or AddEventActivity, chosen by the "from" intent extra. On open it relabels
 * itself for the service case and pre-fills any value already stored. On submit it checks the
 * text, writes the number or an "unset" value back to that static field, hides the keyboard and
 * finishes. The calling screen then reads the field; no result intent is used.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

public class AddEventAmountActivity extends PPBaseActivity {

	private EditText et_event_amount;
	private Button amount_submit;
	private View backView;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_amount);
		from = getIntent().getStringExtra("from");
		et_event_amount = (EditText) findViewById(R.id.et_event_amount);
		
		// The service case relabels the screen as stock quantity and hides the count view; any
		// other "from", null included, keeps the event layout.
		if(from!=null && from.equals("service")){
			TextView tvTitle = (TextView) findViewById(R.id.tv_amount_title);
			tvTitle.setText("库存数量");
			TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
			tvAmount.setText("库存数量");

			TextView amountCount = (TextView) findViewById(R.id.event_amount_count);
			amountCount.setVisibility(View.GONE);
			
			// For services -1 means no value yet, so only a real stored number is shown.
			if(AddServiceActivity.upLinePer!=-1){
				et_event_amount.setText(""+AddServiceActivity.upLinePer);
			}
		}else{
			// For events 0 is the unset value, so a stored 0 leaves the field empty.
			if(AddEventActivity.upLinePer!=0){
				et_event_amount.setText(""+AddEventActivity.upLinePer);
			}
		}
		backView = findViewById(R.id.ib_left);
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is closed first so it does not stay open over the previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        onBackPressed();
			}
		});
		
		amount_submit = (Button) findViewById(R.id.amount_submit);
		amount_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String amount = et_event_amount.getText().toString().trim();
				// Empty input, or a number of ten digits or more (past the int range), stores the
				// matching "unset" value.
				if(from!=null && from.equals("service")){
					// A sign or decimal also fails the pattern, so "-5" or "4.2" stores -1, while
					// "42" stores 42.
					if(!amount.matches("\\d{1,9}")){
						AddServiceActivity.upLinePer = -1;
					}else{
						AddServiceActivity.upLinePer = Integer.parseInt(amount);
					}
				}else if("event".equals(from)){
					if(!amount.matches("\\d{1,9}")){
						AddEventActivity.upLinePer = 0;
					}else{
						AddEventActivity.upLinePer = Integer.parseInt(amount);
					}
				}
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Closing returns to the caller, which sees the updated static field.
				finish();
			}
		});
	}
}
