/* Stand-in for the com.alipay.sdk SDK (billing): pay() records the order string and answers that the
 * user cancelled, as resultStatus={6001};memo={...};result={}. Only a test can make it answer
 * otherwise: setNextResult(String) sets the answer of the next pay() call only. Test hooks:
 * setNextResult, getLastOrderInfo. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static String nextResult;
	private static String lastOrderInfo;

	/**
	 * The activity is ignored; the real task opens its payment screen over it.
	 */
	public PayTask(Activity activity) {
	}

	/** Blocking, as the app calls it from its own thread. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			String result = nextResult != null ? nextResult : CANCELLED;
			nextResult = null;
			return result;
		}
	}

	/** Test hook: the answer of the next pay() call, e.g. "resultStatus={9000};memo={};result={...}". */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/** Test hook: the order string of the last pay() call, null before any. */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
