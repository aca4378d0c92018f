/*
 * Supplies a wheel's item texts by position, their count and the current index.
 */
package com.belrevex.magic.view.register;

public interface WheelAdapter {

    String getItem(int position);

    int getItemsCount();

    int getCurrentIndex();
}
