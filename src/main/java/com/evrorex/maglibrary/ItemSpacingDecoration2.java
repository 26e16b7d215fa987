/*
 * Gives every RecyclerView item the same gap on its left, right and bottom, and adds a top gap
 * only to the first item.
 */
package com.evrorex.maglibrary;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration2 extends RecyclerView.ItemDecoration {
    private int spacing;

    public ItemSpacingDecoration2(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // Only layout position 0 gets a top gap, because each later item already sits below the
        // previous item's bottom gap; without this, stacked rows would be two spacings apart.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
    }
}
