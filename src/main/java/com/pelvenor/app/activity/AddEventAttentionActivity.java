/*
 * Screen for editing a free-text note kept in the static userDesc field of AddServiceActivity when
 * the "from" extra is "service", and of AddEventActivity otherwise. It pre-fills the field with
 * the stored note, and the save button writes the text back, hides the keyboard and closes the
 * screen.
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

public class AddEventAttentionActivity extends PPBaseActivity{

	private EditText et_event_attention;
	private View saveView;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_attention);
		from = getIntent().getStringExtra("from");
		et_event_attention = (EditText) findViewById(R.id.et_event_attention);
		saveView = findViewById(R.id.attention_submit);
		saveView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is stored as typed, with no trimming, so an empty entry replaces an
				// earlier note.
				if(from!=null && from.equals("service")){
					AddServiceActivity.userDesc = et_event_attention.getText().toString();
				}else{
					AddEventActivity.userDesc = et_event_attention.getText().toString();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		
		// Pre-filling after wiring the button works because nothing can be saved before onCreate
		// returns.
		if(from!=null && from.equals("service")){
			et_event_attention.setText(AddServiceActivity.userDesc);
		}else{
			et_event_attention.setText(AddEventActivity.userDesc);
		}
	}
}
