/*
 * Background job that downloads a URL to a path with AppUtils.downloadFile, then sends an empty
 * message with what 0 to the given handler. On IOException it prints the stack trace and sends no
 * message, so the handler only hears of success.
 */
package com.king.cloud.download;

import android.os.Handler;

import com.king.cloud.constants.AppUtils;

import java.io.IOException;

class DownloadRunnable implements Runnable{
    final String url;
    final String savePath;
    final Handler handler;
    final Downloader downloader;

    DownloadRunnable(Downloader downloader, String url, String savePath, Handler handler) {
        this.downloader = downloader;
        this.url = url;
        this.savePath = savePath;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            AppUtils.downloadFile(this.url, this.savePath);
            this.handler.sendEmptyMessage(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
