/*
 * Callback that TimedDialog invokes after a back press closes it.
 */
package com.king.cloud.gallery;

public interface DismissListener {
	void onDismiss();
}
