package com.king.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.king.cloud.constants.StringConstants;
import com.king.cloud.download.DownloadListener;
import com.king.cloud.download.DownloadTask;
import com.king.cloud.net.AppRecord;

/**
 * Listener of a games-list icon download. When the task finishes (state 4) it sends the handler a
 * message with the task's tag (int stringConstant96) and the downloaded file's path (String
 * stringConstant95), which AdapterHandler resolves to refresh the list.
 */
public class DownloadNotifier implements DownloadListener {
    private final Context context;
    private final AppRecord record;
    private final Handler handler;

    public DownloadNotifier(Context context, AppRecord record, Handler handler) {
        this.context = context;
        this.record = record;
        this.handler = handler;
    }

    @Override
    public void onProgress(DownloadTask task, int state) {
        if (state != 4 || this.handler == null)
            return;
        Message message = this.handler.obtainMessage();
        Bundle data = new Bundle();
        Object tag = task.getTag();
        data.putInt(StringConstants.stringConstant96, tag instanceof Integer ? ((Integer) tag).intValue() : 0);
        if (task.getFile() != null)
            data.putString(StringConstants.stringConstant95, task.getFile().getAbsolutePath());
        message.setData(data);
        this.handler.sendMessage(message);
    }

    @Override
    public void onTotalProgress(DownloadTask task, long complete) {
    }
}
