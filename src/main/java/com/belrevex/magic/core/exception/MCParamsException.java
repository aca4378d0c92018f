package com.belrevex.magic.core.exception;

import com.belrevex.magic.core.MCException;

/**
 * A request failed: either the server answered with an error {"code","message"}, or (code -1)
 * the network could not be reached.
 */
public class MCParamsException extends MCException {

	private static final long serialVersionUID = 1L;

	public MCParamsException(int code, String message) {
		super(code, message);
	}

	public MCParamsException(int code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
