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
        // Allow swiping to switch between pages only when paging is enabled
        if (this.isEnabled()) {
            // Lets ViewPager decide whether to take the touch for scrolling.
            return super.onInterceptTouchEvent(event);
        }
        // Returning false passes touches on to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Allow swiping to switch between pages only when paging is enabled
        if (this.isEnabled()) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Set the flag returned by {@link #isEnabled()}.
     *
     * @param enabled
     *            true to let the pager handle swipes, false to let touches pass.
     */
    public void setPagingEnabled(boolean enabled) {
      this.pagingEnabled = enabled;
    }
}
