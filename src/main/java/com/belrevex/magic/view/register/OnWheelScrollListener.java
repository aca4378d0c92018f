/*
 * Callbacks for when a ValuePickerView's scrolling starts and finishes.
 */
package com.belrevex.magic.view.register;

public interface OnWheelScrollListener {

    void onScrollingStarted(ValuePickerView wheel);

    void onScrollingFinished(ValuePickerView wheel);
}
