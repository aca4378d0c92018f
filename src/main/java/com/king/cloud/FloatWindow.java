package com.king.cloud;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.king.cloud.gallery.CloudAdView;
import com.king.cloud.gallery.DismissListener;
import com.king.cloud.gallery.TimedDialog;
import com.king.cloud.net.AppRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The promotion window manager. show(record, index) puts a CloudAdView for the record into a
 * TimedDialog the size of its content, so PageCurlView draws the page within its own bounds: Back
 * and the close button work only after the record's seconds (record.type). Windows are kept by
 * index; dismiss(index) closes one. The context must be an Activity, as a dialog needs its window:
 * getInstance takes the one that calls it.
 */
public class FloatWindow {
    private static FloatWindow instance;

    private Context context;
    private final Map windows = new HashMap();
    private WindowManager.LayoutParams layoutParams;

    public FloatWindow(Context context) {
        this.context = context;
    }

    public static synchronized FloatWindow getInstance(Context context) {
        if (instance == null)
            instance = new FloatWindow(context);
        instance.context = context;
        return instance;
    }

    /** Shows the ad window for record under index, replacing an open one with the same index. */
    public CloudAdView show(AppRecord record, final int index) {
        dismiss(index);
        TimedDialog dialog = new TimedDialog(this.context, false, null, record);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CloudAdView view = new CloudAdView(this.context, record, index);
        dialog.setContentView(view);
        dialog.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                dismiss(index);
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            this.layoutParams = window.getAttributes();
        }
        this.windows.put(Integer.valueOf(index), dialog);
        dialog.show();
        view.startCountdown();
        return view;
    }

    /** Closes the window shown under index; nothing happens when there is none. */
    public void dismiss(int index) {
        Dialog dialog = (Dialog) this.windows.remove(Integer.valueOf(index));
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (this.windows.isEmpty())
            this.layoutParams = null;
    }

    /** Layout of the last window shown, or null when no window is open. */
    public WindowManager.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }
}
