/* Stand-in for the com.easemob chat SDK's utility (pure computing): converts dp to pixels from the
 * display metrics. */
package com.easemob.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
