package com.belrevex.magic.core.exception;

import com.belrevex.magic.core.MCException;

/**
 * Thrown when a server answer cannot be parsed as the expected JSON.
 */
public class MCJSONException extends MCException {

	private static final long serialVersionUID = 1L;

	public static final int CODE = -2;

	public MCJSONException() {
		super(CODE, "数据解析失败");
	}
}
