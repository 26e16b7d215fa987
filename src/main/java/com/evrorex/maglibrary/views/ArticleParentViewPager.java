package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager that holds the article pages; each page is an ArticleWebPageFragment from
 * ArticlePagerAdapter.
 */
public class ArticleParentViewPager extends ViewPager {

    public ArticleParentViewPager(Context context) {
        super(context);
    }

    public ArticleParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
