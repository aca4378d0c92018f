package com.king.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.StringConstants;
import com.king.cloud.gallery.DetailPanelView;
import com.king.cloud.net.AdStateReporter;
import com.king.cloud.net.AppRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and drives the detail page of one record on the Pop screen: a DetailPanelView filled from
 * the record, its thumbnails (the record's ad images) and a grid of the screen's other records.
 * Panel buttons: tag 1 (middle) runs the record's action, tag 2 (left) goes back, tag 3 (right)
 * closes the screen, tag 4 (show all) opens the enlarged gallery.
 */
public class SharePresenter implements View.OnClickListener {
    /** How long the action button stays disabled after a tap. */
    private static final long ACTION_DELAY_MS = 1000L;

    final Pop popup;
    /** The record shown; its enabled flag guards the action button. */
    public AppRecord item;
    public PageView view;

    public SharePresenter(Pop popup, AppRecord record) {
        this.popup = popup;
        this.item = record;
        this.view = new PageView(popup);
        fill();
    }

    /**
     * Fills the panel. DetailPanelView stops building at its first failure (its constructor
     * swallows it) and its setters then throw, so filling stops there too and the page stays as
     * far as it was built.
     */
    private void fill() {
        DetailPanelView panel = this.view.panel;
        panel.setExternalClickListener(this);
        try {
            panel.setTitle(this.item.packageName);
            panel.setName(this.item.packageName);
            panel.setDescription(this.item.title);
            Object icon = AppUtils.lookupCache(this.popup, AppUtils.getFile(this.popup, StringConstants.stringConstant31, this.item.minVersion).getAbsolutePath(), true);
            if (icon instanceof Bitmap)
                panel.setIconBitmap((Bitmap) icon);
            List thumbnails = new ArrayList();
            addImage(thumbnails, StringConstants.frontImageKey);
            addImage(thumbnails, StringConstants.backImageKey);
            if (thumbnails.isEmpty())
                panel.setPlaceholderCount(2);
            else
                panel.setThumbnails(thumbnails);
            List others = new ArrayList(this.popup.records);
            others.remove(this.item);
            panel.showItems(others);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void addImage(List into, String key) {
        Object bitmap = AppUtils.lookupCache(this.popup, AppUtils.getFile(this.popup, key, this.item.minVersion).getAbsolutePath(), true);
        if (bitmap instanceof Bitmap)
            into.add(bitmap);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.view.panel.setItemClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        int which = tag instanceof Integer ? ((Integer) tag).intValue() : 0;
        switch (which) {
            case 1:
                // The promotion action belongs to the ad service, which is not rebuilt: the tap is
                // reported, the button is disabled for a moment, then PopupStartTask re-enables it
                // and shows the message.
                if (!this.item.enabled)
                    return;
                this.item.enabled = false;
                AdStateReporter.getInstance().report(this.popup, this.item.minVersion, 1);
                this.view.postDelayed(new PopupStartTask(this), ACTION_DELAY_MS);
                break;
            case 2:
                this.view.post(new DismissTask(this.popup));
                break;
            case 3:
                this.popup.finish();
                break;
            case 4:
                this.view.panel.onPageSelected(0);
                break;
            default:
                break;
        }
    }

    /** The page pushed on the Pop screen: the detail panel plus a way to show a short message. */
    public static class PageView extends FrameLayout {
        final DetailPanelView panel;

        PageView(Context context) {
            super(context);
            this.panel = new DetailPanelView(context);
            addView(this.panel, new FrameLayout.LayoutParams(-1, -1));
        }

        public void showMessage(String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        /** Closes the enlarged gallery if open; true when something was closed. */
        boolean closeGallery() {
            try {
                return this.panel.hideEnlargedGallery();
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
