/*
 * Lets the user pick weekly availability as seven day rows of three time slots each, plus a
 * no-limit box covering every day. The checkbox listeners cascade in both directions. Checking
 * no-limit or a day checks everything under it. Any slot change runs setCheck, which rebuilds
 * tList from the slot boxes and syncs each day box and the no-limit box to match. On submit,
 * setCheck runs once more, and if any slot is set, tList is handed to
 * AddServiceActivity.availableTime and the activity finishes.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ServiceTimeEntity;

import java.util.ArrayList;

public class EditTimeActivity extends PPBaseActivity {

	
	TextView time_submit;
	LinearLayout ll_time;
	LinearLayout ll_monday;
	LinearLayout ll_tuesday;
	LinearLayout ll_wednesday;
	LinearLayout ll_thursday;
	LinearLayout ll_friday;
	LinearLayout ll_saturday;
	LinearLayout ll_sunday;
	CheckBox cb_time_nolimit;
	CheckBox cb_time_monday;
	CheckBox cb_time_tuesday;
	CheckBox cb_time_wednesday;
	CheckBox cb_time_thursday;
	CheckBox cb_time_friday;
	CheckBox cb_time_saturday;
	CheckBox cb_time_sunday;

	/**
	 * mN_k is slot k (1..3) of day row N (1..7), matching the day cases in changeListener.
	 */
	CheckBox m1_1;
	CheckBox m1_2;
	CheckBox m1_3;
	CheckBox m2_1;
	CheckBox m2_2;
	CheckBox m2_3;
	CheckBox m3_1;
	CheckBox m3_2;
	CheckBox m3_3;
	CheckBox m4_1;
	CheckBox m4_2;
	CheckBox m4_3;
	CheckBox m5_1;
	CheckBox m5_2;
	CheckBox m5_3;
	CheckBox m6_1;
	CheckBox m6_2;
	CheckBox m6_3;
	CheckBox m7_1;
	CheckBox m7_2;
	CheckBox m7_3;

	
	/**
	 * Rebuilt from scratch by each setCheck call; afterwards it holds exactly seven entries, one
	 * per day row, empty days included.
	 */
	ArrayList<ServiceTimeEntity> tList = new ArrayList<ServiceTimeEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init must run before setView because
		// setView attaches listeners to the fields that init fills.
		setContentView(R.layout.activity_edit_time);
		super.onCreate(savedInstanceState);
		init();
		setView();
	}

	private void init() {
		time_submit = (TextView) findViewById(R.id.time_submit);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_monday = (LinearLayout) findViewById(R.id.ll_monday);
		ll_tuesday = (LinearLayout) findViewById(R.id.ll_tuesday);
		ll_wednesday = (LinearLayout) findViewById(R.id.ll_wednesday);
		ll_thursday = (LinearLayout) findViewById(R.id.ll_thursday);
		ll_friday = (LinearLayout) findViewById(R.id.ll_friday);
		ll_saturday = (LinearLayout) findViewById(R.id.ll_saturday);
		ll_sunday = (LinearLayout) findViewById(R.id.ll_sunday);
		cb_time_nolimit = (CheckBox) findViewById(R.id.cb_time_nolimit);
		cb_time_monday = (CheckBox) findViewById(R.id.cb_time_monday);
		cb_time_tuesday = (CheckBox) findViewById(R.id.cb_time_tuesday);
		cb_time_wednesday = (CheckBox) findViewById(R.id.cb_time_wednesday);
		cb_time_thursday = (CheckBox) findViewById(R.id.cb_time_thursday);
		cb_time_friday = (CheckBox) findViewById(R.id.cb_time_friday);
		cb_time_saturday = (CheckBox) findViewById(R.id.cb_time_saturday);
		cb_time_sunday = (CheckBox) findViewById(R.id.cb_time_sunday);
		m1_1 = (CheckBox) findViewById(R.id.m1_1);
		m1_2 = (CheckBox) findViewById(R.id.m1_2);
		m1_3 = (CheckBox) findViewById(R.id.m1_3);
		m2_1 = (CheckBox) findViewById(R.id.m2_1);
		m2_2 = (CheckBox) findViewById(R.id.m2_2);
		m2_3 = (CheckBox) findViewById(R.id.m2_3);
		m3_1 = (CheckBox) findViewById(R.id.m3_1);
		m3_2 = (CheckBox) findViewById(R.id.m3_2);
		m3_3 = (CheckBox) findViewById(R.id.m3_3);
		m4_1 = (CheckBox) findViewById(R.id.m4_1);
		m4_2 = (CheckBox) findViewById(R.id.m4_2);
		m4_3 = (CheckBox) findViewById(R.id.m4_3);
		m5_1 = (CheckBox) findViewById(R.id.m5_1);
		m5_2 = (CheckBox) findViewById(R.id.m5_2);
		m5_3 = (CheckBox) findViewById(R.id.m5_3);
		m6_1 = (CheckBox) findViewById(R.id.m6_1);
		m6_2 = (CheckBox) findViewById(R.id.m6_2);
		m6_3 = (CheckBox) findViewById(R.id.m6_3);
		m7_1 = (CheckBox) findViewById(R.id.m7_1);
		m7_2 = (CheckBox) findViewById(R.id.m7_2);
		m7_3 = (CheckBox) findViewById(R.id.m7_3);
		
		
		time_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rebuild tList from the boxes first, so the check and the handoff see the current
				// state.
				setCheck();
				if (hasSlot()) {
					// The static field receives this same list object; no copy is made here.
					AddServiceActivity.availableTime = tList;
					for (ServiceTimeEntity s : tList) {
						System.out.println(s.toString());
					}
					finish();
				} else {
					// No slot in any of the seven rows is set, so the activity stays open and
					// shows a short toast.
					Toast.makeText(mContext, "没有选择时间", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	/**
	 * Every box gets the same listener type, and the handler tells boxes apart by view id, so any
	 * id not named in its cases falls through to setCheck.
	 */
	private void setView() {
		cb_time_nolimit.setOnCheckedChangeListener(new changeListener());
		cb_time_monday.setOnCheckedChangeListener(new changeListener());
		cb_time_tuesday.setOnCheckedChangeListener(new changeListener());
		cb_time_wednesday.setOnCheckedChangeListener(new changeListener());
		cb_time_thursday.setOnCheckedChangeListener(new changeListener());
		cb_time_friday.setOnCheckedChangeListener(new changeListener());
		cb_time_saturday.setOnCheckedChangeListener(new changeListener());
		cb_time_sunday.setOnCheckedChangeListener(new changeListener());
		m1_1.setOnCheckedChangeListener(new changeListener());
		m1_2.setOnCheckedChangeListener(new changeListener());
		m1_3.setOnCheckedChangeListener(new changeListener());
		m2_1.setOnCheckedChangeListener(new changeListener());
		m2_2.setOnCheckedChangeListener(new changeListener());
		m2_3.setOnCheckedChangeListener(new changeListener());
		m3_1.setOnCheckedChangeListener(new changeListener());
		m3_2.setOnCheckedChangeListener(new changeListener());
		m3_3.setOnCheckedChangeListener(new changeListener());
		m4_1.setOnCheckedChangeListener(new changeListener());
		m4_2.setOnCheckedChangeListener(new changeListener());
		m4_3.setOnCheckedChangeListener(new changeListener());
		m5_1.setOnCheckedChangeListener(new changeListener());
		m5_2.setOnCheckedChangeListener(new changeListener());
		m5_3.setOnCheckedChangeListener(new changeListener());
		m6_1.setOnCheckedChangeListener(new changeListener());
		m6_2.setOnCheckedChangeListener(new changeListener());
		m6_3.setOnCheckedChangeListener(new changeListener());
		m7_1.setOnCheckedChangeListener(new changeListener());
		m7_2.setOnCheckedChangeListener(new changeListener());
		m7_3.setOnCheckedChangeListener(new changeListener());
	}
	

	/**
	 * Holds no state, so the separate instances created in setView all behave alike.
	 */
	private class changeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			// Checking "no limit" spreads down; unchecking it by hand (all days on) clears the days.
			case R.id.cb_time_nolimit:
				if (!isChecked) {
					// When no-limit goes off because one day was unchecked, the other days stay as
					// they are, since clearAll acts only while all seven are still on.
					clearAll(cb_time_monday, cb_time_tuesday, cb_time_wednesday, cb_time_thursday,
							cb_time_friday, cb_time_saturday, cb_time_sunday);
				}
				// Each day then fills its slots through setCheck. That can turn no-limit off
				// mid-cascade while a day is briefly incomplete, and the last slot's setCheck
				// finds seven full days and turns it back on.
				if (isChecked) {
					cb_time_monday.setChecked(true);
					cb_time_tuesday.setChecked(true);
					cb_time_wednesday.setChecked(true);
					cb_time_thursday.setChecked(true);
					cb_time_friday.setChecked(true);
					cb_time_saturday.setChecked(true);
					cb_time_sunday.setChecked(true);
				}
				break;
			case R.id.cb_time_monday:
				// Each slot change here runs setCheck, which unchecks this day while fewer than
				// three slots are set and re-checks it after the third, so the day ends checked.
				if (isChecked) {
					m1_1.setChecked(true);
					m1_2.setChecked(true);
					m1_3.setChecked(true);
				} else {
					// Unchecking a day clears "no limit"; unchecked by hand (all three slots still
					// on) it clears its slots too.
					cb_time_nolimit.setChecked(false);
					clearAll(m1_1, m1_2, m1_3);
					
				}
				break;
			case R.id.cb_time_tuesday:
				if (isChecked) {
					m2_1.setChecked(true);
					m2_2.setChecked(true);
					m2_3.setChecked(true);

				} else {
					
					cb_time_nolimit.setChecked(false);
					clearAll(m2_1, m2_2, m2_3);
				}
				break;
			case R.id.cb_time_wednesday:
				if (isChecked) {
					m3_1.setChecked(true);
					m3_2.setChecked(true);
					m3_3.setChecked(true);

				} else {
					cb_time_nolimit.setChecked(false);
					clearAll(m3_1, m3_2, m3_3);
					
				}
				break;
			case R.id.cb_time_thursday:
				if (isChecked) {
					m4_1.setChecked(true);
					m4_2.setChecked(true);
					m4_3.setChecked(true);
				} else {
					
					cb_time_nolimit.setChecked(false);
					clearAll(m4_1, m4_2, m4_3);
				}
				break;
			case R.id.cb_time_friday:
				if (isChecked) {
					m5_1.setChecked(true);
					m5_2.setChecked(true);
					m5_3.setChecked(true);
				} else {
					
					cb_time_nolimit.setChecked(false);
					clearAll(m5_1, m5_2, m5_3);
				}
				break;
			case R.id.cb_time_saturday:
				if (isChecked) {
					m6_1.setChecked(true);
					m6_2.setChecked(true);
					m6_3.setChecked(true);
				} else {
					
					cb_time_nolimit.setChecked(false);
					clearAll(m6_1, m6_2, m6_3);
				}
				break;
			case R.id.cb_time_sunday:
				if (isChecked) {
					m7_1.setChecked(true);
					m7_2.setChecked(true);
					m7_3.setChecked(true);
				} else {
					cb_time_nolimit.setChecked(false);
					clearAll(m7_1, m7_2, m7_3);
				}
				break;

			default:
				// A slot box changed: rebuild tList and resync the day and no-limit boxes from the
				// slot states.
				setCheck();
				break;
			}
		}
	}
	
	/** Unchecks all the boxes when all are checked, as when the box above them is unchecked by hand. */
	private void clearAll(CheckBox... boxes) {
		// Any unchecked box means the parent went off through a cascade from below rather than by
		// hand, so the rest are left untouched.
		for (CheckBox b : boxes) {
			if (!b.isChecked()) {
				return;
			}
		}
		for (CheckBox b : boxes) {
			b.setChecked(false);
		}
	}

	/** true when at least one slot of the week is checked */
	private boolean hasSlot() {
		for (ServiceTimeEntity s : tList) {
			// Example: a row with only slot 2 set gives 0 + 1 + 0 = 1, enough to return true.
			if (s.getTime1() + s.getTime2() + s.getTime3() > 0) {
				return true;
			}
		}
		return false;
	}

	// Rows 1..7 of ll_time are the weekdays; child 0 holds the day checkbox, child 1 the three time slots.
	private void setCheck(){
		// Cleared first so that repeated calls, one per slot change, never pile up entries.
		tList.clear();
		int countDay = 0;
		
		for (int j = 1; j <= 7; j++) {
			int count = 0;
			// Starts with all three slot values at 0 and j as the row number; only the checked
			// slots are set to 1 below.
			ServiceTimeEntity se = new ServiceTimeEntity(0, 0, 0, j);
			for (int i = 0; i < 3; i++) {
				
				// Relies on the layout keeping this nesting; another child order or a non-CheckBox
				// view here would make the casts throw ClassCastException.
				CheckBox cb = (CheckBox) ((ViewGroup) ((ViewGroup) ll_time
						.getChildAt(j)).getChildAt(1))
						.getChildAt(i);
				if ((cb).isChecked()) {
					count++;
					if (i == 0) {
						se.setTime1(1);
					} else if (i == 1) {
						se.setTime2(1);
					} else if (i == 2) {
						se.setTime3(1);
					}
				}

			}
			tList.add(se);
			
			
			// A day box is on exactly when all three of its slots are. For example, two of three
			// set gives count 2 and unchecks the day, whose listener then turns off no-limit.
			if (count == 3) {
				CheckBox cb_day = (CheckBox) ((ViewGroup) ((ViewGroup) ll_time
						.getChildAt(j)).getChildAt(0))
						.getChildAt(0);
				cb_day.setChecked(true);
			} else {
				CheckBox cb_day = (CheckBox) ((ViewGroup) ((ViewGroup) ll_time
						.getChildAt(j)).getChildAt(0))
						.getChildAt(0);
				cb_day.setChecked(false);
			}
			
			// Read back after the setChecked above, so countDay counts days in their synced state.
			CheckBox cb_day = (CheckBox) ((ViewGroup) ((ViewGroup) ll_time
					.getChildAt(j)).getChildAt(0)).getChildAt(0);
			if (cb_day.isChecked()) {
				countDay++;
			}
			
		
		}
		// This only turns no-limit on; turning it off is left to the day listener when a day box
		// goes off.
		if(countDay==7){
			cb_time_nolimit.setChecked(true);
		}
	}

}
