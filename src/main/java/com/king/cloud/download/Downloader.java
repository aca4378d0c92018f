/*
 * Starts a new thread for each call, running a DownloadRunnable for the given URL, path and
 * handler.
 */
package com.king.cloud.download;

import android.os.Handler;

public class Downloader {
    public void download(String downLoadUrl, String savePath,Handler callHandler) {
        new Thread(new DownloadRunnable(this, downLoadUrl, savePath, callHandler)).start();
    }
}
