package com.belrevex.magic.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Ready-made dialogs.
 */
public class DialogFactory {

	/** Shows a message box with a title, a message and one OK button. */
	public static AlertDialog ToastDialog(Context context, String title, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.create();
		dialog.show();
		return dialog;
	}
}
