/*
 * Robolectric tests of the search screen, built from a bare intent and driven through its
 * SearchView. Results fill one RecyclerView, whose rows are clicked to check the next started
 * activity and the search history kept in AppPreferences. setUp waits until the popular-keyword
 * tags have loaded, so each test starts with the suggestions in place. Before a row is fetched,
 * the list is measured and laid out at a fixed 1080 by 1920 so that the view holder at position 0
 * is bound.
 */
package com.evrorex.maglibrary.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppPreferences;

import co.lujun.androidtagview.TagContainerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchNewActivityTest {

    private SearchNewActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // IssueActivityNew's search menu opens this screen with a bare intent.
        activity = Robolectric.buildActivity(SearchNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchNewActivity.class)).setup().get();
        TagContainerLayout topics = activity.findViewById(R.id.popular_keywords_tag_layout);
        // At least one tag means the keyword list has arrived, so later visibility checks do not
        // race that load.
        Async.await(() -> topics.getChildCount() > 0);
    }

    /** Typing a name lists the matching magazine; tapping it opens its page and records it as a recent search. */
    @Test
    public void typedQueryFindsMagazineAndOpensIt() throws Exception {
        SearchView searchView = activity.findViewById(R.id.magazine_searchView);
        // With submit false, only the text changes. The screen's own reaction to the text change
        // starts the search, as typing would.
        searchView.setQuery("star", false);
        RecyclerView grid = activity.findViewById(R.id.magHitGridRecyclerView);
        Async.await(() -> grid.getAdapter().getItemCount() > 0);

        // The query "star" matches exactly one magazine.
        assertEquals(1, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the grid is measured and laid out by hand first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The click goes to the row's cv view rather than to the row itself.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("magazine_id"));
        // The history is one string, so contains checks that the name is among its entries.
        assertTrue(new AppPreferences(activity).getSearchHistory().contains("Star Gazer"));
    }

    /** A search that finds nothing says so; clearing the box sends no search: the popular topics and recent searches come back. */
    @Test
    public void emptyQueryShowsSuggestions() throws Exception {
        SearchView searchView = activity.findViewById(R.id.magazine_searchView);
        searchView.setQuery("zzz", false);
        // Waits for the no-result line, which appears only after the search for "zzz" has
        // answered.
        Async.await(() -> activity.findViewById(R.id.txt_noMags).getVisibility() == View.VISIBLE);
        assertEquals("No magazines found", ((TextView) activity.findViewById(R.id.txt_noMags)).getText().toString());
        // The asserts below run without any await, so the suggestions must come back during the
        // text change itself.
        searchView.setQuery("", false);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.keywords_linear_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.magazines_linear_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_noMags).getVisibility());
    }

    /** On the Articles tab a matching article is listed; a tap on its title opens it in the reader. */
    @Test
    public void articleResultOpensOnTap() throws Exception {
        SearchView searchView = activity.findViewById(R.id.magazine_searchView);
        // The query is set before switching to Articles, so the tab button searches articles for
        // text already in the box.
        searchView.setQuery("story 1 of 2026-11", false);
        activity.findViewById(R.id.btn_show_articles).performClick();
        RecyclerView list = activity.findViewById(R.id.magHitGridRecyclerView);
        Async.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // The title is tapped with touch events at its centre rather than performClick, so the
        // row's own touch handling decides which view the tap reaches.
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        View title = row.findViewById(R.id.mTxtArticleTitle);
        assertEquals("The Daily Ledger: story 1 of 2026-11", ((TextView) title).getText().toString());
        // getDrawingRect gives the title's bounds in the title's own coordinates.
        // offsetDescendantRectToMyCoords moves them into the row's coordinates, which is where the
        // row's dispatchTouchEvent expects them.
        Rect at = new Rect();
        title.getDrawingRect(at);
        row.offsetDescendantRectToMyCoords(title, at);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap. Both events are timed
        // from uptimeMillis, the clock touch events use.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        // Runs what the tap posted to the main looper, so the reader's start is queued before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
    }
}
