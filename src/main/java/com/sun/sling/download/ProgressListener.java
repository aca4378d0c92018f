/*
 * Callback that receives a running byte count during a download.
 */
package com.sun.sling.download;

public interface ProgressListener {
	void onProgress(int progress);
}
