package com.belrevex.magic.view.settings;

/**
 * Told about every scroll position change of a MagicHorizontalScrollView.
 */
public interface MagicHorizontalScrollViewListener {

    void onScrollChanged(MagicHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
