package com.king.cloud;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.cloud.constants.AppUtils;

/**
 * One cell of the games grid: the icon on the left, the title and subtitle stacked on its right.
 * Clicks are left to the grid's item click listener.
 */
public class ItemView extends LinearLayout {
    private final GameListAdapter adapter;
    public ImageView icon;
    public TextView titleView;
    public TextView subtitleView;

    public ItemView(GameListAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = AppUtils.dpToPx(context, 5);
        setPadding(pad, pad, pad, pad);

        this.icon = new ImageView(context);
        int size = AppUtils.dpToPx(context, 48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
        iconParams.rightMargin = pad;
        addView(this.icon, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        this.titleView = new TextView(context);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setTextSize(15);
        this.titleView.setSingleLine(true);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(this.titleView);

        this.subtitleView = new TextView(context);
        this.subtitleView.setTextColor(Color.GRAY);
        this.subtitleView.setTextSize(12);
        this.subtitleView.setSingleLine(true);
        this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(this.subtitleView);
    }

    /** Lays the cell out again and redraws it after its icon or texts changed. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
