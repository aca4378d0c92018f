/*
 * Reads the result code at index 4 of an answer (RESULT_HEAD_LENGTH) and names it through
 * ErrorMessages. Arrays of four bytes or fewer keep the default message. The other constructors
 * take a code or a literal message.
 */
package com.belrevex.lepao.community;

import android.util.Log;

public class LPCommunicationException extends LPException {
    public static final int RESULT_HEAD_LENGTH = 6 - 2;
    String message = "communication exception";

    public LPCommunicationException(byte[] array) {
        if (array.length > RESULT_HEAD_LENGTH) {
            this.message = ErrorMessages.describe(array[RESULT_HEAD_LENGTH]);
            Log.e("MC", "exception: " + message);
        }
    }
    /**
     * Creates a new exception.
     */
    public LPCommunicationException() {
    }

    public LPCommunicationException(int errno) {
        this.message = ErrorMessages.describe(errno);
    }

    public LPCommunicationException(String message) {
        this.message = message;
    }


    public String getMessage() {
        return message;
    }
}
