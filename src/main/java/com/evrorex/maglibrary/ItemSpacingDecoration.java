/*
 * Grid item decoration that shares a fixed spacing across the columns so every cell keeps the same
 * width, skipping a leading run of header items. With includeEdge the outer edges get spacing as
 * well; without it only the gaps between cells do.
 */
package com.evrorex.maglibrary;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerCount;

    public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    // Spacing on every edge, with the span count taken from the grid the decoration is added to.
    public ItemSpacingDecoration(int spacing) {
        this(0, spacing, true, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Header items come out negative and fall to the zero-offset branch below.
        int position = parent.getChildAdapterPosition(view) - headerCount; // item position
        // A span count of zero reads the count from the parent, which then has to use a
        // GridLayoutManager or the cast throws.
        int spanCount = this.spanCount > 0 ? this.spanCount : ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (position >= 0) {
            int column = position % spanCount; // item column
            if (includeEdge) {
                // With 3 columns and spacing 30, column 0 gets left 30 and right 10, column 1 gets
                // 20 and 20, and column 2 gets 10 and 30, so each cell gives up 40 in total.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, 3 columns and spacing 30 give column 0 left 0 and right 20,
                // column 1 10 and 10, and column 2 20 and 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Every row except the first gets top spacing, so the gaps fall only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
