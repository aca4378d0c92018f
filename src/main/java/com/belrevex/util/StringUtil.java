package com.belrevex.util;

/**
 * String helpers for the library and its callers.
 */
public class StringUtil {

	/** True for null or "" (whitespace is not empty). */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
