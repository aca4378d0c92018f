/*
 * Draws a vertical wheel of adapter strings and turns it by touch. Every path shares one state:
 * currentItem plus scrollingOffset, the sub-row shift that doScroll keeps between minus and plus
 * half a row, or at zero at the ends. Drags feed doScroll directly from the gesture listener.
 * Flings and the final settle run a Scroller, and computeScroll, called on each frame, feeds the
 * scroller's per-frame change into doScroll. When the finger is up and no animation runs, settle
 * removes the remaining offset, while the scrolling and settling flags track which phase is
 * active.
 */
package com.belrevex.magic.view.register;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A wheel picker: the adapter's items stacked vertically with the current one in the middle
 * between two lines, its label to the right. Dragging or flinging turns the wheel; when it stops
 * it settles on the nearest item.
 */
public class ValuePickerView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION_MS = 300;
    private static final int TEXT_SIZE_SP = 20;
    private static final int LABEL_GAP_DP = 8;
    private static final int SIDE_PADDING_DP = 16;
    private static final int MIN_WIDTH_DP = 120;

    private WheelAdapter adapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Index of the item in the middle row; setAdapter, setCurrentItem and doScroll keep it inside
     * the adapter's range, and it is 0 when there are no items.
     */
    private int currentItem = 0;
    private String label;

    /** How far, in px, the wheel is turned past the current item (positive: towards later items). */
    private float scrollingOffset = 0;
    /**
     * Set from the first drag or fling until the wheel has settled on an item; computeScroll and
     * the up event act only while it is set.
     */
    private boolean scrolling = false;
    /**
     * Set while the scroller runs a settle rather than a fling, so the end of the animation
     * finishes the turn instead of starting another settle.
     */
    private boolean settling = false;
    /**
     * Scroller Y at the previous frame; each scroller run starts at 0, so this is reset to 0
     * before every start and the differences give per-frame deltas.
     */
    private int lastScrollerY;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final int itemHeight;
    private final float labelGap;
    private final float sidePadding;
    private final int minWidth;

    public ValuePickerView(Context context) {
        this(context, null);
    }

    public ValuePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValuePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Rows are twice the text size tall and at least 1 px; e.g. 20sp at a scale of 2 gives
        // 40px text and 80px rows.
        itemHeight = Math.max(1, Math.round(textSize * 2f));
        labelGap = dp(LABEL_GAP_DP);
        sidePadding = dp(SIDE_PADDING_DP);
        minWidth = Math.round(dp(MIN_WIDTH_DP));

        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setFakeBoldText(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize * 0.8f);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, dp(1)));

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new WheelGestureListener());
        // With long-press detection off, a finger held still before dragging still gets scroll and
        // fling callbacks.
        gestureDetector.setIsLongpressEnabled(false);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- configuration

    public void setVisibleItems(int count) {
        // At least one row; layout is requested because the measured height depends on this count.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A running fling or settle is stopped and the offset dropped, so no motion carries over
        // to the new items.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int count = getItemsCount();
        // Keeps currentItem in the new range, e.g. index 7 becomes 4 with 5 items, and 0 with no
        // items; layout follows because the width comes from the widest text.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. An index outside the adapter's range is ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        // The jump is immediate: motion is stopped and the sub-row offset cleared before the index
        // changes.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void startScrolling() {
        scrolling = true;
    }

    private void finishScrolling() {
        scrolling = false;
        invalidate();
    }

    // ---- scrolling

    /**
     * Turns the wheel by delta px (positive: towards later items), moving the current item as
     * whole items pass the middle. The wheel does not turn past its first or last item.
     */
    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Each half row of offset moves one item on and takes a whole row off; e.g. with 80px
        // rows, offset 30 plus 20 gives 50, so the next item becomes current with offset -30.
        while (scrollingOffset >= itemHeight / 2f && currentItem < count - 1) {
            currentItem++;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset <= -itemHeight / 2f && currentItem > 0) {
            currentItem--;
            scrollingOffset += itemHeight;
        }
        // At the ends the wheel cannot move outward, so leftover offset past the last or before
        // the first item is dropped and the edge row stays centered.
        if (currentItem == count - 1 && scrollingOffset > 0) {
            scrollingOffset = 0;
        }
        if (currentItem == 0 && scrollingOffset < 0) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /** Settles the wheel on the nearest item, or reports the end of the turn if it is there. */
    private void settle() {
        // Rounded to whole px for the scroller; e.g. offset 25.4 starts a 300ms scroll to -25,
        // which doScroll adds frame by frame until 0.4 remains, cleared when the animation ends.
        int offset = Math.round(scrollingOffset);
        if (offset != 0) {
            settling = true;
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION_MS);
            invalidate();
        } else {
            // An offset under half a pixel is dropped and the turn ends without animation.
            scrollingOffset = 0;
            settling = false;
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its change since the last frame is applied as a wheel turn.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // More frames are requested until the scroller ends; the finishing frame falls through
            // so the end of the turn is handled on it.
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        // When the scroller stops during a turn, a finished settle ends the turn and clears the
        // rounding remainder. A finished fling settles on the nearest item, but not while a finger
        // is down, because the up event settles then.
        if (scrolling && scroller.isFinished()) {
            if (settling) {
                settling = false;
                scrollingOffset = 0;
                finishScrolling();
            } else if (!touching) {
                settle();
            }
        }
    }

    /**
     * Set between a down event and the following up or cancel.
     */
    private boolean touching = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view gets no further events of that gesture while it is
        // disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        // The detector runs before the switch, so on up a fling has already started the scroller
        // and the settle below is skipped; computeScroll settles once the fling stops.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over vertical drags meant for the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touching = false;
            // A plain drag, or a tap that stopped a moving wheel, leaves the scroller idle, so
            // settling starts here.
            if (scroller.isFinished() && scrolling) {
                settle();
            }
            break;
        default:
            break;
        }
        return true;
    }

    private class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch catches a moving wheel where it is and clears settling, so the up event
            // settles from that point.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                settling = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY > 0 when the finger moves up, which brings later items to the middle
            doScroll(distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            settling = false;
            lastScrollerY = 0;
            // Bounds of the whole list height either way, e.g. 10 items of 80px give -800 to 800;
            // doScroll still stops at the first and last item.
            int range = getItemsCount() * itemHeight;
            // Negating the velocity makes an upward fling, which has a negative velocityY, run the
            // scroller towards positive Y, and doScroll turns that into later items.
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -range, range);
            invalidate();
            return true;
        }
    }

    // ---- size and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                maxText = Math.max(maxText, currentPaint.measureText(text));
            }
        }
        // Label space is counted on both sides because the item text is centered, which leaves
        // room for the label on its right.
        float labelWidth = label != null && label.length() > 0 ? labelGap + labelPaint.measureText(label) : 0;
        int wantedWidth = (int) Math.ceil(maxText + 2 * labelWidth + 2 * sidePadding)
                + getPaddingLeft() + getPaddingRight();
        // E.g. at a scale of 2: widest text 60px, label 30px plus a 16px gap, and 32px padding per
        // side give 60+92+64=216px, raised to the 240px minimum.
        wantedWidth = Math.max(wantedWidth, minWidth);
        int wantedHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;

        // frame of the middle row
        float half = itemHeight / 2f;
        // The two lines span the full width, padding included.
        canvas.drawLine(0, centerY - half, width, centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, width, centerY + half, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // One row beyond the visible half is drawn on each side so rows sliding in at the edges
        // show partly; e.g. 5 visible rows give i from -3 to 3.
        int reach = visibleItems / 2 + 1;
        Paint.FontMetrics fm = currentPaint.getFontMetrics();
        // Ascent is negative, so this shift places the text's vertical middle at y rather than its
        // baseline.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = -reach; i <= reach; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // A positive offset moves every row up, which brings later items towards the middle.
            float y = centerY + i * itemHeight - scrollingOffset;
            float distance = Math.abs(y - centerY) / (itemHeight * (reach + 0.5f));
            boolean middle = i == 0;
            Paint paint = middle ? currentPaint : itemPaint;
            // Opacity falls linearly with distance in units of reach plus half a row, down to a
            // floor of 15%; e.g. i=2, reach 3 and no offset give 2/3.5 and alpha 109.
            int alpha = (int) (255 * Math.max(0.15f, 1f - distance));
            paint.setAlpha(alpha);
            canvas.drawText(text, centerX, y + baselineShift, paint);
            if (middle && label != null && label.length() > 0) {
                labelPaint.setAlpha(255);
                // The label sits labelGap to the right of the centered current text, on the same
                // baseline.
                canvas.drawText(label, centerX + paint.measureText(text) / 2f + labelGap, y + baselineShift, labelPaint);
            }
        }
        currentPaint.setAlpha(255);
        itemPaint.setAlpha(255);
    }
}
