/*
 * Pulls the status field out of the raw payment result text and ignores every other field.
 */
package com.pelvenor.app.util.aplipay;

/**
 * 从支付宝返回的 resultStatus={..};memo={..};result={..} 里取出 resultStatus
 */
public class PayResult {

	private String resultStatus = "";

	public PayResult(String rawResult) {
		String open = "resultStatus={";
		// Null input or a missing key leaves the status empty. For resultStatus={42};memo={x} the
		// result is 42, and a missing closing brace takes the rest of the string.
		int start = rawResult == null ? -1 : rawResult.indexOf(open);
		if (start >= 0) {
			start += open.length();
			int end = rawResult.indexOf('}', start);
			resultStatus = rawResult.substring(start, end < 0 ? rawResult.length() : end);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
