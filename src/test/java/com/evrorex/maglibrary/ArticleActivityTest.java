package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;

import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private ArrayList<Articles> issueArticles;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        // The reader gets its article list the way PDFActivity does: the easy-read list of the issue.
        issueArticles = ApiServiceFactory.createMaglistsV1Api()
                .getEasyReadByIssue("10101", "4", "8.3.3").execute().body().Articles;
    }

    private ArticleActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("articlemodel", issueArticles)
                .putExtra("position", position)
                .putExtra("from", "pdf")
                .putExtra("magazineId", "101")
                .putExtra("editionId", "10101");
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static ArticleWebViewLayout page(ArticleActivity activity, int position) {
        return ((ArticlesAdapter) activity.pager.getAdapter()).getLayoutAt(position);
    }

    /** The WebView showing the page. */
    private static WebView shownWebView(ArticleActivity activity, int position) {
        ArticleWebViewLayout layout = page(activity, position);
        return layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.webView);
    }

    /** A tap on a link of the page: the WebView hands the link to the app's client. */
    private static void tapLink(ArticleActivity activity, String url) {
        WebView webView = shownWebView(activity, 0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String pageHtml(ArticleActivity activity, int position) {
        ArticleWebViewLayout layout = page(activity, position);
        if (layout == null) {
            return null;
        }
        WebView webView = shownWebView(activity, position);
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** 7.1: the chosen article is fetched from the backend and shown as a formatted page. */
    @Test
    public void articleIsLoadedAndShownAsText() throws Exception {
        ArticleActivity activity = open(0);
        Async.await(() -> pageHtml(activity, 0) != null);

        String html = pageHtml(activity, 0);
        assertTrue(html, html.contains("story 1 of the 2026-11 issue of The Daily Ledger"));
        assertTrue(html.contains("A short look at story 1"));
        // The page's own layout replaced the one its view was built with.
        assertEquals(1, page(activity, 0).getChildCount());
    }

    /** 7.1: a shared article link (magazine, issue and article ids) opens the reader on that article. */
    @Test
    public void sharedArticleLinkLoadsTheArticleByIds() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.newsstand.example/stories?mag_id=101&issue_id=10102&art_id=101022"));
        SharingActivity router = Robolectric.buildActivity(SharingActivity.class, link).setup().get();
        Intent reader = shadowOf(router).getNextStartedActivity();

        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, reader).setup().get();
        Async.await(() -> activity.pager.getAdapter() != null && pageHtml(activity, 0) != null);

        assertTrue(pageHtml(activity, 0).contains("story 2 of the 2026-12 issue of The Daily Ledger"));
    }

    /** Waits for the first article, taps Listen and lets the host start the speech service and its engine. */
    private TextToSpeech listen(ArticleActivity activity) throws Exception {
        // No speech service is left running by an earlier test (the preferences object outlives a test).
        AppPreferences.getInstance(activity).putBoolean("tts_service_running", false);
        ArticleActivity.ttsServiceRunning = false;
        Async.await(() -> pageHtml(activity, 0) != null);
        // Robolectric's WebView draws nothing; report the page as loaded, as the engine would.
        page(activity, 0).pageLoaded = true;
        activity.optionsMenu.performIdentifierAction(R.id.action_speech, 0);

        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(SpeechService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SpeechService.class, start).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return tts;
    }

    /** 7.2: Listen starts the speech service, which speaks the article sentence by sentence. */
    @Test
    public void listenSpeaksTheArticleAndShowsThePlayer() throws Exception {
        // The device's speech engine has English voice data.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ArticleActivity activity = open(0);
        TextToSpeech tts = listen(activity);

        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("The Daily Ledger: story 1 of 2026-11", spoken.get(0));
        assertEquals(" A short look at story 1 from The Daily Ledger", spoken.get(1));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(9877));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_control).getVisibility());
    }

    /** 7.2: an engine without the article's language speaks nothing; the player closes with a notice. */
    @Test
    public void listenWithoutVoiceDataClosesThePlayer() throws Exception {
        ArticleActivity activity = open(0);
        TextToSpeech tts = listen(activity);

        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.player_control).getVisibility());
        assertEquals("Oops! Your device does not support Text-to-Speech feature.", ShadowToast.getTextOfLatestToast());
        assertEquals("action_delete", shadowOf(activity).getNextStartedService().getAction());
    }

    /** 7.2: with the article left for another screen, the speech notification opens the reader again. */
    @Test
    public void speechNotificationOpensTheReader() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ArticleActivity activity = open(0);
        listen(activity);
        activity.findViewById(R.id.thumb_image).performClick();
        assertEquals(PDFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(9877).contentIntent.send();
        Intent fromNotification = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("text_to_speech_notification", fromNotification.getAction());
        ArticleActivity reader = Robolectric.buildActivity(ArticleActivity.class, fromNotification).setup().get();

        assertFalse(reader.isFinishing());
    }

    /** 7.4: the bigger-text button of the font dialog stores the next size and redraws the page. */
    @Test
    public void fontDialogEnlargesTheText() throws Exception {
        // The reader's saved text size is the smallest one.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFontSizeValue(50);
        ArticleActivity activity = open(0);
        Async.await(() -> pageHtml(activity, 0) != null);
        page(activity, 0).pageLoaded = true;
        assertTrue(pageHtml(activity, 0).contains(".content { font-size: 21px; }"));

        activity.optionsMenu.performIdentifierAction(R.id.action_text_size, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.big_font).performClick();

        assertEquals(60, AppPreferences.getInstance(activity).getFontSizeValue());
        assertTrue(pageHtml(activity, 0), pageHtml(activity, 0).contains(".content { font-size: 25px; }"));
    }

    /** 7.5: Share opens the chooser with the story link, tagged with the signed-in user's id. */
    @Test
    public void shareSendsTheStoryLinkWithTheUserId() throws Exception {
        GuestSignIn.run();
        String uid = new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserDetails().getUserID();

        ArticleActivity activity = open(0);
        Async.await(() -> pageHtml(activity, 0) != null);
        activity.optionsMenu.performIdentifierAction(R.id.action_share, 0);
        Async.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read more on: \n\nhttp://www.newsstand.example/stories/101/10101/101011"
                + "?utm_source=android_newsstand_library&utm_term=" + uid, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("The Daily Ledger: story 1 of 2026-11", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** 7.6: the page thumbnail opens the edition in the PDF reader; the featured link opens the magazine. */
    @Test
    public void thumbOpensThePdfPageAndLinkOpensTheMagazine() throws Exception {
        ArticleActivity activity = open(0);
        Async.await(() -> pageHtml(activity, 0) != null);

        activity.findViewById(R.id.thumb_image).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("ezReadthumbRedirection", pdf.getAction());
        assertEquals("101", pdf.getStringExtra("magazineId"));
        assertEquals("10101", pdf.getStringExtra("editionId"));
        assertEquals(1, pdf.getIntExtra("pdfPos", 0));

        tapLink(activity, "readthismagazine://");
        Intent magazine = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), magazine.getComponent().getClassName());
        assertEquals("101", magazine.getStringExtra("magazine_id"));
        assertEquals("10101", magazine.getStringExtra("issueId"));
        assertEquals("1", magazine.getStringExtra("pNo"));
    }

    /** 7.7: the page shows the article's topics; a topic's link follows it, a second tap unfollows it; web links leave for the browser. */
    @Test
    public void topicLinkTogglesFollowAndWebLinksOpenTheBrowser() throws Exception {
        ArticleActivity activity = open(0);
        Async.await(() -> pageHtml(activity, 0) != null);
        DatabaseHelper db = new DatabaseHelper(activity);
        Matcher topic = Pattern.compile("href=\\\\\"(followunfollow://[^\\\\\"]*)").matcher(pageHtml(activity, 0));
        assertTrue(pageHtml(activity, 0), topic.find());
        assertEquals("followunfollow://ledger", topic.group(1));

        tapLink(activity, topic.group(1));
        assertTrue(db.isFollowed("ledger"));
        // The page is built again and marks the topic followed.
        assertTrue(pageHtml(activity, 0).contains("class=\\\"followed\\\">ledger<"));
        tapLink(activity, topic.group(1));
        assertFalse(db.isFollowed("ledger"));
        assertFalse(pageHtml(activity, 0).contains("class=\\\"followed\\\""));

        tapLink(activity, "https://www.example.org/ledger?x=1&mg_id=77");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/ledger?x=1", browser.getDataString());
    }

    /** Robolectric's WebView keeping every URL it was given, so that each script the page runs can be read. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** Lets the page finish loading, as the engine would, and returns the "More stories from" header's favourite link. */
    private static String favouriteLink(ArticleActivity activity) throws Exception {
        Async.await(() -> pageHtml(activity, 0) != null);
        assertTrue(pageHtml(activity, 0).contains("addMorestories: function"));
        WebView webView = shownWebView(activity, 0);
        page(activity, 0).pageLoaded = true;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        RecordingWebView shadow = Shadow.extract(webView);
        Matcher link = Pattern.compile("href='(addtofavorite://[^']*)'").matcher("");
        Async.await(() -> shadow.loaded.stream().anyMatch(url -> url.contains("articleReader.addMorestories")
                && link.reset(url).find()));
        return link.group(1);
    }

    /** 7.8: "More stories from" the magazine offers to favourite it: a guest is asked to sign in, a reader's favourite is kept. */
    @Test
    @Config(shadows = RecordingWebView.class)
    public void favouriteFromTheMoreStoriesHeader() throws Exception {
        ArticleActivity guest = open(0);
        tapLink(guest, favouriteLink(guest));
        assertEquals(LoginNewActivity.class.getName(), shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // What the article page started so far is left behind before signing in.
        while (shadowOf(guest).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        IssueActivityNewTest.signInWithCard();
        ArticleActivity reader = open(0);
        tapLink(reader, favouriteLink(reader));
        DatabaseHelper db = new DatabaseHelper(reader);
        Async.await(() -> db.isFavourite("101"));
    }
}
