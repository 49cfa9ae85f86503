/*
 * A DialogFragment that lets the user pick a date and a time of day together. The Builder puts the
 * initial instant, the 12/24-hour mode and the colour strip's colour into the fragment's arguments
 * bundle, and hands the fragment manager and listener over as plain fields. onCreateDialog reads
 * the bundle back to seed a DatePicker and TimePicker inside an AlertDialog. The buttons and
 * onCancel then report to the listener. show() only works on a picker made by build(), since only
 * build() sets the fragment manager it uses.
 */
package com.pelvenor.app.widget.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelvenor.app.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期加时间的选择对话框。用 Builder 设置后 build().show()；
 * 点“确定”回调 onDateTimeSet，点“取消”或返回键回调 onDateTimeCancel。
 */
public class SlideDateTimePicker extends DialogFragment {
	/**
	 * Tag under which show() adds the fragment to the fragment manager.
	 */
	private static final String TAG = "SlideDateTimePicker";
	/**
	 * Argument keys written by build() and read back in onCreateDialog; both sides must use the
	 * same constants.
	 */
	private static final String ARG_DATE = "initialDate";
	private static final String ARG_24_HOUR = "is24HourTime";
	private static final String ARG_COLOR = "indicatorColor";

	/**
	 * Set only by Builder.build().
	 */
	private FragmentManager fragmentManager;
	/**
	 * May be null; every callback site checks it before calling.
	 */
	private SlideDateTimeListener listener;

	public static class Builder {
		private final FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		private Date initialDate;
		private boolean is24HourTime;
		/**
		 * Used unless setIndicatorColor is called.
		 */
		private int indicatorColor = 0xFF9175FE;

		public Builder(FragmentManager fm) {
			this.fragmentManager = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Null is allowed; build() then substitutes the time at which build() runs.
		 */
		public Builder setInitialDate(Date date) {
			this.initialDate = date;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			this.is24HourTime = is24HourTime;
			return this;
		}

		/** 对话框顶部那条色条的颜色 */
		public Builder setIndicatorColor(int color) {
			this.indicatorColor = color;
			return this;
		}

		public SlideDateTimePicker build() {
			SlideDateTimePicker picker = new SlideDateTimePicker();
			Bundle args = new Bundle();
			// Stored as epoch milliseconds, so a null date means "now" as of build(), not as of
			// show().
			args.putLong(ARG_DATE, (initialDate == null ? new Date() : initialDate).getTime());
			args.putBoolean(ARG_24_HOUR, is24HourTime);
			args.putInt(ARG_COLOR, indicatorColor);
			picker.setArguments(args);
			// The nested Builder can write these private fields directly; they are not part of the
			// arguments bundle.
			picker.fragmentManager = fragmentManager;
			picker.listener = listener;
			return picker;
		}
	}

	public void show() {
		show(fragmentManager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Calendar calendar = Calendar.getInstance();
		// Expands the stored milliseconds into calendar fields in the default time zone.
		calendar.setTimeInMillis(args.getLong(ARG_DATE));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.slide_date_time_picker, null);
		view.findViewById(R.id.slide_date_time_indicator).setBackgroundColor(args.getInt(ARG_COLOR));
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.slide_date_time_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.slide_date_time_time);
		// Calendar.MONTH is zero-based, the same convention DatePicker uses, so no conversion is
		// needed. The null listener means date changes are not observed; values are read only when
		// the positive button is pressed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(args.getBoolean(ARG_24_HOUR));
		// HOUR_OF_DAY is 0–23 in both modes; the 12-hour setting above only changes how the hour
		// is displayed.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		return new AlertDialog.Builder(getActivity())
				.setTitle("选择日期和时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// clear() zeroes the seconds and milliseconds. Picking 14:30 therefore
						// yields 14:30:00.000 rather than carrying over the current clock's
						// seconds.
						picked.clear();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						if (listener != null) {
							listener.onDateTimeSet(picked.getTime());
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the cancel button reaches this; the back key and touches outside
						// the dialog are reported through onCancel below.
						if (listener != null) {
							listener.onDateTimeCancel();
						}
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The super call runs first so the fragment's own cancel handling happens before the
		// listener is told.
		super.onCancel(dialog);
		if (listener != null) {
			listener.onDateTimeCancel();
		}
	}
}
