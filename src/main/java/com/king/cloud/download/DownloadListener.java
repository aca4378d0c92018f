/*
 * Callbacks from a DownloadTask: onProgress gets each new state, and onTotalProgress gets the size
 * of each chunk written.
 */
package com.king.cloud.download;

public interface DownloadListener {
     void onProgress(DownloadTask downloadTask, int state);

    void onTotalProgress(DownloadTask downloadTask, long complete);
}
