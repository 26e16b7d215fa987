/*
 * Fills the database from the test backend by running the user sync before each test. It then
 * opens the category screen from extras naming one category and checks the tab strip, the grid of
 * the selected page and where tapping a cover leads. The grid is measured and laid out by hand so
 * its rows exist as view holders.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.magazine.tasks.UserSyncTask;
import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MagazineCategoryActivityTest {

    /**
     * Serves as both the context and the completion listener for UserSyncTask, wrapping the
     * Robolectric application.
     */
    static class Host extends ContextWrapper implements UserSyncTask.SyncListener {
        /**
         * Set on the sync's finishing callback and polled by setUp, which blocks until it turns
         * true.
         */
        boolean done;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSyncFinished() {
            done = true;
        }

        @Override
        public void onProgressUpdate2(String[] values) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started first, so the requests made by the sync below are answered.
        TestBackend.start();
        // The store's categories come into the database through the sync SplashActivity runs.
        Host host = new Host();
        UserSyncTask sync = new UserSyncTask();
        sync.init(host, new DatabaseHelper(host));
        // The thread-pool executor runs the sync off the test thread, and the await after it holds
        // setUp until onSyncFinished has set done.
        sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Async.await(() -> host.done);
    }

    /** A category banner (flag 4) opens a tab per stored category on the named one, whose grid lists that category's magazines. */
    @Test
    public void categoryBannerOpensTabsWithCoverGrid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryActivity.class)
                .putExtra("categoryname", "Travel").putExtra("categoryid", "3").putExtra("flag", 4);
        MagazineCategoryActivity activity = Robolectric.buildActivity(MagazineCategoryActivity.class, intent).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(5, tabs.getTabCount());
        // Looking up the tab at the pager's current index checks that the pager was moved to the
        // category named in the extras, not left on the first tab.
        assertEquals("Travel", tabs.getTabAt(pager.getCurrentItem()).getText().toString());

        // The adapter is asked for the page at the current position so the test can reach that
        // fragment's view and its grid.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView grid = page.getView().findViewById(R.id.magazineGrid);
        // The grid's adapter is attached only once its magazines have loaded, so the test polls
        // for it before counting.
        Async.await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Nothing lays the grid out under the test runner, so it is measured and laid out at
        // 1080×1920 by hand. Without this, findViewHolderForAdapterPosition returns null and the
        // cover lookup fails.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View cover = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) cover.findViewById(R.id.magazineName)).getText().length() > 0);
        cover.findViewById(R.id.cv).performClick();
        // The shadow records started intents instead of launching them, so the click's target can
        // be read back here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("magazine_id"));
    }
}
