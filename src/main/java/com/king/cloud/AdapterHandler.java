/*
 * Refreshes the game list when a message reports on an icon. A message only triggers
 * notifyDataSetChanged when its bundle carries a name, AppUtils.lookupCache finds that name, and
 * the bundle's code is -1.
 */
package com.king.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.StringConstants;

class AdapterHandler extends Handler{
    final GameListAdapter adapter;

    AdapterHandler(GameListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data = message.getData();
        int code = data.getInt(StringConstants.stringConstant96);
        String name = data.getString(StringConstants.stringConstant95);
        if (name != null)
        {
            // lookupCache is called with false as its third argument; a null result leaves the
            // list as it is, whatever the code.
            if (AppUtils.lookupCache(this.adapter.context, name, false) != null)
            {
                if (code == -1)
                {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
