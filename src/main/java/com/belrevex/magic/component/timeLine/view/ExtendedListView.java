/*
 * Tracks a finger's raw Y between touch events and spends each damped move on one of two things:
 * near the top it grows the header box's height, and near the footer it grows the footer's bottom
 * padding. On release, the refreshing and loadingMore flags decide whether to call the listener.
 * Then one shared Scroller, driven frame by frame from computeScroll, animates the header height
 * or the footer padding back. scrollingBackHeader records which of the two the running animation
 * moves. Callers end a refresh or a load through stopRefresh and stopLoadMore.
 */
package com.belrevex.magic.component.timeLine.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Pulling down at the top opens a header; letting
 * go once it is fully open calls RefreshListener.onRefresh and keeps it open until stopRefresh.
 * Pulling up at the bottom (or tapping the footer) calls onLoadMore while load-more is enabled,
 * until stopLoadMore. Header and footer are built in code.
 */
public class ExtendedListView extends ListView {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These three states are shared by setHeaderState and setFooterState; any other value shows
     * the normal text.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /** Finger movement is damped by this factor while pulling. */
    private static final float PULL_RATIO = 1.8f;
    /**
     * Length of every snap-back animation run by the shared Scroller.
     */
    private static final int RESET_DURATION_MS = 400;
    /**
     * Converted by dp() at construction. The header is open, and a release triggers a refresh,
     * only when its height exceeds this, e.g. 120 px at density 2.
     */
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int FOOTER_HEIGHT_DP = 48;
    /**
     * Bottom padding past which a release starts load-more. At density 1.5 it is 75 px, which
     * takes 135 px of finger travel because moves are divided by PULL_RATIO.
     */
    private static final int LOAD_MORE_PULL_DP = 50;

    /**
     * May stay null; every callback site checks it first.
     */
    private RefreshListener refreshListener;
    private final Scroller scroller;

    // header
    private final LinearLayout headerView;
    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final ProgressBar headerProgress;
    /**
     * Full header height in pixels: the release threshold and the height the header keeps while
     * refreshing.
     */
    private final int headerContentHeight;
    /**
     * True from a release past the threshold until stopRefresh. It freezes the header text and
     * makes resets stop at full height instead of 0.
     */
    private boolean refreshing = false;

    // footer
    private final LinearLayout footerView;
    private final LinearLayout footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    private final int loadMorePull;
    /**
     * Guards addFooterView so repeated setAdapter calls add the footer once.
     */
    private boolean footerAdded = false;
    private boolean loadMoreEnabled = false;
    /**
     * Set before onLoadMore is called, so taps and pulls made during a load are ignored until
     * stopLoadMore or a re-enable.
     */
    private boolean loadingMore = false;

    /**
     * -1 means no gesture in progress; it is reset on UP and CANCEL.
     */
    private float lastY = -1;
    /**
     * Chooses whether computeScroll feeds scroller positions to the header height (true) or to the
     * footer padding (false).
     */
    private boolean scrollingBackHeader;

    public ExtendedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
        headerContentHeight = dp(HEADER_HEIGHT_DP);
        loadMorePull = dp(LOAD_MORE_PULL_DP);

        // header: an outer box whose height is the pulled distance, content pinned to its bottom
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        // The header starts at height 0 with its content GONE, so a list at rest shows no header.
        headerView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.INVISIBLE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        headerHint = new TextView(context);
        headerHint.setTextColor(Color.GRAY);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textsLp.leftMargin = dp(8);
        headerContent.addView(texts, textsLp);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
        headerContent.setVisibility(View.GONE);
        setHeaderState(STATE_NORMAL);
        // Added as not selectable, so the header itself takes no item clicks or selection.
        addHeaderView(headerView, null, false);

        // footer: hint and spinner, raised by a bottom padding while pulled up
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        footerHint = new TextView(context);
        footerHint.setTextColor(Color.GRAY);
        footerHint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintLp.leftMargin = dp(8);
        footerContent.addView(footerHint, hintLp);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(FOOTER_HEIGHT_DP)));
        // A tap on the footer goes through the same guards as a pull, so it does nothing while
        // disabled or already loading.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
        // The footer content stays hidden until setLoadMoreEnabled(true).
        footerContent.setVisibility(View.GONE);
    }

    /**
     * Converts dp to pixels and truncates to int, e.g. 24 dp at density 1.5 gives 36 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, after any header the owner added.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Enabling clears a leftover loadingMore so the footer accepts the next load. Disabling
        // also collapses any pull padding at once.
        loadMoreEnabled = enabled;
        if (enabled) {
            loadingMore = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
        } else {
            footerContent.setVisibility(View.GONE);
            setFooterPull(0);
        }
    }

    /** Closes the header after a refresh. */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // refreshing is cleared first, so resetHeaderHeight animates down to 0 instead of back
            // to full height.
            resetHeaderHeight();
        }
        setHeaderState(STATE_NORMAL);
    }

    /** Ends a load-more. */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
        }
        setFooterState(STATE_NORMAL);
    }

    /** Shows when the list was last refreshed, for example "刚刚". */
    public void setRefreshTime(String time) {
        headerTime.setText("最后更新：" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    // ---- header

    private int getHeaderHeight() {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Negative layout heights such as MATCH_PARENT or WRAP_CONTENT read as 0.
        return lp == null ? 0 : Math.max(lp.height, 0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = Math.max(height, 0);
        // ListView measures a header of height 0 as wrap-content: at rest its content is gone
        headerContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        switch (state) {
        case STATE_READY:
            headerProgress.setVisibility(View.INVISIBLE);
            headerHint.setText("松开刷新");
            break;
        case STATE_LOADING:
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText("正在加载...");
            break;
        default:
            headerProgress.setVisibility(View.INVISIBLE);
            headerHint.setText("下拉刷新");
            break;
        }
    }

    private void pullHeader(float delta) {
        // Delta may be negative, so dragging back up shrinks the header; setHeaderHeight clamps it
        // at 0.
        setHeaderHeight(getHeaderHeight() + (int) delta);
        if (!refreshing) {
            // The text flips as the height crosses headerContentHeight. During a refresh it keeps
            // the loading text.
            setHeaderState(getHeaderHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned at its first row while the header grows above it.
        setSelection(0);
    }

    /** Closes the header, or brings it back to its full height while refreshing. */
    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below full height is left as it is. Only an over-pulled
        // header, e.g. 150 px against 120, animates back down to 120.
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        int target = refreshing ? headerContentHeight : 0;
        scrollingBackHeader = true;
        // Animates y from the current height by target minus height, e.g. from 150 by -30 over 400
        // ms; computeScroll applies each frame.
        scroller.startScroll(0, height, 0, target - height, RESET_DURATION_MS);
        invalidate();
    }

    // ---- footer

    private int getFooterPull() {
        // The footer's pull distance is stored as its bottom padding, not as a separate field.
        return footerView.getPaddingBottom();
    }

    private void setFooterPull(int pull) {
        footerView.setPadding(0, 0, 0, Math.max(pull, 0));
    }

    private void setFooterState(int state) {
        switch (state) {
        case STATE_READY:
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("松开载入更多");
            break;
        case STATE_LOADING:
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText("正在加载...");
            break;
        default:
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("查看更多");
            break;
        }
    }

    private void pullFooter(float delta) {
        int pull = getFooterPull() + (int) delta;
        setFooterPull(pull);
        if (loadMoreEnabled && !loadingMore) {
            // The text follows the threshold only while a load could still start; during a load it
            // keeps the loading text.
            setFooterState(pull > loadMorePull ? STATE_READY : STATE_NORMAL);
        }
    }

    private void resetFooterPull() {
        int pull = getFooterPull();
        if (pull > 0) {
            // Points the shared scroller at the footer, so computeScroll shrinks the padding from
            // pull to 0.
            scrollingBackHeader = false;
            scroller.startScroll(0, pull, 0, -pull, RESET_DURATION_MS);
            invalidate();
        }
    }

    private void startLoadMore() {
        if (!loadMoreEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        setFooterState(STATE_LOADING);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    private boolean footerInView() {
        // When header or footer views are present, getAdapter returns ListView's wrapping adapter,
        // whose count includes them. So this is true when the last row on screen is the footer.
        return footerAdded && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1;
    }

    // ---- touch

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no DOWN was seen since the last UP or CANCEL, the first event seeds lastY, so the
        // first move's delta is 0 rather than a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // The header path runs while the top row shows and the header is already open or the
            // finger moves down. It returns true, so the list does not scroll along with the pull.
            if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                pullHeader(deltaY / PULL_RATIO);
                return true;
            } else if (footerInView() && (getFooterPull() > 0 || deltaY < 0)) {
                // The sign is flipped so that an upward finger movement grows the padding. The
                // event still reaches super, so the list keeps scrolling.
                pullFooter(-deltaY / PULL_RATIO);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            // The header takes precedence: when it is open at the top, the footer is not checked
            // on the same release.
            if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                // Only a first release past full height starts a refresh. A release during a
                // refresh just snaps the header back.
                if (!refreshing && getHeaderHeight() > headerContentHeight) {
                    refreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            } else if (footerInView()) {
                if (getFooterPull() > loadMorePull) {
                    startLoadMore();
                }
                resetFooterPull();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while an animation runs. Each frame applies the current
        // Y, and postInvalidate requests the next frame until it ends.
        if (scroller.computeScrollOffset()) {
            if (scrollingBackHeader) {
                setHeaderHeight(scroller.getCurrY());
            } else {
                setFooterPull(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }
}
