package com.evrorex.maglibrary;

/**
 * Listener notified when items are loaded, cleared or a range of them changes.
 */
public interface PageActionListener {
    void onItemsLoaded();
    void onItemsCleared();
    void onRangeChanged(int startPosition, int itemCount);
}
