/*
 * Initialization failure reported as its reason behind a prefix, e.g. "no device" gives "[Init
 * Err] no device".
 */
package com.belrevex.lepao.community.exception;

public class LPInitException extends LPCommunicationException {
	private String reason = "";

	public LPInitException(String msg) {
		super();
		this.reason = msg;
	}

	@Override
	public String getMessage() {
		return "[Init Err] " + reason;
	}

}
