package com.belrevex.magic.core;

/**
 * Checked exception of the server layer: a numeric code plus a message that can be shown to the
 * user.
 */
public class MCException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public MCException(int code, String message) {
		super(message);
		this.code = code;
	}

	public MCException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
