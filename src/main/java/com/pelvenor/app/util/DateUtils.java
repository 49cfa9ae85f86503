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
	 * 时间转 "MM-dd HH:mm"。小于 1e11 的值按秒算（服务器的活动时间是秒），否则按毫秒
	 */
	public static String getDateToShortString(long time) {
		if (time < 100000000000L) {
			time = time * 1000;
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
