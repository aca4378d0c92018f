package com.belrevex.magic.view.settings;

/**
 * Told about every scroll position change of a MagicVerticalScrollView.
 */
public interface MagicVerticalScrollViewListener {

    void onScrollChanged(MagicVerticalScrollView scrollView, int x, int y, int oldx, int oldy);
}
