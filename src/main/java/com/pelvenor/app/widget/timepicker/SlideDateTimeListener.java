/*
 * Callback pair through which the date and time picker reports its outcome.
 */
package com.pelvenor.app.widget.timepicker;

import java.util.Date;

/**
 * 日期时间选择的结果
 */
public interface SlideDateTimeListener {

	void onDateTimeSet(Date date);

	void onDateTimeCancel();
}
