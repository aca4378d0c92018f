/*
 * Encodes a string by adding each of its bytes to the matching key byte, cycling through the key,
 * and writing every sum as "%" plus a signed decimal number.
 */
package com.king.cloud.constants;

import java.util.regex.Pattern;

public class PercentEncoder {
	private final static String key = StringConstants.stringConstant28;
	private final static Pattern pattern = Pattern
			.compile(StringConstants.stringConstant131);

	public static String encode(String s) {
		byte[] bs = s.getBytes();
		byte[] ks = key.getBytes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			sb.append("%" + (bs[i] + ks[i % ks.length]));
		}
		return sb.toString();
	}
}
