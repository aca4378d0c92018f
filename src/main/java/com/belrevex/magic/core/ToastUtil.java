/*
 * Shows a toast message of short or long duration; both public methods pass through one helper
 * that quietly skips a null text or context.
 */
package com.belrevex.magic.core;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortToast(String msg, Context context) {
		show(msg, context, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String msg, Context context) {
		show(msg, context, Toast.LENGTH_LONG);
	}

	private static void show(String msg, Context context, int duration) {
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}
}
