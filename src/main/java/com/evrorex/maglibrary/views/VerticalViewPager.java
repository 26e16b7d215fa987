/*
 * Thin subclass of VerticalViewPagerCore: the one-argument constructor passes null attributes to
 * the two-argument one, and setOnPageChangeListener just forwards to the superclass.
 */
package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends VerticalViewPagerCore {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }
}
