/*
 * Handles a tap on a Pop list item. It builds a SharePresenter for the tapped AppRecord, gives it
 * the popup's own item listener, and pushes its view. It then reports the record's minVersion with
 * 0 to AdStateReporter.
 */
package com.king.cloud;

import android.view.View;
import android.widget.AdapterView;

import com.king.cloud.net.AdStateReporter;
import com.king.cloud.net.AppRecord;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final Pop popup;

    ItemClickListener(Pop popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AppRecord record = (AppRecord)parent.getAdapter().getItem(position);
        this.popup.adapterB = new SharePresenter(this.popup, record);
        this.popup.adapterB.setOnItemClickListener(this.popup.itemClickListener);
        this.popup.pushView(this.popup.adapterB.view);
        AdStateReporter.getInstance().report(this.popup, record.minVersion, 0);
    }
}
