/*
 * Base exception of the package; it stores no message, so getMessage always gives fixed text.
 */
package com.belrevex.lepao.community.exception;

public class LPException extends Exception {

	public LPException() {
		super();
	}

	public String getMessage() {
		return "lepao exception";
	}
}
