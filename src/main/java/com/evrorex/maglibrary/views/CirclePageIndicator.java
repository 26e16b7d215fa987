/*
 * Draws one dot per page of an attached ViewPager and fills the dot of the selected page. The
 * indicator registers itself as the pager's page listener and tracks the selection in currentPage.
 * The page count is read from the pager's adapter on each measure and draw, and with no pager or
 * adapter nothing is drawn.
 */
package com.evrorex.maglibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. The dots are
 * centred in the view.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3dp, so 6px at density 2. Dot centres sit three radii plus mExtraSpacing apart.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private int mExtraSpacing;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Extra pixels between two neighbouring dots.
     */
    public void setmExtraSpacing(int extraSpacing) {
        mExtraSpacing = extraSpacing;
        requestLayout();
        invalidate();
    }

    /**
     * The same pager is ignored. The listener is taken off any previous pager so that pager stops
     * driving this view. A null pager fails at addOnPageChangeListener.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * currentPage is set here as well as by any selection event, so the filled dot matches
     * initialPosition at once.
     */
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        viewPager.setCurrentItem(initialPosition);
        currentPage = initialPosition;
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With 6px dots, no extra spacing and three pages: 3·12 + 2·6 + 1 = 49px plus padding.
        // Math.max keeps zero pages from giving a negative gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * (radius + mExtraSpacing) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // One step is a dot's width plus a gap of radius + mExtraSpacing. The row is centred
        // inside the padding, so with 6px dots the centres fall at left+6, left+24 and left+42.
        float step = 2 * radius + radius + mExtraSpacing;
        float rowWidth = count * 2 * radius + (count - 1) * (radius + mExtraSpacing);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * step;
            // The fill is drawn first and the outline over it, so the selected dot keeps its grey
            // ring.
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }

    /**
     * Left empty, so the fill jumps on selection and does not follow a drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
