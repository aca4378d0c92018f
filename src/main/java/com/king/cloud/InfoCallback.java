package com.king.cloud;

import com.king.cloud.net.AppRecord;

/**
 * Receives the record of a tapped games-list row.
 */
public interface InfoCallback {
    void onInfoReady(AppRecord record);
}
