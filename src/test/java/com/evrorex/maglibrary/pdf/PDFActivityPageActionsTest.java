package com.evrorex.maglibrary.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dci.evrorex.ezreadpluscontents.EZReadPlusContentsActivity;
import com.evrorex.maglibrary.ActivityTableOfContents;
import com.evrorex.maglibrary.ArticleActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.IssueActivityNewTest;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.clip.CropImageActivity;
import com.evrorex.maglibrary.models.Clippings;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.EvrorexApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;
import testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityPageActionsTest {

    private Application app;

    private ActivityController<PDFActivity> readerScreen;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1e0c77a2d94f31");
    }

    /** A library card holder comes home (which keeps their libraries), taps Read on Star Gazer's page and waits for the first page. */
    private PDFActivity openFromIssuePage() throws Exception {
        return openFromIssuePage("102", "10202", "Star Gazer");
    }

    /** The same, on the page of the magazine given, whose latest issue is the one given. */
    private PDFActivity openFromIssuePage(String mid, String eid, String name) throws Exception {
        IssueActivityNewTest.signInWithCard();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(HomeActivity.class.getName())).setup().get();
        Async.await(() -> AppPreferences.getInstance(home).getString("libraryIdList", "").contains("2074"));
        IssueActivityNew issuePage = IssueActivityNewTest.openLibraryTile(mid, name);
        issuePage.findViewById(R.id.top_issue_read_Layout_read).performClick();
        readerScreen = Robolectric.buildActivity(PDFActivity.class, next(PDFActivity.class.getName())).setup();
        PDFActivity activity = readerScreen.get();
        File page = new File(EvrorexApp.basePath + "/" + mid + "/" + mid + "/" + eid + "/0");
        Async.await(() -> page.length() > 0);
        return activity;
    }

    /** Waits until Wander Far's four pages are fetched and drawn, when the reader hides its download percentage. */
    private static void awaitWholeIssue(PDFActivity activity) throws Exception {
        File last = new File(EvrorexApp.basePath + "/103/103/10302/3");
        Async.await(() -> last.length() > 0 && activity.findViewById(R.id.downloadPercentage_layout).getVisibility() == View.GONE);
    }

    /** The reader's page view in the view tree, or null. */
    private static ReaderView reader(View view) {
        return Views.find(view, ReaderView.class);
    }

    /** A touch event on the reader at the given fraction of a view's width and height inside the page shown. */
    private static MotionEvent touch(ReaderView reader, View inPage, int action, long down, long at, float x, float y) {
        View page = reader.getDisplayedView();
        float left = page.getLeft() + (inPage == page ? 0 : inPage.getLeft());
        float top = page.getTop() + (inPage == page ? 0 : inPage.getTop());
        return MotionEvent.obtain(down, at, action, left + x * inPage.getWidth(), top + y * inPage.getHeight(), 0);
    }

    /** A finger drawn from right to left across the page shown, which turns to the next page. */
    private static void swipeToNext(ReaderView reader) {
        long down = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(touch(reader, reader.getDisplayedView(), MotionEvent.ACTION_DOWN, down, down, 0.9f, 0.5f));
        reader.dispatchTouchEvent(touch(reader, reader.getDisplayedView(), MotionEvent.ACTION_MOVE, down, down + 20, 0.5f, 0.5f));
        reader.dispatchTouchEvent(touch(reader, reader.getDisplayedView(), MotionEvent.ACTION_UP, down, down + 40, 0.1f, 0.5f));
    }

    /** A single tap on the page shown, at the given fraction of its width and height. */
    private static void tap(PDFActivity activity, float x, float y) {
        ReaderView reader = reader(activity.getWindow().getDecorView());
        PageView page = (PageView) reader.getDisplayedView();
        float zoom = (float) page.getWidth() / page.pageSize.x;
        float px = page.getLeft() + x * page.pageSize.x * zoom;
        float py = page.getTop() + y * page.pageSize.y * zoom;
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The view of the issue's first page once its image is shown, or null. */
    private static PDFPageView firstPage(View view) {
        return Views.find(view, PDFPageView.class, page -> page.getPage() == 0 && page.imageHolder.getBitmap() != null);
    }

    /** The button showing the given text. */
    private static Button button(View view, String text) {
        return Views.find(view, Button.class, button -> button.getText().toString().equals(text));
    }

    /** The next activity started (for result or not) whose class or action is the one given. */
    private Intent next(String classOrAction) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** 6.4: the clip button hands the page to the crop screen; the crop opens the clip dialog, whose share offers the clip and whose save keeps it, noted with the page's label. */
    @Test
    public void clipsThePageSharesAndSavesIt() throws Exception {
        PDFActivity activity = openFromIssuePage();
        Async.await(() -> firstPage(activity.getWindow().getDecorView()) != null);
        clip(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_clips).performClick();
        Intent chooser = next(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Star Gazer - Star Gazer 2026-12", share.getStringExtra(Intent.EXTRA_SUBJECT));

        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).setText("Moon phases");
        Dialog saved = saveClip(activity);
        assertEquals(activity.getString(R.string.clip_saved), ((TextView) saved.findViewById(R.id.mTxtClipSuccess)).getText().toString());
        saved.findViewById(R.id.mBtnSuccessok).performClick();
        assertFalse(saved.isShowing());

        clip(activity);
        saveClip(activity);
        assertEquals(Arrays.asList("Star Gazer 1 : Moon phases", "Star Gazer 1"), clipNotes());
    }

    /** The notes of the reader's saved clips, in the order saved. */
    private ArrayList<String> clipNotes() {
        ArrayList<String> notes = new ArrayList<>();
        for (Clippings kept : new DatabaseHelper(app).getClippings(new DatabaseHelper(app).getUserDetails().getUuID(), "1")) {
            notes.add(kept.getNotes());
        }
        return notes;
    }

    /** Clips the page shown: the clip button, then Crop on the crop screen, whose result opens the clip dialog. */
    private void clip(PDFActivity activity) throws Exception {
        // The clip is cut from the image the page shows, so the page's image must be in first.
        ReaderView reader = reader(activity.getWindow().getDecorView());
        Async.await(() -> ((PDFPageView) reader.getDisplayedView()).imageHolder.getBitmap() != null);
        activity.findViewById(R.id.img_clipping).performClick();
        Intent[] crop = new Intent[1];
        Async.await(() -> (crop[0] = next(CropImageActivity.class.getName())) != null);
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop[0]).setup().get();
        button(cropScreen.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(activity).receiveResult(crop[0], shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /** Taps save in the clip dialog and returns the dialog that says the clip is saved. */
    private static Dialog saveClip(PDFActivity activity) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.save_clips).performClick();
        Async.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSuccessok) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A tap on the page, away from its stories, shows the reader's controls; with them shown, a swipe and a thumbnail turn the page; a second tap hides them. */
    @Test
    public void tapsOnThePageShowAndHideTheControls() throws Exception {
        PDFActivity activity = openFromIssuePage("103", "10302", "Wander Far");
        // Once the whole issue is fetched: until then the reader reloads thumbnails that its download may still be writing.
        awaitWholeIssue(activity);
        Async.await(() -> firstPage(activity.getWindow().getDecorView()) != null);
        ReaderView reader = (ReaderView) firstPage(activity.getWindow().getDecorView()).getParent();
        View switcher = activity.findViewById(R.id.switcher);
        View docName = activity.findViewById(R.id.docname_layout1);
        TextView indicator = activity.findViewById(R.id.pageNumber1);

        tap(reader);
        Async.await(() -> switcher.getVisibility() == View.VISIBLE && docName.getVisibility() == View.VISIBLE);
        swipeToNext(reader);
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return indicator.getText().toString().equals("2/4");
        });
        ((AdapterView<?>) activity.findViewById(R.id.gallery_thumbnails)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("3/4", indicator.getText().toString());
        assertFalse(activity.isFinishing());

        tap(reader);
        Async.await(() -> switcher.getVisibility() == View.INVISIBLE && docName.getVisibility() == View.GONE);
    }

    /** A finger put down and lifted near the bottom right corner, then the wait for a second tap. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() - 5, y = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** 6.7: ezRead, hidden until the stories are in, opens the text reader at the story of the page shown, and stays hidden on a page without a story. */
    @Test
    public void ezReadOpensTheStoriesOfThePage() throws Exception {
        PDFActivity activity = openFromIssuePage();
        View ezRead = activity.findViewById(R.id.buttonextra);
        assertEquals(View.GONE, ezRead.getVisibility());
        // On the first page the button shows the page's story count once the stories arrived and 4 s passed.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ezRead.getVisibility() == View.VISIBLE;
        });
        ezRead.performClick();
        Intent reader = next(ArticleActivity.class.getName());

        assertEquals(ArticleActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) reader.getSerializableExtra("articlemodel")).size());
        assertEquals(0, reader.getIntExtra("position", -1));

        // Turned from page 2, which has a story, to page 3, where none is, the button stays hidden.
        AdapterView<?> thumbnails = activity.findViewById(R.id.gallery_thumbnails);
        thumbnails.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        thumbnails.performItemClick(null, 2, 2);
        for (int halfSeconds = 0; halfSeconds < 16; halfSeconds++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.GONE, ezRead.getVisibility());
        }
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.pageNumber1)).getText().toString());
    }

    /** The ezRead+ button opens the ezRead listing; the contents button lists the stories the reader fetched for the edition, and a tapped story turns the reader to its page. */
    @Test
    public void tableOfContentsListsTheStoriesTheReaderFetched() throws Exception {
        PDFActivity activity = openFromIssuePage();
        View ezReadPlus = activity.findViewById(R.id.button_ezread_full);
        Async.await(() -> ezReadPlus.getVisibility() == View.VISIBLE);
        ezReadPlus.performClick();
        assertNotNull(next(EZReadPlusContentsActivity.class.getName()));
        assertEquals("Star Gazer: story 2 of 2026-12", openStory(activity, 2, 1));
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.pageNumber1)).getText().toString());
    }

    /** Taps the contents button, then the story at the given place of the contents' stories, counted as given; returns its title once the reader took the result. */
    private String openStory(PDFActivity activity, int stories, int index) throws Exception {
        View contentsButton = activity.findViewById(R.id.table_of_contents);
        Async.await(() -> contentsButton.getVisibility() == View.VISIBLE);
        contentsButton.performClick();
        Intent open = next(ActivityTableOfContents.class.getName());
        ActivityTableOfContents contents = Robolectric.buildActivity(ActivityTableOfContents.class, open).setup().get();
        RecyclerView list = contents.findViewById(R.id.toc_list);
        Async.await(() -> list.getChildCount() == stories);
        String title = ((TextView) list.getChildAt(index).findViewById(R.id.toc_title)).getText().toString();
        list.getChildAt(index).findViewById(R.id.toc_parent_layout).performClick();
        shadowOf(activity).receiveResult(open, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return title;
    }

    /** Sideways, the contents turn to a story's spread, and in one-page view to its page; a clip is noted with the spread's or the page's label. */
    @Test
    public void sidewaysTheContentsTurnToTheStoryAndClipsNameItsPage() throws Exception {
        PDFActivity activity = openFromIssuePage("103", "10302", "Wander Far");
        awaitWholeIssue(activity);
        RuntimeEnvironment.setQualifiers("+land");
        readerScreen.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView indicator = activity.findViewById(R.id.pageNumber1);

        assertEquals("Wander Far: story 3 of 2026-12", openStory(activity, 3, 2));
        assertEquals("2-3/4", indicator.getText().toString());
        clip(activity);
        saveClip(activity);

        activity.findViewById(R.id.single_double_page_switch).performClick();
        openStory(activity, 3, 2);
        assertEquals("3/4", indicator.getText().toString());
        clip(activity);
        saveClip(activity);

        assertEquals(Arrays.asList("Wander Far 2-3", "Wander Far 3"), clipNotes());
    }

    /** 6.9: the magazine's ad campaign, fetched with the magazine page, becomes a page of the issue, its creative downloaded to show. */
    @Test
    public void showsTheMagazinesAdPage() throws Exception {
        PDFActivity activity = openFromIssuePage();
        File creative = new File(EvrorexApp.basePath + "/ads/c1/Telescope sale/index.html");
        Async.await(creative::exists);

        assertEquals(4, activity.pageItems.size());
        assertEquals("zip", activity.pageItems.get(1).getType());
        assertEquals("c1", activity.pageItems.get(1).getCampaignId());
        assertEquals("2", activity.pageItems.get(2).getTitle());
    }

    /** 6.8: the first page of Wander Far's latest issue links to a web page and to a mail address; tapping each opens it. */
    @Test
    public void linksInThePageOpenTheWebPageAndMail() throws Exception {
        PDFActivity activity = openFromIssuePage("103", "10302", "Wander Far");
        awaitWholeIssue(activity);
        if (activity.controlsVisible) {
            tap(activity, 0.5f, 0.9f);
        }
        tap(activity, 0.5f, 0.3f);
        Intent web = next(WebPageActivity.class.getName());
        assertEquals("https://wanderfar.example/trails", web.getStringExtra("url"));

        tap(activity, 0.5f, 0.6f);
        Intent mail = next(Intent.ACTION_VIEW);
        assertEquals("mailto:?subject=&body=&to=letters@wanderfar.example", mail.getDataString());
    }

    /** 6.6: turned to landscape, the reader keeps the issue and shows spreads; a long press on a word selects it and offers copy and share. */
    @Test
    public void selectingAWordInLandscapeOffersCopyAndShare() throws Exception {
        PDFActivity activity = openFromIssuePage("103", "10302", "Wander Far");
        awaitWholeIssue(activity);
        RuntimeEnvironment.setQualifiers("+land");
        readerScreen.configurationChange();
        assertSame(activity, readerScreen.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ReaderView reader = reader(activity.getWindow().getDecorView());
        swipeToNext(reader);
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The spread is shown once its page images are in: until then its size may still change.
            return reader.getDisplayedView() instanceof PageView && ((PageView) reader.getDisplayedView()).secondSelectionView.getDrawable() != null
                    && ((PageView) reader.getDisplayedView()).bitmapHolder.getBitmap() != null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first word of the left page, "Wander", at the page's top left.
        View leftPage = ((PageView) reader.getDisplayedView()).selectionView;
        long down = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(touch(reader, leftPage, MotionEvent.ACTION_DOWN, down, down, 0.17f, 0.11f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        reader.dispatchTouchEvent(touch(reader, leftPage, MotionEvent.ACTION_UP, down, down + 1000, 0.17f, 0.11f));
        // The page's text is read in the background; the menu opens 200 ms after the word is selected.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share) != null;
        });

        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Copy", ((TextView) menu.findViewById(R.id.copy)).getText().toString());
        menu.findViewById(R.id.share).performClick();
        Intent share = next(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wander", share.getStringExtra(Intent.EXTRA_TEXT).trim());
    }
}
