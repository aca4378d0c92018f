/*
 * Root of the package's exceptions; getMessage returns fixed text.
 */
package com.belrevex.lepao.community;

public class LPException extends Exception {
    public LPException() {

    }

    public String getMessage() {
        return "lepao exception";
    }
}
