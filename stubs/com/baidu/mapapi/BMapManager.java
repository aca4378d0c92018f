/* Stand-in for the Baidu map SDK (outside code that can't be had here): the engine manager.
 * init accepts any key, contacts no key/permission service and returns true; the listener is
 * kept but never called. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private String key;
    private MKGeneralListener listener;

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        this.key = key;
        this.listener = listener;
        return true;
    }
}
