package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MagazineCategoryDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A library's collection opens as a grid; a category chip narrows it; a cover opens the magazine in the library. */
    @Test
    public void collectionGridNarrowedByChip() throws Exception {
        // SearchActivityNew's collection chip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryDetailActivity.class)
                .putExtra("categoryname", "").putExtra("categoryid", "").putExtra("position", 0).putExtra("flag", 4)
                .putExtra("libId", "2074").putExtra("libAgeRating", "18").putExtra("collection", "Weekend Reads");
        MagazineCategoryDetailActivity activity = Robolectric.buildActivity(MagazineCategoryDetailActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview_category_magazines);
        RecyclerView chips = activity.findViewById(R.id.recyclerview_available_items);
        Async.await(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());

        RecyclerView.Adapter<?> firstGrid = grid.getAdapter();
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            View chip = item(chips, i);
            if (((TextView) chip.findViewById(R.id.txt_colllection_name)).getText().toString().equals("Travel")) {
                chip.findViewById(R.id.layout_collections).performClick();
                break;
            }
        }
        Async.await(() -> grid.getAdapter() != firstGrid);
        assertEquals(2, activity.<RecyclerView>findViewById(R.id.recyclerview_selected_items).getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemCount());

        item(grid, 0).findViewById(R.id.cv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("magazine_id"));
        assertEquals("2074", next.getStringExtra("libraryId"));
    }
}
