/*
 * Keeps at most one dialog reference in a static field. Every show first dismisses the current
 * dialog. The field is set only after show() succeeds, and dismissProgress clears it before
 * dismissing, so a failed show or dismiss leaves no reference behind.
 */
package com.belrevex.magic.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared ProgressDialog: showing a new one replaces the previous one, dismissProgress closes
 * the current one.
 */
public class ProgressDialogUtil {

	private static ProgressDialog progressDialog;

	public static void showProgress(String msg, Context context) {
		showProgress(context, null, msg, true, false);
	}

	public static void showProgress(Context context, String title, String msg,
			boolean indeterminate, boolean cancelable) {
		// Runs before the checks, so a null or finishing context still closes the old dialog but
		// shows nothing new.
		dismissProgress();
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		try {
			dialog.show();
			progressDialog = dialog;
		} catch (RuntimeException e) {
			Logger2.logError("ProgressDialogUtil", "show failed: " + e);
		}
	}

	public static void dismissProgress() {
		ProgressDialog dialog = progressDialog;
		// Cleared before dismissing, so a failed dismiss still drops the reference.
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// The window is already gone (activity destroyed).
				Logger2.logError("ProgressDialogUtil", "dismiss failed: " + e);
			}
		}
	}
}
