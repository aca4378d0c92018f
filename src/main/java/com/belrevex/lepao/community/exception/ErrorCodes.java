/*
 * Maps device result codes to symbolic names, filled once when the class loads; describe is the
 * only lookup.
 */
package com.belrevex.lepao.community.exception;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodes {
	private static Map<Integer, String> codeNames = new HashMap<Integer, String>();

	static {
		codeNames.put(0x00, "OK");
		codeNames.put(0x11, "CHECKSUM_ERROR");
		codeNames.put(0x12, "TIMEOUT");
		codeNames.put(0x13, "BIT_ERROR");

		codeNames.put(0x14, "ILLEGAL_PARAM");
		codeNames.put(0x15, "CMD_NOT_SUPPORT");
		codeNames.put(0x16, "CMD_DATA_OUT_OF_RANGE");
		codeNames.put(0x1D, "DEVICE_IS_ACTIVE");
		codeNames.put(0x1E, "DEVICE_IS_NOT_ACTIVE");
		codeNames.put(0x1F, "ILLEGAL");
	}

	public static String describe(int code) {
		// Unknown codes come back as their decimal text, e.g. 0x20 gives "32".
		return codeNames.get(code) == null ? "" + code : codeNames.get(code);
	}
}
