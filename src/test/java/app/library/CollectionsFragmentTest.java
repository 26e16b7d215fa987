/*
 * Robolectric tests of the My Collections screen against the test backend. Each test signs in with
 * a library card and produces content through the app itself: it downloads from magazine pages or
 * bookmarks in the reader. It then opens Home, switches to a collections tab and checks rows, the
 * local database, files on disk and, for deletion, the backend. The helpers chain: openHome drives
 * sign-in and downloads, openCollections and openTab select the screen, tab and row find views,
 * and openFirstRow and back make the round trip to the reader. Waits combine Async.await polling
 * with idling the main looper, because loading runs off the main thread.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.IssueActivityNewTest;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.EvrorexApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;
import webservice.BookmarkWebService;

@RunWith(RobolectricTestRunner.class)
public class CollectionsFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before the application is fetched, so the app's first requests find the backend
        // running.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // A fixed device id. The last test passes the same value as the device id to the bookmark
        // service, so the app and the test query as the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    /**
     * Signs in with the Riverside library's card on the sign-in screen and opens Home as sign-in does; first, the
     * magazine pages named are opened as a notification opens them (before Home has stored the reader's libraries)
     * and download their latest issue.
     */
    private HomeActivity openHome(String... downloads) throws Exception {
        IssueActivityNewTest.signInWithCard();
        for (String mid : downloads) {
            downloadFromMagazinePage(mid);
        }
        // Started activities queue up during sign-in and the magazine pages. The loop skips
        // everything that is not Home. If Home was never started, the queue runs out and
        // getComponent fails on a null intent.
        Intent home = shadowOf(app).getNextStartedActivity();
        while (!HomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(app).getNextStartedActivity();
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Waits for both the fragment in the main container and the saved library id list
        // containing 2074, so no test starts before Home has stored the reader's libraries.
        Async.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) != null
                && AppPreferences.getInstance(activity).getString("libraryIdList", "").contains("2074"));
        return activity;
    }

    /** Taps the My Collections tab of the bottom bar. */
    private static HomeActivity openCollections(HomeActivity activity) {
        activity.findViewById(R.id.navigation_my_collections).performClick();
        // Idling the main looper runs the fragment transaction the tap posted, before callers look
        // up the tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps Download on a magazine page opened without a library, until the edition is recorded. */
    private void downloadFromMagazinePage(String mid) throws Exception {
        Intent intent = new Intent(app, IssueActivityNew.class);
        intent.putExtra("magazine_id", mid);
        IssueActivityNew page = Robolectric.buildActivity(IssueActivityNew.class, intent).setup().get();
        // Waits until the issue date has text, so the Download tap acts on a page whose magazine
        // data has loaded.
        Async.await(() -> page.findViewById(R.id.topissue_date) != null
                && ((TextView) page.findViewById(R.id.topissue_date)).getText().length() > 0);
        page.findViewById(R.id.top_issue_read_layout_downloadLayout).performClick();
        DatabaseHelper db = new DatabaseHelper(app);
        // The download counts as done once the database lists a purchased edition for this
        // magazine.
        Async.await(() -> !db.getPurchasedEditionIds(mid, "1").isEmpty());
    }

    /** Taps the cover of the first row of On My Device and builds the reader from the intent it sends. */
    private static PDFActivity openFirstRow(HomeActivity activity) {
        row(tab(activity, OnMyDeviceFragment.class), 0).findViewById(R.id.mImg).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        // The mask keeps only the low 16 bits, dropping any bits the fragment host adds above them
        // when a fragment starts the activity; 107 is the code the On My Device row uses.
        assertEquals(107, open.requestCode & 0xffff);
        return Robolectric.buildActivity(PDFActivity.class, open.intent).setup().get();
    }

    /** Presses back in the reader and hands its result to Home, as Android does. */
    private static void back(HomeActivity activity, PDFActivity reader) {
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric does not route results between activities, so the reader's result code and
        // intent are handed to Home by hand. The idle then lets Home act on them.
        shadowOf(activity).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Downloads the latest issue from its magazine page and opens it from On My Device, where the reader fetches its pages. */
    private HomeActivity downloadAndFetch(String mid) throws Exception {
        HomeActivity activity = openHome(mid);
        openTab(openCollections(activity), 0, OnMyDeviceFragment.class);
        View waiting = row(tab(activity, OnMyDeviceFragment.class), 0);
        // Before the reader opens, the row shows 0% and no completed mark: recording the edition
        // downloads no pages by itself.
        assertEquals(View.GONE, waiting.findViewById(R.id.mDownComplete).getVisibility());
        assertEquals("0%", ((TextView) waiting.findViewById(R.id.mPercentage)).getText().toString());

        PDFActivity reader = openFirstRow(activity);
        // The fetch is complete when the first device record of the magazine stores a download
        // percentage of "100".
        Async.await(() -> "100".equals(new DatabaseHelper(app).getDevices(mid).get(0).getDownloadPercentage()));
        back(activity, reader);
        return activity;
    }

    private static <T extends Fragment> T tab(HomeActivity activity, Class<T> type) {
        // Tabs live as child fragments of the fragment in Home's main container, so the search
        // runs there. A missing type fails the test with an AssertionError.
        Fragment collections = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
        for (Fragment f : collections.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(Fragment fragment, int position) {
        // The short idle lets the adapter bind rows. findViewHolderForAdapterPosition returns null
        // for a row that is not laid out, and the test then fails on itemView.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView grid = fragment.getView().findViewById(R.id.mGridFavourite);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a tab of My Collections and lets its list load. */
    private static <T extends Fragment> T openTab(HomeActivity activity, int index, Class<T> type) {
        TabLayout tabs = activity.findViewById(R.id.collectionTabLyout);
        tabs.getTabAt(index).select();
        // 600 ms gives the selected tab time to create its fragment and load its list before tab
        // looks it up.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return tab(activity, type);
    }

    /** 6.2, 8.1: an edition downloaded from its magazine page is fetched, listed complete and opens from On My Device. */
    @Test
    public void downloadedEditionIsListedCompleteAndOpens() throws Exception {
        HomeActivity activity = downloadAndFetch("101");
        // A fetched page of edition 10102 must exist under the storage root with content.
        assertTrue(new File(EvrorexApp.basePath + "/101/101/10102/2.pdf").length() > 0);

        View row = row(tab(activity, OnMyDeviceFragment.class), 0);
        assertEquals("The Daily Ledger", ((TextView) row.findViewById(R.id.mTxtMagName)).getText().toString());
        assertEquals("The Daily Ledger 2026-12", ((TextView) row.findViewById(R.id.mTxtIssueName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mDownComplete).getVisibility());

        PDFActivity reader = openFirstRow(activity);
        // Three page items is what the reader builds for this edition once its pages are read.
        Async.await(() -> reader.pageItems.size() == 3);
        assertEquals("The Daily Ledger, The Daily Ledger 2026-12", ((TextView) reader.findViewById(R.id.docNameText)).getText().toString());
    }

    /** 8.1: the search box keeps the editions whose magazine matches, and says so when none does. */
    @Test
    public void searchFiltersDownloadedEditions() throws Exception {
        // Two magazines are downloaded, so the list starts with two rows and the search has one to
        // drop.
        HomeActivity activity = openHome("101", "102");
        OnMyDeviceFragment onDevice = openTab(openCollections(activity), 0, OnMyDeviceFragment.class);
        RecyclerView grid = onDevice.getView().findViewById(R.id.mGridFavourite);
        SearchView search = onDevice.getView().findViewById(R.id.lib_magazine_searchView);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Passing false filters as the query is typed, without submitting. The lower-case "star"
        // still matches "Star Gazer".
        search.setQuery("star", false);
        Async.await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Star Gazer", ((TextView) row(onDevice, 0).findViewById(R.id.mTxtMagName)).getText().toString());

        search.setQuery("zzz", false);
        Async.await(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals("No Results Found",
                ((TextView) onDevice.getView().findViewById(R.id.mTxtNothingFoundFavFrag)).getText().toString());
    }

    /** 8.2: Remove, confirmed, deletes the edition's files and takes it off the list. */
    @Test
    public void removedEditionLeavesDeviceAndList() throws Exception {
        HomeActivity activity = downloadAndFetch("101");
        File files = new File(EvrorexApp.basePath + "/101/101/10102");
        assertTrue(files.exists());
        OnMyDeviceFragment onDevice = tab(activity, OnMyDeviceFragment.class);

        // Remove asks for confirmation first; the files and the row stay until the positive button
        // is pressed.
        row(onDevice, 0).findViewById(R.id.mBtnRemove).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView empty = onDevice.getView().findViewById(R.id.mTxtNothingFoundFavFrag);
        Async.await(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals("You have not downloaded any title to your device", empty.getText().toString());
        // Both the file directory and the database records must be gone, not just the row.
        assertFalse(files.exists());
        assertTrue(new DatabaseHelper(app).getDevices("").isEmpty());
    }

    /** Opens Star Gazer's magazine page from Home's library tile, reads its latest issue and bookmarks the first page. */
    private void bookmarkInReader() throws Exception {
        IssueActivityNew page = IssueActivityNewTest.openLibraryTile("102", "Star Gazer");
        page.findViewById(R.id.top_issue_read_Layout_read).performClick();
        // The reader is built from the intent the Read tap started, as Android would start it.
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        File first = new File(EvrorexApp.basePath + "/102/102/10202/0");
        // Waits for the first page's file, so the bookmark tap happens on a loaded page.
        Async.await(() -> first.length() > 0);
        reader.findViewById(R.id.bookmarklay).performClick();
        DatabaseHelper db = new DatabaseHelper(app);
        Async.await(() -> !db.getBookmarks(db.getUserDetails().getUuID(), "1", "10202", "").isEmpty());
        // Finishing the reader delivers no result to Home; the bookmark reaches the list only
        // through the database and backend.
        reader.finish();
    }

    /** 6.3, 8.4: a page bookmarked in the reader is listed; tapping it opens the reader at that page. */
    @Test
    public void bookmarkedPageIsListedAndOpens() throws Exception {
        HomeActivity activity = openHome();
        bookmarkInReader();
        BookmarksFragment bookmarks = openTab(openCollections(activity), 2, BookmarksFragment.class);

        View row = row(bookmarks, 0);
        assertEquals("Star Gazer", ((TextView) row.findViewById(R.id.bookmark_magazinename)).getText().toString());

        row.findViewById(R.id.bookmark_image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("magazineId"));
        assertEquals("10202", open.getStringExtra("editionId"));
        // The bookmark was made on the page stored as file "0", yet the intent carries page "1".
        // Pages in this extra count from 1.
        assertEquals("1", open.getStringExtra("page"));
    }

    /** 8.5: a confirmed delete removes the bookmark on the backend and from the list. */
    @Test
    public void deletedBookmarkLeavesBackendAndList() throws Exception {
        HomeActivity activity = openHome();
        bookmarkInReader();
        BookmarksFragment bookmarks = openTab(openCollections(activity), 2, BookmarksFragment.class);

        row(bookmarks, 0).findViewById(R.id.bookmark_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        TextView empty = bookmarks.getView().findViewById(R.id.mTxtNothingFoundFavFrag);
        // The wait ends on the empty-list text, which the fragment sets once the delete has gone
        // through.
        Async.await(() -> "No bookmarks found".equals(empty.getText().toString()));

        DatabaseHelper db = new DatabaseHelper(app);
        String uuid = db.getUserDetails().getUuID();
        assertTrue(db.getBookmarks(uuid, "1", "", "").isEmpty());
        // The backend check uses "0" as the last sync date and the device id set in setUp, so it
        // asks for all bookmarks of this user.
        assertTrue(new BookmarkWebService(app).getBookmarks(uuid, "0", "3f2a9c41d07be815").isEmpty());
    }
}
