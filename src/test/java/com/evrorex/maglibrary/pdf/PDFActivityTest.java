/*
 * Robolectric tests of the PDF reader, each entered the way a signed-in library reader reaches it:
 * the magazine page's Read control fires an intent, and that same intent builds the reader. Before
 * each test, setUp starts the test backend and sets a fixed device id. Each test then uses
 * Async.await to wait for background work, such as a page file on disk, the subscribe view or a
 * stored bookmark, before it asserts on the reader's views, its pageItems list or the
 * DatabaseHelper tables.
 */
package com.evrorex.maglibrary.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.IssueActivityNewTest;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.EvrorexApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import database.DatabaseHelper;

import testsupport.Async;
import testsupport.TestBackend;
import testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

    /**
     * The shared application, kept so that tests can open the database on the same app the
     * activities use.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The device id is fixed before any activity is built, so every activity in the test reads
        // this same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1e0c77a2d94f31");
    }

    /** A library reader taps Read on the magazine page; the reader opens with the intent the page sends. */
    private PDFActivity openFromIssuePage() throws Exception {
        IssueActivityNewTest.signInWithCard();
        IssueActivityNew issuePage = IssueActivityNewTest.openLibraryTile("102", "Star Gazer");
        issuePage.findViewById(R.id.top_issue_read_Layout_read).performClick();
        // getNextStartedActivity removes the intent the page started from its queue. Passing it
        // unchanged to buildActivity gives the reader exactly the extras the page sent, and
        // setup() takes the reader through create, start and resume.
        Intent intent = shadowOf(issuePage).getNextStartedActivity();
        return Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    }

    /**
     * Looks for a SubscribeViewLayout in the tree below view. The preview test polls this until it
     * is not null.
     */
    private static SubscribeViewLayout find(View view) {
        return Views.find(view, SubscribeViewLayout.class);
    }

    /** 6.1: the issue's page is fetched from its PDF and rendered. */
    @Test
    public void readsIssuePages() throws Exception {
        PDFActivity activity = openFromIssuePage();
        // The path nests the magazine id 102 and the issue 10202 under basePath. Waiting for a
        // non-empty file keeps the asserts from racing the page download.
        File page = new File(EvrorexApp.basePath + "/102/102/10202/0");
        Async.await(() -> page.length() > 0);

        assertEquals("Star Gazer, Star Gazer 2026-12", ((TextView) activity.findViewById(R.id.docNameText)).getText().toString());
        assertEquals(1, activity.pageItems.size());
    }

    /** 6.10: after the preview the reader offers the whole issue; with billing unpaid there is no price, so it asks to sign in to read. */
    @Test
    public void buyingFromThePreviewEndNeedsAPrice() throws Exception {
        PDFActivity activity = openFromIssuePage();
        Async.await(() -> find(activity.getWindow().getDecorView()) != null);
        SubscribeViewLayout end = find(activity.getWindow().getDecorView());
        // Checks each direct child for a Button labelled "Read the full issue" and clicks every
        // match. If no child has that label, nothing is clicked and the snackbar assert fails.
        for (int i = 0; i < end.getChildCount(); i++) {
            if (end.getChildAt(i) instanceof Button && ((Button) end.getChildAt(i)).getText().toString().equals("Read the full issue")) {
                end.getChildAt(i).performClick();
            }
        }
        // Runs the main-looper work the click posted, so the snackbar is on screen before its text
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.login_to_read), snackbar.getText().toString());
    }

    /** 6.3: the bookmark button keeps the page as a bookmark of the issue, with the backend and on the device. */
    @Test
    public void bookmarksThePage() throws Exception {
        PDFActivity activity = openFromIssuePage();
        File page = new File(EvrorexApp.basePath + "/102/102/10202/0");
        Async.await(() -> page.length() > 0);
        activity.findViewById(R.id.bookmarklay).performClick();
        DatabaseHelper database = new DatabaseHelper(app);
        // Bookmarks are looked up by user, so the signed-in user's uuid is read back from the same
        // database.
        String uuid = database.getUserDetails().getUuID();
        // Polls until the bookmark row exists, because the save finishes after the click returns.
        Async.await(() -> !database.getBookmarks(uuid, "1", "10202", "").isEmpty());

        assertEquals("1", database.getBookmarks(uuid, "1", "10202", "").get(0).getPi());
    }
}
