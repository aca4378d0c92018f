/*
 * Attaches the given listener to a download task and starts it, after calling
 * DownloadManager.getInstance with the context.
 */
package com.king.cloud;

import android.content.Context;

import com.king.cloud.download.DownloadListener;
import com.king.cloud.download.DownloadManager;
import com.king.cloud.download.DownloadTask;

/**
 * Queues a download with its listener.
 */
public class NetHelper {
    public static void submitTask(Context context, DownloadTask task, DownloadListener listener) {
        DownloadManager.getInstance(context);
        task.setListener(listener);
        task.start();
    }
}
