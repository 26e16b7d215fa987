/*
 * Robolectric tests drive IssueActivityNew, the magazine page, against a local test backend that
 * is started before each test, and check the page's texts, list sizes and the activities it
 * starts. Each test builds the page from an Intent carrying magazine_id and, where needed,
 * libraryId or other extras, then polls with Async.await because the page fills its views only
 * after backend replies arrive. Tests that need a signed-in reader call signInWithCard first,
 * which walks the whole card sign-in flow. Started activities are read through the activity's
 * shadow, which hands out each started intent once and then moves to the next.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.ui.LibraryCardNumberFragment;
import app.library.ArticleListFragment;
import app.library.IssueListFragment;
import app.library.IssueListFragment2;
import database.DatabaseHelper;

import com.evrorex.maglibrary.librarypicker.LibraryPickerActivity;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.pdf.PDFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class IssueActivityNewTest {

    /**
     * The application from RuntimeEnvironment, reset for each test; used to build intents, reach
     * the content resolver and system services, and open DatabaseHelper.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before any activity is built, since each page starts loading
        // from it during setup().
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Gives ANDROID_ID a fixed value, so every run reads the same device id from
        // Settings.Secure.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9c2e71a04b5f3d68");
    }

    /** Signs in with the Riverside library's card on the sign-in screen, as a reader does. */
    public static void signInWithCard() throws Exception {
        // Public and static so other test classes can reuse it; it returns only after the sign-in
        // screen has started its next activity.
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAuthActivity.class)).setup().get();
        screen(login).getView().findViewById(R.id.layout_library_card_login).performClick();
        screen(login).getView().findViewById(R.id.layout_select_library).performClick();
        // Choosing a library opens the picker for a result; this intent is replayed below to build
        // the picker and to route its result back.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue; taking it out here means
        // the final wait can only be met by the activity started after sign-in.
        shadowOf(login).getNextStartedActivity();
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler);
        // More than one row means the full library list has loaded, so the search query below
        // filters loaded data rather than an empty list.
        Async.await(() -> list.getChildCount() > 1);
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery("Riverside", false);
        // Waiting for exactly one row makes sure the click below hits the searched library and not
        // an unfiltered first row.
        Async.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.layout_item).performClick();
        // Robolectric does not pass results between activities built on their own, so the picker's
        // result code and intent are fed back to the sign-in screen by hand.
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen(login).getView().findViewById(R.id.btn_submit).performClick();
        // Submitting with a library chosen moves to the card number screen asynchronously;
        // screen() idles the looper on each poll so the fragment swap is committed.
        Async.await(() -> screen(login) instanceof LibraryCardNumberFragment);
        ((EditText) screen(login).getView().findViewById(R.id.edit_card_number)).setText("1000200030004000");
        screen(login).getView().findViewById(R.id.btn_submit).performClick();
        // peek rather than get leaves the started activity in the queue for the caller to inspect.
        Async.await(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Opens a magazine's page as the Riverside library's magazine tile does, and waits for its latest issue. */
    public static IssueActivityNew openLibraryTile(String magazineId, String name) throws Exception {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class);
        tile.putExtra("magazine_id", magazineId);
        tile.putExtra("libraryId", "2074");
        // Unlike open(), this waits on the latest issue's label instead of the related and special
        // lists, so it also suits magazines whose lists stay empty.
        IssueActivityNew issuePage = Robolectric.buildActivity(IssueActivityNew.class, tile).setup().get();
        // The label must both start with the magazine name and be non-empty; with an empty name
        // startsWith alone would pass at once.
        Async.await(() -> issuePage.findViewById(R.id.topissue_date) != null
                && ((TextView) issuePage.findViewById(R.id.topissue_date)).getText().toString().startsWith(name)
                && ((TextView) issuePage.findViewById(R.id.topissue_date)).getText().length() > 0);
        return issuePage;
    }

    private static Fragment screen(LoginAuthActivity login) {
        // Runs pending main-looper work first, so fragment transactions are committed before the
        // lookup; the result can be null while no fragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return login.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Opens the magazine page the way a library's magazine tile does, and waits for its rows. */
    private IssueActivityNew open(String magazineId, String libraryId) throws Exception {
        Intent intent = new Intent(app, IssueActivityNew.class);
        intent.putExtra("magazine_id", magazineId);
        intent.putExtra("libraryId", libraryId);
        IssueActivityNew activity = Robolectric.buildActivity(IssueActivityNew.class, intent).setup().get();
        // Rows in both the related-titles and the special-issues list are the signal that the page
        // has finished loading; a magazine with either list empty never meets it.
        Async.await(() -> rows(activity, R.id.issue_fragment_other_magazine_recycler_view_list) > 0
                && rows(activity, R.id.issue_fragment_special_issue_recycler_view_list) > 0);
        return activity;
    }

    private static String text(IssueActivityNew activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns 0 while the list is not inflated or has no adapter yet, so it can be polled safely
     * before the page has loaded.
     */
    private static int rows(IssueActivityNew activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** 5.1: the magazine's name, its latest issue, the older issues, special issues and related titles. */
    @Test
    public void showsMagazineAndLatestIssue() throws Exception {
        // An empty libraryId opens the page outside any library.
        IssueActivityNew activity = open("102", "");

        assertEquals("Star Gazer", text(activity, R.id.title_text));
        assertEquals("Star Gazer", text(activity, R.id.top_issue_magazine_name));
        assertEquals("Star Gazer 2026-12", text(activity, R.id.topissue_date));
        assertTrue(text(activity, R.id.tab_top_magazineDescription).contains("The 2026-12 issue of Star Gazer."));
        // The page's issue preview shows one row, while viewAllListsTheIssues expects two rows in
        // the full list for the same magazine.
        assertEquals(1, rows(activity, R.id.mobile_fragment_issues_recycler_view_list));
        assertEquals(1, rows(activity, R.id.issue_fragment_special_issue_recycler_view_list));
    }

    /** 5.1: a title rated above the library's age rating is not shown. */
    @Test
    public void titleAboveLibraryAgeRatingIsBlocked() throws Exception {
        Intent intent = new Intent(app, IssueActivityNew.class);
        intent.putExtra("magazine_id", "106");
        // No libraryId is passed here; only the library's age rating limits which titles the page
        // shows.
        intent.putExtra("libAgeRating", "12");
        IssueActivityNew activity = Robolectric.buildActivity(IssueActivityNew.class, intent).setup().get();
        TextView failure = activity.findViewById(R.id.issue_new_activity_failure_text_view);
        // The failure text is set after the backend reply, so the wait ends only once a full
        // sentence ending in a period is shown.
        Async.await(() -> failure.getText().toString().endsWith("."));

        assertEquals("This title is not available based on your account.", failure.getText().toString());
        // The page body is hidden, so only the failure message remains visible.
        assertEquals(View.GONE, activity.findViewById(R.id.issue_new_activity_parent).getVisibility());
    }

    /** 5.2: a library reader taps Read and the reader opens on the latest issue through the library. */
    @Test
    public void readOpensTheLatestIssueInTheReader() throws Exception {
        signInWithCard();
        // Unlike most tests, the page is opened inside library 2074, so the reader intent below
        // must carry that library and the isLib flag.
        IssueActivityNew activity = open("102", "2074");
        activity.findViewById(R.id.top_issue_read_Layout_read).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PDFActivity.class.getName(), next.intent.getComponent().getClassName());
        // The reader is started for a result with request code 250.
        assertEquals(250, next.requestCode);
        assertEquals("102", next.intent.getStringExtra("magazineId"));
        assertEquals("10202", next.intent.getStringExtra("editionId"));
        assertEquals("2074", next.intent.getStringExtra("libraryId"));
        assertTrue(next.intent.getBooleanExtra("isLib", false));
    }

    /** A link to an issue at a page opens the reader once, on that issue and page. */
    @Test
    public void issueLinkOpensTheReaderOnce() throws Exception {
        Intent link = new Intent(app, IssueActivityNew.class);
        link.putExtra("magazine_id", "102");
        link.putExtra("issueId", "10202");
        link.putExtra("pNo", "3");
        IssueActivityNew activity = Robolectric.buildActivity(IssueActivityNew.class, link).setup().get();
        // The reader is started on its own once the page loads, with no tap; peek leaves the
        // intent in the queue for the checks below.
        Async.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PDFActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("10202", next.intent.getStringExtra("editionId"));
        assertEquals("3", next.intent.getStringExtra("page"));
        // A second start would show up here, so null proves the link opened the reader only once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** 5.3: "View all" lists every regular issue of the magazine. */
    @Test
    public void viewAllListsTheIssues() throws Exception {
        IssueActivityNew activity = open("102", "");
        // The click swaps a list fragment into issue_new_activity_parent, whose recycler fills
        // after its own backend load.
        activity.findViewById(R.id.mobile_fragment_issues_load_more).performClick();
        Async.await(() -> rows(activity, R.id.issues_fragment_recycler_view_list) > 0);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent) instanceof IssueListFragment);
        assertEquals(2, rows(activity, R.id.issues_fragment_recycler_view_list));
    }

    /** 5.9: a related magazine (same category) opens its own magazine page. */
    @Test
    public void relatedMagazineOpensItsPage() throws Exception {
        IssueActivityNew activity = open("102", "");
        RecyclerView related = activity.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        // Measuring and laying out the list makes RecyclerView create its item views, without
        // which getChildAt(0) would be null.
        related.measure(0, 0);
        related.layout(0, 0, 1000, 1000);
        related.getChildAt(0).findViewById(R.id.magazines_cardView).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        // The first related title is magazine 105, and it opens another IssueActivityNew rather
        // than a different screen.
        assertEquals("105", next.getStringExtra("magazine_id"));
    }

    /** 5.6: a signed-in reader marks the magazine as a favourite; the backend and the database keep it. */
    @Test
    public void favouriteIsStored() throws Exception {
        signInWithCard();
        IssueActivityNew activity = open("102", "2074");
        activity.findViewById(R.id.mobile_favourite_layout).performClick();
        ImageView icon = activity.findViewById(R.id.mobile_favourite_imageview);
        // The icon changes only after the backend accepts the favourite, so the database is
        // checked only after this wait.
        Async.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.favouriteselected);

        // A fresh DatabaseHelper reads the stored state, so the assertion does not depend on what
        // the page holds in memory.
        assertTrue(new DatabaseHelper(app).isFavourite("102"));
    }

    /** 5.4: "View all" of the special issues lists them. */
    @Test
    public void viewAllSpecialIssues() throws Exception {
        IssueActivityNew activity = open("102", "");
        activity.findViewById(R.id.issue_fragment_special_issue_load_more).performClick();
        Async.await(() -> rows(activity, R.id.issues_fragment_recycler_view_list) > 0);

        // Special issues open in IssueListFragment2, a different fragment from the regular issues,
        // but in the same recycler id.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent) instanceof IssueListFragment2);
        assertEquals(1, rows(activity, R.id.issues_fragment_recycler_view_list));
    }

    /** 5.5: "View all" of the articles lists the magazine's stories. */
    @Test
    public void articlesOfTheMagazineAreListed() throws Exception {
        IssueActivityNew activity = open("102", "");
        activity.findViewById(R.id.mobile_fragment_article_load_more).performClick();
        Async.await(() -> rows(activity, R.id.mArticleListView) > 0);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent) instanceof ArticleListFragment);

        // Listed again, the stories the first list stored are shown once.
        int listed = rows(activity, R.id.mArticleListView);
        // A second page for the same magazine repeats the load, so a duplicate insert of stored
        // stories would show as a larger row count.
        IssueActivityNew again = open("102", "");
        again.findViewById(R.id.mobile_fragment_article_load_more).performClick();
        Async.await(() -> rows(again, R.id.mArticleListView) > 0);
        assertEquals(listed, rows(again, R.id.mArticleListView));

        // Offline within three hours of the first list, its stored stories are shown.
        IssueActivityNew offline = open("102", "");
        // Clearing the active network makes the next load take the offline path, which must still
        // give the same row count as the first list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.findViewById(R.id.mobile_fragment_article_load_more).performClick();
        Async.await(() -> rows(offline, R.id.mArticleListView) > 0);
        assertEquals(listed, rows(offline, R.id.mArticleListView));
    }

    /** 5.2: the download button checks the issue with the backend and records the reader's copy on the device. */
    @Test
    public void downloadRecordsAnIssueTheLibraryGrants() throws Exception {
        signInWithCard();
        // Signed in but opened with an empty libraryId, so the copy is granted outside the library
        // page.
        IssueActivityNew activity = open("102", "");
        activity.findViewById(R.id.top_issue_read_layout_downloadLayout).performClick();
        DatabaseHelper database = new DatabaseHelper(app);
        // Polls the device database until edition 10202 of magazine 102 appears among the stored
        // copies.
        Async.await(() -> database.getPurchasedEditionIds("102", "1").contains("10202"));
    }

    /** 5.2: an issue that neither the library nor a purchase grants is refused with the backend's message. */
    @Test
    public void downloadOfAnIssueNotGrantedIsRefused() throws Exception {
        signInWithCard();
        // Magazine 105 is one the test backend does not grant, so the download is refused.
        IssueActivityNew activity = open("105", "");
        activity.findViewById(R.id.top_issue_read_layout_downloadLayout).performClick();
        // The refusal shows the backend's text in a toast, which is polled because it arrives
        // after the network reply.
        Async.await(() -> "Not purchased".equals(ShadowToast.getTextOfLatestToast()));

        // The refusal must leave no stored copy behind.
        assertTrue(new DatabaseHelper(app).getPurchasedEditionIds("105", "1").isEmpty());
    }
    /** 5.7: sharing the magazine hands the chooser its cover picture from the backend. */
    @Test
    public void shareAttachesTheCover() throws Exception {
        IssueActivityNew activity = open("102", "");
        activity.findViewById(R.id.mobile_showmore).performClick();
        Async.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started intent is a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri cover = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the stream through the content resolver proves the shared Uri points to cover
        // bytes that were actually saved, not just a Uri.
        try (InputStream in = app.getContentResolver().openInputStream(cover)) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** 5.8: a newspaper in two editions offers the other one, which opens its own page. */
    @Test
    public void switchesTheNewspaperEdition() throws Exception {
        Intent intent = new Intent(app, IssueActivityNew.class);
        intent.putExtra("magazine_id", "101");
        intent.putExtra("libraryId", "2074");
        IssueActivityNew activity = Robolectric.buildActivity(IssueActivityNew.class, intent).setup().get();
        // The editions control appears only after the backend reports a second edition, so the
        // wait needs both the view and its visibility.
        Async.await(() -> activity.findViewById(R.id.mobile_fragment_editions_layout) != null
                && activity.findViewById(R.id.mobile_fragment_editions_layout).getVisibility() == View.VISIBLE);
        assertEquals("English", text(activity, R.id.edition_selected));

        activity.findViewById(R.id.mobile_fragment_editions_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editions list is shown in a dialog, so it is found through the latest dialog rather
        // than the activity.
        RecyclerView editions = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        editions.measure(0, 0);
        editions.layout(0, 0, 1000, 1000);
        assertEquals(2, editions.getAdapter().getItemCount());
        // Row 1 is the other edition; picking it starts that edition's page and finishes this one.
        editions.getChildAt(1).findViewById(R.id.layout_collections).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("magazine_id"));
        assertTrue(activity.isFinishing());
    }

    /** 5.8: the editions list, open when the screen is rebuilt (a rotation), closes instead of crashing the page. */
    @Test
    public void editionsListClosesWhenThePageIsRebuilt() throws Exception {
        Intent intent = new Intent(app, IssueActivityNew.class);
        intent.putExtra("magazine_id", "101");
        intent.putExtra("libraryId", "2074");
        ActivityController<IssueActivityNew> page = Robolectric.buildActivity(IssueActivityNew.class, intent).setup();
        Async.await(() -> page.get().findViewById(R.id.mobile_fragment_editions_layout) != null
                && page.get().findViewById(R.id.mobile_fragment_editions_layout).getVisibility() == View.VISIBLE);
        page.get().findViewById(R.id.mobile_fragment_editions_layout).performClick();
        // Idling lets the dialog show before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // Recreate tears down and rebuilds the activity as a rotation does; the dialog opened
        // before it must end up closed.
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** 5.1: a shared link to a magazine that the backend does not know says it is not available. */
    @Test
    public void unknownMagazineIsNotAvailable() throws Exception {
        // A view link is routed through SharingActivity, whose started intent is then used to
        // build the magazine page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsstand.example/magazine?mag_id=999"));
        SharingActivity router = Robolectric.buildActivity(SharingActivity.class, link).setup().get();
        IssueActivityNew activity = Robolectric.buildActivity(IssueActivityNew.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        TextView failure = activity.findViewById(R.id.issue_new_activity_failure_text_view);
        Async.await(() -> failure.getText().toString().endsWith("."));

        // Magazine 999 is unknown to the test backend, so the page shows its not-available
        // message.
        assertEquals("This magazine is not available.", failure.getText().toString());
    }
}
