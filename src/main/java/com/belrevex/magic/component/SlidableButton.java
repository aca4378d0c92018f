package com.belrevex.magic.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The knob of the slide-to-unlock bar (layout id locked, inside a RelativeLayout). Pressing it
 * starts a slide; it then leaves the touch stream to the activity, which moves it with slideTo
 * (its left margin) and ends the slide on release. While the snap-back animation runs the knob
 * ignores presses and moves.
 */
public class SlidableButton extends ImageView {

    private boolean sliding = false;
    private boolean animating = false;

    public SlidableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSliding() {
        return sliding;
    }

    public void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Moves the knob to the given left margin while a slide is in progress.
     */
    public void slideTo(int leftMargin) {
        if (!sliding || animating) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if (lp.leftMargin != leftMargin) {
            lp.leftMargin = leftMargin;
            setLayoutParams(lp);
        }
    }

    /**
     * A press on the knob starts a slide. The event is not consumed, so this press and the
     * moves and release that follow reach the activity's onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !animating && isEnabled()) {
            sliding = true;
        }
        return false;
    }
}
