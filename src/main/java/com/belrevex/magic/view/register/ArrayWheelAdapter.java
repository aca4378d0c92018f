/*
 * Exposes an array to a wheel through WheelAdapter, giving each element's toString as its text;
 * the current index is kept as given, or -1 when none is passed.
 */
package com.belrevex.magic.view.register;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;
    private int currentIndex;

    public ArrayWheelAdapter(T[] items, int currentIndex) {
        this.items = items;
        this.currentIndex = currentIndex;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, -1);
    }

    @Override
    public String getItem(int index) {
        // Indices outside the array return null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }
}
