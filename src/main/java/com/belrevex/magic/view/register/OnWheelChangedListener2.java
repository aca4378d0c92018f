/*
 * Callback with a ValuePickerView's old and new values when it changes.
 */
package com.belrevex.magic.view.register;

public interface OnWheelChangedListener2 {
    void onChanged(ValuePickerView wheel, int oldValue, int newValue);
}
