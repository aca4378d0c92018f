package com.king.cloud.constants;

public class NoOp {

	/**
	 * Accepts a single argument and does nothing.
	 */
	public static void accept(Object t) {
	}

}
