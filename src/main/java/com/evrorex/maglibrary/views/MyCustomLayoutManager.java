/*
 * Changes only smooth scrolling. Each call builds a new LinearSmoothScroller aimed at the position
 * and starts it, while layout and instant scrolls stay those of LinearLayoutManager.
 */
package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager whose smooth scrolls run slower than the default and stop with the target
 * row at the top.
 */
public class MyCustomLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds to scroll one inch. At 400 dpi this gives 100 / 400 = 0.25 ms per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;
    /**
     * Kept because the scroller, built anew on each call, needs a context.
     */
    private final Context context;

    public MyCustomLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by the screen density keeps the speed the same in inches on screens of
                // any density.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
