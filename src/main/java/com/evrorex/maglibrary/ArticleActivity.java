/*
 * Runs the story reader: a ViewPager2 of article pages backed by an ArticlesAdapter, with
 * previous/next buttons, a page-thumbnail strip, a font size popup, sharing, and a player bar that
 * drives a text-to-speech service. onCreate reads the launch extras and then calls init,
 * setupViews and loadArticleData in that order. The article list comes from an article-load task,
 * from saved articles in the database, from a serialized file or from an intent extra, and
 * bindArticles hands it to the adapter and the pager. Page selection drives most shared state:
 * currentPage, button states, read marking, analytics and a per-page reader event that onPause
 * turns into read-time events. Speech state travels between this activity and SpeechService
 * through intents with action strings and through local broadcasts carrying status codes, and is
 * mirrored in speechPlaying, speechPosition, ttsReady and the static ttsServiceRunning flag.
 */
package com.evrorex.maglibrary;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import app.magazine.tasks.AddFavouriteTask;
import app.magazine.tasks.ArticleLoadTask;
import app.magazine.tasks.IssueDetailsLoader;

import com.dci.evrorex.ezreadpluscontents.EZReadPlusContentsActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.KinesisArticleReader;
import com.evrorex.maglibrary.models.NewsLanguageModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.Values;
import database.DatabaseHelper;
import pdf.pages.PageItem;
import org.jsoup.Jsoup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Takes callbacks from the pager pages (PageChangeListener, ReaderCallback) and from the
 * favourite, article-load and issue-details tasks. It owns pageItems, the page list that all of
 * these read by pager index.
 */
public class ArticleActivity
        extends AppCompatActivity
        implements PageChangeListener,
        AddFavouriteTask.FavouriteListener,
        ArticleLoadTask.ArticleListener,
        ArticleWebViewLayout.ReaderCallback,
        IssueDetailsLoader.IssueDetailsCallback {

    public boolean pendingSync = false;
    /**
     * True while the player should show the pause icon. The play button, the speech broadcasts,
     * onResume and the share flow all write it, and resumeSpeech branches on it.
     */
    public boolean speechPlaying = false;
    /**
     * Pager index of the article being spoken. The next and previous speech buttons compare it
     * with 0 and with pageItems.size() - 1 to decide whether a move is possible.
     */
    public int speechPosition = 0;
    /**
     * Pager item that was current when speech last started or moved. It starts at -1, which means
     * no speech has run yet in this activity.
     */
    public int lastSpeechPage;
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * Static, so every instance shares it. The "-1" and "0" broadcasts set it, startSpeechPlayback
     * reloads it from the "tts_service_running" preference, and the speech next/previous buttons
     * only signal the service while it is true.
     */
    public static boolean ttsServiceRunning;

    private final String sharedSource = "shared_articles";
    /**
     * Holds one entry per article selection, appended in onPageSelected in the order the pages
     * were viewed. onPause works out each duration from the next entry's timestamp and then clears
     * the list.
     */
    private final ArrayList<KinesisArticleReader> readerEvents = new ArrayList<>();
    /**
     * Copy of the adapter's items, rebuilt in bindArticles. Entries need not all be Articles, so
     * every reader checks instanceof before casting.
     */
    private final ArrayList<Object> pageItems = new ArrayList<>();
    private final ArrayList<Articles> articleList = new ArrayList<>();
    /**
     * Maps a pager position to the thumbnail URL set by showCover. That value can also be a title
     * or URL fallback. updateThumbVisibility hides the strip for positions with no entry or an
     * empty value.
     */
    private final Map<Integer, String> thumbUrls = new HashMap<>();
    /**
     * Maps a pager position to the 1-based page number that the thumbnail tap sends to the PDF
     * reader as "pdfPos".
     */
    private final Map<Integer, Integer> pdfPositions = new HashMap<>();
    /**
     * Single page-change callback, registered in bindArticles. Swiping, the next/previous buttons,
     * setPage and speech broadcasts that move the pager all arrive here through onPageSelected.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // previousPage is taken before currentPage is overwritten so the analytics event below
            // can tell a forward move from a backward one.
            int previousPage = currentPage;
            currentPage = pager.getCurrentItem();
            ArticleWebViewLayout layout = pagerAdapter.getLayoutAt(pager.getCurrentItem());
            if (layout != null) {
                layout.refreshFullArticleFlag();
            }
            // Button states depend on the position. A single page hides both buttons. The first
            // page dims and disables previous, and the last page dims and disables next. Every
            // other page enables both. Example: with 5 pages at position 4, next gets alpha 0.5
            // and is disabled. setVisibility(0) is View.VISIBLE.
            if (pageItems.size() == 1) {
                previousPageButton.setVisibility(View.GONE);
                nextPageButton.setVisibility(View.GONE);
            } else if (position == 0) {
                previousPageButton.setVisibility(0);
                previousPageButton.setAlpha((float) 0.5);
                previousPageButton.setEnabled(false);
                nextPageButton.setVisibility(0);
                nextPageButton.setEnabled(true);
                nextPageButton.setAlpha((float) 1);
            } else if (position == pageItems.size() - 1) {
                previousPageButton.setVisibility(0);
                previousPageButton.setEnabled(true);
                previousPageButton.setAlpha((float) 1);
                nextPageButton.setVisibility(0);
                nextPageButton.setAlpha((float) 0.5);
                nextPageButton.setEnabled(false);
            } else {
                previousPageButton.setVisibility(0);
                nextPageButton.setVisibility(0);
                previousPageButton.setEnabled(true);
                previousPageButton.setAlpha((float) 1);
                nextPageButton.setEnabled(true);
                nextPageButton.setAlpha((float) 1);
            }

            controlsVisible = true;

            // Only Articles pages go on to read marking, the issue-details load, analytics and the
            // reader event. The loader's result comes back in onIssueDetailsLoaded2.
            if (pageItems != null && pageItems.size() > 0 && pageItems.get(position) instanceof Articles) {
                markArticleRead(position);
                KinesisArticleReader readerEvent = new KinesisArticleReader();
                Articles selectedArticle = (Articles) pageItems.get(position);
                new IssueDetailsLoader(ArticleActivity.this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                selectedArticle.getMagid(),
                                "11",
                                "0");

                if (animator != null) {
                    animator.showNext();
                }
                // Middle pages hide the thumbnail strip and its close button. On the first and
                // last pages the strip keeps whatever visibility it already had.
                if (position != 0 && position != pageItems.size() - 1) {
                    animator.setVisibility(View.GONE);
                    closeThumbButton.setVisibility(View.GONE);
                }
                Map<String, Object> event = new HashMap<>();
                event.put("OS", "Android");
                // Equal positions, such as re-selecting the same page, are reported as a previous
                // move because only a strictly larger index counts as next.
                if (previousPage < position) {
                    event.put("Action", "SRP - Next Article");
                } else {
                    event.put("Action", "SRP - Previous Article");
                }
                event.put("Page", "Stories Reader Page");
                // The type label follows a fixed priority: the isHighlight extra wins over a
                // visible catalog button, which wins over the default reader label.
                String type = "Stories Reader Page";
                if (getIntent().hasExtra("isHighlight")) {
                    type = "ezread+ highlighter";
                } else if (catalogLayout.getVisibility() == View.VISIBLE) {
                    type = "ezread+";
                }
                event.put("Type", type);
                AppUtils.trackEvent(ArticleActivity.this, event);
                pagerAdapter.setCurrentPosition(
                        selectedArticle.getArtid(),
                        currentPage,
                        pager.getCurrentItem(),
                        AppPreferences.getInstance(ArticleActivity.this).getSavedPosition());
                // fontSizeChanged is set by the font dialog. The first selection after a change
                // reactivates that page's layout once and then clears the flag.
                if (fontSizeChanged) {
                    fontSizeChanged = false;
                    pagerAdapter.activateLayout(position);
                }
                pagerAdapter.onPageSelected(pager.getCurrentItem());
                readerEvent.setArticleid(selectedArticle.getArtid());
                readerEvent.setArticlePosition(position);
                readerEvent.setMid(selectedArticle.getMagid());
                readerEvent.setIssid(selectedArticle.getIssueid());
                readerEvent.setCatid(selectedArticle.getMagcat());
                // At this point Duration holds the selection time in milliseconds since the epoch.
                // onPause later replaces it with the elapsed reading time.
                readerEvent.setDuration(System.currentTimeMillis());
                readerEvent.setArticleTitle(selectedArticle.getTitle());
                readerEvent.setLangCode(selectedArticle.getLanguage());
                readerEvent.setLangName(selectedArticle.getLangName());
                readerEvent.setMagazineName(selectedArticle.getMagname());

                // The numeric code from getReadType is stored on the event as a string.
                int readType = getReadType(
                        selectedArticle.getIssueid(), selectedArticle.getArtid());
                System.out.println("@@@ readType " + readType);
                readerEvent.setReadtype("" + readType);

                readerEvent.setNumofpages(selectedArticle.getPgno());
                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH counts from zero, hence the + 1. For example, March is stored as
                // "3".
                int month = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);
                readerEvent.setDate("" + day);
                readerEvent.setMonth("" + month);
                readerEvent.setYear("" + year);
                readerEvents.add(readerEvent);
                // needsRefresh is set by onPageReset. The next article selection after it triggers
                // one full adapter refresh and then clears the flag.
                if (pagerAdapter != null && needsRefresh) {
                    needsRefresh = false;
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            // These two run for every selection, including pages that are not Articles.
            updateMenu();
            updateThumbVisibility();
        }
    };
    /**
     * Either 0 or 1. It is handed to the adapter through setFontSize whenever access is
     * recalculated.
     */
    private int accessLevel = 0;
    private int selectedIndex = 0;
    /**
     * Flips on every font-size tap. Only every second tap sends the "SRP - Font Size" analytics
     * event.
     */
    private boolean fontSizeToggle = true;
    private boolean fontSizeChanged = false;
    public String pendingProductId = "";
    public String pendingSku = "";
    /**
     * Any result code equal to this, to reloadResultCodeAlt or to 111 makes onActivityResult
     * reload favourites and recompute access.
     */
    int reloadResultCode = 420;
    int reloadResultCodeAlt = 420;
    // Written by the article pages: set when a COVID-19 article is restricted, cleared when a page
    // sends the user to sign in.
    boolean isCovidArticle;
    boolean loginInProgress;
    private LinearLayout coordinateLayout;
    private Articles selectedArticle;
    private String shareTitle;
    private String shareUrl;
    private ProgressDialog progressDialog;
    private String articleTitle;
    private IabHelper billingHelper;
    private UserDetails userDetails;
    private ImageLoader imageLoader;
    private ViewAnimator animator;
    private String magazineId, editionId;
    private String titleSuffix;
    private long lastTimestamp;
    private Dialog fontSizeDialog;
    private String androidId = "";
    private ArticlesAdapter pagerAdapter;
    /**
     * Passed to the adapter constructor on the first bindArticles call and then reset to 0.
     */
    private int childPosition = 0;
    private DatabaseHelper dataManager;
    private boolean needsRefresh = false;
    private int currentPage = 0;
    private boolean initialized = false;
    /**
     * Article the pager should open on. bindArticles jumps to its index in pageItems when it is
     * found there.
     */
    private Articles startArticle;
    /**
     * Index taken from the "position" extra. loadArticleData may reset it to 0, and onCreate and
     * bindArticles both read it afterwards.
     */
    private int startPosition = 0;
    public ViewPager2 pager;
    private LinearLayout bottomBar;
    private LinearLayout catalogLayout;
    private ImageButton closeThumbButton;
    private ImageView closeFilterButton;
    /**
     * Whether the thumbnail strip may be shown. updateThumbVisibility only makes the strip visible
     * while this is true.
     */
    private boolean controlsVisible = true;
    private ImageView thumbImage, nextPageButton, previousPageButton;
    private ImageView playPauseButton, nextMediaButton, previousMediaButton, mediaImage;
    private ImageView ttsSettingsButton;
    private TextView mediaTitle;
    private ProgressBar mediaProgress;
    private GetMagazineData metaDataHolder;
    private CardView playerControl;
    private GetArticle currentArticle;
    private ArrayList<NewsLanguageModel> languageList;
    private TextView restrictedText;
    private boolean isSpeechQueued;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private int appVersionCode;
    private String appVersionName;
    /**
     * START until the first toggle, after which toggleSpeechState moves it between PAUSE and PLAY.
     * The value only chooses the analytics label, not whether speech plays.
     */
    private SpeechState speechState;
    private boolean showControls;
    private BroadcastReceiver speechReceiver;
    private Values values;
    private String sourceType = "articles";
    private boolean showHints;
    private boolean autoSpeak;
    /**
     * Set by showCover each time a page reports its cover.
     */
    private String ttsSourceUrl, ttsSourceTitle;
    /**
     * Defaults that are kept when the user details lack a value. init overwrites them from the
     * stored user.
     */
    private String deviceType, countryCode = "US", deviceId, storeId, userId, gender = "0", yearOfBirth = "0";
    private Button trialButton;
    /**
     * False until the "7" broadcast arrives. Until then the play, next and previous speech buttons
     * ignore taps.
     */
    private boolean ttsReady;
    public Menu optionsMenu;
    private boolean showFontItem;
    private boolean showShareItem;
    private boolean showMoreItem;
    private boolean showLanguageItem;
    /**
     * Page models from the "pagemodel" extra. showCover indexes them with a 1-based image code,
     * and the contents screen receives them.
     */
    private List<PageItem> pageList;

    /**
     * Sets the starting speech and UI state and builds speechReceiver. onCreate registers the
     * receiver and onDestroy unregisters it.
     */
    public ArticleActivity() {

        speechState = SpeechState.START;
        autoSpeak = false;
        showControls = true;
        appVersionName = "";
        appVersionCode = 0;
        ttsSourceUrl = "";
        ttsSourceTitle = "";
        isSpeechQueued = false;
        showHints = true;
        ttsReady = false;
        lastSpeechPage = -1;
        lastTimestamp = 0;

        {
            // Reacts only to the "SpeechServiceUpdates" action and switches on the status string
            // carried in the extra of the same name. Codes that are not listed fall through
            // without any effect.
            speechReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase("SpeechServiceUpdates")) {
                        String updates = intent.getStringExtra("SpeechServiceUpdates");
                        switch (updates) {
                            // "8" hands over to onSpeechFinished.
                            case "8":
                                onSpeechFinished();
                                break;
                            // "5" moves the pager to currentPage, records it as speechPosition and
                            // shows that article's cover and title in the player bar.
                            case "5":
                                speechPlaying = true;
                                updateSpeechIcon();
                                speechPosition = currentPage;
                                pager.setCurrentItem(speechPosition, true);
                                currentArticle = pagerAdapter.getArticle(currentPage);
                                if (currentArticle != null && currentArticle != null) {
                                    imageLoader.displayImage(currentArticle.getCoverImage(), mediaImage);
                                    mediaTitle.setText(Html.fromHtml(currentArticle.getTitle()));
                                }
                                break;
                            // "4" and "3" move the pager to the "Position" extra, falling back to
                            // the current speechPosition when the extra is missing. They also sync
                            // currentPage, currentArticle and lastSpeechPage and refresh the
                            // player bar.
                            case "4":
                                speechPlaying = true;
                                updateSpeechIcon();
                                speechPosition = intent.getIntExtra("Position", speechPosition);
                                pager.setCurrentItem(speechPosition, true);
                                currentPage = speechPosition;
                                currentArticle = pagerAdapter.getArticle(currentPage);
                                lastSpeechPage = pager.getCurrentItem();
                                if (currentArticle != null && currentArticle != null) {
                                    imageLoader.displayImage(currentArticle.getCoverImage(), mediaImage);
                                    mediaTitle.setText(Html.fromHtml(currentArticle.getTitle()));
                                }
                                break;
                            case "3":
                                speechPlaying = true;
                                updateSpeechIcon();
                                speechPosition = intent.getIntExtra("Position", speechPosition);
                                pager.setCurrentItem(speechPosition, true);
                                currentPage = speechPosition;
                                currentArticle = pagerAdapter.getArticle(currentPage);
                                lastSpeechPage = pager.getCurrentItem();
                                if (currentArticle != null && currentArticle != null) {
                                    imageLoader.displayImage(currentArticle.getCoverImage(), mediaImage);
                                    mediaTitle.setText(Html.fromHtml(currentArticle.getTitle()));
                                }
                                break;
                            // "2" and "1" only switch the play/pause icon, to playing and to
                            // paused.
                            case "2":
                                speechPlaying = true;
                                updateSpeechIcon();
                                break;
                            case "1":
                                speechPlaying = false;
                                updateSpeechIcon();
                                break;
                            // "0" marks the service as stopped and hides the player bar.
                            case "0":
                                ttsServiceRunning = false;
                                speechPlaying = false;
                                playerControl.setVisibility(View.GONE);
                                updateSpeechIcon();
                                break;
                            // "-1" marks the service as running and persists that in preferences,
                            // where onResume, stopSpeechIfRunning-style checks and
                            // startSpeechPlayback read it. The bar only appears if speech is
                            // already marked as playing.
                            case "-1":
                                ttsServiceRunning = true;
                                if (speechPlaying) {
                                    playerControl.setVisibility(View.VISIBLE);
                                } else {
                                    playerControl.setVisibility(View.GONE);
                                }
                                AppPreferences.getInstance(ArticleActivity.this).putBoolean("tts_service_running", true);
                                updateSpeechIcons();
                                break;
                            // "-2" hides the bar, asks the service to delete itself and tells the
                            // user that the device cannot speak text.
                            case "-2":
                                playerControl.setVisibility(View.GONE);
                                speechPlaying = false;

                                Intent speechIntent = new Intent(ArticleActivity.this, SpeechService.class).setAction("action_delete");

                                // From API 26 (Android 8.0) the platform limits background service
                                // starts, so this uses startForegroundService there and plain
                                // startService below that. Every service intent in this class
                                // follows the same pattern.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(speechIntent);
                                } else {
                                    startService(speechIntent);
                                }
                                Toast.makeText(ArticleActivity.this, "Oops! Your device does not support Text-to-Speech feature.", Toast.LENGTH_SHORT).show();
                                break;
                            case "7":
                                // TTS initialized
                                mediaProgress.setVisibility(View.GONE);
                                ttsReady = true;
                                updateSpeechNavigation();
                                break;
                        }
                    }
                }
            };
        }
    }

    /**
     * Reads the persisted "tts_service_running" flag rather than the static field, and sends the
     * delete action with plain startService. Settings, back (for the "widgets" source) and
     * onDestroy call it.
     */
    private void stopSpeechService() {
        if (AppPreferences.getInstance(ArticleActivity.this).getBoolean("tts_service_running", false)) {
            startService(new Intent(this, SpeechService.class).setAction("action_delete"));
            ArticleActivity.ttsServiceRunning = false;
            playerControl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, reloads favourites and binds the article list. accessLevel ends at 1 on
     * either branch, and bindArticles hides the spinner when it is done.
     */
    private void refreshArticles() {
        showProgress();
        loadFavourites();
        if (pageItems != null && pageItems.size() > 0 && pageItems.get(pager.getCurrentItem()) instanceof Articles) {
            accessLevel = 1;
            bindArticles();
        } else {
            accessLevel = 1;
            bindArticles();
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the field afterwards, so a second call does nothing.
     */
    private void disposeBilling() {
        if (null != billingHelper) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * The first matching rule wins. A shoppable "1" article dims both speech buttons to alpha 50
     * of 255. Otherwise the last index disables next and index 0 disables previous. Example: with
     * one page, speechPosition 0 equals size() - 1, so only next is disabled and previous keeps
     * its current image.
     */
    private void updateSpeechIcons() {
        if (currentArticle != null &&
                currentArticle.getShoppable() != null && !currentArticle.getShoppable().equalsIgnoreCase("") && currentArticle.getShoppable().equalsIgnoreCase("1")) {
            nextMediaButton.setImageResource(R.drawable.next_speech_icon_disable);
            previousMediaButton.setImageResource(R.drawable.previous_speech_icon_disable);
            nextMediaButton.setAlpha(50);
            previousMediaButton.setAlpha(50);

        } else if (speechPosition == pageItems.size() - 1) {
            nextMediaButton.setImageResource(R.drawable.next_speech_icon_disable);
            nextMediaButton.setAlpha(255);

        } else if (speechPosition == 0) {
            previousMediaButton.setImageResource(R.drawable.previous_speech_icon_disable);
            previousMediaButton.setAlpha(255);

        } else {
            previousMediaButton.setAlpha(255);
            nextMediaButton.setAlpha(255);
            nextMediaButton.setImageResource(R.drawable.next_speech_icon);
            previousMediaButton.setImageResource(R.drawable.previous_speech_icon);
        }
    }

    /**
     * Applies the same rules as updateSpeechIcons. It runs once TTS reports it is ready and after
     * each next or previous speech tap.
     */
    private void updateSpeechNavigation() {
        if (currentArticle != null &&
                currentArticle.getShoppable() != null && !currentArticle.getShoppable().equalsIgnoreCase("") && currentArticle.getShoppable().equalsIgnoreCase("1")) {
            nextMediaButton.setImageResource(R.drawable.next_speech_icon_disable);
            previousMediaButton.setImageResource(R.drawable.previous_speech_icon_disable);
            nextMediaButton.setAlpha(50);
            previousMediaButton.setAlpha(50);

        } else if (speechPosition == pageItems.size() - 1) {
            nextMediaButton.setImageResource(R.drawable.next_speech_icon_disable);
            nextMediaButton.setAlpha(255);

        } else if (speechPosition == 0) {
            previousMediaButton.setImageResource(R.drawable.previous_speech_icon_disable);
            previousMediaButton.setAlpha(255);

        } else {
            previousMediaButton.setAlpha(255);
            nextMediaButton.setAlpha(255);
            previousMediaButton.setImageResource(R.drawable.previous_speech_icon);
            nextMediaButton.setImageResource(R.drawable.next_speech_icon);
        }
    }

    /**
     * Must run after init. The catalog listener below uses catalogLayout, which init finds, and
     * getMagsLabel reads the database that init opens.
     */
    private void setupViews() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Keeps only the night-mode bits of uiMode, so a dark theme gets the white back arrow and
        // any other mode gets the black one.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            toolBar.setNavigationIcon(R.drawable.back_white);
        } else {
            toolBar.setNavigationIcon(R.drawable.back_black);
        }

        pager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progress);
        trialButton = findViewById(R.id.btn_try_free_for_30_days);
        previousMediaButton = findViewById(R.id.article_media_previous);
        playPauseButton = findViewById(R.id.article_media_play_pause);
        nextMediaButton = findViewById(R.id.article_media_next);
        mediaImage = findViewById(R.id.article_media_image);
        ImageView closeSpeechButton = findViewById(R.id.article_media_close);
        mediaTitle = findViewById(R.id.article_media_title);
        mediaProgress = findViewById(R.id.article_media_progress);
        ttsSettingsButton = findViewById(R.id.tts_settings);

        closeButton = findViewById(R.id.btn_close_main);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playerControl = findViewById(R.id.player_control);
        // A clickable card consumes touches, so taps on the player bar do not fall through to the
        // article page underneath.
        playerControl.setFocusable(true);
        playerControl.setClickable(true);
        playerControl.setFocusableInTouchMode(true);
        toolBar.setNavigationOnClickListener(view1 -> {
            onNavigationClicked(view1);
        });

        // Closing the player stops speech locally, sends the delete action to the service and logs
        // the close.
        closeSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerControl.setVisibility(View.GONE);
                speechPlaying = false;
                Intent speechIntent = new Intent(ArticleActivity.this, SpeechService.class).setAction("action_delete");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(speechIntent);
                } else {
                    startService(speechIntent);
                }

                Map<String, Object> trackingparams = new HashMap<>();
                trackingparams.put("OS", "Android");
                trackingparams.put("Action", "SRP - TTS - Close");
                trackingparams.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(ArticleActivity.this, trackingparams);
            }
        });

        // Opens the contents screen with the current article list, the magazine and edition names
        // (blank when the extras are missing) and pageList. Request code 222 is handled in
        // onActivityResult, which jumps to the chosen article.
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> trackingparams = new HashMap<>();
                trackingparams.put("OS", "Android");
                trackingparams.put("Action", "ezread+ TOC");
                trackingparams.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(ArticleActivity.this, trackingparams);

                String articleListTitle = getIntent().hasExtra("magazineName") ? getIntent().getStringExtra("magazineName") : "";
                String articleListIssueName = getIntent().hasExtra("editionName") ? getIntent().getStringExtra("editionName") : "";

                Intent contentIntent = EZReadPlusContentsActivity
                        .createIntent(
                                ArticleActivity.this,
                                articleList,
                                articleListTitle,
                                articleListIssueName,
                                pageList);

                startActivityForResult(contentIntent, 222);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // speechPlaying is flipped before toggleSpeech so that the icon and resumeSpeech
                // see the new state.
                if (ttsReady) {
                    speechPlaying = !speechPlaying;
                    toggleSpeech();
                }
            }
        });

        nextMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward only when speech is ready and not already on the last index. The
                // service is only told when it is running, but the navigation icons refresh either
                // way. The analytics event fires on every tap once speech is ready, even at the
                // last index.
                if (ttsReady && speechPosition != pageItems.size() - 1) {
                    if (ttsServiceRunning) {
                        mediaProgress.setVisibility(View.VISIBLE);
                        Intent speechIntent = new Intent(ArticleActivity.this, SpeechService.class).setAction("action_next");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(speechIntent);
                        } else {
                            startService(speechIntent);
                        }
                    }
                    updateSpeechNavigation();
                }

                if (ttsReady) {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "SRP - TTS - Next");
                    trackingparams.put("Page", "Stories Reader Page");
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                }
            }
        });

        previousMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the next button: nothing moves at index 0, and the service gets
                // "action_previous" only while it is running.
                if (ttsReady && speechPosition != 0) {
                    if (ttsServiceRunning) {
                        mediaProgress.setVisibility(View.VISIBLE);
                        Intent speechIntent = new Intent(ArticleActivity.this, SpeechService.class).setAction("action_previous");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(speechIntent);
                        } else {
                            startService(speechIntent);
                        }
                    }
                    updateSpeechNavigation();
                }

                if (ttsReady) {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "SRP - TTS - Previous");
                    trackingparams.put("Page", "Stories Reader Page");
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                }
            }
        });

        ttsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only works on Articles pages. It stops speech before opening the settings
                // screen. It reads currentArticle, which is set by speech actions, broadcasts or
                // the article-load callback and not by plain swiping, so it may describe a page
                // other than the current one.
                if (pageItems.get(currentPage) instanceof Articles) {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "SRP - TTS - Settings");
                    trackingparams.put("Page", "Stories Reader Page");
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                    stopSpeechService();
                    // The language falls back to "en" when the article has no language code.
                    String language = "en";
                    if (currentArticle.getLangcode() != null &&
                            !currentArticle.getLangcode().isEmpty() && !currentArticle.getLangcode().equals("")) {
                        language = currentArticle.getLangcode();
                    }
                    Intent i = new Intent(ArticleActivity.this, TextToSpeechSettingActivity.class);
                    i.putExtra(TextToSpeechSettingActivity.langKey, language);
                    i.putExtra(TextToSpeechSettingActivity.countryKey, currentArticle.getCountry());
                    i.putExtra(TextToSpeechSettingActivity.contentKey, currentArticle.getShortDesc());
                    i.putExtra(TextToSpeechSettingActivity.titleKey, ((Articles) pageItems.get(currentPage)).getTitle());
                    startActivity(i);
                }
            }
        });

        // Tapping the hint overlay hides it and stores "ARTICLE_FIRST_TIME_NEW" as false.
        View swipeParent = findViewById(R.id.swipeParent);
        swipeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance(ArticleActivity.this).putBoolean("ARTICLE_FIRST_TIME_NEW", false);
                v.setVisibility(View.GONE);
            }
        });
        getMagsLabel();
    }

    /**
     * Builds an Articles entry from the loaded GetArticle so it can join articleList.
     * Concatenating with "" turns the numeric ids and other values into strings, while the cover
     * image is copied as is.
     */
    private Articles toArticle() {
        GetDetailedArticles article = new GetDetailedArticles();
        Articles tempArticle = new Articles();
        tempArticle.setArtid("" + currentArticle.getArticleID());
        tempArticle.setMagid("" + currentArticle.getMagazineID());
        tempArticle.setIssueid("" + currentArticle.getIssueID());
        tempArticle.setMagname("" + currentArticle.getMagazineName());
        tempArticle.setIssuename("" + currentArticle.getIssueName());
        tempArticle.setThumb("" + currentArticle.getPrefimg());
        tempArticle.setShort_desc("" + currentArticle.getShortDesc());
        tempArticle.setTitle("" + currentArticle.getTitle());
        tempArticle.setUrl("" + currentArticle.getArtUrl());
        tempArticle.setArtCover(currentArticle.getCoverImage());
        tempArticle.setCoverImage(currentArticle.getCoverImage());
        return tempArticle;
    }

    /**
     * Returns "8,000" unless the first app-config row in the database supplies its own label.
     */
    private String getMagsLabel() {
        String magsLabel = "8,000";

        ArrayList<AppConfigModel> appConfigs = dataManager.getAppConfigs();
        if (appConfigs != null && appConfigs.size() > 0) {
            magsLabel = appConfigs.get(0).getMags();
        }
        return magsLabel;
    }

    private void updateMenu() {
    }

    private String getTitlePrefix() {
        return "";
    }

    /**
     * Replaced with a fresh list from the database when the user has a non-empty uuid, and left
     * empty otherwise.
     */
    private ArrayList<String> favouriteIds = new ArrayList<String>();

    private void loadFavourites() {
        favouriteIds.clear();
        if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equalsIgnoreCase("")) {
            favouriteIds = dataManager.getFavouriteIds(userDetails.getUuID());
        }
    }

    /**
     * Picks the article source from sourceType. The shared source loads one article through a
     * background task. "saved_articles" reads the user's saved list from the database. Any other
     * value uses the forYou file when "fromFile" is present and otherwise the "articlemodel"
     * extra.
     */
    private void loadArticleData() {

        ArrayList<Articles> tempList = new ArrayList<>();

        if (getIntent().hasExtra("pagemodel")) {
            pageList = (ArrayList<PageItem>) getIntent().getSerializableExtra("pagemodel");
        }

        if (sourceType.equals(sharedSource)) {

            String magId = getIntent().getStringExtra("mag_id");
            String issueId = getIntent().getStringExtra("issue_id");
            String artId = getIntent().getStringExtra("art_id");
            showProgress();
            // Only constructs the task here. Its results arrive through onArticleLoaded or
            // onArticleFailed, and the spinner stays up until then.
            new ArticleLoadTask(ArticleActivity.this, magId, issueId, artId);
        } else if (sourceType.equals("saved_articles")) {
            final ArrayList<Articles> savedArticles = (ArrayList<Articles>) dataManager.getSavedArticles(userDetails.getUuID());
            articleList.addAll(savedArticles);
            pageItems.addAll(articleList);
            // Both checks together keep startPosition inside the list, so an out-of-range position
            // simply leaves startArticle null.
            if (articleList.size() > 0 && articleList.size() > startPosition) {
                startArticle = articleList.get(startPosition);
            }
            refreshArticles();

        } else {
            tempList.clear();

            ArrayList<Articles> loadedArticles;
            if (getIntent().hasExtra("fromFile")) {
                loadedArticles = loadForYouArticles();
            } else {
                loadedArticles = (ArrayList<Articles>) getIntent().getSerializableExtra("articlemodel");
            }

            // The "position" extra here overrides the value onCreate already read into
            // startPosition.
            if (getIntent().hasExtra("position")) {
                startPosition = getIntent().getExtras().getInt("position", 0);
            }
            if (loadedArticles != null) {
                articleList.addAll(loadedArticles);
            }

            // startArticle is set only when startPosition falls inside articleList.
            if (articleList.size() > startPosition) {
                startArticle = articleList.get(startPosition);
            }

            // When this is called from onCreate, pageItems is still empty here, so size() - 1 is
            // -1 and any startPosition resets to 0. The opening page then comes from startArticle,
            // chosen above. Example: position 3 with 5 articles picks articleList.get(3) as
            // startArticle, then startPosition becomes 0.
            if (startPosition > pageItems.size() - 1) {
                startPosition = 0;
            }
            try {

                // When pageItems has entries, this finds the last index whose article id matches
                // the start item and drops entries whose aType is "1". Any exception is printed
                // and loading carries on.
                if (pageItems.size() != 0 && pageItems.get(startPosition) instanceof Articles) {
                    String articleId = ((Articles) pageItems.get(startPosition)).getArtid();
                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i) instanceof Articles) {
                            if (((Articles) pageItems.get(i)).getArtid().equals(articleId)) {
                                startPosition = i;
                            }
                            if (((Articles) pageItems.get(i)).getaType().equals("1"))
                                pageItems.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshArticles();
        }
    }

    /**
     * Shows the thumbnail strip only when a network is available, steps the animator back and
     * scrolls the pager one page back.
     */
    private void showPreviousArticle() {
        controlsVisible = true;
        if (AppUtils.isNetworkAvailable(this)) {
            animator.setVisibility(View.VISIBLE);
            closeThumbButton.setVisibility(View.VISIBLE);
        } else {
            animator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }
        animator.showPrevious();
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    /**
     * The icon is updated first. The speech state and playback only change once the adapter
     * exists.
     */
    private void toggleSpeech() {
        updateSpeechIcon();
        if (pagerAdapter != null) {
            toggleSpeechState();
        }
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    /**
     * Ignores -1, an empty list and items that are not Articles. Otherwise it records the read in
     * the database by article id.
     */
    private void markArticleRead(int position) {
        if (position != -1 && pageItems.size() > 0 && pageItems.get(position) instanceof Articles) {
            dataManager.markArticleRead(((Articles) pageItems.get(position)).getArtid());
        }
    }


    /**
     * Shares the article on the current page, or the last selectedArticle when the current item is
     * not an Articles. The image is downloaded off the main thread and the share sheet opens on
     * completion.
     */
    private void shareArticle() {
        if (pager != null && pageItems != null && pageItems.size() > pager.getCurrentItem()) {
            if (pageItems.get(pager.getCurrentItem()) instanceof Articles) {
                selectedArticle = (Articles) pageItems.get(pager.getCurrentItem());
            }
        }

        if (selectedArticle != null) {

            String shareUrl = "";

            // The link uses the canonical URL when there is one, and the magazine, issue and
            // article ids otherwise.
            if (selectedArticle.getCanon_url() != null && !selectedArticle.getCanon_url().isEmpty()) {
                shareUrl = "http://www.newsstand.example/stories/" + selectedArticle.getCanon_url() + "?utm_source=android_newsstand_library";
            } else {
                shareUrl = "http://www.newsstand.example/stories/" + selectedArticle.getMagid() + "/" + selectedArticle.getIssueid() + "/" + selectedArticle.getArtid() + "?utm_source=android_newsstand_library";
                // Only the id-based link gets its spaces encoded and its single quotes escaped.
                // For example, an issue id of "12 A" becomes "12%20A".
                shareUrl = shareUrl.replace(" ", "%20").replace("'", "\\'").trim();
            }

            // A signed-in user, meaning a non-empty id other than "0", gets an extra utm_term
            // parameter carrying that id.
            if (userDetails != null && userDetails.getUserID() != null
                    && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareUrl = shareUrl + "&utm_term=" + userDetails.getUserID();
            }

            String shareTitle = "";
            String shareContent = "";
            // An empty title leaves both the title and the description blank. Otherwise Jsoup
            // strips any markup from the title and Html.fromHtml converts the description to plain
            // text.
            if (!selectedArticle.getTitle().isEmpty()) {
                shareTitle = selectedArticle.getTitle().replace("&amp;", "&").replace("'", "'");
                shareTitle = Jsoup.parse(shareTitle).text();
                shareContent = Html.fromHtml(selectedArticle.getShort_desc()).toString();
            }

            // shareUrl is reassigned above, so it is not effectively final. Java requires these
            // final copies before the anonymous task can capture the values.
            String finalShareUrl = shareUrl;
            String finalShareTitle = shareTitle;
            String finalShareContent = shareContent;
            // Without a network the user gets a snackbar and nothing is shared.
            if (AppUtils.isNetworkAvailable(this)) {
                AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {

                    private ProgressDialog progress = new ProgressDialog(ArticleActivity.this, R.style.Theme_PurchaseMessage);

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }

                    @Override
                    protected File doInBackground(Void... voids) {
                        try {
                            selectedArticle.getThumb();
                            imageLoader.preload(selectedArticle.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Bitmap bmp = null;
                        try {
                            URL url = new URL(selectedArticle.getThumb());
                            InputStream content = (InputStream) url.getContent();
                            bmp = BitmapFactory.decodeStream(content);
                            content.close();
                            content = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        File dir = new File(EvrorexApp.basePath + "/.NewsstandShare");
                        dir.mkdirs();

                        // The file is named after the current time in milliseconds, and any file
                        // already using that name is deleted first.
                        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File file = new File(dir, fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        // A failed download or write shares without an attachment.
                        if (bmp == null) {
                            return null;
                        }
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            // JPEG at quality 80.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            return null;
                        }
                        return file;
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        // Skipped once the activity is finishing. The file handed to ShareHelper
                        // may be null. If speech was playing it stops, and the current page layout
                        // reloads before the share sheet opens.
                        if (!isFinishing()) {
                            hideProgress();
                            ShareHelper shareHelper = new ShareHelper(
                                    ArticleActivity.this, "" + finalShareContent, "" + finalShareTitle, "" + finalShareUrl, coordinateLayout, file, "Article Sharing");
                            if (speechPlaying) {
                                speechPlaying = false;
                                loadCurrentPage();
                            }
                            Map<String, Object> trackingparams = new HashMap<>();
                            trackingparams.put("OS", "Android");
                            trackingparams.put("Action", "SRP – Share - Header");
                            trackingparams.put("Page", "Stories Reader Page");
                            AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                            shareHelper.shareMore();
                        }
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }

        }
    }

    /**
     * Acts only once the current page's web view reports that it has loaded. A page that is not
     * unlocked, has no granted access and is not restricted first gets the free-article unlock,
     * with speechPlaying set beforehand. Any other page starts playback directly.
     */
    private void handleSpeechClick() {

        if (pagerAdapter != null) {
            ArticleWebViewLayout webViewLayout = pagerAdapter.getLayoutAt(pager.getCurrentItem());
            if (webViewLayout != null && webViewLayout.pageLoaded) {
                if (!webViewLayout.unlocked && !webViewLayout.accessGranted && !webViewLayout.restricted) {
                    // unlock the article
                    speechPlaying = true;
                    notifyPagerChanged();
                    lastSpeechPage = pager.getCurrentItem();
                    webViewLayout.unlockWithFreeArticle(webViewLayout.getCurrentArticle().getArtid());
                } else {
                    // play text to speech
                    startSpeechPlayback();
                }
            }
        }
    }

    /**
     * Reads a serialized Articles list from basePath/articles/<storeId>/forYou. storeId must
     * already be set, which init does. Any read or cast failure returns null, and the caller then
     * adds nothing.
     */
    private ArrayList<Articles> loadForYouArticles() {
        String filePath = EvrorexApp.basePath + "/articles/" + storeId + "/forYou";
        try (ObjectInputStream articlesFile = new ObjectInputStream(new FileInputStream(filePath))) {
            return (ArrayList<Articles>) articlesFile.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only runs for Articles pages. Access is 1 for a subscriber, or for a user who has purchased
     * and is signed in with a non-empty id other than "0", and 0 otherwise. With no pending
     * product, or a valid one, the pending ids are cleared and the adapter gets the new access
     * level and user.
     */
    private void refreshAccessAndData() {
        if (pageItems.get(pager.getCurrentItem()) instanceof Articles) {
            ((Articles) pageItems.get(pager.getCurrentItem())).getMagid();

            if (dataManager.isSubscribed(userDetails.getUuID(), "1")) {
                accessLevel = 1;
            } else if (dataManager.hasPurchased("1", "")) {
                if (userDetails != null && userDetails.getUserID() != null
                        && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    accessLevel = 1;
                } else {
                    accessLevel = 0;
                }
            } else {
                accessLevel = 0;
            }

            if (!pendingProductId.equals("") && !dataManager.isValidProduct(pendingProductId)) {
                AppPreferences.getInstance(this).registerCallback(this);
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                pendingProductId = "";
                pendingSku = "";
                pagerAdapter.setFontSize(accessLevel);
                pagerAdapter.setUserDetails(userDetails);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the database and creates its tables when it is not open, then loads the user, finds
     * the shared views and wires the page buttons. It also derives the device type, country,
     * store, user id and demographics. setupViews and loadArticleData depend on the fields set
     * here.
     */
    private void init() {
        dataManager = new DatabaseHelper(this);
        if (!dataManager.getDatabase().isOpen()) {
            dataManager.createTables();
        }
        userDetails = dataManager.getUserDetails();
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        // The device's ANDROID_ID is saved under "androidid" and read back, so the field holds the
        // stored preference value.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppPreferences.getInstance(this).putString("androidid", "" + androidId);
        androidId = AppPreferences.getInstance(this).getString("androidid");
        coordinateLayout = findViewById(R.id.coordinateLayout);
        bottomBar = findViewById(R.id.bottomBarLayout);
        thumbImage = findViewById(R.id.thumb_image);
        closeThumbButton = findViewById(R.id.btn_close_thumb);
        previousPageButton = findViewById(R.id.img_prev_button);
        nextPageButton = findViewById(R.id.img_next_button);
        closeFilterButton = findViewById(R.id.img_close_filter);

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this);
        filterLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        catalogLayout = findViewById(R.id.catalogLayout);

        animator = findViewById(R.id.simpleViewAnimator);
        animator.setVisibility(View.VISIBLE);
        // The catalog button needs both name extras, because both are passed on to the contents
        // screen.
        if (getIntent().hasExtra("magazineName") && getIntent().hasExtra("editionName")) {
            catalogLayout.setVisibility(View.VISIBLE);
        }
        // slide_in_left becomes the animator's in-animation, so the showNext and showPrevious
        // calls elsewhere slide the thumbnail views.
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        animator.setScrollBarFadeDuration(250);
        animator.setInAnimation(in);

        // The analytics label depends on whether the catalog button is visible and on the
        // isHighlight extra. onPageReset then advances the pager and logs its own "SRP - Next
        // Article" event, so one tap sends two events.
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (catalogLayout.getVisibility() == View.VISIBLE) {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "ezread+ next");
                    trackingparams.put("Page", "Stories Reader Page");

                    String type = "ezread+";
                    if (getIntent().hasExtra("isHighlight")) {
                        type = "ezread+ highlighter";
                    }
                    trackingparams.put("Type", type);
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                } else {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "SRP - Next Click");
                    trackingparams.put("Page", "Stories Reader Page");
                    trackingparams.put("Type", "Stories Reader Page");
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                }
                onPageReset();
            }
        });

        // Hides the strip until onScroll, onPageReset, showPreviousArticle or
        // updateThumbVisibility shows it again.
        closeThumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> trackingparams = new HashMap<>();
                trackingparams.put("OS", "Android");
                trackingparams.put("Action", "SRP - Stories Thumb - Close");
                trackingparams.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                animator.setVisibility(View.GONE);
                closeThumbButton.setVisibility(View.GONE);
            }
        });

        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (catalogLayout.getVisibility() == View.VISIBLE) {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "ezread+ previous");
                    trackingparams.put("Page", "Stories Reader Page");
                    String type = "ezread+";
                    if (getIntent().hasExtra("isHighlight")) {
                        type = "ezread+ highlighter";
                    }
                    trackingparams.put("Type", type);
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                } else {
                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "SRP - Previous Click");
                    trackingparams.put("Page", "Stories Reader Page");
                    trackingparams.put("Type", "Stories Reader Page");
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                }
                showPreviousArticle();
            }
        });

        // Opens the PDF reader for the current article's magazine and issue at the page number
        // recorded by showCover for this pager item. Request code 145 goes through
        // onActivityResult, where only the result code decides what reloads.
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageItems.size() > 0 && pageItems.get(currentPage) instanceof Articles) {
                    Intent pdfIntent = new Intent(ArticleActivity.this, PDFActivity.class);
                    pdfIntent.putExtra("magazineName", ((Articles) pageItems.get(currentPage)).getMagname());
                    pdfIntent.putExtra("magazineId", ((Articles) pageItems.get(currentPage)).getMagid());
                    pdfIntent.putExtra("editionId", "" + ((Articles) pageItems.get(currentPage)).getIssueid());
                    pdfIntent.putExtra("pdfPos", (pdfPositions.get(pager.getCurrentItem())));
                    pdfIntent.putExtra("libraryId", AppPreferences.getInstance(ArticleActivity.this).getString("current_lib_id"));
                    pdfIntent.putExtra("isLib", true);
                    pdfIntent.setAction("ezReadthumbRedirection");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(pdfIntent, 145);

                    Map<String, Object> trackingparams = new HashMap<>();
                    trackingparams.put("OS", "Android");
                    trackingparams.put("Action", "ezread+ thumb");
                    trackingparams.put("Page", "Stories Reader Page");
                    trackingparams.put("Type", ((catalogLayout.getVisibility() == View.VISIBLE) ? "ezread+" : "Magazine Reader Page"));
                    AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                }
            }
        });

        if (getIntent().hasExtra("uniqId")) {
            String uniqId = getIntent().getStringExtra("uniqId");
            if (uniqId != null && !uniqId.isEmpty()) {
                dataManager.saveUniqId(uniqId);
            }
        }

        // The screen_type resource value "1" maps to Mobile and any other value to Tablet.
        // onCreate uses the same value to lock phones to portrait.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            deviceType = "Mobile";
        } else {
            deviceType = "Tablet";
        }

        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        }

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty store id falls back to "4" and an empty or "0" user id becomes "0". Both values
        // feed the forYou file path and other requests.
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            storeId = userDetails.getStoreID();
        } else {
            storeId = "4";
        }
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }
        if (userDetails != null) {
            gender = userDetails.getGender();
            yearOfBirth = userDetails.getYear();
        } else {
            gender = "0";
            yearOfBirth = "0";
        }
        // Values is created only for Google-store builds with billing enabled. onDestroy checks
        // the same condition before disposing billing.
        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isBillingEnabled(this))
            values = Values.create();
    }

    /**
     * At the maximum step the enlarge option is dimmed, and at the minimum step the shrink option
     * is dimmed. Any step in between shows both at full colour. Example: if the step equals
     * maxFontStep, big gets the dim colour and small the full one.
     */
    private void updateFontSizeColors(int step, AppCompatTextView big, AppCompatTextView small) {
        if (step == ArticleWebViewLayout.maxFontStep) {
            big.setTextColor(ContextCompat.getColor(ArticleActivity.this, R.color.font_size_dialog_color_dim));
            small.setTextColor(ContextCompat.getColor(ArticleActivity.this, R.color.font_size_dialog_color_full));
        } else {
            if (step == ArticleWebViewLayout.minFontStep) {
                big.setTextColor(ContextCompat.getColor(ArticleActivity.this, R.color.font_size_dialog_color_full));
                small.setTextColor(ContextCompat.getColor(ArticleActivity.this, R.color.font_size_dialog_color_dim));
            } else {
                big.setTextColor(ContextCompat.getColor(ArticleActivity.this, R.color.font_size_dialog_color_full));
                small.setTextColor(ContextCompat.getColor(ArticleActivity.this, R.color.font_size_dialog_color_full));
            }
        }
    }

    /**
     * Creates the adapter once and reuses it on later calls. It rebuilds pageItems from the
     * adapter's own items after setArticles, so indexes here match the pager. It then attaches the
     * adapter, registers the page callback, jumps to startArticle and marks the start item read.
     */
    private void bindArticles() {
        // Either the "isFullRead" extra or "isFromNotification" equal to 1 stores the boxed
        // "shareArticle" flag as true. onBackPressed resets it to false when this activity is the
        // task root.
        if (getIntent().hasExtra("isFullRead")) {
            AppPreferences.getInstance(this).putBoxedBoolean("shareArticle", true);
        }
        if (getIntent().hasExtra("isFromNotification") && getIntent().getIntExtra("isFromNotification", 0) == 1) {
            AppPreferences.getInstance(this).putBoxedBoolean("shareArticle", true);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new ArticlesAdapter(this, getSupportFragmentManager(), pager,
                    childPosition, getTitlePrefix() + " " + titleSuffix, true);
        }

        ViewPagerUtilsKt.scaleTouchSlop(pager, 8);

        childPosition = 0;
        pageItems.clear();
        pagerAdapter.setArticles(articleList);
        pageItems.addAll(pagerAdapter.getItems());

        if (!pageItems.isEmpty() && pageItems.get(pager.getCurrentItem()) instanceof Articles) {
            String magId = ((Articles) pageItems.get(pager.getCurrentItem())).getMagid();
            accessLevel = 1;
            pagerAdapter.setFontSize(accessLevel);
        }

        if (sourceType.equals("pdf")) {
            pagerAdapter.setMagazineName("Magazine");
        }
        pagerAdapter.setUserDetails(userDetails);
        // Place the article to be opened at first position
        if (currentArticle != null && sourceType.equals(sharedSource)) {
            pagerAdapter.putArticle(currentArticle, 0);
        }

        pager.setAdapter(pagerAdapter);
        // Two pages are kept alive on each side of the current one.
        pager.setOffscreenPageLimit(2);
        pager.registerOnPageChangeCallback(pageChangeListener);

        // The jump happens only when pageItems contains the start article by equals. It is not
        // animated, and it triggers onPageSelected through the callback registered just above.
        if (startArticle != null) {
            if (pageItems.contains(startArticle)) {
                pager.setCurrentItem(pageItems.indexOf(startArticle));
            }
        }
        markArticleRead(startPosition);
        hideProgress();
    }

    /**
     * The local currentPage is the pager's item and hides the field of the same name. Offline, or
     * without a thumbnail for this page, the strip hides. With a thumbnail, the image loads even
     * when controlsVisible keeps the strip hidden.
     */
    private void updateThumbVisibility() {
        if (AppUtils.isNetworkAvailable(this)) {

            int currentPage = pager.getCurrentItem();

            if (!thumbUrls.containsKey(currentPage) || thumbUrls.get(currentPage) == null || TextUtils.isEmpty(thumbUrls.get(currentPage))) {
                animator.setVisibility(View.GONE);
                closeThumbButton.setVisibility(View.GONE);
            } else {
                if (controlsVisible) {
                    if (AppUtils.isNetworkAvailable(this)) {
                        animator.setVisibility(View.VISIBLE);
                        closeThumbButton.setVisibility(View.VISIBLE);
                    } else {
                        animator.setVisibility(View.GONE);
                        closeThumbButton.setVisibility(View.GONE);
                    }
                }
                imageLoader.displayThumb(thumbUrls.get(currentPage), thumbImage);
            }
        } else {
            animator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an untitled dialog with a transparent background. The enlarge and shrink taps tell
     * the adapter through setLayoutFlag(true) and setLayoutFlag(false), set fontSizeChanged and
     * recolour the options. A tap on the root layout closes the dialog.
     */
    private void showFontSizeDialog() {

        fontSizeDialog = new Dialog(this);
        fontSizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_font_sizes, null);
        fontSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontSizeDialog.setContentView(dialogView);


        LinearLayout root = dialogView.findViewById(R.id.root);

        AppCompatTextView bigFont = dialogView.findViewById(R.id.big_font);
        AppCompatTextView smallFont = dialogView.findViewById(R.id.small_font);

        if (pagerAdapter != null) {
            int step = pagerAdapter.getCurrentFontSize();
            updateFontSizeColors(step, bigFont, smallFont);
        }

        bigFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter != null) {
                    fontSizeChanged = true;
                    pagerAdapter.setLayoutFlag(true);
                    if (fontSizeToggle) {
                        fontSizeToggle = false;
                    } else {
                        fontSizeToggle = true;
                        Map<String, Object> trackingparams = new HashMap<>();
                        trackingparams.put("OS", "Android");
                        trackingparams.put("Action", "SRP - Font Size");
                        trackingparams.put("Page", "Stories Reader Page");
                        AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                    }
                    int step = pagerAdapter.getCurrentFontSize();
                    updateFontSizeColors(step, bigFont, smallFont);
                }
            }
        });

        smallFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter != null) {
                    fontSizeChanged = true;
                    pagerAdapter.setLayoutFlag(false);
                    if (fontSizeToggle) {
                        fontSizeToggle = false;
                    } else {
                        fontSizeToggle = true;
                        Map<String, Object> trackingparams = new HashMap<>();
                        trackingparams.put("OS", "Android");
                        trackingparams.put("Action", "SRP - Font Size");
                        trackingparams.put("Page", "Stories Reader Page");
                        AppUtils.trackEvent(ArticleActivity.this, trackingparams);
                    }
                    int step = pagerAdapter.getCurrentFontSize();
                    updateFontSizeColors(step, bigFont, smallFont);
                }
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    fontSizeDialog.dismiss();
                }
            }
        });

        // Positions the popup at the share action's on-screen location, centred horizontally on it
        // and starting at its vertical middle. Example: a share icon at x 900 that is 96 wide,
        // with a 400-wide popup, gives x = 900 + 48 - 200 = 748. The share menu item must already
        // be inflated.
        Window window = fontSizeDialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.START);
        int[] location = new int[2];
        View rightHandCorner;
        rightHandCorner = findViewById(R.id.action_share);
        rightHandCorner.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        root.measure(size.x, size.y);
        windowParams.x = x + rightHandCorner.getMeasuredWidth() / 2 - root.getMeasuredWidth() / 2;
        windowParams.y = y + rightHandCorner.getMeasuredHeight() / 2;

        window.setAttributes(windowParams);
        fontSizeDialog.show();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Pause is shown while speech is marked as playing, and play otherwise.
     */
    private void updateSpeechIcon() {
        if (speechPlaying) {
            playPauseButton.setImageResource(R.drawable.pause_speech_icon);
        } else {
            playPauseButton.setImageResource(R.drawable.play_speech_icon);
        }
    }

    /**
     * Only START, PLAY and PAUSE exist. START is left after the first toggle and never returns.
     */
    enum SpeechState {START, PLAY, PAUSE}

    /**
     * Refreshes currentArticle from the adapter for currentPage before logging. START and PLAY
     * both move to PAUSE, and PAUSE moves to PLAY. resumeSpeech then acts on speechPlaying rather
     * than on this state.
     */
    private void toggleSpeechState() {
        currentArticle = pagerAdapter.getArticle(currentPage);
        if (speechState.equals(SpeechState.START)) {
            Map<String, Object> trackingparams = new HashMap<>();
            trackingparams.put("OS", "Android");
            trackingparams.put("Action", "SRP - TTS - Start");
            trackingparams.put("Page", "Stories Reader Page");
            AppUtils.trackEvent(this, trackingparams);
            speechState = SpeechState.PAUSE;
        } else if (speechState.equals(SpeechState.PAUSE)) {
            Map<String, Object> trackingparams = new HashMap<>();
            trackingparams.put("OS", "Android");
            trackingparams.put("Action", "SRP - TTS - Pause");
            trackingparams.put("Page", "Stories Reader Page");
            AppUtils.trackEvent(this, trackingparams);
            speechState = SpeechState.PLAY;
        } else if (speechState.equals(SpeechState.PLAY)) {
            Map<String, Object> trackingparams = new HashMap<>();
            trackingparams.put("OS", "Android");
            trackingparams.put("Action", "SRP - TTS - Play");
            trackingparams.put("Page", "Stories Reader Page");
            AppUtils.trackEvent(this, trackingparams);
            speechState = SpeechState.PAUSE;
        }
        resumeSpeech();
    }

    /**
     * Jumps without animation. onActivityResult uses it after the contents screen returns.
     */
    private void setPage(int i) {
        pager.setCurrentItem(i);
    }

    private void onSpeechFinished() {

    }

    /**
     * A long snackbar with an OK action that has no handler of its own, so the action only closes
     * the snackbar. The text is yellow and wraps up to four lines.
     */
    private void showSnackbar(String title) {
        Snackbar snackbar = Snackbar.make(coordinateLayout, "" + title, Snackbar.LENGTH_LONG).
                setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        textView.setMaxLines(4);
        snackbar.show();
    }

    @Override
    public void onPageSelected2(int position) {

    }

    @Override
    public void onPageScrolled2(int position) {

    }

    public void refreshReader() {

    }

    /**
     * Online, the page's scroll direction sets controlsVisible and shows or hides the strip.
     * Offline, the strip always hides and controlsVisible stays as it was.
     */
    @Override
    public void onScroll(boolean visibility) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (visibility) {
                controlsVisible = visibility;
                animator.setVisibility(View.VISIBLE);
                closeThumbButton.setVisibility(View.VISIBLE);
            } else {
                controlsVisible = visibility;
                animator.setVisibility(View.GONE);
                closeThumbButton.setVisibility(View.GONE);
            }
        } else {
            animator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the code of the first matching rule: 4 for a subscriber, 20 for "Article" access
     * with a signed-in user, 21 for issue id "0", 8 when launched with "isFromNotification", 88
     * for a free article, and 1 otherwise. Example: a non-subscriber opening an article with issue
     * "0" gets 21.
     */
    public int getReadType(String issue_id, String art_id) {
        if (dataManager.isSubscribed(userDetails.getUuID(), "1")) {
            return 4;
        } else if (dataManager.hasAccessTo("Article")) {
            if (userDetails != null && userDetails.getUserID() != null
                    && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                return 20;
            }

        }
        if (issue_id.equals("0")) {
            return 21;
        }
        if (getIntent().hasExtra("isFromNotification")) {
            return 8;
        }
        if (AppUtils.isFreeArticle(this, art_id)) {
            return 88;
        } else {
            return 1;
        }

    }

    /**
     * Analytics label for a read event, checked in order: magazine access, notification launch, a
     * true "isFullRead" extra, a free article, and otherwise "Preview".
     */
    public String getReadTypeLabel(String magazineId, String articleId) {
        String type = "Preview";
        if (dataManager.hasAccessTo(magazineId)) {
            type = "SRZ";
        } else if (getIntent().hasExtra("isFromNotification")) {
            type = "Newsstand Article";
        } else if (getIntent().hasExtra("isFullRead") && getIntent().getBooleanExtra("isFullRead", false)) {
            type = "Deeplink free";
        } else if (AppUtils.isFreeArticle(this, articleId)) {
            type = "Free article";
        }
        return type;
    }

    /**
     * Called by a page to report its cover. num = max(imgCode, 1), so a code of 0 or below points
     * at the first page. If pageList has that 1-based page with a non-empty thumbnail, it is used.
     * Otherwise the title, then the URL, is stored. Example: imgCode 0 with 10 pages reads
     * pageList.get(0).
     */
    @Override
    public void showCover(String url, String title, final int pos, int imgCode) {
        ttsSourceUrl = url;
        ttsSourceTitle = title;
        int num = Math.max(imgCode, 1);
        if (pageList != null && pageList.size() > 0 && pageList.size() >= num
                && pageList.get(num - 1).getThumbNailURL() != null
                && !TextUtils.isEmpty(pageList.get(num - 1).getThumbNailURL())) {
            thumbUrls.put(pos, pageList.get(num - 1).getThumbNailURL());
            pdfPositions.put(pos, num);
            updateThumbVisibility();
        } else {
            if (title != null && !TextUtils.isEmpty(title)) {
                thumbUrls.put(pos, title);
            } else if (url != null && !TextUtils.isEmpty(url)) {
                thumbUrls.put(pos, url);
            }
            // The page number is recorded even when neither a title nor a URL was stored, so the
            // thumbnail tap can still pass it on.
            pdfPositions.put(pos, num);
            updateThumbVisibility();
        }
    }

    /**
     * Looks at the item at startPosition rather than the current page. When the issue is not
     * geo-blocked for the stored "defaultStore", or has no geo-block value, and the user's age
     * rating fails the issue's rating, the reader is replaced by the restricted message and close
     * button.
     */
    @Override
    public void onIssueDetailsLoaded2(IssueDetailsHolder issue) {

        if (pageItems.get(startPosition) instanceof Articles) {
            getIntent().getStringExtra("mag_id");
            getIntent().getStringExtra("art_id");
            ((Articles) pageItems.get(startPosition)).getArtid();
            ((Articles) pageItems.get(startPosition)).getMagid();
            if (issue != null && issue.getMetaData() != null) {
                metaDataHolder = issue.getMetaData();
                if (metaDataHolder.getGeoBlock() == null || metaDataHolder.getGeoBlock().equals("") || !metaDataHolder.getGeoBlock().contains(AppPreferences.getInstance(this).getString("defaultStore"))) {
                    if (userDetails != null && !AppUtils.isAgeAllowed(userDetails.getAgeRating(), metaDataHolder.getAge_rate())) {
                        coordinateLayout.setVisibility(View.GONE);
                        restrictedText.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * A favourite change clears the pending purchase ids, sets "home_favourite_refresh" and pushes
     * access and user details into the adapter before a full refresh.
     */
    @Override
    public void onFavouriteRefresh(boolean addedToFavourites) {
        pendingProductId = "";
        pendingSku = "";
        AppPreferences.getInstance(this).putBoolean("home_favourite_refresh", true);
        pagerAdapter.setFontSize(accessLevel);
        pagerAdapter.setUserDetails(userDetails);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Online while speaking, it speaks the current article, or opens the login screen with request
     * code 500 and stops speech if there is no adapter. Not speaking, it reloads the page layout.
     * Offline while speaking, it only shows the connection message.
     */
    public void resumeSpeech() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (speechPlaying) {
                if (pagerAdapter != null) {
                    speakCurrentArticle();
                } else {
                    startActivityForResult
                            (new Intent(this, LoginNewActivity.class).putExtra("fromActivity", "Register"), 500);
                    speechPlaying = false;
                }
            } else {
                loadCurrentPage();
            }
        } else {
            if (!speechPlaying)
                loadCurrentPage();
            else
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    public void loadCurrentPage() {
        pagerAdapter.refreshLayout(currentPage);
    }

    /**
     * Checks the static flag, not the preference, and clears it before sending the delete action.
     * Any exception during the stop is printed and swallowed.
     */
    public void stopSpeechIfRunning() {
        try {
            if (ttsServiceRunning) {
                ttsServiceRunning = false;

                Intent speechIntent = new Intent(this, SpeechService.class).setAction("action_delete");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(speechIntent);
                } else {
                    startService(speechIntent);
                }
                playerControl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The forward path shared by the next button and the pages. Setting needsRefresh makes the
     * next article selection refresh the adapter once. The strip is shown only when online before
     * the animator and pager step forward.
     */
    @Override
    public void onPageReset() {
        needsRefresh = true;
        controlsVisible = true;
        if (AppUtils.isNetworkAvailable(this)) {
            animator.setVisibility(View.VISIBLE);
            closeThumbButton.setVisibility(View.VISIBLE);
        } else {
            animator.setVisibility(View.GONE);
            closeThumbButton.setVisibility(View.GONE);
        }

        Map<String, Object> trackingparams = new HashMap<String, Object>();
        trackingparams.put("OS", "Android");
        trackingparams.put("Action", "SRP - Next Article");
        trackingparams.put("Page", "Stories Reader Page");
        trackingparams.put("Type", "Stories Reader Page");
        AppUtils.trackEvent(this, trackingparams);

        animator.showNext();
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    /**
     * Reloads user details for every returning screen. A 222 success jumps to the chosen article,
     * matched by id, and falls back to index 0 when there is no match or no article. The reload
     * result codes refresh favourites and access.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        userDetails = dataManager.getUserDetails();
        if (resultCode == RESULT_OK && requestCode == 222) {
            Articles article = (Articles) returnedIntent.getParcelableExtra("EZREAD_SELECTED_ARTICLE");
            int position = 0;
            if (article != null) {
                for (int i = 0; i < pageItems.size(); i++) {
                    if (pageItems.get(i) instanceof Articles
                            && article.getArtid().equals(((Articles) pageItems.get(i)).getArtid())) {
                        position = i;
                        break;
                    }
                }
            }
            setPage(position);
        }
        if (resultCode == 111 ||
                resultCode == reloadResultCode ||
                resultCode == reloadResultCodeAlt) {
            loadFavourites();
            updateMenu();
            refreshAccessAndData();
        }
    }

    /**
     * For the "widgets" source, speech is stopped first. As the task root, it resets two
     * preference flags and starts SplashActivity. Otherwise it returns result 601. Either way the
     * activity finishes with a custom transition instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (sourceType.equals("widgets")) stopSpeechService();
        if (isTaskRoot()) {
            AppPreferences.getInstance(this).putBoolean("news_download", false);
            AppPreferences.getInstance(this).putBoxedBoolean("shareArticle", false);
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            setResult(601, new Intent());
        }
        finish();
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    /**
     * Sets up the window, reads the launch extras, then runs init, setupViews and loadArticleData
     * in that order before precomputing the share link and logging the page view.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        if (Build.VERSION.SDK_INT >= 24) {
            WebView webView = new WebView(this);
        }
        super.onCreate(icicle);
        // The screen is kept on while this reader is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_article_main);


        // The speech receiver is registered before the views are bound, on the local broadcast bus
        // only.
        LocalBroadcastManager.getInstance(this).registerReceiver(speechReceiver, new IntentFilter("SpeechServiceUpdates"));

        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("from")) {
                    sourceType = getIntent().getExtras().getString("from", "articles");

                }
                startPosition = getIntent().getExtras().getInt("position", 0);
                childPosition = getIntent().getExtras().getInt("mChildPosition", 0);
                if (getIntent().hasExtra("magazineId")) {
                    magazineId = getIntent().getStringExtra("magazineId");
                }
                if (getIntent().hasExtra("editionId")) {
                    editionId = getIntent().getStringExtra("editionId");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A null bundle means a fresh start rather than a recreation, and only then is the
        // saved-article change counter reset.
        if (icicle == null) {
            AppPreferences.getInstance(this).putInt("is_saved_article_changed", 0);
        }
        imageLoader = new ImageLoader(getApplicationContext());
        init();
        setupViews();
        loadArticleData();
        // Uses startPosition, which loadArticleData may already have reset to 0.
        if (pageItems != null && pageItems.size() > 0 && pageItems.get(startPosition) instanceof Articles) {
            selectedArticle = (Articles) pageItems.get(startPosition);
            String shareUrl = "";

            // This precomputed link wraps the utm values in brackets and escapes spaces and quotes
            // for both forms. shareArticle builds its own link separately.
            if (selectedArticle.getCanon_url() != null && !selectedArticle.getCanon_url().isEmpty()) {
                shareUrl = "http://www.newsstand.example/stories/" + selectedArticle.getCanon_url() + "?utm_source=[android_newsstand]";
            } else {
                shareUrl = "http://www.newsstand.example/stories/" + selectedArticle.getMagid() + "/" + selectedArticle.getIssueid() + "/" + selectedArticle.getArtid() + "?utm_source=[android_newsstand]";
            }

            if (userDetails != null && userDetails.getUserID() != null
                    && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareUrl = shareUrl + "&utm_term=[" + userDetails.getUserID() + "]";
            }

            shareUrl = (shareUrl.replace(" ", "%20").replace("'", "\\'")).trim();
            this.shareUrl = shareUrl;
            this.shareTitle = this.articleTitle = selectedArticle.getTitle();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Page", "Stories Reader Page");
        params.put("OS", "Android");
        AppUtils.trackPageView(this, params);

    }

    /**
     * Dialog id 999 is a date picker whose latest selectable date is now, seeded from AppUtils'
     * stored day, month and year. Any other id gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                DatePickerDialog datePicker = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.day);
                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePicker;
            default:
                return null;
        }
    }

    /**
     * Clip articles on the current page hide the text-size item, while any other page shows it.
     * The share item is visible in both cases. The language flag is set only when languageList has
     * entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_detail_article, menu);
        updateMenu();
        AppPreferences.getInstance(this).getBoolean("article_size", false);
        if (pageItems != null && pageItems.size() > currentPage && pageItems.get(currentPage) instanceof Articles
                && ((Articles) pageItems.get(currentPage)).isShowClips()) {
            showFontItem = false;
            showShareItem = false;
            showMoreItem = true;
            showLanguageItem = false;
            menu.findItem(R.id.action_text_size).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(true);
            return true;
        }
        showFontItem = true;
        showShareItem = true;
        showMoreItem = true;
        menu.findItem(R.id.action_text_size).setVisible(true);
        if (languageList != null && languageList.size() > 0) {
            showLanguageItem = true;
        } else {
            showLanguageItem = false;
        }
        menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    /**
     * Unregisters the receiver before stopping speech, so no status broadcast reaches the views
     * while they are being torn down. Billing is disposed under the same condition that created
     * Values.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(speechReceiver);
        stopSpeechService();
        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isBillingEnabled(this))
            disposeBilling();
        super.onDestroy();
    }

    /**
     * A back key press records RESULT_OK and then lets the default key handling continue.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reopening from the speech notification shows the player as playing and moves the pager to
     * speechPosition with that article's cover and title.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction().equalsIgnoreCase("text_to_speech_notification")) {
            playerControl.setVisibility(View.VISIBLE);
            updateSpeechIcons();
            speechPlaying = true;
            updateSpeechIcon();
            pager.setCurrentItem(speechPosition, true);
            currentPage = speechPosition;
            currentArticle = pagerAdapter.getArticle(currentPage);
            if (currentArticle != null && currentArticle != null) {
                imageLoader.displayImage(currentArticle.getCoverImage(), mediaImage);
                mediaTitle.setText(Html.fromHtml(currentArticle.getTitle()));
            }
        }
    }

    /**
     * Items with an empty title go straight to the default handling. Both "more" and text size
     * open the font dialog, and every branch returns the default result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.toString().equalsIgnoreCase("")) {
            return super.onOptionsItemSelected(item);
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_more) {
            showFontSizeDialog();
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_share) {
            shareArticle();
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_speech) {
            handleSpeechClick();
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.action_text_size) {
            showFontSizeDialog();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Skipped when launched with "isFromNotification" equal to 1. Each reader event gets its flip
     * count and the selection time in seconds, and its duration becomes the gap to the next event,
     * or to now for the last one, in hundredths of a second.
     */
    @Override
    protected void onPause() {
        if (!getIntent().hasExtra("isFromNotification") ||
                getIntent().getIntExtra("isFromNotification", 0) != 1) {
            if (readerEvents != null && readerEvents.size() > 0) {
                for (int eventPosition = 0; eventPosition < readerEvents.size(); eventPosition++) {
                    KinesisArticleReader readerEvent = readerEvents.get(eventPosition);
                    currentArticle = pagerAdapter.getArticle(readerEvent.getArticlePosition());
                    readerEvent.setNumofflips("" + AppPreferences.getInstance(this).getFlipCount(readerEvent.getArticleid()));
                    readerEvent.setDatetime("" + (readerEvent.getDuration() / 1000));
                    // Reading time is kept in hundredths of a second
                    if (eventPosition != readerEvents.size() - 1) {
                        readerEvent.setDuration((readerEvents.get(eventPosition + 1).getDuration() - readerEvent.getDuration()) / 10);
                    } else {
                        readerEvent.setDuration((System.currentTimeMillis() - readerEvent.getDuration()) / 10);
                    }
                    // Only durations under 30000 hundredths (300 s) are reported. The formatted
                    // read event also needs at least three digits, i.e. 1.00 s. Example:
                    // selections at 1,000,000 and 1,012,340 ms give 1234, then "12.34", logged as
                    // Read Time 12.
                    if (readerEvent.getDuration() < 30000) {
                        String duration = readerEvent.getDuration() + "";
                        if (duration.length() > 2) {
                            String time = duration.substring(0, duration.length() - 2)
                                    + "." + duration.substring(duration.length() - 2, duration.length());
                            {
                                Map<String, Object> readEventParams = new HashMap<>();
                                readEventParams.put("MagazineID", readerEvent.getMid());
                                readEventParams.put("ArticleID", readerEvent.getArticleid());
                                readEventParams.put("IssueID", readerEvent.getIssid());
                                readEventParams.put("Read Type", getReadTypeLabel(readerEvent.getMid(), readerEvent.getArticleid()));
                                readEventParams.put("OS", "Android");
                                readEventParams.put("App", "Newsstand");
                                readEventParams.put("Category", readerEvent.getCatid());
                                readEventParams.put("Language", readerEvent.getLangName());
                                String articleType = "Text";
                                if (getIntent().hasExtra("isHighlight")) {
                                    articleType = "ezread+ highlighter";
                                } else if (catalogLayout.getVisibility() == View.VISIBLE) {
                                    articleType = "ezread+";
                                }
                                readEventParams.put("Article Type", articleType);
                                String from = "Text";
                                double duration1 = Double.parseDouble(time);
                                if (getIntent().hasExtra("isHighlight")) {
                                    from = "ezread+ highlighter";
                                } else if (catalogLayout.getVisibility() == View.VISIBLE) {
                                    from = "ezread+";
                                } else if (getIntent().hasExtra("isFrom") && getIntent().getStringExtra("isFrom") != null) {
                                    from = getIntent().getStringExtra("isFrom");
                                }
                                readEventParams.put("From", from);
                                readEventParams.put("Read Time", (int) duration1);
                                AppUtils.trackReadEvent(this, readEventParams);
                            }
                        }
                        // Every event under the limit also goes to the read-time tracker with its
                        // title, magazine and read type, inside its own analytics session.
                        FlurryAgent.onStartSession(this);
                        AnalyticsTracker2 kinesisReaderEvents = new AnalyticsTracker2(this);
                        String articleTitle = readerEvent.getArticleTitle();
                        String magName = readerEvent.getMagazineName();
                        String readType = readerEvent.getReadtype();
                        kinesisReaderEvents.trackReadTime(articleTitle, magName, readType);
                        FlurryAgent.onEndSession(this);
                    }
                }
                // Cleared after reporting so that the next pause does not count these events
                // again.
                readerEvents.clear();
            }
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        return super.onPrepareOptionsMenu(paramMenu);
    }

    /**
     * The adapter is told the current page again. The player bar and icon come from the
     * "tts_service_running" and "tts_article_playing" preferences rather than from fields, since
     * speech may have changed while this screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.onPageSelected(currentPage);
        }
        if (AppPreferences.getInstance(this).getBoolean("tts_service_running", false)) {
            playerControl.setVisibility(View.VISIBLE);
            boolean isSpeaking = AppPreferences.getInstance(this).getBoolean("tts_article_playing", false);
            updateSpeechIcons();
            if (isSpeaking) {
                speechPlaying = true;
                playPauseButton.setImageResource(R.drawable.pause_speech_icon);
            } else {
                speechPlaying = false;
                playPauseButton.setImageResource(R.drawable.play_speech_icon);
            }
        } else {
            playerControl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Passes the current page to the adapter before stopping.
     */
    @Override
    protected void onStop() {
        if (pagerAdapter != null) {

            pagerAdapter.notifyPositionChanged(currentPage);
        }
        super.onStop();
    }

    /**
     * A loaded article is converted through toArticle. A null result falls back to the "article"
     * extra list. Both lists are extended and refreshArticles rebinds, with bindArticles putting
     * the loaded article first.
     */
    @Override
    public void onArticleLoaded(GetArticle article) {
        ArrayList<Articles> tempList = new ArrayList<>();
        currentArticle = article;

        if (article != null) {
            tempList.add(toArticle());
        } else {
            tempList = (ArrayList<Articles>) getIntent().getSerializableExtra("article");
        }

        articleList.addAll(tempList);
        pageItems.addAll(articleList);
        refreshArticles();
    }

    /**
     * Failing to load the single shared article closes the reader.
     */
    @Override
    public void onArticleFailed() {
        finish();
    }

    /**
     * The spoken text is the title, description and content joined with ". ". The last argument is
     * "1" when the article is shoppable or free, and "" otherwise. Without an article or title,
     * speech stops and the menu is rebuilt.
     */
    public void speakCurrentArticle() {
        // The article comes from speechPosition, but the position handed to updateLayout is the
        // pager's current item.
        currentArticle = pagerAdapter.getArticle(speechPosition);
        if (currentArticle != null && currentArticle.getTitle() != null) {
            imageLoader.loadImage(currentArticle.getCoverImage(), mediaImage);
            mediaTitle.setText(Html.fromHtml(currentArticle.getTitle()));
            if (currentArticle.getShoppable().equals("1") ||
                    currentArticle.getIsFree().equals("1")) {
                pagerAdapter.updateLayout(
                        currentArticle.getTitle() + ". " +
                                currentArticle.getShortDesc() + ". " +
                                currentArticle.getArticleContent() + ".",
                        currentArticle.getArticleID(),
                        pager.getCurrentItem(),
                        "1");
            } else {
                pagerAdapter.updateLayout(
                        currentArticle.getTitle() + ". " +
                                currentArticle.getShortDesc() + ". " +
                                currentArticle.getArticleContent() + ".",
                        currentArticle.getArticleID(),
                        pager.getCurrentItem(),
                        "");
            }
        } else {
            speechPlaying = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * The running flag is reloaded from preferences. If the service is not running, the current
     * page becomes the speech position and toggleSpeech starts it through resumeSpeech. If it is
     * running on another page, the service is asked to move to currentPage. On the same page
     * nothing happens.
     */
    public void startSpeechPlayback() {
        ttsServiceRunning = AppPreferences.getInstance(this).getBoolean("tts_service_running", false);
        if (!ttsServiceRunning) {
            // Start playing TTS
            mediaProgress.setVisibility(View.VISIBLE);
            lastSpeechPage = pager.getCurrentItem();
            speechPosition = currentPage;
            speechPlaying = true;
            toggleSpeech();
        } else {
            if (speechPosition != pager.getCurrentItem()) {
                mediaProgress.setVisibility(View.VISIBLE);
                lastSpeechPage = pager.getCurrentItem();
                Intent speechIntent = new Intent(ArticleActivity.this, SpeechService.class).setAction("action_notify_position");
                speechIntent.putExtra("position", currentPage);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(speechIntent);
                } else {
                    startService(speechIntent);
                }
            }
        }
    }

    /**
     * Refreshes every page through the pager's adapter. handleSpeechClick uses it before unlocking
     * a page.
     */
    public void notifyPagerChanged() {
        pager.getAdapter().notifyDataSetChanged();
    }

}
