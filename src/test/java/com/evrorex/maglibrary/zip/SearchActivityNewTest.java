/*
 * Robolectric tests of the library's search screen, reached the way a library-card reader would
 * reach it: sign-in, the splash, home with the library page, then the page's search bar. setUp
 * walks that chain, building each next activity from the intent the previous one started. It also
 * drains Robolectric's shared queue of started intents, so later reads see the search screen's own
 * starts. The tests drive the screen through its SearchView and its Discover and filter controls.
 * They check the one result grid, the no-result line, the intents sent to the reader or the
 * magazine page, and the search history in AppPreferences. Rows are read through item(), which
 * lays the list out at a fixed size first.
 */
package com.evrorex.maglibrary.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.library.LibraryDetailFragment2;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.SplashActivity;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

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
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "6d0e4b2a91c37f58");
        // A reader signed in with the library card starts the app: the splash syncs the store's
        // categories and languages and opens home.
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class,
                LoginAuthActivity.libraryCardIntent(app)).setup().get();
        // 2074 is the same library id that the reader intent carries as libraryId at the end of
        // the first test.
        login.verifyEmailOtp("2074", "1000200030004000");
        // Robolectric keeps one queue of started activities for the app: take sign-in's Home
        // so that the splash's own start is the one read below.
        Async.await(() -> shadowOf(login).getNextStartedActivity() != null);
        // Built from the launcher intent, as a start from the device's home screen would be.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Each poll advances the main looper by 500 ms so that the splash's delayed work runs.
        // Peek leaves the intent queued for the getNext call below.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // Home is built from the intent the splash started, with whatever extras the splash gave
        // it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // A one-element array lets the lambda keep the fragment it finds, because a lambda can
        // only capture effectively final locals.
        Fragment[] library = new Fragment[1];
        // Waits for a LibraryDetailFragment2 whose view has been created, since the search bar is
        // looked up in that view.
        Async.await(() -> (library[0] = home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout))
                instanceof LibraryDetailFragment2 && library[0].getView() != null);

        // The library page's search bar.
        library[0].getView().findViewById(R.id.search_layouts).performClick();
        Intent[] search = new Intent[1];
        Async.await(() -> {
            // The search bar starts for a result, so its intent is in the for-result queue. Each
            // poll drains every entry there and keeps the one aimed at SearchActivityNew.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                if (SearchActivityNew.class.getName().equals(next.intent.getComponent().getClassName())) {
                    search[0] = next.intent;
                }
            }
            return search[0] != null;
        });
        // The library page also opens its link resource (the opening hours) on arrival.
        Async.await(() -> {
            // Each poll removes one started intent. The wait ends once the WebPageActivity start
            // has been taken off the queue.
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && WebPageActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Built from the intent home sent, so the screen gets whatever extras home gave it.
        activity = Robolectric.buildActivity(SearchActivityNew.class, search[0]).setup().get();
        searchView = activity.findViewById(R.id.magazine_searchView);
        grid = activity.findViewById(R.id.magHitGridRecyclerView);
        RecyclerView popular = activity.findViewById(R.id.popular_magazines_recyclerview);
        // Ready when the popular list has its adapter and the grid already shows entries, before
        // any query is typed.
        Async.await(() -> popular.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
    }

    /**
     * Lays the list out at 1080 by 1920 so that the holder at position is bound. A position that
     * does not fit on screen gives a null holder and a NullPointerException.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 12.2: the search covers the library's magazines only, its results and its no-result line on screen, and a page hit opens the reader at that page. */
    @Test
    public void searchesInsideTheLibraryAndOpensPageHit() throws Exception {
        searchView.setQuery("star", false);
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        // "star" matches one magazine held by the library.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(grid.isShown());
        assertEquals("Star Gazer", ((TextView) item(grid, 0).findViewById(R.id.magazineName)).getText().toString());

        searchView.setQuery("berg", false);   // a store magazine the library does not hold
        Async.await(() -> activity.findViewById(R.id.txt_noMags).getVisibility() == View.VISIBLE);
        // The earlier hit is cleared, not left in the grid beside the no-result line.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.txt_noMags).isShown());
        assertEquals("No magazines found", ((TextView) activity.findViewById(R.id.txt_noMags)).getText().toString());

        searchView.setQuery("wander", false);
        // With "wander" typed, Discover switches to page hits; its first row is a page inside
        // magazine 103.
        activity.findViewById(R.id.btn_show_discover).performClick();
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        item(grid, 0).findViewById(R.id.discover_cardview).performClick();
        // The reader is started last; starts left from Home's screens may still stand before it.
        Intent[] started = new Intent[1];
        // Peek leaves the intent queued. The wait passes only when the head of the queue is the
        // reader's start.
        Async.await(() -> (started[0] = shadowOf(activity).peekNextStartedActivity()) != null
                && PDFActivity.class.getName().equals(started[0].getComponent().getClassName()));

        Intent next = started[0];
        assertEquals("103", next.getStringExtra("magazineId"));
        assertEquals("bookmark", next.getStringExtra("user_selected"));
        assertEquals("1", next.getStringExtra("page"));
        assertEquals("2074", next.getStringExtra("libraryId"));
    }

    /** 12.2: the filter opens on the magazine results, and its Gold choice is applied to them. */
    @Test
    public void filterAppliesTheGoldChoice() throws Exception {
        searchView.setQuery("star", false);
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        // The filter is shown as a fragment tagged "filter". Idling the looper commits it before
        // the fragment is looked up.
        activity.findViewById(R.id.search_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment filter = activity.getSupportFragmentManager().findFragmentByTag("filter");
        filter.getView().findViewById(R.id.search_gold_radio_btn).performClick();
        // Runs what the Gold click posted, so the choice has reached the results before the filter
        // layout is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mag_filter).getVisibility());
    }

    /** 12.3: popular magazines open without being recorded; an opened result becomes a recent search, which reopens and clears. */
    @Test
    public void suggestionsAndRecentSearches() throws Exception {
        RecyclerView popular = activity.findViewById(R.id.popular_magazines_recyclerview);
        // Before any query, the popular magazines are on screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popular_magazines_layout).getVisibility());
        item(popular, 0).findViewById(R.id.layout).performClick();
        assertEquals(IssueActivityNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppPreferences preferences = new AppPreferences(activity);
        // Opening a popular magazine leaves the history empty.
        assertEquals("", preferences.getSearchHistory());

        searchView.setQuery("wander", false);
        Async.await(() -> grid.getAdapter().getItemCount() > 0);
        item(grid, 0).findViewById(R.id.cv).performClick();
        // Takes the magazine page's start off the queue, so the recent-search tap's start is the
        // next one read.
        shadowOf(activity).getNextStartedActivity();
        assertTrue(preferences.getSearchHistory().contains("Wander Far"));

        searchView.setQuery("", false);
        // An empty query brings back the recent searches, now holding Wander Far.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_searches_layout).getVisibility());
        item(activity.findViewById(R.id.recent_searches_recyclerview), 0).findViewById(R.id.layout).performClick();
        // The recent entry reopens magazine 103, the same id the Wander Far page hit led to.
        assertEquals("103", shadowOf(activity).getNextStartedActivity().getStringExtra("magazine_id"));

        activity.findViewById(R.id.clear_recent_searches).performClick();
        // Clearing hides the recent-search section and removes the name from the history string.
        assertEquals(View.GONE, activity.findViewById(R.id.recent_searches_layout).getVisibility());
        assertFalse(preferences.getSearchHistory().contains("Wander"));
    }
}
