package com.pelvenor.app.util.aplipay;

/**
 * 解析支付宝返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private static final String[] KEYS = { "resultStatus", "memo", "result" };

	private String resultStatus;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult == null ? "" : rawResult, "resultStatus");
	}

	/**
	 * key={ 之后到下一个 ;key={ 之前，去掉末尾的 }
	 */
	private static String value(String raw, String key) {
		String open = key + "={";
		int start = raw.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		int end = raw.length();
		for (String other : KEYS) {
			int p = raw.indexOf(";" + other + "={", start);
			if (p >= 0 && p < end) {
				end = p;
			}
		}
		String v = raw.substring(start, end);
		return v.endsWith("}") ? v.substring(0, v.length() - 1) : v;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
