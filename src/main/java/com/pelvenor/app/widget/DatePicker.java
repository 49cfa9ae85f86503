/*
 * A clickable text field that opens a date dialog starting from the date already shown, then
 * writes the picked date back in the current format. The format must stay the same between writing
 * and reading the text. If it changes after text is set, the next parse fails and the dialog opens
 * on today.
 */
package com.pelvenor.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * 日期文本框：点击弹出日期选择，选好后按 setDateFormat 的格式显示
 */
public class DatePicker extends TextView {
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	public void setDateFormat(DateFormat format) {
		this.dateFormat = format;
	}

	private void showDialog() {
		// Starts from now, which is what remains if the shown text cannot be parsed.
		final Calendar calendar = Calendar.getInstance();
		try {
			// 已有日期时从它开始选
			calendar.setTime(dateFormat.parse(getText().toString()));
		} catch (Exception e) {
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
				// Dialog months are zero-based like Calendar's, so they pass straight through.
				calendar.set(year, month, day);
				setText(dateFormat.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
