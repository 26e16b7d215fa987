package com.evrorex.maglibrary.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.ActivityTableOfContents;
import com.evrorex.maglibrary.ArticleActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.IssueActivityNewTest;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.clip.CropImageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.EvrorexApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityPageActionsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1e0c77a2d94f31");
    }

    /** A library card holder comes home (which keeps their libraries), taps Read on the magazine page and waits for the first page. */
    private PDFActivity openFromIssuePage() throws Exception {
        IssueActivityNewTest.signInWithCard();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(HomeActivity.class.getName())).setup().get();
        Async.await(() -> AppPreferences.getInstance(home).getString("libraryIdList", "").contains("2074"));
        Intent tile = new Intent(app, IssueActivityNew.class);
        tile.putExtra("magazine_id", "102");
        tile.putExtra("libraryId", "2074");
        IssueActivityNew issuePage = Robolectric.buildActivity(IssueActivityNew.class, tile).setup().get();
        Async.await(() -> issuePage.findViewById(R.id.topissue_date) != null
                && ((TextView) issuePage.findViewById(R.id.topissue_date)).getText().toString().startsWith("Star Gazer"));
        issuePage.findViewById(R.id.top_issue_read_Layout_read).performClick();
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, next(PDFActivity.class.getName())).setup().get();
        File page = new File(EvrorexApp.basePath + "/102/102/10202/0");
        Async.await(() -> page.length() > 0);
        return activity;
    }

    /** The view of the issue's first page once its image is shown, or null. */
    private static PDFPageView firstPage(View view) {
        if (view instanceof PDFPageView) {
            PDFPageView page = (PDFPageView) view;
            return page.getPage() == 0 && page.imageHolder.getBitmap() != null ? page : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PDFPageView found = firstPage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button showing the given text. */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** 6.4: the clip button hands the page to the crop screen; the crop opens the clip dialog, whose share offers the clip and whose save keeps it. */
    @Test
    public void clipsThePageSharesAndSavesIt() throws Exception {
        PDFActivity activity = openFromIssuePage();
        Async.await(() -> firstPage(activity.getWindow().getDecorView()) != null);
        activity.findViewById(R.id.img_clipping).performClick();
        Intent[] crop = new Intent[1];
        Async.await(() -> (crop[0] = next(CropImageActivity.class.getName())) != null);

        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop[0]).setup().get();
        button(cropScreen.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(activity).receiveResult(crop[0], shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_clips).performClick();
        Intent chooser = next(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Star Gazer - Star Gazer 2026-12", share.getStringExtra(Intent.EXTRA_SUBJECT));

        ShadowDialog.getLatestDialog().findViewById(R.id.save_clips).performClick();
        Async.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSuccessok) != null);
        Dialog saved = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.clip_saved), ((TextView) saved.findViewById(R.id.mTxtClipSuccess)).getText().toString());
        saved.findViewById(R.id.mBtnSuccessok).performClick();
        assertFalse(saved.isShowing());
    }

    /** A tap on the page, away from its stories, shows the reader's controls; a second tap hides them. */
    @Test
    public void tapsOnThePageShowAndHideTheControls() throws Exception {
        PDFActivity activity = openFromIssuePage();
        Async.await(() -> firstPage(activity.getWindow().getDecorView()) != null);
        View reader = (View) firstPage(activity.getWindow().getDecorView()).getParent();
        View switcher = activity.findViewById(R.id.switcher);
        View docName = activity.findViewById(R.id.docname_layout1);

        tap(reader);
        Async.await(() -> switcher.getVisibility() == View.VISIBLE && docName.getVisibility() == View.VISIBLE);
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

    /** 6.7: ezRead opens the text reader at the story of the page shown. */
    @Test
    public void ezReadOpensTheStoriesOfThePage() throws Exception {
        PDFActivity activity = openFromIssuePage();
        View ezRead = activity.findViewById(R.id.buttonextra);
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
    }

    /** The edition's table of contents lists the stories the reader fetched for it; a tap hands back the story's page. */
    @Test
    public void tableOfContentsListsTheStoriesTheReaderFetched() throws Exception {
        openFromIssuePage();
        Async.await(() -> !new DatabaseHelper(app).getDetailedArticles("102", "10202").isEmpty());
        Intent open = new Intent(app, ActivityTableOfContents.class);
        open.putExtra("magazineId", "102");
        open.putExtra("editionId", "10202");
        ActivityTableOfContents contents = Robolectric.buildActivity(ActivityTableOfContents.class, open).setup().get();
        RecyclerView list = contents.findViewById(R.id.toc_list);
        Async.await(() -> list.getChildCount() == 2);

        assertEquals("Star Gazer: story 2 of 2026-12", ((TextView) list.getChildAt(1).findViewById(R.id.toc_title)).getText().toString());
        list.getChildAt(1).findViewById(R.id.toc_parent_layout).performClick();
        assertEquals(220, shadowOf(contents).getResultCode());
        assertEquals("2", shadowOf(contents).getResultIntent().getStringExtra("pageNo"));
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
}
