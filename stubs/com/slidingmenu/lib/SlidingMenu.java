/* Stand-in for the SlidingMenu library (outside code with no registry artifact here): a small
 * working replacement written from the app's callers. attachToActivity moves the activity's
 * content into this FrameLayout and puts this view in its place; setMenu puts the menu view in a
 * panel over the content's left part (the full width less the behind offset). toggle/showMenu/
 * showContent show and hide that panel (the content slides aside while it shows). With the menu
 * shown, a tap on the uncovered content closes it; with TOUCHMODE_MARGIN or TOUCHMODE_FULLSCREEN
 * a rightward swipe (from the left margin, or anywhere) opens it. */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /** Width of the left edge strip that starts a swipe in TOUCHMODE_MARGIN, in dp. */
    private static final int MARGIN_DP = 48;

    private final FrameLayout contentFrame;
    private final LinearLayout behindFrame;
    private final View shadowView;
    private View menuView;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int behindOffset;
    private boolean menuShowing;

    private float downX, downY;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behindFrame = new LinearLayout(context);
        behindFrame.setOrientation(LinearLayout.HORIZONTAL);
        shadowView = new View(context);
        addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behindFrame.setVisibility(GONE);
        applyLayout();
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        this.mode = mode;
        applyLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth((int) getResources().getDimension(resId));
    }

    public void setShadowWidth(int pixels) {
        shadowWidth = pixels;
        applyLayout();
    }

    /** The part of the content (in pixels) that stays uncovered while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        setBehindOffset((int) getResources().getDimension(resId));
    }

    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        applyLayout();
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(getResources().getDrawable(resId));
    }

    @SuppressWarnings("deprecation")
    public void setShadowDrawable(Drawable d) {
        shadowView.setBackgroundDrawable(d);
    }

    public void setBehindScrollScale(float scale) {
        if (scale < 0 || scale > 1) {
            throw new IllegalStateException("ScrollScale must be between 0 and 1");
        }
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT: the children of android.R.id.content;
     * SLIDING_WINDOW: the decor view's child) into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW or SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup host;
        if (slideStyle == SLIDING_CONTENT) {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        } else {
            host = (ViewGroup) activity.getWindow().getDecorView();
        }
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            host.removeViewAt(0);
            if (lp != null) {
                contentFrame.addView(child, new LayoutParams(lp.width, lp.height));
            } else {
                contentFrame.addView(child);
            }
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuView = view;
        applyLayout();
    }

    public View getMenu() {
        return menuView;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        behindFrame.setVisibility(VISIBLE);
        behindFrame.bringToFront();
        updateContentPosition();
    }

    public void showContent() {
        menuShowing = false;
        behindFrame.setVisibility(GONE);
        contentFrame.setTranslationX(0);
    }

    /** Lays out the menu panel: menu (full width less the offset) plus the shadow strip. */
    private void applyLayout() {
        behindFrame.removeAllViews();
        LayoutParams frameLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mode == LEFT) {
            frameLp.rightMargin = Math.max(0, behindOffset - shadowWidth);
        } else {
            frameLp.leftMargin = Math.max(0, behindOffset - shadowWidth);
        }
        behindFrame.setLayoutParams(frameLp);
        LinearLayout.LayoutParams menuLp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        LinearLayout.LayoutParams shadowLp = new LinearLayout.LayoutParams(shadowWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (menuView != null && menuView.getParent() instanceof ViewGroup) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }
        if (mode == RIGHT) {
            behindFrame.addView(shadowView, shadowLp);
        }
        if (menuView != null) {
            behindFrame.addView(menuView, menuLp);
        }
        if (mode == LEFT) {
            behindFrame.addView(shadowView, shadowLp);
        }
        if (menuShowing) {
            updateContentPosition();
        }
    }

    private void updateContentPosition() {
        int width = getWidth();
        int shift = Math.max(0, width - behindOffset);
        contentFrame.setTranslationX(mode == LEFT ? shift : -shift);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing) {
            updateContentPosition();
        }
    }

    private boolean inUncoveredContent(float x) {
        int width = getWidth();
        return mode == LEFT ? x >= width - behindOffset : x <= behindOffset;
    }

    private boolean inOpenZone(float x) {
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        return mode == LEFT ? x <= margin : x >= getWidth() - margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            // A touch on the uncovered strip of content closes the menu; the content gets none.
            tracking = menuShowing ? inUncoveredContent(downX) : inOpenZone(downX);
            return menuShowing && tracking;
        case MotionEvent.ACTION_MOVE:
            if (!menuShowing && tracking && isOpenSwipe(ev)) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return tracking;
        case MotionEvent.ACTION_MOVE:
            if (!menuShowing && tracking && isOpenSwipe(ev)) {
                tracking = false;
                showMenu();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (menuShowing && tracking) {
                showContent();
            }
            tracking = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            tracking = false;
            return true;
        default:
            return true;
        }
    }

    private boolean isOpenSwipe(MotionEvent ev) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (mode == RIGHT) {
            dx = -dx;
        }
        return dx > slop && dx > Math.abs(dy);
    }
}
