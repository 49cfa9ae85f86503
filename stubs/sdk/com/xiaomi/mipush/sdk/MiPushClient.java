/* Stand-in for the com.xiaomi.mipush.sdk SDK (push): nothing is pushed; it keeps the account that
 * pushes would be addressed to. Test hook: getUserAccount. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	private static volatile String userAccount;

	public static void setUserAccount(Context context, String account, String category) {
		userAccount = account;
	}

	/** Test hook: the account set last, null before any. */
	public static String getUserAccount() {
		return userAccount;
	}
}
