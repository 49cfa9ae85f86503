/*
 * Screen for editing a contact phone number kept in the static userPhone field of
 * AddServiceActivity when the "from" extra is "service", and of AddEventActivity otherwise. It
 * shows the stored value on open, and the save button writes the edited text back, hides the
 * keyboard and finishes.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

public class AddEventContactActivity extends PPBaseActivity{

	private EditText et_event_contact;
	private View saveView;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_contact);
		from = getIntent().getStringExtra("from");
		System.out.println(from+"---");
		et_event_contact = (EditText) findViewById(R.id.et_event_contact);
		saveView = findViewById(R.id.contact_submit);
		saveView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No format or length check is done, so empty or non-numeric text is stored as the
				// phone value.
				if(from!=null && from.equals("service")){
					AddServiceActivity.userPhone = et_event_contact.getText().toString();
					// The saved service number is also printed to standard output.
					System.out.println(et_event_contact.getText().toString());
				}else{
					AddEventActivity.userPhone = et_event_contact.getText().toString();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		
		// The same "from" test as on save, so the value shown is the one a save will overwrite.
		if(from!=null && from.equals("service")){
			et_event_contact.setText(AddServiceActivity.userPhone);
		}else{
			et_event_contact.setText(AddEventActivity.userPhone);
		}
	}
}
