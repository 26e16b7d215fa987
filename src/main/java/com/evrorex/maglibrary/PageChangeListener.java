package com.evrorex.maglibrary;

/**
 * Listener notified of page scrolled and page selected events.
 */
public interface PageChangeListener {
     void onPageSelected2(int selectedPage);
     void onPageScrolled2(int selectedPage);
     void onPageReset();
}
