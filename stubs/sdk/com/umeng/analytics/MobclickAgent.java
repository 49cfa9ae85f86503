/* Stand-in for the com.umeng.analytics SDK (analytics): does nothing. */
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
