/*
 * Shows one article as a page inside an article pager: it loads the article's details from the
 * network, or from the user's saved copy when offline, fills an HTML template from the app's
 * assets, and displays the result in a WebView. While the article is shown it limits how far
 * readers without access can scroll, counts free articles in preferences, and reads the text aloud
 * one sentence at a time. It also scales the text from a seek bar, shares the article when the
 * page opens custom URL schemes, and lets the reader follow topics. The constructor only stores
 * arguments, so initViews must run next: it creates the views, the database helper, the access
 * level and the speech engine that the later methods rely on. accessLevel, freeArticleCount and
 * freeArticleUnlocked are shared by the scroll callback, the speech gate and the unlock methods,
 * which decide together what the reader may see.
 */
package com.evrorex.maglibrary.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.ArticlePagerAdapter;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.PageActionListener;
import com.evrorex.maglibrary.PageChangeListener;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.ShareHelper;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.ArticleKeyword;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.DynamoDbUpdation;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.ArticleParentViewPager;
import com.evrorex.maglibrary.views.CustomWebView;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.views.ObservableScrollView;
import com.evrorex.maglibrary.views.ScrollViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import app.network.ApiServiceFactory;
import parsing.ArticleParser;
import database.DatabaseHelper;

import retrofit2.Call;

public class ArticleWebPageFragment extends FrameLayout implements View.OnClickListener, ScrollViewListener, TextToSpeech.OnInitListener
        , TextToSpeech.OnUtteranceCompletedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled from the fetched or saved article in setData. The magazine popup and the "read this
     * magazine" link use them to open the issue.
     */
    public String magazineId, issueId, issueName, coverImage;
    private CustomWebView webView;
    private ObservableScrollView scrollView;
    private LinearLayout paginationMenu, loginLayout;
    private android.widget.TextView magazineNameView;
    private Dialog magazinePopup;
    private RelativeLayout freeArticleLayout;
    private ImageView backArrow;
    private Context context;
    private Articles article;
    /**
     * articlePosition is the key under which setData caches the loaded article in the pager
     * adapter.
     */
    private int articlePosition, pageCount;
    /**
     * nextArticleId is passed into the template, and an empty value makes the page script hide the
     * next-article link. articleUrl is stored from the constructor, while fetching uses the
     * article's own URL.
     */
    private String nextArticleId, articleUrl;
    private PageChangeListener navigationListener;
    private LoadingDialog loadingDialog;
    private AppCompatButton loginButton, freeContinueButton;
    private RelativeLayout fontChangeLayout;
    private ImageView closeButton;
    private SeekBar fontSeekBar;
    private String userAgent, shareDescription, shareTitle;
    private RelativeLayout mainLayout;
    /**
     * The value "Magazine" is a marker: setData then shows the back arrow, and a tap on the name
     * opens the magazine list instead of the issue popup.
     */
    public String magazineName = "";
    /**
     * Page number of the article within its issue, sent as the "pNo" extra when the issue is
     * opened.
     */
    public String startPage = "0";
    /**
     * Loaded from the "shareArticle" preference. When true, the scroll limit for readers without
     * access is switched off.
     */
    private Boolean shareEnabled = false;
    private boolean lastItem;
    public String extraScripts;
    private AppCompatTextView goldSubscribeText, goldLabel, noInternetText, freeReadText;
    private LinearLayout goldBottomLayout;
    /**
     * accessLevel is 1 when the user has a subscription, or is promoted by refreshAccessState, and
     * 0 otherwise. freeArticleCount mirrors the "article_count" preference and is reloaded by
     * canReadArticle and refreshAccessState.
     */
    private int actionBarSize, dpSize38, accessLevel, freeArticleCount;
    /**
     * When true, the access overlays are hidden and scrolling is never limited, whatever the
     * access level.
     */
    private boolean readOnly;
    private UserDetails userDetails;
    private Context activityContext;
    private DatabaseHelper userDatabase;
    private MProgress progressView;
    private PageActionListener pageActionListener;
    private ArrayList<String> followedTopics;
    private String screenType;
    private ArrayList<ArticleKeyword> keywords;
    private ArticleParentViewPager parentPager;

    private String shareUrl;
    /**
     * Set once this article has been unlocked through consumeFreeArticle or applyZoom. It lifts
     * the scroll limit for the page.
     */
    private Boolean freeArticleUnlocked = false;
    private int screenWidth = 0, screenHeight = 0;
    private TextToSpeech tts = null;
    private int speechIndex = 0; // index of the next sentence (split on ".") to speak
    /**
     * Last text handed to speakText. toggleSpeech resumes it and onUtteranceCompleted splits it
     * again to find the next sentence.
     */
    private String pendingSpeechText;
    /**
     * Cleared when toggleSpeech stops playback, so the completion callback of the interrupted
     * sentence does not queue the next one.
     */
    private boolean speechActive = true;
    private GetArticle detailedArticle;
    private UtteranceProgressListener speechListener;
    private Handler handler = new Handler();
    /**
     * Stored by onShowCustomView and used by onHideCustomView to close the full-screen video.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ArticleVideoChromeClient videoChromeClient;
    private ImageLoader imageLoader;
    /**
     * Set only when the constructing context implements ArticleAccessCallback, which is why every
     * use checks it for null first.
     */
    private ArticleAccessCallback articleCallback;

    /**
     * Stores the page's inputs and measures a few sizes. No views exist yet: initViews must be
     * called before any method that touches views, the database or speech.
     */
    public ArticleWebPageFragment(Context context, Articles article, int position, ArticleParentViewPager parentViewPager,
                                  int pageCount, String nextArticleId, String articleUrl, boolean readOnly, String extraScripts) {
        super(context);
        this.context = context;
        this.article = article;
        this.articlePosition = position;
        this.pageCount = pageCount;
        this.nextArticleId = nextArticleId;
        this.articleUrl = articleUrl;
        this.parentPager = parentViewPager;
        this.extraScripts = extraScripts;

        TypedValue typedValue = new TypedValue();
        // Converts the theme's action bar height into pixels. If the context is null or the theme
        // lacks the attribute, actionBarSize stays 0.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

        dpSize38 = (int) (AppUtils.dpToPx(38, context));
        this.readOnly = readOnly;
        imageLoader = new ImageLoader(getContext());

        if (context instanceof ArticleAccessCallback) {
            articleCallback = (ArticleAccessCallback) context;
        }
    }

    /**
     * Builds the whole page. It opens the database and reads the user, starts speech, inflates the
     * layout, works out the access level, starts loading the article, configures the WebView and
     * wires the click listeners. Loading the article comes before the WebView settings and
     * addView. On the online path this is harmless, because the fetch finishes later on the main
     * thread. On the offline path, however, setData runs at once.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void initViews() {
        userDatabase = new DatabaseHelper(getContext());
        // Opens the connection only when the helper's database is not already open, so an open
        // connection is not opened twice.
        if (!userDatabase.getDatabase().isOpen()) {
            userDatabase.open();
        }
        userDetails = userDatabase.getUserDetails();

        // The engine reports readiness later through onInit. Only then are the completion listener
        // and the speech rate applied.
        initTextToSpeech();

        if (getContext() instanceof PageChangeListener)
            navigationListener = (PageChangeListener) getContext();

        if (context instanceof PageActionListener)
            pageActionListener = (PageActionListener) context;

        // A resource string that tells screen classes apart. "1" gets a stacked, full-width
        // subscription bar and a full-width popup, and "2" changes the width divisors in
        // setGoldBottom.
        screenType = getResources().getString(R.string.screen_type);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View articleView = inflater.inflate(R.layout.article_webview, null);
        webView = (CustomWebView) articleView.findViewById(R.id.article_web);
        scrollView = (ObservableScrollView) articleView.findViewById(R.id.article_scroll);
        loginLayout = (LinearLayout) articleView.findViewById(R.id.article_login_layout);
        activityContext = getContext();
        magazinePopup = new Dialog(context);
        scrollView.setScrollViewListener(this);
        shareEnabled = AppPreferences.getInstance(context).getBoolean("shareArticle");

        goldBottomLayout = (LinearLayout) articleView.findViewById(R.id.goldBottomLayout);
        goldSubscribeText = (AppCompatTextView) articleView.findViewById(R.id.txtGoldSubsc);
        goldLabel = (AppCompatTextView) articleView.findViewById(R.id.txtGoldLable);
        noInternetText = (AppCompatTextView) articleView.findViewById(R.id.nointernet);
        backArrow = (ImageView) articleView.findViewById(R.id.backarrow);
        loginButton = (AppCompatButton) articleView.findViewById(R.id.article_login_button);
        freeReadText = (AppCompatTextView) articleView.findViewById(R.id.article_free_read);
        freeContinueButton = (AppCompatButton) articleView.findViewById(R.id.article_free_continue_button);
        fontChangeLayout = (RelativeLayout) articleView.findViewById(R.id.font_change_layout);
        closeButton = (ImageView) articleView.findViewById(R.id.close);
        fontSeekBar = (SeekBar) articleView.findViewById(R.id.seek_bar);
        fontSeekBar.setOnSeekBarChangeListener(this);
        // Progress is set to 0 before the maximum becomes 100. applyZoom later moves the thumb to
        // match the saved zoom.
        fontSeekBar.setProgress(0);
        fontSeekBar.setMax(100);

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 marks the login flow. The cast requires the host to be
                // MainActivity1.
                Intent intent = new Intent(activityContext, LoginNewActivity.class);
                ((MainActivity1) activityContext).startActivityForResult(intent, 111);
            }
        });

        progressView = (MProgress) articleView.findViewById(R.id.progress);

        // Replaces the subscribe label when the buy-now option is on.
        if (AppUtils.isBuyNowEnabled(context))
            goldSubscribeText.setText("Buy now");

        if (screenType.equals("1")) {
            goldSubscribeText.setPadding(25, 0, 25, 0);
        }

        // Pixel sizes of the display. setGoldBottom, called next, reads screenWidth, so these must
        // be set first.
        screenWidth = getWidth1();
        screenHeight = getHeight1();
        setGoldBottom();

        // Limits reading for users without a subscription. The limit applies only when sharing is
        // off, the article is not unlocked and the page is not read-only. Scrolling below 500 px
        // snaps back: t = 650 leads to scrollTo(0, 500). Scrolling back above 300 px hides the
        // three access overlays. Between 300 and 500 nothing changes.
        webView.setOnScrollChangedCallback(new CustomWebView.ScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Readers without access cannot scroll past the preview
                if (!String.valueOf(accessLevel).equals("1")) {
                    if (!shareEnabled && !freeArticleUnlocked && !readOnly) {
                        if (t > 500) {
                            webView.scrollTo(0, 500);
                            // Re-applies the saved zoom, which also checks again whether the
                            // article is unlocked. It either lifts the limit or refreshes the
                            // access overlays.
                            applyZoom(article.getArtid(), AppPreferences.getInstance(activityContext).getArticleTextZoom());
                        } else if (t < 300) {
                            freeArticleLayout.setVisibility(GONE);
                            goldBottomLayout.setVisibility(GONE);
                            loginLayout.setVisibility(GONE);
                        }
                    }
                }
            }
        });

        // Fixed user agent string sent with every request from this WebView.
        userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
        webView.setWebViewClient(new ArticleWebViewClient());
        videoChromeClient = new ArticleVideoChromeClient();
        webView.setWebChromeClient(videoChromeClient);
        mainLayout = (RelativeLayout) articleView.findViewById(R.id.mainLayout);
        paginationMenu = (LinearLayout) articleView.findViewById(R.id.paginationMenu);
        magazineNameView = (TextView) articleView.findViewById(R.id.magName);
        freeArticleLayout = (RelativeLayout) articleView.findViewById(R.id.freearticle_layout);

        // A second helper is created from the same context and the user is read again. The
        // subscription check below uses this fresh copy.
        userDatabase = new DatabaseHelper(activityContext);
        if (!userDatabase.getDatabase().isOpen()) {
            userDatabase.open();
        }
        userDetails = userDatabase.getUserDetails();
        // A subscription of type "1" for the user's uuid sets accessLevel to 1. Anything else
        // leaves it at 0.
        boolean isGold = userDatabase.hasSubscription(userDetails.getUuID(), "1");

        if (isGold) {
            accessLevel = 1;
        } else {
            accessLevel = 0;
        }

        // Online with an article, details are fetched by the article's URL. Otherwise only a
        // signed-in user, meaning a non-empty user id, can read the copy saved under their uuid.
        // Anyone else sees the no-internet view.
        if (AppUtils.isNetworkAvailable(getContext()) && article != null) {
            fetchArticle(article.getUrl());
        } else {
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                detailedArticle = userDatabase.getSavedArticle(userDetails.getUuID(), article.getArtid());
                if (detailedArticle != null) {
                    setData(detailedArticle);
                } else {
                    showNoInternet();
                }
            } else {
                showNoInternet();
            }
        }

        // JavaScript must stay on: the page script built in buildPageScript and the handleFollow
        // call from toggleFollow both run inside the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        // Local file access is switched off. Pages loaded from the asset base URL can still reach
        // asset files, which Android serves separately from general file access.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(userAgent);
        // Long press is disabled, so the WebView's text selection menu does not appear on the
        // article.
        webView.setLongClickable(false);
        // Starts at the zoom the user saved, the same value that onStopTrackingTouch writes.
        webView.getSettings().setTextZoom(AppPreferences.getInstance(activityContext).getArticleTextZoom());

        // Attaches the inflated layout to this FrameLayout. Until this point nothing of the page
        // is on screen.
        addView(articleView);

        // The host decides what clearing the items means. Without a PageActionListener the tap
        // does nothing.
        paginationMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageActionListener != null)
                    pageActionListener.onItemsCleared();
            }
        });

        // The subscribe or buy-now text reports to the host through onItemsLoaded.
        goldSubscribeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageActionListener != null)
                    pageActionListener.onItemsLoaded();
            }
        });

        // With the "Magazine" marker, the tap opens the magazine list on MainActivity1. Otherwise,
        // and only while online, it builds a popup with the issue cover and titles and a button
        // that opens the issue.
        magazineNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (magazineName.equals("Magazine")) {
                    MainActivity1 mainActivity = (MainActivity1) context;
                    mainActivity.openMagazines();
                } else {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        // The isShowing check stops a second tap from stacking another popup. A
                        // new Dialog is built each time, so its contents always reflect the
                        // current fields.
                        if (!magazinePopup.isShowing()) {
                            magazinePopup = new Dialog(context);
                            magazinePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            magazinePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            magazinePopup.setContentView(R.layout.article_magazine_popup);
                            ImageView magImage = (ImageView) magazinePopup.findViewById(R.id.mag_img);
                            LinearLayout closeLyt = (LinearLayout) magazinePopup.findViewById(R.id.magazine_closebtn);
                            closeLyt.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (magazinePopup.isShowing()) {
                                        magazinePopup.dismiss();
                                    }
                                }
                            });

                            // The cover is shown at 120 by 170 dp with 10 dp margins on the left,
                            // top and bottom.
                            imageLoader.displayImage(coverImage, magImage);
                            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (AppUtils.dpToPx(120, context)), (int) (AppUtils.dpToPx(170, context)));
                            int leftPadding = (int) (AppUtils.dpToPx(10, context));
                            imageParams.leftMargin = (leftPadding);
                            imageParams.topMargin = (leftPadding);
                            imageParams.bottomMargin = (leftPadding);
                            magImage.setLayoutParams(imageParams);

                            TextView magazineTitleTv = (TextView) magazinePopup.findViewById(R.id.magazineTitle);
                            magazineTitleTv.setText(magazineName);
                            TextView magazineTitleTxtTv = (TextView) magazinePopup.findViewById(R.id.magazineTitleTxt);
                            // Html.fromHtml renders the magazine name in bold inside the sentence.
                            magazineTitleTxtTv.setText(Html.fromHtml("This article was featured in " + issueName + " of <b> " + magazineName + "</b>"));

                            TextView readBtn = (TextView) magazinePopup.findViewById(R.id.readBtn);
                            readBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When articles are free to read but the user is anonymous (no
                                    // details, or an empty or "0" id), the host is asked for a
                                    // login. Otherwise the issue opens with request code 102.
                                    if (userDatabase.isContentFree("Article") && (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))) {
                                        if (articleCallback != null)
                                            articleCallback.onLoginRequired();
                                    } else {
                                        Intent intent = new Intent(context, IssueActivityNew.class);
                                        intent.putExtra("magazine_id", magazineId);
                                        intent.putExtra("issueId", issueId);
                                        intent.putExtra("pNo", startPage);
                                        ((Activity) context).startActivityForResult(intent, 102);
                                    }
                                }
                            });

                            ScrollView layout_parent = (ScrollView) magazinePopup.findViewById(R.id.layout_magazine);
                            LinearLayout.LayoutParams feat_Params;
                            // Screen type "1" uses the full width. Other screens use 60% of the
                            // screen width.
                            if (screenType.equalsIgnoreCase("1"))
                                feat_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            else
                                feat_Params = new LinearLayout.LayoutParams((int) (AppUtils.getScreenSize(context).x * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);

                            feat_Params.gravity = Gravity.CENTER;
                            layout_parent.setLayoutParams(feat_Params);


                            magazinePopup.show();
                        }
                    }
                }
            }
        });
        // Unlocks the current article with one free read. If the user must log in first, the login
        // screen opens instead.
        freeContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                consumeFreeArticle(article.getArtid());
            }
        });
        // All four callbacks are empty. Reading the next sentence happens in onUtteranceCompleted,
        // which onInit registers.
        speechListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                super.onRangeStart(utteranceId, start, end, frame);
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onDone(String s) {
            }
        };
    }

    /**
     * Copies the issue metadata into fields, sets up the header, caches the article in the pager
     * adapter, then fills the asset template and loads it into the WebView. Both the fetch and the
     * offline path end here.
     */
    private void setData(GetArticle articleList) {
        String articleTitle = articleList.getTitle();
        String shortDesc = articleList.getShortDesc();
        String author = articleList.getMagzByline();
        String imageUrl = articleList.getPrefImg();
        String articleContent = articleList.getArticleContent();

        magazineId = articleList.getMagazineID();
        magazineName = articleList.getMagazineName();
        issueId = articleList.getIssueID();
        issueName = articleList.getIssueName();
        coverImage = articleList.getCoverImage();
        startPage = articleList.getStart();

        // Subscribers and read-only pages have the access overlays hidden as soon as the data
        // arrives.
        if (accessLevel == 1 || readOnly) {
            goldBottomLayout.setVisibility(GONE);
            loginLayout.setVisibility(GONE);
            webView.setVerticalScrollBarEnabled(true);
        }

        // Header rules: the "Magazine" marker shows the back arrow. A magazine or issue id of "0"
        // hides the name but keeps its space, because it is INVISIBLE, not GONE.
        if (magazineName.equals("Magazine")) {
            backArrow.setVisibility(VISIBLE);
            magazineNameView.setText("Magazine");
        } else {
            backArrow.setVisibility(GONE);
            if (magazineId.equals("0") || issueId.equals("0")) {
                magazineNameView.setVisibility(INVISIBLE);
            } else {
                magazineNameView.setText(magazineName);
            }
        }

        ((ArticlePagerAdapter) parentPager.getAdapter()).cacheArticle(articleList, articlePosition);
        String formattedString;
        try {
            // The buffer is sized by available() and filled by a single read. The bytes are
            // decoded with the platform's default charset.
            InputStream is = getContext().getAssets().open("articlesample.html");
            int length = is.available();
            byte[] data = new byte[length];
            is.read(data);
            is.close();
            String htmlString = new String(data);

            Resources res = getResources();

            // Builds the script block that the template receives as its twelfth argument, before
            // extraScripts.
            String keywordString = buildPageScript(articleList);
            Log.d(ArticleWebPageFragment.class.getSimpleName(), "Script : " + keywordString);
            // The template's format specifiers must take these values in this order: title, short
            // description, byline, image URL, content, five share scheme URLs, next article id,
            // script, extra scripts. A bare "%" in the template throws, and the catch below then
            // loads an empty page.
            formattedString = String.format(htmlString, articleTitle, shortDesc, author, imageUrl, articleContent, "articlefacebook://", "articletwiter://", "articlemail://", "articlewhatsapp://",
                    "articlemore://", nextArticleId, keywordString, extraScripts);

        } catch (Exception e) {
            formattedString = "";
            e.printStackTrace();
        }

        // The asset base URL lets relative references in the template resolve to files under the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", formattedString, "text/html", "utf-8", null);
    }

    /**
     * Checks access in a fixed order. If articles are free but the user is anonymous, both
     * callbacks fire and nothing is spoken. Content that may be read is converted to plain text
     * and spoken. Otherwise, while freeArticleCount is below 10, one free read is used and the
     * method runs again, and canReadArticle now finds the id. At 10 or more, a message asks for a
     * subscription.
     */
    public void speakArticle(String articleContent, String artId) {

        if (userDatabase.isContentFree("Article")) {
            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                if (articleCallback != null) {
                    articleCallback.onGoldRequired();
                    articleCallback.onLoginRequired();
                }
                return;
            }
        }

        // canReadArticle is evaluated only when the content is non-null, and it reloads
        // freeArticleCount from preferences. When the content is null, the comparison below uses
        // the count from the last load.
        if (articleContent != null && (canReadArticle(artId) || accessLevel == 1)) {
            articleContent = formatArticleText(articleContent);
            speakText(articleContent);
        } else if (freeArticleCount < 10) {
            if (consumeFreeArticle(artId)) speakArticle(articleContent, artId);
            else {
                if (articleCallback != null) articleCallback.onGoldRequired();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.audio_gold), Toast.LENGTH_SHORT).show();
            if (articleCallback != null) articleCallback.onGoldRequired();
        }

    }

    /**
     * Creating the engine starts an asynchronous start-up, and onInit on this class receives the
     * result.
     */
    public void initTextToSpeech() {
        tts = new TextToSpeech(context, this);
    }

    /**
     * Splits the text at each literal period, because the regex escapes the dot. It then speaks
     * the sentence at speechIndex and replaces anything already queued. speechIndex is not reset
     * here, so a new call resumes where the last one stopped. Example: "A. B. C" becomes ["A", "
     * B", " C"]. At index 0 it speaks "A" and the index becomes 1. Trailing empty pieces are
     * dropped, so "A. B." yields two sentences.
     */
    public void speakText(final String currentLiveArticle) {
        pendingSpeechText = currentLiveArticle;
        if (currentLiveArticle != null) {
            String[] splitCl = currentLiveArticle.split("\\.");
            speechActive = true;
            HashMap<String, String> map = new HashMap<String, String>();
            // The utterance id "FINISHED" is the only id onUtteranceCompleted reacts to.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");
            tts.speak(splitCl[speechIndex], TextToSpeech.QUEUE_FLUSH, map);
            speechIndex++;
        }
    }

    /**
     * Pause and resume. After sentence 2 has started, speechIndex is 3. Stopping lowers it to 2,
     * so resuming speaks sentence 2 again from its start. Clearing speechActive stops the callback
     * of the stopped sentence from moving on.
     */
    public void toggleSpeech() {
        if (tts.isSpeaking()) {
            tts.stop();
            speechActive = false;
            speechIndex--;
        } else {
            speakText(pendingSpeechText);
        }
    }

    /*******************************************************
     API call to get the individual Article Details
     *******************************************************/
    private void fetchArticle(String url) {
        // The Retrofit call runs synchronously on the thread pool. Any exception, and a response
        // with no body, both give null, which shows the no-internet view instead of the article.
        new AsyncTask<String, Void, GetArticle>() {

            @Override
            protected GetArticle doInBackground(String... input) {
                Call<GetArticle> call = ApiServiceFactory.createArticlesBaseApi().getDetailedArticle(input[0]);
                try {
                    return call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetArticle articleList) {
                super.onPostExecute(articleList);
                if (articleList != null) {
                    setData(articleList);
                } else {
                    showNoInternet();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**********************************************************
     API call to update the follow status of a topic
     **********************************************************/

    private void toggleFollow(final String topic) {
        // The local database changes first. A followed topic is deleted (trimmed) and sends status
        // "2". A new one is inserted with a Unix-seconds timestamp and sends status "1".
        // toggleStatus is the state after the change. Offline, only the local change happens: no
        // server call is made and the page's button is not updated.
        boolean status = false;
        final boolean toggleStatus;
        String topicFollowStatus = "1";
        if (userDatabase.isTopicFollowed(topic)) {
            status = true;
            userDatabase.deleteFollowedTopic(topic.trim());
            topicFollowStatus = "2";
        } else {
            userDatabase.insertFollowedTopic(topic, String.valueOf(System.currentTimeMillis() / 1000), userDatabase.getUserDetails().getUuID(), "");
        }

        toggleStatus = !status;
        followedTopics = new ArrayList<>();
        // Replaces the cached list with the database's list for the user, so it includes the
        // change made just above.
        followedTopics = userDatabase.getFollowedTopics(userDatabase.getUserDetails().getUuID());

        if (AppUtils.isNetworkAvailable(getContext())) {
            final String topicStatus = topicFollowStatus;
            // Created before the task and shown in onPreExecute, so the dialog covers the whole
            // request.
            loadingDialog = new LoadingDialog(getContext(), true);
            new AsyncTask<String, Void, DynamoDbUpdation>() {

                @Override
                protected DynamoDbUpdation doInBackground(String... p) {
                    // The six arguments arrive in order: language "en", user uuid, status, "0",
                    // trimmed topic, and platform "android".
                    Call<DynamoDbUpdation> call = ApiServiceFactory.createLiveApi().deleteFollowing(p[0], p[1], p[2], p[3], p[4], p[5]);
                    try {
                        return call.execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onPreExecute() {
                    super.onPreExecute();
                    if (loadingDialog != null)
                        if (!loadingDialog.isShowing())
                            loadingDialog.show();
                }

                protected void onPostExecute(DynamoDbUpdation r) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Runs even when the request failed. Spaces are removed from the topic, so the
                    // page element ids must be the topic without spaces. The boolean becomes the
                    // string "true" or "false", and the page script checks for that string.
                    webView.loadUrl("javascript:handleFollow(\"" + topic.replace(" ", "") + "\",\"" + toggleStatus + "\")");
                    super.onPostExecute(r);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "en", userDatabase.getUserDetails().getUuID(), topicStatus, "0", topic.trim(), "android");
        }
    }

    /**
     * Anchored to mainLayout, with white text that fills the bar's height.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, "" + message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Builds the share link from the magazine, issue and article ids plus a platform tag. Spaces
     * become %20 and single quotes are escaped, and a signed-in user's id is added as a query
     * parameter. Online, the thumbnail is saved as a file first and the chosen share action runs
     * after that. Offline, only a snackbar appears.
     */
    public void shareArticle(int shareOption) {
        if (article != null) {
            shareUrl = "http://www.publisher.example/articles/" + article.getMagid() + "/" + article.getIssueid() + "/" + article.getArtid() +
                    "?mg_pf=android_publisher";

            shareUrl = shareUrl.replace(" ", "%20").replace("'", "\\'").trim();
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareUrl += "&utm_ID=" + userDetails.getUserID();
            }


            // Turns the HTML entity "&amp;" back into "&" so the title reads normally in share
            // targets.
            shareTitle = article.getTitle().replace("&amp;", "&").replace("'", "'");
            if (shareOption == R.id.article_mail) {
                // The short description is HTML. Html.fromHtml(...).toString() keeps only its
                // text.
                shareDescription = Html.fromHtml(article.getShort_desc()).toString();
            } else {
                shareDescription = Html.fromHtml(article.getShort_desc()).toString();
            }

            if (AppUtils.isNetworkAvailable(getContext())) {
                new AsyncTask<Void, Void, File>() {
                    ProgressDialog progressDialog = new ProgressDialog(activityContext, R.style.Theme_PurchaseMessage);


                    @Override
                    protected File doInBackground(Void... params) {

                        // Loads the thumbnail through the image loader, which may throw
                        // ExecutionException or InterruptedException. Both are only logged. The
                        // bitmap used below comes from a separate direct download.
                        ImageLoader imageLoader = new ImageLoader(activityContext);
                        try {
                            article.getThumb();
                            imageLoader.fetchImage(article.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap = null;
                        try (InputStream in = (InputStream) new URL(article.getThumb()).getContent()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Always the same file in a hidden folder under external storage. The old
                        // file is deleted before the download result is checked, so a failed
                        // download leaves no old image behind.
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/.PublisherShare");
                        myDir.mkdirs();
                        String fName = "shareNews.jpg";
                        File file = new File(myDir, fName);
                        if (file.exists()) file.delete();
                        if (bitmap == null) return null;

                        // JPEG at quality 80. If writing fails, the partial file is deleted and
                        // null is returned.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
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
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The "" + prefix turns null fields into the text "null" instead of
                        // passing null. The file may be null when no thumbnail could be saved.
                        ShareHelper shareHelper = new ShareHelper(activityContext, "" + shareDescription, "" + shareTitle, "" + shareUrl, mainLayout, file, "Article Sharing");
                        Map<String, Object> analytics = new HashMap<>();
                        analytics.put("OS", "Android");
                        // Each share target calls its ShareHelper method, then logs an analytics
                        // event for it. The value -1 only shows a "nothing to share" snackbar.
                        switch (shareOption) {
                            case R.id.article_facebook:
                                shareHelper.shareOnFacebook();
                                analytics.put("Action", "ARP – Share - Footer - Facebook");
                                analytics.put("Page", "Article Reader Page");
                                AppUtils.trackEvent(activityContext, analytics);
                                break;
                            case R.id.article_mail:
                                shareHelper.shareByEmail("article");
                                analytics.put("Action", "ARP – Share - Footer - Email");
                                analytics.put("Page", "Article Reader Page");
                                AppUtils.trackEvent(activityContext, analytics);
                                break;
                            case R.id.article_twitter:
                                shareHelper.shareOnTwitter();
                                analytics.put("Action", "ARP – Share - Footer - Twitter");
                                analytics.put("Page", "Article Reader Page");
                                AppUtils.trackEvent(activityContext, analytics);
                                break;
                            case R.id.article_watsapp:
                                shareHelper.shareOnWhatsApp();
                                analytics.put("Action", "ARP – Share - Footer - Whatsapp");
                                analytics.put("Page", "Article Reader Page");
                                AppUtils.trackEvent(activityContext, analytics);
                                break;

                            case R.id.article_more:
                                shareHelper.shareMore();
                                analytics.put("Action", "ARP – Share - Footer");
                                analytics.put("Page", "Article Reader Page");
                                AppUtils.trackEvent(activityContext, analytics);
                                break;
                            case -1:
                                shareHelper.showSnackbar(mainLayout, "No Items found to share!.");
                                break;
                        }
                    }

                    // Shows the loading dialog before the download, and onPostExecute dismisses
                    // it.
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }

    /**
     * Parses the article HTML and returns its plain text, which is what speech reads.
     */
    public static String formatArticleText(String content) {
        return ArticleParser.parse(content).getText();
    }

    /**
     * Unlocks one article with a free read. Once freeArticleCount has reached 4, an anonymous user
     * (no details, or an empty or "0" id) is sent to login and nothing is unlocked. Otherwise the
     * overlays are hidden, the count is raised and saved, and the id is added to the
     * comma-separated "free_article_id" list. The count comes from the field, which canReadArticle
     * and refreshAccessState load from preferences.
     */
    public boolean consumeFreeArticle(String articleId) {
        if (freeArticleCount >= 4) {
            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                Intent intent = new Intent(activityContext, LoginNewActivity.class);
                ((MainActivity1) activityContext).startActivityForResult(intent, 111);
                return false;
            }
        }
        freeArticleLayout.setVisibility(View.GONE);
        goldBottomLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        webView.setVerticalScrollBarEnabled(true);
        // Pre-increment: the saved value and the field both become the new count, so 3 becomes 4.
        AppPreferences.getInstance(getContext()).putInt("article_count", ++freeArticleCount);
        freeArticleUnlocked = true;
        String freeArticleSuccess = AppPreferences.getInstance(getContext()).getString("free_article_id");
        // Example: an empty list "" becomes "A12", and "A12" becomes "A12,B7". A stored value of 0
        // or 1 characters is replaced, not extended. No duplicate check is made.
        if (freeArticleSuccess.length() > 1)
            freeArticleSuccess += "," + articleId;
        else
            freeArticleSuccess = articleId;

        AppPreferences.getInstance(getContext()).putString("free_article_id", freeArticleSuccess);
        return true;
    }

    /**
     * Display width in pixels from the resources' metrics. It is 0 when no context was given.
     */
    private int getWidth1() {
        if (context != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            return displayMetrics.widthPixels;
        }
        return 0;
    }

    /**
     * Display height in pixels, by the same rule as getWidth1.
     */
    private int getHeight1() {
        if (context != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    /**
     * Applies a text zoom and moves the seek bar to match, using (zoom - 80) * 4 / 3. For example,
     * 110 gives 40, 80 gives 0 and 155 gives 100. If the article is not yet unlocked, the access
     * overlays are refreshed. Otherwise they are hidden and the page is marked unlocked. The
     * return value may already be true from an earlier free read even when the first branch runs.
     */
    public boolean applyZoom(String articleId, int textSize) {
        webView.getSettings().setTextZoom(textSize);
        fontSeekBar.setProgress((textSize - 80) * 4 / 3);

        if (!AppUtils.isArticleUnlocked(getContext(), articleId))
            refreshAccessState();
        else {
            freeArticleLayout.setVisibility(View.GONE);
            goldBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            webView.setVerticalScrollBarEnabled(true);
            freeArticleUnlocked = true;
        }

        return freeArticleUnlocked;
    }

    /**
     * Reads the zoom back from preferences so that the WebView and the saved setting always agree.
     */
    private void applyTextZoom() {
        webView.getSettings().setTextZoom(AppPreferences.getInstance(context).getArticleTextZoom());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps the thumb to six zoom steps, 15 apart: 0–10 gives 80, 11–30 gives 95, 31–50 gives 110,
     * 51–70 gives 125, 71–90 gives 140 and above 90 gives 155. At a shared boundary such as 30,
     * the earlier branch wins. The inverse in applyZoom sends each zoom back inside its own band:
     * 95 gives 20 and 140 gives 80.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress >= 0 && progress <= 10) {
            AppPreferences.getInstance(context).setArticleTextZoom(80);
            applyTextZoom();
        } else if (progress >= 10 && progress <= 30) {
            AppPreferences.getInstance(context).setArticleTextZoom(80 + 15);
            applyTextZoom();
        } else if (progress >= 30 && progress <= 50) {
            AppPreferences.getInstance(context).setArticleTextZoom(80 + 30);
            applyTextZoom();
        } else if (progress >= 50 && progress <= 70) {
            AppPreferences.getInstance(context).setArticleTextZoom(80 + 45);
            applyTextZoom();
        } else if (progress >= 70 && progress <= 90) {
            AppPreferences.getInstance(context).setArticleTextZoom(80 + 60);
            applyTextZoom();
        } else if (progress >= 90) {
            AppPreferences.getInstance(context).setArticleTextZoom(80 + 75);
            applyTextZoom();
        }
    }

    /**
     * Any view that uses this class as its click listener closes the font panel.
     */
    @Override
    public void onClick(View v) {
        fontChangeLayout.setVisibility(View.GONE);
    }


    /**
     * Only on success is this class registered for completions, with speech at 0.8 times normal
     * speed. If start-up fails, no listener is set, so sentences are not read one after another.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setOnUtteranceCompletedListener(this);
            tts.setSpeechRate(0.8f);
        }
    }

    /**
     * Reads the next sentence when the last "FINISHED" utterance ends and playback was not paused.
     * Example with three sentences: after the third, speechIndex is 3, which equals the length, so
     * it resets to 0 and the host is told a subscription is needed. Otherwise the next sentence is
     * spoken and the index advances.
     */
    @Override
    public void onUtteranceCompleted(String s) {
        if (s.equals("FINISHED") && speechActive) {
            String[] splitCl = pendingSpeechText.split("\\.");
            if (speechIndex == splitCl.length) {
                speechIndex = 0;
                if (articleCallback != null) {
                    articleCallback.onGoldRequired();
                }
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");
                tts.speak(splitCl[speechIndex], TextToSpeech.QUEUE_FLUSH, map);
                speechIndex++;
            }
        }
    }

    /**
     * Reloads the free-read count, then looks for an exact match of the id in the comma-separated
     * unlocked list. Access is granted to subscribers, when articles are free to read, or when the
     * id is in the list. An empty list splits into a single empty entry, which matches only an
     * empty id.
     */
    public boolean canReadArticle(String articleId) {
        freeArticleCount = AppPreferences.getInstance(getContext()).getInt("article_count", 0);
        Boolean article = false;
        String freeArticleSuccess = AppPreferences.getInstance(getContext()).getString("free_article_id");
        String[] artid = freeArticleSuccess.split(",");
        for (int i = 0; i < artid.length; i++) {
            if (artid[i].equals(articleId)) {
                article = true;
            }
        }
        boolean userBasedAccess = accessLevel == 1 || userDatabase.isContentFree("Article");
        return userBasedAccess || article;
    }

    /**
     * Lays out the subscription bar. Screen type "1" stacks the label and button vertically at
     * full width, with 27 dp side margins and 7 dp padding. Other screens place them side by side
     * at a width derived from screenWidth, with 10 dp padding.
     */
    public void setGoldBottom() {
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = (int) AppUtils.dpToPx(7, context);
        goldBottomLayout.setLayoutParams(mainParams);
        LinearLayout.LayoutParams labelParams = null, buttonParams = null;

        if (screenType.equals("1")) {
            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);

            int labelLeftMargin = (int) AppUtils.dpToPx(27, context);
            int labelTopBottomPadding = (int) AppUtils.dpToPx(5, context);
            padding = (int) AppUtils.dpToPx(7, context);

            labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(labelLeftMargin, labelTopBottomPadding, labelLeftMargin, labelTopBottomPadding);
            buttonParams.setMargins(labelLeftMargin, labelTopBottomPadding, labelLeftMargin, (int) AppUtils.dpToPx(10, context));
        } else {
            int labelLeftMargin, labelTopBottomPadding;
            goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            goldBottomLayout.setPadding(padding, (int) (AppUtils.dpToPx(20, context)), padding, (int) (AppUtils.dpToPx(20, context)));

            int widthSubscribeLabel;
            if (AppUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {

                if (screenType.equals("2")) {
                    // screenWidth is in pixels but is passed to dpToPx as dp. Type "2" in portrait
                    // uses integer division (1000 / 3 = 333). Other types use float division
                    // (333.33).
                    widthSubscribeLabel = (int) (AppUtils.dpToPx(screenWidth / 3, context));
                } else {
                    widthSubscribeLabel = (int) (AppUtils.dpToPx(screenWidth / 3f, context));
                }
            } else {
                if (screenType.equals("2")) {
                    // In landscape, type "2" divides by 3.5 and other types by 5 with integer
                    // division. For example, a width of 2000 gives dpToPx(571.43) or dpToPx(400).
                    widthSubscribeLabel = (int) (AppUtils.dpToPx(screenWidth / 3.5f, context));
                } else {
                    widthSubscribeLabel = (int) (AppUtils.dpToPx(screenWidth / 5, context));
                }
            }

            labelLeftMargin = (int) AppUtils.dpToPx(5, context);
            labelTopBottomPadding = (int) AppUtils.dpToPx(10, context);
            padding = labelTopBottomPadding;

            labelParams = new LinearLayout.LayoutParams(widthSubscribeLabel, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams = new LinearLayout.LayoutParams(widthSubscribeLabel, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(labelLeftMargin, labelTopBottomPadding, labelLeftMargin, labelTopBottomPadding);
            buttonParams.setMargins(labelLeftMargin, labelTopBottomPadding, labelLeftMargin, (int) AppUtils.dpToPx(10, context));
        }

        // The label always gets two lines and the button one, both centred, whichever layout was
        // chosen above.
        goldLabel.setLines(2);
        goldSubscribeText.setSingleLine(true);

        goldSubscribeText.setPadding(padding, padding, padding, padding);
        goldLabel.setLayoutParams(labelParams);
        goldSubscribeText.setLayoutParams(buttonParams);
        goldLabel.setGravity(Gravity.CENTER);
        goldSubscribeText.setGravity(Gravity.CENTER);
    }

    /**
     * Stored for the pager. No other shown method reads it.
     */
    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }

    /**
     * Setting "Magazine" switches the header and the magazine name tap to the magazine-list
     * behaviour until setData overwrites the value.
     */
    public void setMagazineName(String name) {
        this.magazineName = name;
    }

    /**
     * After shutdown the engine cannot speak again. The field keeps the old instance, so
     * initTextToSpeech must run before any further speech.
     */
    public void stopSpeech() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Required by ScrollViewListener. The scroll limit is applied in the WebView's own scroll
     * callback in initViews.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {

    }

    /**
     * Reloads the free-read count, then sets the overlays. Subscribers and read-only pages see
     * none. When articles are free to read, a signed-in user is promoted to accessLevel 1 and an
     * anonymous user sees the login panel with the scroll bar off. In any other case the
     * visibility is left as it is.
     */
    public void refreshAccessState() {
        freeArticleCount = AppPreferences.getInstance(getContext()).getInt("article_count", 0);
        if (accessLevel == 1 || readOnly) {
            goldBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            webView.setVerticalScrollBarEnabled(true);
        } else {
            boolean canRead = userDatabase.isContentFree("Article");
            if (canRead) {
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    accessLevel = 1;
                    goldBottomLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    webView.setVerticalScrollBarEnabled(true);
                } else {
                    goldBottomLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    webView.setVerticalScrollBarEnabled(false);
                }
            }
        }
    }

    /**
     * Replaces the page and the progress indicator with the no-internet message.
     */
    public void showNoInternet() {
        noInternetText.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressView.setVisibility(GONE);
    }

    /**
     * Returns the script block for the template. Both branches set the related-topics text to
     * "no", so the page never inserts that block, and the keywords list is simply reset. After
     * DOMContentLoaded and a 500 ms delay, the script may hide the next-article link and sets the
     * cover image's src from its data-imgsrc attribute. It also defines handleFollow, which
     * toggleFollow calls.
     */
    public String buildPageScript(GetArticle article) {
        StringBuffer relatedTopicsHtml = new StringBuffer();
        article.getMagzByline();
        keywords = new ArrayList<>();
        if (!article.getMagazineID().equals("0") && !article.getIssueID().equals("0")) {
            keywords = new ArrayList<>();
            relatedTopicsHtml.append("no");
        } else {
            relatedTopicsHtml.append("no");
        }

        StringBuffer script = new StringBuffer();
        script.append("<script>document.addEventListener('DOMContentLoaded',function(){setTimeout(function(){");
        // An empty nextArticleId hides the first element with class nxtArticle. The template must
        // therefore contain one.
        if (nextArticleId.equals("")) {
            script.append("document.getElementsByClassName('nxtArticle')[0].style.display='none';");
        }
        // The cover image swap runs outside the script's try block. The template must provide an
        // element with class imgSec that contains an img, or the swap throws inside the timeout.
        // handleFollow marks the element whose id is the topic as followed when its second
        // argument is the string 'true'.
        script.append("var rel_topics=document.createElement('div');rel_topics.setAttribute('class','rel_topics');var relHTMLtxt='" + relatedTopicsHtml + "';if(relHTMLtxt!='no'){rel_topics.innerHTML=relHTMLtxt}var mag_FeaName=document.createElement('div');mag_FeaName.setAttribute('class','magFeaName');var magHtmlTxt='no';if(magHtmlTxt!='no'){mag_FeaName.innerHTML=magHtmlTxt}var device_Height=window.screen.height;var device_Width=window.screen.width;var device_3rd_page=device_Height*2;var device_4th_page=device_Height*3;if(device_Width>=768){device_3rd_page=device_Height;device_4th_page=device_Height*2}var topSec_Height=document.getElementById('topSection').clientHeight;var wrp_tags=document.getElementsByClassName('wrp');var wrp_tags_p=wrp_tags[0].getElementsByTagName('p');var calc_Height=0;try{for(var i=0;i<wrp_tags_p.length;i++){if(i==0){calc_Height+=topSec_Height+wrp_tags_p[i].clientHeight}else{calc_Height+=wrp_tags_p[i].clientHeight}if(calc_Height>device_3rd_page&&calc_Height<device_4th_page||true){if(relHTMLtxt!='no'){wrp_tags[0].insertBefore(rel_topics,wrp_tags_p[i])}if(magHtmlTxt!='no'){wrp_tags[0].insertBefore(mag_FeaName,wrp_tags_p[i+3])}}else if(calc_Height>device_4th_page+device_Height/3&&calc_Height<device_4th_page){}}}catch(e){console.log(e)}var getMagCov_div=document.getElementsByClassName('imgSec')[0];var getMagCov_img=getMagCov_div.getElementsByTagName('img')[0];var getOri_img=getMagCov_img.getAttribute('data-imgsrc');getMagCov_img.setAttribute('src',getOri_img)},500)});function handleFollow(topic,isFollowing){var elm=document.getElementById(topic);if(elm){if(isFollowing=='true'){elm.classList.remove('added'); elm.classList.add('added');elm.children[1].innerHTML='Following'}else{elm.classList.remove('added');elm.children[1].innerHTML='Follow'}}}</script>");
        return script.toString();
    }

    /**
     * Decides what happens when a link is opened inside the page. Every branch returns true, so
     * the WebView never navigates away from the article itself.
     */
    class ArticleWebViewClient extends WebViewClient {

        public ArticleWebViewClient() {
        }

        /**
         * The checks run in order and the first match wins. PDFs, store links and the video site
         * open externally in a new task. mailto, itms-apps and the publisher's share pages are
         * ignored. The custom schemes trigger sharing, following, paging or opening the issue. Any
         * other URL opens in WebPageActivity. For example, a link ending in ".pdf" goes to an
         * external viewer, not to WebPageActivity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google.com") || url.contains("youtube.com")) {
                Uri marketUri = Uri.parse(url);
                // FLAG_ACTIVITY_NEW_TASK lets the context start the activity even when it is not
                // an Activity. A missing handler is caught and logged.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("mailto")) {
                return true;
            } else if (url.startsWith("itms-apps")) {
                return true;
            } else if (url.contains("https://www.publisher.example/share/")) {
                return true;
            } else if (url.startsWith("articlefacebook://")) {
                shareArticle(R.id.article_facebook);
            } else if (url.startsWith("articletwiter://")) {
                shareArticle(R.id.article_twitter);
            } else if (url.startsWith("articlemail://")) {
                shareArticle(R.id.article_mail);
            } else if (url.startsWith("articlewhatsapp://")) {
                shareArticle(R.id.article_watsapp);
            } else if (url.startsWith("articlemore://")) {
                shareArticle(R.id.article_more);
            } else if (url.startsWith("followunfollow://")) {
                // This login check tests only for a null or empty id. Other checks in this class
                // also treat "0" as anonymous.
                if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty()) {
                    if (articleCallback != null) {
                        articleCallback.onLoginRequired();
                    }
                    return true;
                }
                String[] splitUrl = url.split("://");
                toggleFollow(splitUrl[1]);
            } else if (url.startsWith("nextarticle://")) {
                // Asks the host to move to the next article.
                navigationListener.onPageReset();
            } else if (url.startsWith("readthismagazine://")) {
                Map<String, Object> analytics = new HashMap<>();
                analytics.put("OS", "Android");
                analytics.put("Action", "ARP - Read Magazine - Button Click");
                analytics.put("Page", "Article Reader Page");
                analytics.put("Type", "Magazine Reader Page");
                AppUtils.trackEvent(activityContext, analytics);

                // Starts the issue without a request code, unlike the popup's read button, which
                // uses 102.
                Intent intent = new Intent(activityContext, IssueActivityNew.class);
                intent.putExtra("magazine_id", magazineId);
                intent.putExtra("issueId", issueId);
                intent.putExtra("pNo", startPage);
                context.startActivity(intent);
            } else {
                Intent customtab = new Intent(activityContext, WebPageActivity.class);
                customtab.putExtra("url", url);
                context.startActivity(customtab);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Hides the progress indicator once the page's content is first drawn. This callback
         * exists from API 23.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Implemented by the host activity. onLoginRequired asks for a login, and onGoldRequired asks
     * for a subscription.
     */
    public interface ArticleAccessCallback {
        void onLoginRequired();

        void onGoldRequired();
    }

    /**
     * Handles full-screen video requests from the page. onShowCustomView stores the callback that
     * onHideCustomView later uses.
     */
    private class ArticleVideoChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Reaches the media player of the old HTML5 full screen video view through reflection
            try {
                // Reads the outer instance of the first child of the full-screen view, then its
                // mPlayer and mUri fields. If the class or fields are absent, an exception is
                // logged and the callback is not stored.
                Field field = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView").getDeclaredField("this$0");
                field.setAccessible(true);
                Object proxy = field.get(((FrameLayout) view).getChildAt(0));
                Field field2 = field.getType().getSuperclass().getDeclaredField("mPlayer");
                field2.setAccessible(true);
                Field data = field.getType().getSuperclass().getDeclaredField("mUri");
                data.setAccessible(true);
                MediaPlayer mediaPlayer = (MediaPlayer) field2.get(proxy);
                // A playing video is stopped. The position reads that follow do not change any
                // state.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.getCurrentPosition();
                } else if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration() && mediaPlayer.getCurrentPosition() > 0) {
                    mediaPlayer.getCurrentPosition();
                }
                Uri uri = ((Uri) data.get(proxy));
                customViewCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // If onShowCustomView never stored a callback, this throws, and the catch only
                // logs it.
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
