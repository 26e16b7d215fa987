package com.evrorex.maglibrary.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityNewTest {

    private SearchActivityNew activity;
    private SearchView searchView;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // LibraryDetailFragment2.openSearch: the library's id, age rating and discover flag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityNew.class)
                .putExtra("discoverAvail", "1").putExtra("libAgeRating", "18").putExtra("libId", "2074");
        activity = Robolectric.buildActivity(SearchActivityNew.class, intent).setup().get();
        searchView = activity.findViewById(R.id.magazine_searchView);
        grid = activity.findViewById(R.id.magHitGridRecyclerView);
        RecyclerView popular = activity.findViewById(R.id.popular_magazines_recyclerview);
        Async.await(() -> popular.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 12.2: the search covers the library's magazines only, and a page hit opens the reader at that page. */
    @Test
    public void searchesInsideTheLibraryAndOpensPageHit() throws Exception {
        searchView.setQuery("star", false);
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Star Gazer", ((TextView) item(grid, 0).findViewById(R.id.magazineName)).getText().toString());

        searchView.setQuery("berg", false);   // a store magazine the library does not hold
        Async.await(() -> activity.findViewById(R.id.txt_noMags).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());

        searchView.setQuery("wander", false);
        activity.findViewById(R.id.btn_show_discover).performClick();
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        item(grid, 0).findViewById(R.id.discover_cardview).performClick();
        Async.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("magazineId"));
        assertEquals("bookmark", next.getStringExtra("user_selected"));
        assertEquals("1", next.getStringExtra("page"));
        assertEquals("2074", next.getStringExtra("libraryId"));
    }

    /** 12.3: popular magazines open without being recorded; an opened result becomes a recent search, which reopens and clears. */
    @Test
    public void suggestionsAndRecentSearches() throws Exception {
        RecyclerView popular = activity.findViewById(R.id.popular_magazines_recyclerview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popular_magazines_layout).getVisibility());
        item(popular, 0).findViewById(R.id.layout).performClick();
        assertEquals(IssueActivityNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppPreferences preferences = new AppPreferences(activity);
        assertEquals("", preferences.getSearchHistory());

        searchView.setQuery("wander", false);
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        item(grid, 0).findViewById(R.id.cv).performClick();
        shadowOf(activity).getNextStartedActivity();
        assertTrue(preferences.getSearchHistory().contains("Wander Far"));

        searchView.setQuery("", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_searches_layout).getVisibility());
        item(activity.findViewById(R.id.recent_searches_recyclerview), 0).findViewById(R.id.layout).performClick();
        assertEquals("103", shadowOf(activity).getNextStartedActivity().getStringExtra("magazine_id"));

        activity.findViewById(R.id.clear_recent_searches).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.recent_searches_layout).getVisibility());
        assertFalse(preferences.getSearchHistory().contains("Wander"));
    }
}
