package com.belrevex.magic.component.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll view that holds a stick chart and the detail rows below it (layout id scrollView1).
 * The chart reports its touches: while scrolling is disabled the view neither takes the gesture
 * from the chart nor scrolls, so the chart keeps the finger (for its cross lines); enabled, it
 * scrolls as usual.
 */
public class GraphScrollView extends ScrollView {

    private boolean scrollEnabled = true;

    public GraphScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * Called by the chart for each touch: a moving finger is a scroll gesture and scrolls the
     * view; a finger that stays put belongs to the chart.
     */
    public void onChartTouch(boolean isMoved) {
        setScrollEnabled(isMoved);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
