/* Stand-in for the com.xiaomi.mipush.sdk SDK (push): nothing is pushed, so the account that pushes
 * would be addressed to is not kept. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void setUserAccount(Context context, String account, String category) {
	}
}
