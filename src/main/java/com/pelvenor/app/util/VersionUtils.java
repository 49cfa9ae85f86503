/*
 * Reads the version code and name of an installed package from the PackageManager, and compares
 * version strings or codes to tell whether one is newer. The lookups use a fixed package name, so
 * they report that package whatever package the passed context belongs to.
 */
package com.pelvenor.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {
	private static final String PACKAGE_NAME = "com.pelvenor.app";
	/**
	 * 获得当前的版本号
	 * @param context
	 * @return
     */
	public static int getCurrentVersionCode(Context context){
		// Stays -1 when the package is not found, because the NameNotFoundException is swallowed;
		// callers can check for -1.
		int version = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					PACKAGE_NAME, 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getCurrentVersionName(Context context){
		// Stays empty when the package is not found, because the exception is swallowed.
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					PACKAGE_NAME, 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * 判断当前时候新版本
	 * @param versionName
	 * @param currentVersionName
     * @return
     */
	public static boolean isNewVersion(String versionName, String currentVersionName){
		// 按点分段比较各段数字（1.10 新于 1.9），缺的段按 0 算
		String[] v = versionName.split("\\."), c = currentVersionName.split("\\.");
		int result = 0;
		// Stops at the first segment that differs. For example, "1.10" against "1.9" gives 1 = 1
		// and then 10 > 9, so true, while "2.0" against "2" pads the missing segment with 0 and
		// returns false.
		for (int i = 0; result == 0 && i < Math.max(v.length, c.length); i++) {
			result = Long.compare(part(v, i), part(c, i));
		}
		return result > 0;
	}

	/** 第 i 段开头的数字，没有时为 0 */
	private static long part(String[] parts, int i) {
		// Keeps at most 18 leading digits, which always fit in a long, so "3rc" reads as 3 and a
		// segment with no leading digit reads as 0.
		String digits = i < parts.length ? parts[i].trim().replaceAll("^(\\d{0,18}).*$", "$1") : "";
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	/**
	 * 判断当前是否为新版本
	 * @param versionCode
	 * @param currentVersionCode
     * @return
     */
	public static boolean isNewVersion(int versionCode, int currentVersionCode) {
		// Only a strictly larger code counts as newer; equal codes give false.
		return versionCode > currentVersionCode;
	}

}
