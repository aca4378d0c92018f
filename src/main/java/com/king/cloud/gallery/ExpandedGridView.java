/*
 * Grid view measured with a very large AT_MOST height, shifted right by two to fit MeasureSpec's
 * size bits, so that all rows get their full height.
 */
package com.king.cloud.gallery;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
