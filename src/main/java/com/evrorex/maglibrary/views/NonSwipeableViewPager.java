package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
    private boolean pagingEnabled;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        if (this.isEnabled()) {
            // Consumes every touch without calling super, so ViewPager never scrolls.
            return true;
        }
        // Returning false passes touches on to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        if (this.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Set the flag returned by {@link #isEnabled()}.
     *
     * @param enabled
     *            true to consume touch events, false to let them pass.
     */
    public void setPagingEnabled(boolean enabled) {
      this.pagingEnabled = enabled;
    }
}
