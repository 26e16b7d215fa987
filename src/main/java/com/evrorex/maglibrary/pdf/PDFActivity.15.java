package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import db.DatabaseHelper;
import fragments.GoldPriceFragment;
import fragments.PlanDetailsFragment;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageItem;
import tracking.NewsTracker;
import tracking.PageSource;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, PlanDetailsFragment.PlanListener, SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {
    private final int displayWidth;
    private final int footerHeight;
    public final String baseUrl;
    public int viewMode;
    public ArrayList<PageItem> pageItems;
    public String categoryType;
    public int screenHeight;
    public int currentPage3;
    public int pageHeight;
    public int pageOffset;
    public int pageWidth;
    public String bookTitle;
    public boolean isDoublePage;
    private ReaderView readerView;
    public String issueId2;
    public int pageCount;
    public String currentUrl;
    final Context context;
    private String bookKey;
    public boolean cancelled;
    public String storagePath;
    private int currentPosition;
    private ArrayList<Articles> articles;
    private UserDetails userDetails;
    private String currentDate;
    private int retryCount;
    private NewsTracker analyticsLogger;
    public boolean isPreview;
    private String platform;
    private String androidId;
    private String isSubscribed;
    private String deviceType;
    private String mediaBaseUrl;
    private Values appValues;
    private String utmSource;
    private CurrentIssue currentIssue;
    private String layoutMode;
    private DisplayMetrics displayMetrics;
    private Runnable hideToolsTask;
    private String action;
    private int addedPageCount;
    private boolean isLibrary;
    public String cacheDir;
    private String flurryApiKey;
    private LoadingDialog loadingDialog;
    private boolean showSubscription;
    private Boolean bookmarkFlag2;
    public int pageCount2;
    private PageSource downloadHelper;
    private ImageView coverImage2;
    private String isGold;
    private String comingFrom;
    private String orientation;
    private String language;
    private String magazineOrigin;
    private boolean isArticleMode;
    private LinearLayout bottomToolbar, bottomBar2, bottomBar3;
    private Handler handler;
    private ImageLoader imageLoader;
    public boolean controlsVisible;
    private ImageLoader secondaryPrefs;
    private int currentPageIndex;
    private ProgressDialog progressDialog;
    private String gender;
    private PDFActivity selfActivity;
    private ArrayList<PageItem> pageItems2;
    private Runnable autoHideRunnable;
    private DatabaseHelper apiService;
    private PdfiumCore pdfiumCore;
    private String authSecret;
    private boolean hasUserId;
    private boolean isIssueScreen;
    private long startTimeMillis;
    private ArrayList<Bookmarks> bookmarks;
    private DownloadTask downloadTask;
    private String extraInfo;
    private boolean clipSaved;
    private ArticleHelper accountManager;
    private ArrayList<GetKinesis> pendingEvents;
    private View rootView;
    private int smallMarginPx;
    private int currentPageIndex2;
    public String magazineId;
    // Cleanup
    private BackgroundTask<Void, Void, Void> cleanupTask;
    private String fileTitle;
    private String eventTitle;
    private ArrayList<GetKinesis> kinesisList;
    private int currentPageNumber;
    private boolean hasPendingEvents;
    private String countryCode;
    private String readTypeName;
    private String magazineName;
    private String lastPageTime;
    ArrayList<String> pageLinks;
    private ShareDialog shareDialog;
    private long readStartMillis;
    public String issueId;
    ArrayList<String> eventLinks;
    private boolean hasHasPendingPages;
    private boolean hasPendingPages;
    private String pageDateTime;
    private String editionName;
    private String primaryCategory;
    private final int smallSize;
    private String weekday;
    private String secondaryCategory;
    private String articleType;
    private String ageRating;
    private CallbackManager callbackManager;
    private Runnable autoHideTask;
    public String fallbackLibraryId;
    private String eventInfo;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:

                // Dialog id 999 is a date picker whose result goes to the shared listener in
                // AppUtils.
                DatePickerDialog _date = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.pickerYear, AppUtils.pickerYear, AppUtils.pickerDay);

                // Dates after the current moment cannot be selected.
                _date.getDatePicker().setMaxDate(System.currentTimeMillis());

                return _date;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(PDFActivity.this);

        imageLoader = new ImageLoader(getApplicationContext());
        secondaryPrefs = new ImageLoader(getApplicationContext());
        pdfiumCore = new PdfiumCore(this);

        flurryApiKey = DeviceUtils.getFlurryApiKey();

        // FLAG_SECURE blocks screenshots and screen recording, and blanks the task preview in
        // recents.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        handler = new Handler();

        // A restored instance is never reused. The activity finishes and starts again with the
        // same intent, so all setup below only runs on a fresh launch.
        if (savedInstanceState != null) {
            Intent intent1 = getIntent();
            finish();
            startActivity(intent1);
        } else {

            isDoublePage = false;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            selfActivity = this;

            if (getIntent() != null && getIntent().hasExtra("magazineName")) {
                magazineName = getIntent().getStringExtra("magazineName");
            }

            magazineId = getIntent().getStringExtra("magazineId");
            issueId = getIntent().getStringExtra("editionId");
            isLibrary = (getIntent().getBooleanExtra("isLib", false));
            if (getIntent().hasExtra("isOnePDF")) {
                isArticleMode = (getIntent().getBooleanExtra("isOnePDF", false));
                bookKey = getIntent().getStringExtra("resourceId");
            }
            // Raises a preference flag on every fresh open of the reader.
            AppPreferences.getInstance(this).setBoolean("home_contimue_read_refresh", true);
            if (getIntent().hasExtra("comingFrom")) {
                comingFrom = getIntent().getStringExtra("comingFrom");
            }
            FlurryAgent.onStartSession(this, flurryApiKey);

            if (getIntent().hasExtra("readType")) {
                articleType = getIntent().getStringExtra("readType");
            }

            extraInfo = getIntent().getStringExtra("libraryId");
            if (getIntent().hasExtra("isIssueScreen")) {

                isIssueScreen = getIntent().getBooleanExtra("isIssueScreen", false);

            }
            if (getIntent().hasExtra("hasToShowSubscription")) {
                showSubscription = getIntent().getBooleanExtra("hasToShowSubscription", false);
            }

            // The start position is taken only from an ezRead thumbnail redirection; otherwise it
            // stays 0.
            if (getIntent().getAction() != null) {
                if (getIntent().getAction().equals("ezReadthumbRedirection")) {
                    if (getIntent().hasExtra("pdfPos")) {
                        retryCount = getIntent().getIntExtra("pdfPos", 0);
                    }
                }
            }

            analyticsLogger = new NewsTracker(this);

            platform = "Android";

            androidId = Settings.Secure.getString(selfActivity.getContentResolver(), Settings.Secure.ANDROID_ID);


            Calendar calendar = Calendar.getInstance();

            // Day of week is 1 to 7 with Sunday as 1, and hour is 0 to 23. Both are sent as text
            // with the issue-read event.
            weekday = calendar.get(Calendar.DAY_OF_WEEK) + "";
            authSecret = calendar.get(Calendar.HOUR_OF_DAY) + "";


            boolean isSub = getIntent().getBooleanExtra("isSub", false);

            // Concatenating with "" turns a missing extra into the text "null", so action is never
            // null when compared on back press.
            action = getIntent().getStringExtra("user_selected") + "";

            loadingDialog = new LoadingDialog(this);

            if (isSub)
                isSubscribed = "1";
            else
                isSubscribed = "0";
            appValues = Values.getInstance();

            // No locale is passed, so the abbreviated month name follows the device's default
            // locale.
            currentDate = new SimpleDateFormat("dd-MMM-yyyy")
                    .format(new Date());

            startTimeMillis = System.currentTimeMillis();

            // dp to px at the screen density; at density 2.0 these are 30 px and 6 px, with
            // fractions truncated by the cast.
            currentPosition = (int) AppUtils.dpToPx(15.0F, this);
            smallMarginPx = (int) AppUtils.dpToPx(3.0F, this);

            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Screen diagonal in inches
            double wi = displayMetrics.widthPixels / displayMetrics.xdpi;
            double hi = displayMetrics.heightPixels / displayMetrics.ydpi;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            double screenInches = Math.sqrt(x + y);


            layoutMode = (getString(R.string.screen_type));

            screenHeight = displayMetrics.heightPixels;
            currentPage3 = displayMetrics.widthPixels;

            viewMode = getResources().getConfiguration().orientation;

            // pageWidth takes the screen's short side and pageHeight the long side in either
            // orientation, because the metrics follow the current rotation.
            if (viewMode == Configuration.ORIENTATION_PORTRAIT) {
                pageWidth = currentPage3;
                pageHeight = screenHeight;
            } else {
                pageWidth = screenHeight;
                pageHeight = currentPage3;
            }

            // Orientation codes: "1" portrait, "3" double-page landscape, "2" anything else,
            // including undefined orientations.
            if (viewMode == Configuration.ORIENTATION_PORTRAIT)
                orientation = "1";
            else if (viewMode == Configuration.ORIENTATION_LANDSCAPE && isDoublePage) {
                orientation = "3";
            } else {
                orientation = "2";
            }

            // Only the resource value "1" means mobile; every other value is reported as tablet.
            if (layoutMode.equals("1")) {
                deviceType = "Mobile";
            } else {
                deviceType = "Tablet";
            }

            apiService = new DatabaseHelper(this);

            apiService.open();

            downloadHelper = new PageSource(this);

            userDetails = apiService.getUserDetails();

            if (userDetails != null) {
                countryCode = userDetails.getCountry_Code();
                gender = userDetails.getGender();
                mediaBaseUrl = userDetails.getYear() + "";
            }

            loadCurrencyPrices();


            // Publishers get the pending-pages flag that suppresses analytics in onPause.
            // hasUserId is set only for other users with a non-empty id. Users without an id are
            // reported as "0".
            if (userDetails.getIsPublisher() != null && userDetails.getIsPublisher().equals("1")) {
                hasHasPendingPages = true;
                bookTitle = "" + apiService.getUserDetails().getUserID();
                currentUrl = "" + apiService.getUserDetails().getUuID();
            } else {
                if (userDetails.getUserID() != null) {

                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        bookTitle = "" + apiService.getUserDetails().getUserID();
                        currentUrl = "" + apiService.getUserDetails().getUuID();
                        hasUserId = true;
                    } else {
                        bookTitle = "0";
                        currentUrl = "0";
                    }
                } else {
                    bookTitle = "0";
                    currentUrl = "0";
                }
            }

            if (isArticleMode) {
                storagePath = cacheDir = EvrorexApp.rootPath + "/UserContent/" + bookKey;
                isPreview = false;

                try {
                    // In article mode the whole issue is one PDF named "0.pdf" under
                    // UserContent/<resourceId>.
                    File fileObj = new File(storagePath + "/" + "0" + ".pdf");

                    ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(fileObj, ParcelFileDescriptor.MODE_READ_ONLY);

                    PdfDocument docFile = pdfiumCore.newDocument(fileDescriptor);

                    pageCount = pdfiumCore.getPageCount(docFile);
                    pageCount2 = pageCount;


                    for (int i = 0; i < pageCount; i++) {


                        // Page number is 1-based and index 0-based; page i = 0 becomes number "1"
                        // with its image at "<cacheDir>/0_1".
                        PageItem pageItem = new PageItem(i + 1 + "", "pdf", i + "", "", "file://" + cacheDir + "/" + i + "_1", i + "_1", "", false, null, "");
                        pageItems.add(pageItem);
                        pageItems2.add(pageItem);

                    }
                    loadPageState(savedInstanceState);

                    downloadTask = new DownloadTask();
                    downloadTask.executeOnExecutor(BackgroundTask.EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An issue is opened only with a library id that is non-empty and not "0";
                // otherwise the not-authorised screen is shown.
                if (extraInfo != null && !extraInfo.isEmpty() && !extraInfo.equals("0")) {
                    loadIssueDetails(savedInstanceState);
                } else {
                    showErrorScreen(getResources().getString(R.string.not_authorised_read));
                }
            }


        }

    }


    @Override
    public void onDestroy() {
        // The billing helper is disposed only for the Google store build and only while a network
        // is available.
        if (DeviceUtils.getStoreName().equals("Google")) {
            if (AppUtils.isNetworkAvailable(this)) {
                disposeIabHelper();
            }
        }

        cancelled = true;

        if (readerView != null) {
            View child;
            SparseArray<View> childrenArray = readerView.getDisplayedViews();
            int count = childrenArray.size();
            int displayedIndex = readerView.getDisplayedViewIndex();

            // The page before, the current page and the page after
            for (int i = -1; i < 2; i++) {
                // SparseArray.get returns null for an index with no view, and null fails every
                // instanceof, so the missing neighbour at the first or last page is skipped.
                child = childrenArray.get(displayedIndex + i);

                if (child instanceof PageView) {

                    PDFPageView pdfPageView = (PDFPageView) child;

                    pdfPageView.releaseBitmaps();
                } else if (child instanceof AdPageView) {
                    AdPDFPageView pdfPageView = (AdPDFPageView) child;

                    // The ad impression is recorded before the view is released or reset, while
                    // its tracking data is still attached.
                    recordAdTrack(pdfPageView.getAdTrack());
                    pdfPageView.release();

                } else if (child instanceof WebPageView) {
                    WebPageView pdfPageView = (WebPageView) child;

                    recordAdTrack(pdfPageView.getAdTrack());
                    pdfPageView.setPage("0", null);
                }
            }
        }


        if (downloadTask != null) {
            // Only an unfinished task is stopped. The running flag and an interrupting cancel are
            // both set, and the reference is cleared only in that case.
            if (downloadTask.getStatus() != BackgroundTask.Status.FINISHED) {
                downloadTask.running = false;
                downloadTask.cancel(true);
                downloadTask = null;
            }
        }
        apiService = null;

        cleanupTask = new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground2(Void... unused) {

                // Only preview content is renamed, and the file work runs off the main thread
                // after the activity is gone.
                if (isPreview && storagePath != null && !storagePath.isEmpty()) {
                    File fileObj = new File(storagePath);
                    renameFileWithTimestamp(fileObj);
                }

                return null;
            }

            @Override
            protected void onPostExecute2(Void result) {
                cleanupTask = null;
            }

        };

        cleanupTask.execute();

        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        clipSaved = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back from a bookmark launch that is not the issue screen returns code 104 with an
            // empty intent. The built result intent is discarded, though buildResultIntent still
            // runs. Every other back returns code 150 with that intent.
            if (action.equalsIgnoreCase("bookmark")&&!isIssueScreen) {

                buildResultIntent();

                setResult(104, new Intent());
                finish();
            } else {
                setResult(150, buildResultIntent());
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (readerView != null) {

            addedPageCount = 0;
            currentPageIndex = 0;

            // Portrait and double-page landscape show one page per view index. Single-page
            // landscape maps view index n to page index 2n - 1, so view index 4 gives page index
            // 7. The first branch also records the mode as portrait, and that is the orientation
            // saved below.
            if (viewMode == Configuration.ORIENTATION_PORTRAIT || (viewMode == Configuration.ORIENTATION_LANDSCAPE && isDoublePage)) {
                currentPageIndex = readerView.getDisplayedViewIndex();
                viewMode = Configuration.ORIENTATION_PORTRAIT;
            } else {
                currentPageIndex = readerView
                        .getDisplayedViewIndex() * 2 - 1;
            }
            if (pageOffset == 0) {
                addedPageCount = 0;
            } else {
                // Counts items before the current page whose device path is empty. The saved
                // position subtracts them, so with index 6 and two such items the stored page is
                // 4. The size check keeps an index past the list end from throwing.
                for (int i = 0; i < currentPageIndex; i++) {

                    if (i < pageItems.size()) {
                        if (pageItems.get(i).getDevicePath().equals("")) {
                            addedPageCount = addedPageCount + 1;
                        }
                    }
                }
            }

            try {
                // Publisher accounts send no reading analytics at all; only the position below is
                // saved for them.
                if (hasHasPendingPages) {

                } else {
                    if (hasPendingPages) {

                        recordReadingTime(lastPageTime);

                        for (int i = 0; i < kinesisList.size(); i++) {
                            // Pages whose link contains a comma are left out of the per-page
                            // events.
                            if (!pageLinks.get(i).contains(",")) {
                                analyticsLogger.trackPageView(magazineId, issueId, bookTitle, articleType,
                                        kinesisList.get(i).getOrientation(), kinesisList.get(i).getIsInteractive(), pageLinks.get(i), kinesisList.get(i).getPageNo(), deviceType, platform, kinesisList.get(i).getDateTime(), countryCode, gender, mediaBaseUrl, fallbackLibraryId, utmSource);
                                AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(PDFActivity.this);
                                analyticsTracker.trackPageOrientation(magazineId, issueId, readTypeName, kinesisList.get(i).getOrientation(), userDetails.getUsrEmail());
                            }
                        }

                        // A comma in the page list ends the whole method here. It skips the
                        // issue-read event, the list clearing, the saved reading position and the
                        // Flurry end calls below.
                        if (buildPageList().contains(",")) {
                            return;
                        }

                        if (isLibrary) {
                            FlurryAgent.onStartSession(this, flurryApiKey);

                            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(PDFActivity.this);
                            analyticsTracker.trackPagesRead(magazineId, issueId, readTypeName, buildPageList());

                            FlurryAgent.onEndSession(this);
                        }

                        // The intent's library id is used unless it is empty or "0"; otherwise the
                        // fallback id is sent.
                        String libId = extraInfo != null && !extraInfo.isEmpty() && !extraInfo.equalsIgnoreCase("0") ? extraInfo : fallbackLibraryId;

                        analyticsLogger.trackIssueRead(magazineId, issueId, bookTitle, androidId, articleType,
                                elapsedSeconds(), kinesisList.size() + "", deviceType, platform, pageDateTime, weekday, authSecret, countryCode, gender, mediaBaseUrl, libId, isSubscribed, utmSource);
                    }


                    if (hasPendingEvents) {

                        for (int j = 0; j < pendingEvents.size(); j++) {
                            if (eventLinks.get(j).contains(",")) {
                                continue;
                            }

                            analyticsLogger.trackPageEvent(magazineId, bookTitle, issueId, pendingEvents.get(j).getIsInteractive(), eventLinks.get(j), pendingEvents.get(j).getPageNo(), deviceType, platform, pendingEvents.get(j).getDateTime(), fallbackLibraryId, pendingEvents.get(j).getEventName(), pendingEvents.get(j).getValue());
                        }
                    }


                    if (AppUtils.isAnalyticsEnabled(this)) {
                        try {

                            SharedPreferences sharedPreferences = getSharedPreferences("referral", android.content.Context.MODE_PRIVATE);
                            String referrerClickTime = sharedPreferences.getString("referrer", "");
                            JSONObject properties = new JSONObject();
                            properties.put("Magazine Name", magazineName);
                            properties.put("Issue Name", editionName);
                            properties.put("Time", elapsedSeconds());
                            properties.put("Page Read", "" + kinesisList.size());
                            properties.put("P Category", primaryCategory);
                            properties.put("S Category", secondaryCategory);
                            properties.put("Type", readTypeName);
                            properties.put("Referrer", referrerClickTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String readType;

                    if (this.articleType.equals("1")) {
                        readType = "Gold";
                    } else if (this.articleType.equals("2")) {
                        readType = "Gold Lite";
                    } else if (this.articleType.equals("3")) {
                        readType = "Magazine Subscription";
                    } else if (this.articleType.equals("4")) {
                        readType = "Single Issue";
                    } else if (this.articleType.equals("5")) {
                        readType = "Free";
                    } else if (this.articleType.equals("6")) {
                        readType = "Library";
                    } else if (this.articleType.equals("7")) {
                        readType = "Preview";
                    } else if (this.articleType.equals("16")) {
                        readType = "SRZ";
                    } else {
                        readType = "";
                    }

                    final HashMap<String, Object> map = new HashMap<>();
                    map.put("MagazineID", magazineId);
                    map.put("Magazine Name", magazineName);

                    // An active gold subscription on a gold magazine wins over SRZ, and SRZ wins
                    // over the type derived from the read-type code.
                    if (apiService.hasSubscription(userDetails.getUuID(), "1") && isGold.equals("1")) {
                        map.put("Read Type", "Gold");
                    } else if (apiService.isSrzMagazine(magazineId)) {
                        map.put("Read Type", "SRZ");
                    } else {
                        map.put("Read Type", readType);
                    }

                    if (isGold.equals("1")) {
                        map.put("Is Gold", 1);
                    } else {
                        map.put("Is Gold", 0);
                    }

                    // A null or non-numeric age rating throws here, which drops every event from
                    // this point on through the catch below.
                    map.put("Age Rating", Integer.valueOf(ageRating));
                    map.put("Issue ID", issueId2);
                    map.put("OS", "Android");
                    map.put("App", "Pagestand");
                    map.put("Magazine Language", language);

                    // Empty categories are replaced with "0" in the fields themselves, not only in
                    // the event map.
                    if (primaryCategory == null || primaryCategory.equals("")) {
                        primaryCategory = "0";
                    }

                    map.put("Primary Category", primaryCategory);


                    if (secondaryCategory == null || secondaryCategory.equals("")) {
                        secondaryCategory = "0";
                    }

                    map.put("Secondary Category", secondaryCategory);


                    map.put("Magazine Origin", magazineOrigin);
                    map.put("Total Pages", kinesisList.size());
                    map.put("Read Time", Integer.valueOf(elapsedSeconds()));


                    // Without an issue id the read event is not sent; a separate event carries the
                    // user id instead.
                    if (issueId2 != null) {

                        AppUtils.logReadEvent(this, map);
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        if (null != userDetails) {
                            buffer.append(userDetails.getUserID());
                            buffer.append("Issue id is null ");
                        }
                        final HashMap<String, Object> props = new HashMap<>();
                        props.put("userId", buffer);

                        AppUtils.logMissingIssueId(this, props);

                    }

                    // Cleared so the next pause does not send the same pages and events again.
                    kinesisList.clear();
                    pendingEvents.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (readerView != null) {
                SharedPreferences.Editor preferenceEditor = getPreferences(
                        Context.MODE_PRIVATE).edit();
                if (viewMode == Configuration.ORIENTATION_PORTRAIT || (viewMode == Configuration.ORIENTATION_LANDSCAPE && isDoublePage)) {
                    // Key is "page" followed by magazine id and issue id with no separator, so ids
                    // "1"/"234" and "12"/"34" share one key. commit writes synchronously before
                    // the pause finishes.
                    preferenceEditor.putInt("page" + magazineId + issueId,
                            readerView.getDisplayedViewIndex() - addedPageCount);
                } else {
                    preferenceEditor.putInt("page" + magazineId + issueId,
                            currentPageIndex - addedPageCount);

                }

                // This count is stored under a single key, not per issue, so the last paused issue
                // overwrites it.
                preferenceEditor.putInt("currentAddPageCount", addedPageCount);
                preferenceEditor.putInt("currentOrientation" + magazineId + issueId, viewMode);
                preferenceEditor.commit();
            }
        }
        // Ends the timed PageRead event and session begun in onResume.
        FlurryAgent.endTimedEvent("PageRead");
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the reader controls instead of showing a menu.
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    accountManager.onPermissionResult();

                } else {
                    accountManager.onPermissionResult();

                }

                return;
            }

        }

    }

    @Override
    protected void onResume() {

        DebugLog.d("pdf ", "@@@ onresume calling");

        readStartMillis = System.currentTimeMillis();

        clipSaved = true;

        FlurryAgent.onStartSession(context, flurryApiKey);
        FlurryAgent.logEvent("PageRead", true);

        // Pending auto-hide tasks are dropped on resume so none from before the pause fires.
        if (handler != null) {
            handler.removeCallbacks(autoHideTask);
            handler.removeCallbacks(autoHideRunnable);
            handler.removeCallbacks(hideToolsTask);
        }

        restartReadTimer();

        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSubscriptionFinished(Flag flag, String magzMessage) {
        // Results arriving after the activity has started finishing are ignored.
        if (!isFinishing()) {
            if (flag != null) {
                // Flag "1" means the server accepted the purchase, so the subscribed magazines are
                // reloaded.
                if (flag.getFlag().equalsIgnoreCase("1")) {
                    SubscribedMagazinesTask subscribedMagazinesTask = new SubscribedMagazinesTask();
                    subscribedMagazinesTask.executeOnExecutor(BackgroundTask.EXECUTOR);
                    logPurchaseError(magzMessage);
                } else {
                    logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), magzMessage);
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                    // On failure the user details are reloaded from storage, and any visible
                    // progress dialog is closed.
                    userDetails = AppUtils.getUserDetails(this);
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                }
            } else {
                logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), magzMessage);
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                userDetails = AppUtils.getUserDetails(this);
                if (progressDialog != null)
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
            }
        }
    }

}
