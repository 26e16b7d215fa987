/*
 * Checks ItemSpacingDecoration on a three-column grid whose first position is treated as a header,
 * by laying out five fixed-size items in a measured RecyclerView and reading the offsets the
 * layout manager collects from the decoration. The header must get no offsets, while items in
 * different columns and rows get the asserted spacing.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemSpacingDecorationTest {

    /** A grid of three columns with a header row: the header gets no spacing, items get theirs. */
    @Test
    public void gridItemsAreSpacedAndHeaderIsNot() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        // Three columns and a spacing of 30, with one header position, as the test's header and
        // item expectations assume.
        list.addItemDecoration(new ItemSpacingDecoration(3, 30, true, 1));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // Exact measure specs of 600 by 800 leave room for all five 50-pixel items, so every child
        // from 0 to 4 is laid out and can be read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);

        Rect header = new Rect();
        // Child 0 is the header position and must get an empty rectangle.
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(0), header);
        assertEquals(new Rect(), header);

        Rect second = new Rect();
        // With the header counted out, child 2 is the second item, in the first row of items; the
        // test expects 20 on both sides and 30 above and below.
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(2), second);
        assertEquals(new Rect(20, 30, 20, 30), second);
        Rect fourth = new Rect();
        // Child 4 is the fourth item, starting the second row of items; the test expects 30 left,
        // 10 right, no top and 30 bottom.
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(4), fourth);
        assertEquals(new Rect(30, 0, 10, 30), fourth);
    }
}
