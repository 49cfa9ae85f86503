/*
 * Hashes a string's UTF-8 bytes. Every Java platform supports UTF-8, so the checked exception is
 * only rethrown unchecked.
 */
package com.pelvenor.app.util;

import com.pelvenor.app.wxapi.MD5;

public class MD5Util {

	/** 32 位小写十六进制 MD5 */
	public static String MD5(String s) {
		try {
			return MD5.getMessageDigest(s.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
