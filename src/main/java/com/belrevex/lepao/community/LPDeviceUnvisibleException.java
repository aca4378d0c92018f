/*
 * Always reports one fixed message, ignoring the inherited message field.
 */
package com.belrevex.lepao.community;

public class LPDeviceUnvisibleException extends LPCommunicationException {
    public LPDeviceUnvisibleException() {

    }

    public String getMessage() {
        return "请插入耳机";
    }
}
