/*
 * Hashes UTF-8 text with MD5 into lowercase hex.
 */
package com.neusoft.kz.utils;

import java.security.MessageDigest;

/**
 * MD5 加密
 */
public class MD5Util {

	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0-255 and padded to two hex digits, so -1 gives ff and 10
				// gives 0a, making 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure returns the input text unchanged.
			return text;
		}
	}
}
