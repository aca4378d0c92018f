/*
 * Init failure whose message is the given detail, prefixed with "[Init Err] ".
 */
package com.belrevex.lepao.community;

public class LPInitException extends LPCommunicationException {
    private String detail;

    public LPInitException(String portGroup) {
        detail = portGroup;
    }

    public String getMessage() {
        return "[Init Err] " + detail;
    }
}
