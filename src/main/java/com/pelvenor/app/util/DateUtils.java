/*
 * Parses minute-precision timestamps to milliseconds and formats second-based server times as
 * short month-day-time text.
 */
package com.pelvenor.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * "yyyy-MM-dd HH:mm" 转毫秒，格式不对时返回 null
	 */
	public static Long getMyStringToDate(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 秒（服务器的活动时间）转 "MM-dd HH:mm"
	 */
	public static String getDateToShortString(long time) {
		// The multiplication by 1000 is done in long arithmetic, so 90 seconds becomes 90000 ms.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time * 1000));
	}
}
