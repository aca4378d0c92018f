/*
 * Turns each adapter item into a child view and places all of them in one row, shifted left by a
 * scroll offset. A layout (after a data change, a size change or refresh) rebuilds the children,
 * measures them, derives the largest offset from their total width and positions them. Drags,
 * flings, selection and the fling animation in computeScroll all move the row through
 * scrollToOffset, which keeps the offset between 0 and that maximum. offsetX is the state they
 * share, and reset returns it to 0.
 */
package com.belrevex.magic.component.charts;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's items out side by side and scrolls them horizontally (the trend
 * line pages). Items whose layout width is MATCH_PARENT are as wide as the list; others are
 * measured to their own width. Every item is as tall as the list. Drag and fling scroll the row;
 * a tap reports an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * True until the next layout has rebuilt the children from the adapter; starts true so the
     * first layout builds them.
     */
    private boolean dataChanged = true;
    /** Horizontal offset of the first item's left edge from the list's left edge (>= 0). */
    private int offsetX = 0;
    /**
     * Largest allowed offsetX: total child width minus the list width, or 0 when the items fit.
     * Only valid after a layout.
     */
    private int maxOffsetX = 0;
    /**
     * Child index of the last tapped or selected item; child index equals adapter position because
     * every item is a child.
     */
    private int selectedPosition = INVALID_POSITION;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data drops the children and the scroll position, not just the layout.
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The observer moves to the new adapter so the old one no longer triggers layouts here.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    /**
     * Rebuilds every item from the adapter and lays them out again, keeping the scroll position
     * where it still fits (used after the page sizes have been worked out).
     */
    public void refresh() {
        // offsetX is kept; onLayout clamps it if the new row is shorter.
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    private void reset() {
        // Stops a running fling, which would otherwise keep moving the row after the reset.
        scroller.forceFinished(true);
        offsetX = 0;
        maxOffsetX = 0;
        dataChanged = true;
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        if (selectedPosition == INVALID_POSITION) {
            return null;
        }
        return getChildAt(selectedPosition);
    }

    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= getChildCount()) {
            return;
        }
        selectedPosition = position;
        View child = getChildAt(position);
        // child.getLeft() is already shifted by -offsetX, so adding offsetX gives the item's
        // position in the whole row. Example: offsetX 100 and left 200 give 300, which brings the
        // item's left edge to the list's left edge, clamped to maxOffsetX.
        int target = child.getLeft() + offsetX;
        scrollToOffset(target);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int width = right - left;
        int height = bottom - top;
        if (dataChanged || changed) {
            // Each item gets a fresh view from getView with no view to reuse, so a rebuild costs
            // one view per adapter item.
            removeAllViewsInLayout();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Items without layout params are measured to their own width and stretched to
                    // the list height.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
            dataChanged = false;
        }
        // every layout: an item whose content changed (a popup's text) is measured again
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int widthSpec;
            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (lp.width >= 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else {
                // WRAP_CONTENT or other negative widths: the item picks its own width without a
                // limit.
                widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: three items of 300 px in a 400 px list give total 900 and maxOffsetX 500; if
        // the items fit, the maximum is 0 and the row cannot scroll.
        maxOffsetX = Math.max(0, total - width);
        if (offsetX > maxOffsetX) {
            offsetX = maxOffsetX;
        }
        positionChildren();
    }

    private void positionChildren() {
        // Items are placed side by side from -offsetX. Example: offsetX 100 and 300 px items put
        // the first at -100..200 and the second at 200..500.
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, 0, x + w, child.getMeasuredHeight());
            x += w;
        }
    }

    private void scrollToOffset(int target) {
        // Example: maxOffsetX 500 and target 700 give 500; a negative target gives 0. Nothing is
        // relaid when the clamped value equals the current offset.
        int clamped = Math.max(0, Math.min(maxOffsetX, target));
        if (clamped != offsetX) {
            offsetX = clamped;
            positionChildren();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            if (!scroller.isFinished()) {
                // Asks for another frame so the fling keeps advancing until the scroller finishes.
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The gesture detector sees every event even when a child handled it, so drags and taps
        // work over any item.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            // Returning true on the press makes the detector report the event as handled, so the
            // list receives the rest of the gesture; it also stops a running fling.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps the parent from taking the drag once the row has started scrolling
            // horizontally.
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is positive when the finger moves left, which raises the offset and shows
            // items further right.
            scrollToOffset(offsetX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int maxVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
            // The velocity is negated to the offset direction (finger moving left, offset rising)
            // and limited to the platform's maximum fling speed.
            int v = (int) Math.max(-maxVelocity, Math.min(maxVelocity, -velocityX));
            scroller.fling(offsetX, 0, v, 0, 0, maxOffsetX, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                // Hit rects are in this list's coordinates, as are the event's x and y, so the
                // first child containing the point is the tapped item.
                if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                    selectedPosition = i;
                    long id = adapter != null ? adapter.getItemId(i) : i;
                    if (getOnItemClickListener() != null) {
                        performItemClick(child, i, id);
                    }
                    if (getOnItemSelectedListener() != null) {
                        getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, i, id);
                    }
                    return true;
                }
            }
            // A tap on empty space past the last item selects nothing.
            return false;
        }
    }
}
