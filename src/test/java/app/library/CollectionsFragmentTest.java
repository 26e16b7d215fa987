package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.models.AddBookMarkModel;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.pdf.PDFActivity;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    private HomeActivity openCollections() throws Exception {
        return openCollections(openHome());
    }

    /** Signs in with a library card and opens Home as sign-in does, once its library screen is up. */
    private HomeActivity openHome() throws Exception {
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class,
                LoginAuthActivity.libraryCardIntent(app)).setup().get();
        login.verifyEmailOtp("2074", "1000200030004000");
        Intent[] home = new Intent[1];
        Async.await(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        Async.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) != null);
        return activity;
    }

    /** Taps the My Collections tab of the bottom bar. */
    private static HomeActivity openCollections(HomeActivity activity) {
        activity.findViewById(R.id.navigation_my_collections).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** An edition the app recorded as obtained and then fully downloaded (as IssueActivityNew and the downloader do). */
    private File download(String mid, String eid, String edition, String magazine) throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.recordPurchase(mid, eid, "1", "01-Nov-2026", edition, magazine, "1", "" + System.currentTimeMillis(), "", "",
                "covers/" + eid + ".jpg");
        File dir = new File(EvrorexApp.basePath + "/" + mid + "/" + mid + "/" + eid);
        dir.mkdirs();
        Files.write(new File(dir, "1.pdf").toPath(), new byte[]{'%', 'P', 'D', 'F'});
        db.updateEditionStatus(mid, eid, "0", "100", dir.getPath());
        return dir;
    }

    private static <T extends Fragment> T tab(HomeActivity activity, Class<T> type) {
        Fragment collections = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
        for (Fragment f : collections.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(Fragment fragment, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView grid = fragment.getView().findViewById(R.id.mGridFavourite);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 8.1: On My Device lists the downloaded edition; its cover opens it in the PDF reader. */
    @Test
    public void downloadedEditionIsListedAndOpens() throws Exception {
        download("101", "10101", "The Daily Ledger 2026-11", "The Daily Ledger");
        HomeActivity activity = openCollections();
        OnMyDeviceFragment onDevice = openTab(activity, 0, OnMyDeviceFragment.class);

        View row = row(onDevice, 0);
        assertEquals("The Daily Ledger", ((TextView) row.findViewById(R.id.mTxtMagName)).getText().toString());
        assertEquals("The Daily Ledger 2026-11", ((TextView) row.findViewById(R.id.mTxtIssueName)).getText().toString());
        assertEquals(View.GONE, onDevice.getView().findViewById(R.id.mTxtNothingFoundFavFrag).getVisibility());

        row.findViewById(R.id.mImg).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PDFActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(107, open.requestCode & 0xffff);
        assertEquals("101", open.intent.getStringExtra("magazineId"));
        assertEquals("10101", open.intent.getStringExtra("editionId"));
    }

    /** 8.1: the search box keeps the editions whose magazine matches, and says so when none does. */
    @Test
    public void searchFiltersDownloadedEditions() throws Exception {
        download("101", "10101", "The Daily Ledger 2026-11", "The Daily Ledger");
        download("102", "10201", "Star Gazer 2026-11", "Star Gazer");
        HomeActivity activity = openCollections();
        OnMyDeviceFragment onDevice = openTab(activity, 0, OnMyDeviceFragment.class);
        RecyclerView grid = onDevice.getView().findViewById(R.id.mGridFavourite);
        SearchView search = onDevice.getView().findViewById(R.id.lib_magazine_searchView);
        assertEquals(2, grid.getAdapter().getItemCount());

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
        File files = download("101", "10101", "The Daily Ledger 2026-11", "The Daily Ledger");
        HomeActivity activity = openCollections();
        OnMyDeviceFragment onDevice = openTab(activity, 0, OnMyDeviceFragment.class);

        row(onDevice, 0).findViewById(R.id.mBtnRemove).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView empty = onDevice.getView().findViewById(R.id.mTxtNothingFoundFavFrag);
        Async.await(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals("You have not downloaded any title to your device", empty.getText().toString());
        assertFalse(files.exists());
        assertTrue(new DatabaseHelper(app).getDevices("").isEmpty());
    }

    /** A page bookmarked in the reader: sent to the backend and stored as PDFActivity's AddBookmarkTask does. */
    private void bookmark(String mid, String eid, String page, String title) {
        DatabaseHelper db = new DatabaseHelper(app);
        String uuid = db.getUserDetails().getUuID();
        UserId userId = new UserId();
        userId.setUid(uuid);
        userId.setMid(mid);
        userId.setIss_id(eid);
        userId.setPi(page);
        userId.setIt("1");
        userId.setBp("1");
        userId.setBt("1");
        userId.setTit(title);
        userId.setOs("android");
        userId.setFt("1");
        userId.setUdid("3f2a9c41d07be815");
        AddBookMarkModel added = new BookmarkWebService(app).addBookmark(userId);
        Bookmarks bookmark = new Bookmarks();
        bookmark.setUid(uuid);
        bookmark.setBp("1");
        bookmark.setId(added.getMsg().getId());
        bookmark.setTit(title);
        bookmark.setMid(mid);
        bookmark.setFt("1");
        bookmark.setPi(page);
        bookmark.setBd("" + System.currentTimeMillis() / 1000);
        bookmark.setIss_id(eid);
        bookmark.setBt("1");
        ArrayList<Bookmarks> list = new ArrayList<>(Collections.singletonList(bookmark));
        db.saveBookmarks(list, "1");
        db.cacheBookmarks(list);
    }

    /** Taps a tab of My Collections and lets its list load. */
    private static <T extends Fragment> T openTab(HomeActivity activity, int index, Class<T> type) {
        TabLayout tabs = activity.findViewById(R.id.collectionTabLyout);
        tabs.getTabAt(index).select();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return tab(activity, type);
    }

    /** 8.4: the Bookmarks tab lists the bookmarked page; tapping it opens the magazine at that page. */
    @Test
    public void bookmarkedPageIsListedAndOpens() throws Exception {
        HomeActivity activity = openHome();
        bookmark("101", "10101", "3", "The Daily Ledger");
        BookmarksFragment bookmarks = openTab(openCollections(activity), 2, BookmarksFragment.class);

        View row = row(bookmarks, 0);
        assertEquals("The Daily Ledger", ((TextView) row.findViewById(R.id.bookmark_magazinename)).getText().toString());
        assertEquals("2-3", ((TextView) row.findViewById(R.id.pageno)).getText().toString());

        row.findViewById(R.id.bookmark_image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("magazine_id"));
        assertEquals("10101", open.getStringExtra("issueId"));
        assertEquals("3", open.getStringExtra("pNo"));
    }

    /** 8.5: a confirmed delete removes the bookmark on the backend and from the list. */
    @Test
    public void deletedBookmarkLeavesBackendAndList() throws Exception {
        HomeActivity activity = openHome();
        bookmark("101", "10101", "3", "The Daily Ledger");
        BookmarksFragment bookmarks = openTab(openCollections(activity), 2, BookmarksFragment.class);

        row(bookmarks, 0).findViewById(R.id.bookmark_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        TextView empty = bookmarks.getView().findViewById(R.id.mTxtNothingFoundFavFrag);
        Async.await(() -> "No bookmarks found".equals(empty.getText().toString()));

        DatabaseHelper db = new DatabaseHelper(app);
        String uuid = db.getUserDetails().getUuID();
        assertTrue(db.getBookmarks(uuid, "1", "", "").isEmpty());
        assertTrue(new BookmarkWebService(app).getBookmarks(uuid, "0", "3f2a9c41d07be815").isEmpty());
    }
}
