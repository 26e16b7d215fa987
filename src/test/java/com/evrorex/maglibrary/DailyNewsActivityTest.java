/*
 * Checks the daily news screen in a Robolectric run: setUp signs in as a guest and builds
 * DailyNewsActivity with a plain intent, and each test then polls the window's view tree through
 * shows(). One test picks the second spinner language and expects the list to be replaced. The
 * other taps the fifth list row, builds DetailedNewsActivity from the intent that tap started, and
 * pages its ViewPager to the last of seven pages.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DailyNewsActivityTest {

    /**
     * Built fresh in setUp before each test, so no state carries over between the two tests.
     */
    private DailyNewsActivity news;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5be10c7d2a4f9e63");
        GuestSignIn.run();
        // The intent Home's news entry sends.
        news = Robolectric.buildActivity(DailyNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyNewsActivity.class)).setup().get();
    }

    /**
     * Depth-first search of a view tree. A TextView matches on its shown text, and a WebView on
     * the data of its last loadData or loadDataWithBaseURL call. A ViewGroup matches if any child
     * does; any other view, or a WebView that loaded nothing, gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null
                && shadowOf((WebView) view).getLastLoadData().data.contains(text)) {
            return true;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                && shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The reader picks a language from the news languages; the news list reloads in it. */
    @Test
    public void pickedLanguageReloadsTheNews() throws Exception {
        Spinner languages = news.findViewById(R.id.daily_news_language);
        // Polls until the spinner has its adapter and the first page of news is on screen, so the
        // selection below changes an already loaded list.
        Async.await(() -> languages.getAdapter() != null && shows(news.getWindow().getDecorView(), "News item 1"));
        assertEquals(View.VISIBLE, languages.getVisibility());
        assertEquals("Français", languages.getAdapter().getItem(1));

        languages.setSelection(1);
        Async.await(() -> shows(news.getWindow().getDecorView(), "News item 8"));
        // Item 1 being gone shows the list was replaced in the new language rather than appended
        // to.
        assertTrue(!shows(news.getWindow().getDecorView(), "News item 1"));
    }

    /** A tapped top-news article opens in the news pager, which loads the next page at the list's end. */
    @Test
    public void articlePagerLoadsTheNextPage() throws Exception {
        // A one-slot array lets the lambda store the view it finds, because lambdas may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        Async.await(() -> (list[0] = news.findViewById(R.id.news_list_recycle)) != null && list[0].getChildCount() > 0);
        // A RecyclerView has no view holder for a row until that row is bound, so the list is
        // scrolled to row 4 and the holder awaited before the click.
        list[0].scrollToPosition(4);
        Async.await(() -> list[0].findViewHolderForAdapterPosition(4) != null);
        list[0].findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(DetailedNewsActivity.class.getName(), opened.getComponent().getClassName());

        // The detail screen is built from the exact intent the tap started, so its pager opens on
        // the tapped index 4.
        DetailedNewsActivity detail = Robolectric.buildActivity(DetailedNewsActivity.class, opened).setup().get();
        ViewPager pager = detail.findViewById(R.id.detailed_news_pager);
        assertEquals(4, pager.getCurrentItem());
        Async.await(() -> pager.getAdapter().getCount() == 7);
        // Index 6 is the last of the seven pages awaited above, and its content must show as item
        // 7.
        pager.setCurrentItem(6);
        Async.await(() -> shows(pager, "News item 7"));
    }
}
