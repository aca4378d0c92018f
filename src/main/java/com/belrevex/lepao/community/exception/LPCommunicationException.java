/*
 * Exception for failed device exchanges whose message is a default text, a caller's string, or the
 * name of a result code.
 */
package com.belrevex.lepao.community.exception;

import android.util.Log;

public class LPCommunicationException extends LPException {

	public static final int RESULT_HEAD_LENGTH = 4;
	String message = "communication exception";

	public LPCommunicationException() {
		super();
	}

	public LPCommunicationException(byte[] cmd) {
		super();
		// Replies of 4 bytes or fewer have no status byte and keep the default message.
		if (cmd.length > RESULT_HEAD_LENGTH) {
			this.message = ErrorCodes.describe(cmd[RESULT_HEAD_LENGTH]);

			Log.e("MC", "exception: " + message);
		}
	}

	public LPCommunicationException(int errCode) {
		super();
		this.message = ErrorCodes.describe(errCode);
	}

	public LPCommunicationException(String msg) {
		super();
		this.message = msg;
	}

	@Override
	public String getMessage() {
		return message;
	}


}
