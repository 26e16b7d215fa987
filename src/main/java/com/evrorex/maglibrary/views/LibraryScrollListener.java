package com.evrorex.maglibrary.views;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches a list's vertical scrolling and reports when the host's bars should hide or show.
 * After the list moves more than HIDE_THRESHOLD pixels towards its end while the bars show, the
 * hide hooks run; after it moves as far back towards its start while they are hidden, the show
 * hooks run. Each screen overrides the pair of hooks it uses.
 */
public abstract class LibraryScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            onScrollDown();
            onHideRequested();
            onScrolledUp();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            onScrollUp();
            onShowRequested();
            onScrolledDown();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Only movement in the direction that would change the state is summed.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public void onHide() {
    }

    public void onShow() {
    }

    /**
     * The content moved towards the start of the list.
     */
    public void onScrollUp() {
    }

    /**
     * The content moved towards the end of the list.
     */
    public void onScrollDown() {
    }

    public void onHideRequested() {
    }

    public void onShowRequested() {
    }

    /**
     * The content moved up the screen, towards the end of the list.
     */
    public void onScrolledUp() {
    }

    /**
     * The content moved down the screen, towards the start of the list.
     */
    public void onScrolledDown() {
    }
}
