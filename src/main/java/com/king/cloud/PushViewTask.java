/*
 * Pushes a view onto the Pop's view stack and makes it the content view, animating the change when
 * a view was already showing.
 */
package com.king.cloud;

import android.view.View;

class PushViewTask implements Runnable{
    final View view;
    final Pop popup;

    PushViewTask(Pop popup, View view) {
        this.popup = popup;
        this.view = view;
    }

    @Override
    public void run() {
        View previous;
        // The current top view loses focus and plays slideInLeft before the new view replaces it.
        if (this.popup.viewStack.size() > 0) {
            previous = (View)this.popup.viewStack.peek();
            previous.clearFocus();
            previous.startAnimation(this.popup.slideInLeft);
        }
        this.popup.viewStack.push(this.view);
        this.popup.contentView = this.view;
        this.popup.setContentView(this.view);
        this.view.requestFocus();
        // The first view pushed onto an empty stack appears without animation; each later one
        // plays slideInRight.
        if (this.popup.viewStack.size() > 1) {
            this.view.startAnimation(this.popup.slideInRight);
        }
    }
}
