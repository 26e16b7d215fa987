package com.evrorex.maglibrary.views;

/**
 * Told by ObservableScrollView each time it scrolls.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
