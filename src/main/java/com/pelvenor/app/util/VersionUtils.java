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
		int result = versionName.compareToIgnoreCase(currentVersionName);
		return result > 0;
	}

	/**
	 * 判断当前是否为新版本
	 * @param versionCode
	 * @param currentVersionCode
     * @return
     */
	public static boolean isNewVersion(int versionCode, int currentVersionCode) {
		return versionCode > currentVersionCode;
	}

}
