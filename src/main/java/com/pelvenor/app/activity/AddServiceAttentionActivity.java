/*
 * Edits three static fields on AddServiceActivity that hold an attendee limit, a contact phone and
 * a description. onCreate fills the inputs from those fields. Leaving the screen by the back
 * button or by system back runs saveInfo first, which writes the inputs back so AddServiceActivity
 * can read them.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

public class AddServiceAttentionActivity extends PPBaseActivity {

	private EditText et_event_attention;
	
	private EditText et_event_amount;
	
	private EditText et_event_contact;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service_attention);
		et_event_amount = (EditText) findViewById(R.id.et_event_amount);
		et_event_contact = (EditText) findViewById(R.id.et_event_contact);
		et_event_attention = (EditText) findViewById(R.id.et_event_attention);
		// The value -1 stands for no limit and leaves the amount box empty instead of showing
		// "-1".
		if (AddServiceActivity.upLinePer != -1)
			et_event_amount.setText(""+AddServiceActivity.upLinePer);
		et_event_contact.setText(AddServiceActivity.userPhone);
		et_event_attention.setText(AddServiceActivity.userDesc);
		this.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routing the back button through onBackPressed means it also saves, just like
				// system back.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The fields are saved before super.onBackPressed() closes the activity.
		saveInfo();
		super.onBackPressed();
	}

	private void saveInfo() {
		// With at most nine digits, parseInt cannot overflow, because 999999999 is below
		// Integer.MAX_VALUE. The pattern also rejects signs and decimals, so "12.5" or "-3" become
		// -1.
		String amount = et_event_amount.getText().toString().trim();
		// An empty amount, or one of ten digits or more, is no limit (-1).
		if(!amount.matches("\\d{1,9}"))
			AddServiceActivity.upLinePer = -1;
		else
			AddServiceActivity.upLinePer = Integer.parseInt(amount);
		
		AddServiceActivity.userPhone = et_event_contact.getText().toString();
		AddServiceActivity.userDesc = et_event_attention.getText().toString();
		// Hides the soft keyboard that one of the inputs may have left open.
		InputMethodManager ipmgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ipmgr.hideSoftInputFromWindow(findViewById(R.id.et_event_amount)
				.getWindowToken(), 0);
	}
}
