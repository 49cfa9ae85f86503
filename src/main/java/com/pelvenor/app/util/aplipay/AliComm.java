/*
 * Assembles the unsigned Alipay order string. Each value is wrapped in double quotes and the pairs
 * are joined with ampersands. The sign-type pair is returned separately by getSignType.
 */
package com.pelvenor.app.util.aplipay;

/**
 * 拼支付宝订单串；商户号和收款账号是占位符，由发布配置替换
 */
public class AliComm {
	private static final String PARTNER = "PARTNER_PLACEHOLDER";
	private static final String SELLER = "SELLER_PLACEHOLDER";

	/**
	 * 订单信息：key="value" 用 & 连接
	 */
	public static String getOrderInfo(String subject, String price, String tradeNo, String notifyUrl) {
		// Inputs are inserted verbatim, so price formatting and any escaping must happen before
		// the call.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(tradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		// The subject is also sent as the body.
		sb.append("&body=\"").append(subject).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
