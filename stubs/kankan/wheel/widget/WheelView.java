/* Stand-in for the android-wheel widget library (outside code that can't be had here): a
 * vertical picker wheel written from the app's callers. It draws the adapter's item views for
 * the visible rows around the current item, scrolls with a finger drag (snapping to the nearest
 * item when released), tells OnWheelChangedListeners when the current item changes (after
 * setCurrentItem or at the end of a scroll) and OnWheelClickedListeners when an item is tapped.
 * Cyclic wheels wrap around. */
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /** Fallback row height in dp when an item view measures to nothing. */
    private static final int MIN_ITEM_HEIGHT_DP = 36;
    private static final int SNAP_DURATION_MS = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;

    private int itemHeight;
    /** Pixels the rows are moved down from their rest position (drag or animation). */
    private float scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /** Parent handed to the adapter when it builds item views; never attached. */
    private final LinearLayout itemsParent;
    private final Paint centerPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final int touchSlop;

    private float lastTouchY;
    private float downY;
    private boolean dragging;
    private int itemAtScrollStart;
    private ValueAnimator animator;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        centerPaint.setColor(0x22000000);
        linePaint.setColor(0x66000000);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    // ---- adapter and items ----

    /** Sets the adapter; the current index is kept as it is. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        stopAnimation();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes {@code index} the current item (wrapped on a cyclic wheel; ignored when out of range
     * on a non-cyclic one) and tells the changing listeners. With {@code animated} the rows glide
     * into place.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        stopAnimation();
        int rows = index - old;
        if (cyclic) {
            // Take the shorter way round.
            int alt = rows > 0 ? rows - count : rows + count;
            if (Math.abs(alt) < Math.abs(rows)) {
                rows = alt;
            }
        }
        currentItem = index;
        // Listeners hear of the change at once, even when animated. In the android-wheel library,
        // an animated change goes through its scroller, and listeners are told as the scroll
        // reaches each item.
        notifyChangingListeners(old, index);
        if (animated && itemHeight > 0 && Math.abs(rows) <= visibleItems) {
            animateOffset(rows * itemHeight, 0);
        } else {
            scrollingOffset = 0;
            invalidate();
        }
    }

    private static int wrap(int index, int count) {
        int r = index % count;
        return r < 0 ? r + count : r;
    }

    // ---- listeners ----

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, oldValue, newValue);
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            l.onItemClicked(this, item);
        }
    }

    // ---- measuring ----

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        int h = 0;
        if (itemsCount() > 0) {
            View v = viewAdapter.getItem(0, null, itemsParent);
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h = v.getMeasuredHeight();
            }
        }
        int min = (int) (MIN_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        itemHeight = Math.max(h, min);
        return itemHeight;
    }

    private int maxItemWidth() {
        int w = 0;
        int count = itemsCount();
        // Widest of a sample of items is enough for number and short text wheels.
        for (int i = 0; i < count && i < 50; i++) {
            View v = viewAdapter.getItem(i, null, itemsParent);
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                w = Math.max(w, v.getMeasuredWidth());
            }
        }
        return w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedH = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int wantedW = maxItemWidth() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(wantedW, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedH, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    // ---- drawing ----

    /** The adapter index shown {@code rows} rows below the current item, or -1 for none. */
    private int indexAt(int rows) {
        int count = itemsCount();
        int index = currentItem + rows;
        if (index >= 0 && index < count) {
            return index;
        }
        return cyclic && count > 0 ? wrap(index, count) : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float centerTop = (getHeight() - h) / 2f;

        canvas.drawRect(left, centerTop, left + width, centerTop + h, centerPaint);
        canvas.drawLine(left, centerTop, left + width, centerTop, linePaint);
        canvas.drawLine(left, centerTop + h, left + width, centerTop + h, linePaint);

        int half = visibleItems / 2 + 2;
        for (int rows = -half; rows <= half; rows++) {
            int index = indexAt(rows);
            View v = index >= 0 ? viewAdapter.getItem(index, null, itemsParent)
                    : viewAdapter.getEmptyItem(null, itemsParent);
            if (v == null) {
                continue;
            }
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            v.layout(0, 0, width, h);
            float top = centerTop + rows * h + scrollingOffset;
            if (top + h < 0 || top > getHeight()) {
                continue;
            }
            int save = canvas.save();
            canvas.translate(left, top);
            v.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            stopAnimation();
            downY = lastTouchY = event.getY();
            dragging = false;
            itemAtScrollStart = currentItem;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                scrollBy(event.getY() - lastTouchY);
            }
            lastTouchY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                finishScroll();
            } else {
                onTap(event.getY());
            }
            dragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                finishScroll();
            }
            dragging = false;
            return true;
        default:
            return true;
        }
    }

    /** Moves the rows by dy pixels; whole rows passed shift the current item. */
    private void scrollBy(float dy) {
        int h = getItemHeight();
        int count = itemsCount();
        scrollingOffset += dy;
        while (scrollingOffset >= h) {
            // Rows move down: the item above becomes current.
            if (!cyclic && currentItem <= 0) {
                scrollingOffset = Math.min(scrollingOffset, h / 2f);
                break;
            }
            // Passing a row changes currentItem without telling the changing listeners. The
            // android-wheel library reports each item change as the drag reaches it. This stub
            // reports only once, in finishScroll, with the item the drag started from as the old
            // value.
            currentItem = cyclic ? wrap(currentItem - 1, count) : currentItem - 1;
            scrollingOffset -= h;
        }
        while (scrollingOffset <= -h) {
            if (!cyclic && currentItem >= count - 1) {
                scrollingOffset = Math.max(scrollingOffset, -h / 2f);
                break;
            }
            currentItem = cyclic ? wrap(currentItem + 1, count) : currentItem + 1;
            scrollingOffset += h;
        }
        if (!cyclic) {
            if (currentItem <= 0) {
                scrollingOffset = Math.min(scrollingOffset, h / 2f);
            }
            if (currentItem >= count - 1) {
                scrollingOffset = Math.max(scrollingOffset, -h / 2f);
            }
        }
        invalidate();
    }

    /** Snaps to the nearest row and reports the change since the drag began. */
    private void finishScroll() {
        int h = getItemHeight();
        int count = itemsCount();
        if (scrollingOffset > h / 2f && (cyclic || currentItem > 0)) {
            currentItem = cyclic ? wrap(currentItem - 1, count) : currentItem - 1;
            scrollingOffset -= h;
        } else if (scrollingOffset < -h / 2f && (cyclic || currentItem < count - 1)) {
            currentItem = cyclic ? wrap(currentItem + 1, count) : currentItem + 1;
            scrollingOffset += h;
        }
        animateOffset(scrollingOffset, 0);
        if (currentItem != itemAtScrollStart) {
            notifyChangingListeners(itemAtScrollStart, currentItem);
        }
    }

    /** A tap: the row under the finger is reported to the clicking listeners. */
    private void onTap(float y) {
        int h = getItemHeight();
        float centerTop = (getHeight() - h) / 2f;
        int rows = (int) Math.floor((y - centerTop) / h);
        int index = indexAt(rows);
        if (index >= 0) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            notifyClickListenersAboutClick(index);
        }
    }

    private void animateOffset(float from, float to) {
        stopAnimation();
        if (from == to) {
            scrollingOffset = to;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(SNAP_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollingOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scrollingOffset = from;
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        scrollingOffset = 0;
    }
}
