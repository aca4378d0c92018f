/*
 * Maps device result codes to names; unknown codes come back as decimal text.
 */
package com.belrevex.lepao.community;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    private static Map<Integer, String> messages = new HashMap<Integer, String>();

    static {
        messages.put(0, "OK");
        messages.put(0x11, "CHECKSUM_ERROR");
        messages.put(0x12, "TIMEOUT");
        messages.put(0x13, "BIT_ERROR");
        messages.put(0x14, "ILLEGAL_PARAM");
        messages.put(0x15, "CMD_NOT_SUPPORT");
        messages.put(0x16, "CMD_DATA_OUT_OF_RANGE");
        messages.put(0x1d, "DEVICE_IS_ACTIVE");
        messages.put(0x1e, "DEVICE_IS_NOT_ACTIVE");
        messages.put(0x1f, "ILLEGAL");
    }

    /**
     * Looks the code up twice; e.g. describe(0x20) returns "32" and describe(0x12) returns
     * "TIMEOUT".
     */
    public static String describe(int code) {
        return messages.get(code) == null ? ("" + code) : messages.get(code);
    }

}
