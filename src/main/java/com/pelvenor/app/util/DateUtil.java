/*
 * Converts between date text and epoch milliseconds. getStringToDate also accepts the text shown
 * on a date widget, while the other methods read and write only the storage format.
 */
package com.pelvenor.app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/** 存储和比较用的日期格式，与服务器的 stime 相同 */
	private static final String SAVE_FORMAT = "yyyy-MM-dd";

	/**
	 * 解析日期控件上的文字，返回毫秒；认不出时返回 null
	 */
	public static Long getStringToDate(String time) {
		// The formats are tried in order and the first successful parse wins. The last one is the
		// default-locale long style that DatePicker uses when no format has been set.
		DateFormat[] formats = {
				new SimpleDateFormat("yyyy年MM月dd日"),
				new SimpleDateFormat(SAVE_FORMAT),
				DateFormat.getDateInstance(DateFormat.LONG) };
		for (DateFormat format : formats) {
			try {
				return format.parse(time).getTime();
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * yyyy-MM-dd 转毫秒，格式不对时返回 0
	 */
	public static long getSaveStringToDate(String time) {
		try {
			return new SimpleDateFormat(SAVE_FORMAT).parse(time).getTime();
		} catch (Exception e) {
			// Any failure, including null text, gives 0.
			return 0;
		}
	}

	public static String getDateToString(Date date) {
		return new SimpleDateFormat(SAVE_FORMAT).format(date);
	}

	public static String getDateToSaveString(long time) {
		return new SimpleDateFormat(SAVE_FORMAT).format(new Date(time));
	}
}
