package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import analytics.NewsTracker;
import tracking.PageSource;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import pdf.pages.BookInfo;
import pdf.pages.PageAdapter;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import subscription.GoldSubscriptionDialog;
import app.library.SubscriptionPlanFragment;
import app.library.VodafoneGoldPriceFragment;

import com.dci.evrorex.ezreadpluscontents.EZReadPlusContentsActivity;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Purchase;
import com.evrorex.maglibrary.ActivityTableOfContents;
import com.evrorex.maglibrary.PaymentWebViewActivity;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.AdvertisementCampignTrack;
import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.NumberUtils;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfiumCore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.evrorex.maglibrary.ArticleActivity;
import com.evrorex.maglibrary.FortumoPaymentActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.WebViewActivity;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.clip.CropImage;
import com.evrorex.maglibrary.clip.CropImageView;
import com.evrorex.maglibrary.clip.CropimageDetailsModel;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.models.AddBookMarkModel;
import com.evrorex.maglibrary.models.AddClipMark;
import com.evrorex.maglibrary.models.Clippings;
import com.evrorex.maglibrary.models.DeleteBookmark;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.GetMagazineSeiSample;
import com.evrorex.maglibrary.models.GetSubscribedIssues;
import com.evrorex.maglibrary.models.IsIssuePurchased;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PageLink;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.pdf.newimageview.TextChar;
import com.evrorex.maglibrary.pdf.newimageview.TextWord;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.ClipImageSaver;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.NumberUtils;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.SkuDetails;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PRStream;
import com.shockwave.pdfium.PdfDocument;

import app.articles.ArticlesDialogFragment;
import app.magazine.tasks.RangeLookup;
import archive.FileExtractor;
import crypto.CryptoHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pdf.pages.PageBounds;
import pdf.pages.ReadingState;
import retrofit2.Call;
import retrofit2.Response;
import util.StringHelper;
import webservice.BookmarkWebService;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reader screen for one issue. It builds the page list with advertisement pages mixed in, reports
 * ad campaign hits, and starts the payment, contents and login screens. It takes the results of
 * purchase, login, page-picker and crop screens, and it rebuilds its reader controls itself when
 * the orientation changes.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, GoldSubscriptionDialog.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, VodafoneGoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {
    public int pageWidth;
    private Dialog clippingDialog;
    public int pageHeight;
    // Top control strip. hideControls slides it up by its own height and leaves it INVISIBLE, so
    // it keeps its layout space.
    private ViewSwitcher pageSwitcher;
    public int pageCount;
    private TextView pageIndicator;
    public int screenHeight;
    private TextView docNameText;
    private CallbackManager facebookCallbackManager;
    private TextView userIdText;
    private long startTime;
    private String articleTitle;
    private ShareDialog facebookShareWidget;
    private TextView downloadShowText;
    private BackgroundTask<Void, Void, Void> backgroundTask;
    private Handler scrollSwitchHandler;
    private PDFActivity activity;
    private double[] prices;
    private Runnable hideToolsTask;
    private Purchase currentPurchase;
    public String storagePath;
    private UserDetails userDetails;
    private String productSku;
    public String cacheDir;
    private ForexPrice forexPrice;
    private GoldSubscriptionDialog goldSubscriptionDialog;
    public int currentPosition;
    private RelativeLayout rootLayout;
    private VodafoneGoldPriceFragment goldVodafoneDialog;
    public boolean isDoublePage;
    private LinearLayout scrollSwitchLayout;
    // Gate for hideControls and for thumbnail highlighting. Nothing is hidden or highlighted while
    // it is false.
    public boolean controlsVisible;
    private float progressPercent;
    private boolean subsFlag;
    private String coverUrl;
    private ProgressBar loadingBar;
    private int titleOffset;
    private String subsProductId;
    private String subsSubtitle;
    private ClipImageTask shareTask;
    private PdfiumCore pdfiumCore;
    public String currentUrl;
    private String docName;
    // Compared with "1" in highlightThumbnails, so it must be non-null before that method runs.
    // "1" selects the 85 dp gallery shift and 4 px padding, and any other value selects 125 dp and
    // 2 px.
    private String layoutMode;
    public boolean isLibrary;
    private String categoryCode;
    private NewsTracker newsTracker;
    public String interactiveFlag;
    private String deviceType;
    public String bookTitle;
    private ImageLoader imageLoader;
    private String isGold;
    private RelativeLayout bottomBar;
    public String categoryType;
    private ThumbnailAdapter thumbnailAdapter;
    private String priceLabel;
    private String platformName;
    public String issueId2;
    private String[] pageIds;
    private String planName = "";
    public String mediaBaseUrl;
    private DisplayMetrics displayMetrics;
    private String cdnVersion;
    private String sectionIndex;
    public MagFlyLinks[] flyLinks;
    private Gallery thumbnailGallery;
    private String articleSection = "0";
    private String utmSource;
    private String androidId;
    private boolean configChanging;
    private String priceIdentifier;
    private int retryCount;
    private String subsPeriod;
    public boolean imageClicked;
    private String currencySymbol;
    private String fingerprint;
    private String flurryApiKey;
    private String priceCurrencyCode;
    private int displayedPercent;
    ProgressBar progressBar;
    private String livePrice;
    private String issueNumber;
    private IabHelper billingHelper;
    ImageView clipImage;
    private PageAdapter pageAdapter;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    Bitmap clipBitmap;
    private int pageNumber;
    private int pageIndex;
    private LinearLayout ezreadLayout;
    private String artName;
    private LinearLayout bottomToolbar;
    private LoadingDialog loadingDialog;
    private String issueName;
    private LinearLayout extraButtonsLayout;
    private CurrentIssue currentIssue;
    private ImageLoader thumbnailLoader;
    private long purchaseTime;
    private ArrayList<GetMagazineData> magazineData;
    private ProgressDialog progressDialog;
    private ArticleHelper articleHelper;
    private LinearLayout pageLayout;
    private DatabaseHelper apiService;
    private ReaderView readerView;
    private PageSource pageSource;
    private String openUtmSource;
    private View rootView;
    private String readerType;
    private LinearLayout downloadButtonLayout;
    private ImageView bookmarkButton;
    private ArrayList<AdvertisementPage> adPages;
    private LinearLayout adContainer;
    private LinearLayout landOptionsLayout;
    private EzReadSettingsSheet settingsFragment;
    private Values appValues;
    private LinearLayout clippingLayout;
    private LinearLayout downloadPercentageLayout;
    public Button actionButton;
    private LinearLayout articlesLayout;
    private LinearLayout innerShareLayout;
    private ImageView coverImage;
    public int currentPage;
    private LinearLayout bookmarkLayout;
    private Runnable autoHideRunnable;
    public int currentIndex;
    private File clipFile;
    private Runnable autoHideTask;
    public final String paymentModeKey = "PAYMENT_MODE";
    final Context context = this;
    private final int displayWidth = 310;
    private final int displayHeight = 311;
    private final int fortumoRequestCode = 500;
    private final int pageMarginRight = 111;
    private final int bookmarkRequestCode = 101;
    private final int maxPage = 120;
    private final int cropRequestCode = 10001;
    private final int maxPages = -1;
    private final int tableOfContentsRequestCode = 219;
    private final int tableOfContentsPageResultCode = 220;
    // When true, buildPageList takes its pages from pageFiles and adds no advertisement pages in
    // forward order.
    public boolean isPreview = true;
    // Read only in preview mode. Each entry is a 1-based page number as text and must parse as an
    // int.
    public String[] pageFiles = null;
    public String magazineId = "";
    public String issueId = "";
    private String editionId = "";
    // Grows by one for each advertisement page buildPageList inserts. It sizes pageIds and extends
    // the spread loop.
    public int pageOffset = 0;
    public int currentPage2 = 0;
    public String sectionName = "";
    public boolean hasXml = false;
    private final int cropImageRequestCode = 6709;
    private final int cropResultCode = 6710;
    String currentSection = "";
    ArrayList<String> pageLinks = new ArrayList<>();
    ArrayList<String> eventLinks = new ArrayList<>();
    SparseArray<MagFlyLinks[]> pageLinks2 = new SparseArray<>();
    List<BookInfo> parsedEntries = new ArrayList<>();
    public ArrayList<PageItem> pageItems = new ArrayList<>();
    // Gets the same PDF page items as pageItems but never the advertisement pages. This is the
    // list handed to the EZRead contents screen.
    private ArrayList<PageItem> pageItems2 = new ArrayList<>();
    private int downloadedCount = 0;
    private boolean internetAlertShown = false;
    private boolean isPaused = false;
    private boolean firstRun = false;
    private int loadedPageCount = 0;
    private int smallMarginPx = 0;
    private boolean purchaseDone = false;
    private int bookmarkIndex = 0;
    private int addedPageCount = 0;
    private int currentPageIndex = 0;
    // "0" builds pages first to last. Any other value builds them last to first.
    public String direction = "0";
    private String magazineName = "";
    private DownloadTask downloadTask = null;
    private String articleAvailable = "0";
    private boolean isArticleMode = false;
    // Compared with 1 and 2 in highlightThumbnails. Mode 1, or mode 2 with isDoublePage, treats
    // the displayed view index as an index into pageItems.
    public int viewMode = 0;
    private int scrollPosition = 0;
    private ArrayList<Bookmarks> bookmarks = new ArrayList<>();
    private int bookmarkCount = 0;
    private String readTypeName = "";
    private String extraInfo = "";
    private String currentDate = "";
    private String publisherName = "";
    private String issueDate = "";
    private String coverPath = "";
    private String sessionId = "";
    private String shareText = "";
    private ArrayList<Bookmarks> pendingBookmarks = new ArrayList<>();
    private String isSubscribed = "0";
    private boolean isGoldUser = false;
    private boolean purchaseInProgress = false;
    private String readMode = "1";
    private String sessionToken = "";
    private String purchaseStatus = "0";
    private String platformId = "7";
    private String articleCount = "0";
    private String readCount = "0";
    private String trackPlatformId = "7";
    private ArrayList<GetKinesis> kinesisEvents = new ArrayList<>();
    private boolean showGoldDialog = true;
    private String goldPlanId = "";
    private String goldPlanPrice = "";
    private boolean isOffline = false;
    private boolean isDownloading = false;
    private boolean isClipping = false;
    private ArrayList<GetKinesis> pendingKinesisEvents = new ArrayList<>();
    private ArrayList<String> downloadedPages = new ArrayList<>();
    private Boolean bookmarkFlag = Boolean.FALSE;
    private String clipPath = "";
    private boolean firstLoad = true;
    private boolean isFreeIssue = false;
    private ArrayList<String> priceIdentifierList = new ArrayList<>();
    private ArrayList<String> identifierList = new ArrayList<>();
    private String couponId = "USD";
    private String forexRate = "1";
    private String exchangeRate = "1";
    private String monthlyPrice = "";
    private String yearlyPrice = "";
    private String monthlySku = "";
    private String yearlySku = "";
    private String monthlyCurrency = "";
    private String yearlyCurrency = "";
    private String monthlyPriceId = "";
    private String yearlyPriceId = "";
    private String monthlyLabel = "";
    private String yearlyLabel = "";
    private String offerText = "";
    private String offerPrice = "";
    private String offerSku = "";
    private String offerCurrency = "";
    private String trialText = "";
    private String trialDays = "";
    private String giftSku = "";
    private String giftPrice = "";
    private String giftCurrency = "";
    private String giftLabel = "";
    private String referrer = "";
    private String promoCode = "";
    private String campaignId = "";
    private String purchaseToken = "";
    private String goldDuration = "1";
    private ArrayList<Articles> allArticles = new ArrayList<>();
    private ArrayList<Articles> freeArticles = new ArrayList<>();
    private ArrayList<Articles> articles2 = new ArrayList<>();
    private ArrayList<Articles> searchArticles = new ArrayList<>();
    private String articleMode = "0";
    private Boolean showArticles = Boolean.TRUE;
    private boolean isArticleOpen = false;
    private boolean isSharing = false;
    private String readerSession = "";
    private String utmMedium = "";
    private String utmCampaign = "";
    private String utmContent = "";
    private String utmTerm = "";
    private String deepLinkPage = "";
    private boolean isRestarted = false;
	public int pageCount2;
	private TextView storiesCountText;
	private Handler handler;
	public boolean cancelled;
	private String previewPath;
	private String editionName;
	private int currentProgress;
	private String deepLink;
	private int totalPage;
	private int loadAdd;
	private String schemaUrl;
	private LinearLayout bookmarkContainer;
	private String articleTitle3;
	private ArticleHelper accountManager;
	private String accessFlag = "0";
	private boolean articlesAvailable;
	private int resetIndex;
	private String encryptedFlag;
	private String issueCode;
	private String articleType = "";
	private ArrayList<GetKinesis>  kinesisList = new ArrayList<>();
	private Boolean isGoldIssue;
	private String purchasePrice;
	private String productCode;
	private String amazonSku;
	private String convertedPrice;
	private String editionPriceValue;
	private String periodCode;
	private String selectedProductCode;
	private String editionPriceValue2;
	private String currentUrl2;
	private String currentTitle;
	private String goldPrice;
	private boolean hasStorePrice;
    private String authorName, editionImage;
    private String action, pageLabel;
    private int selectedIndex;
    private boolean hasPendingEvents;
    private String accessMode = "0", accessType;
    private long startTimeMillis;
    private ImageView coverImage2;
    private boolean hasToUpdate;
    private boolean hasUserId;
    private ArrayList<Articles> articles = new ArrayList<>();
    private String subscriptionPrice;
    private ArrayList<Articles> articlesCache = new ArrayList<>();
    private boolean useIssuePriceIdentifier;
    public String pageUrl;
    public boolean singlePageMode;
    private String articleTitle2;
    private ArrayList<Articles> matchingArticles = new ArrayList<>();
    public int screenWidth;
    private String clipNotes;
    private boolean articleOffset;
    private String offlineFlag;
    private boolean clipSaved;
    private String clipFileName;
    public String baseUrl;
	public String sourceUrl;
	private String bookmarkPath, zoomValue;
	private String magazineOrigin;
	private String primaryCategory, secondaryCategory, ageRating, language, pageFrequency;
	private boolean showSubscription, shareFailed;
	private ArrayList<String> bookmarkedPages = new ArrayList<>();
	private PageSource downloadHelper;
	private NewsTracker analyticsLogger;
	private ArrayList<GetMagazineData> magazineDataList;
     private String orientation;
     private String userAgent;
     private ImageView currentImage;
     private int loginRequestCode;
     private int goldPaymentRequestCode;
     private int shareRequestCode;
     private int articleRequestCode;
     private String magazineType;
     private String lastUrl;
     private boolean isPurchaseInProgress;
     private String actionType;
    // Cleanup

    private BackgroundTask<Void, Void, Void> cleanupTask;
    private PDFActivity selfActivity;
    private Purchase pendingPurchase;
    public String formatType;
    private String subsPlanName;
    private String subsCurrency;
    private CurrentIssue currentCIssue;
    private long readStartMillis;
    private String magflyFlag;
    private String currentIssueId;
    private int requestCode;
    private int lastPageIndex;
    private String specialIssueFlag;
    private String actionTag;
    private String linkedArticleTag;
    private String editionDescription;
    private String comingFrom;
	private String bookKey;
	private boolean isIssueScreen;
	public String sourcePath;
	private int firstPageOffset;
    private String pdfPath;
    public String clientKey;
    private DownloadTask downloadTask2;
    private PageLoadTask currentLoadTask;
	private int paymentRequestCode;
	private LinearLayout navLayout;
	private int lastDisplayedIndex;
	private String viewType = "0";
	private int initialPage;
    public String eventName;
    private String title;
    private int pageGap;
    private ArrayList<GetKinesis> pendingEvents = new ArrayList<>();
    private String authSecret;
    public String userId;
    public String fallbackUserId;
    private String purchaseData;
    private CallbackManager callbackManager;
    private VodafoneGoldPriceFragment goldPriceDialog;
    private String platform;
    private Boolean bookmarkFlag2;
    private ImageLoader secondaryPrefs;
    private String gender;
    private int currentPageIndex2;
    private String fileTitle;
    private String eventTitle;
    private int currentPageNumber;
    private String countryCode;
    private String lastPageTime;
    private ShareDialog shareDialog;
    private boolean hasHasPendingPages;
    private boolean hasPendingPages;
    private String pageDateTime;
    private int smallSize;
    private String weekday;
    public String fallbackLibraryId;
    private String eventInfo;
    private boolean hasPageChanged;
    private TextView messageText;
    private String[] pageNames;
    private int selectedPosition;
    private String priceText;
    private IabHelper iabHelper;
    private LinearLayout bottomLayout;
    private LinearLayout topLayout;
    private ArrayList<AdvertisementPage> advertisementPages;
    private ImageView iconView;
    public int offsetY;
    private boolean isLoaded;
    private ArrayList<Bookmarks> bookmarksList;
    private String urlMode = "0";
	private int pageNo;
	public int totalSize;
	private String issueCode3;
    public String pdfUrl;
    private LinearLayout contentLayout;
    public int lastPage;
	public int totalPages;
	private String articleSubtitle;
	public String feedType;

    // Five random lowercase letters or digits followed by the first nine digits of the current time in millis
    private static String createSessionId() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            // nextInt(33) matches the length of this alphabet, so every character can be picked.
            builder.append("abcdefghijklmnopqrswxyz1234567890".charAt(random.nextInt(33)));
        }
        String millis = String.valueOf(System.currentTimeMillis());
        // A 13-digit millis value keeps its leading nine digits and drops the last four, so this
        // part changes only once every 10,000 ms.
        String prefix = millis.length() > 9 ? millis.substring(0, 9) : millis;
        return builder.toString() + prefix;
    }

    // Five random letters or digits followed by the current time in seconds
    private static String createRandomToken() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            // nextInt(59) matches the length of this alphabet, so every character can be picked.
            builder.append("abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(59)));
        }
        String seconds = String.valueOf(System.currentTimeMillis() / 1000L);
        return builder.toString() + seconds;
    }

    // Sums the durations stored in pageLinks, caps the total at two hours (7200 s) and rounds it
    // to two decimals. For example, 3000 + 5000 gives 8000, which is reported as 7200. Any entry
    // that is not a number throws NumberFormatException.
    private String updateTotalDuration() {
        float totalDuration = 0;
        for (int i = 0; i < pageLinks.size(); i++) {
            totalDuration += Float.parseFloat(pageLinks.get(i));
        }

        if (totalDuration > (2 * 60 * 60)) {
            totalDuration = 2 * 60 * 60;
        }
        String sTotalDuration = String.valueOf(NumberUtils.round(totalDuration, 2));
        return sTotalDuration;
    }

    // Rebuilds pageItems from the PDF pages, inserts advertisement pages, then fills pageIds with
    // spread labels. Advertisement positions come from the page number as parsed, so a non-numeric
    // getPage() throws out of this method.
    private void buildPageList() {
        pageItems.clear();

        if (direction.equalsIgnoreCase("0")) {
            // Iterate through the pages and build the list
            for (int i = 0; i < pageCount; i++) {
                PageItem pageItem;
                if (isPreview) {
                    // pageFiles holds 1-based numbers, while cache files are named by 0-based
                    // index. For example, "5" gives title "5", index "4" and file cacheDir/4_1.
                    pageItem = new PageItem(pageFiles[i], "pdf", "" + (Integer.parseInt(pageFiles[i]) - 1), "", "file://" + cacheDir + "/" + (Integer.parseInt(pageFiles[i]) - 1) + "_1", (Integer.parseInt(pageFiles[i]) - 1) + "_1", "", false, null, "");
                } else {
                    pageItem = new PageItem("" + (i + 1), "pdf", "" + i, "", "file://" + cacheDir + "/" + i + "_1", i + "_1", "", false, null, "");
                }
                pageItems.add(pageItem);
                pageItems2.add(pageItem);
            }

            // Insert advertisement pages at their page positions
            if (!isPreview && adPages != null) {
                // Counts ads already inserted so that each later ad for page j lands at j plus
                // that count. This places it just before the original page j.
                int incrementer = 0;
                for (int i = 0; i < adPages.size(); i++) {
                    for (int j = 0; j < pageCount; j++) {
                        if (Integer.parseInt(adPages.get(i).getPage()) == j) {
                            PageItem adItem = null;
                            // A page type containing "2" becomes a "zip" item. Other ads become
                            // "url" items and are added only while online. A skipped ad is not
                            // counted in pageOffset.
                            if (adPages.get(i).getPagetype().contains("2")) {
                                adItem = new PageItem(adPages.get(i).getTitle(), "zip", "", adPages.get(i).getUrl(), "", "", adPages.get(i).getPage(), false, null, "");
                            } else if (AppUtils.isOnline(this)) {
                                adItem = new PageItem(adPages.get(i).getTitle(), "url", "", adPages.get(i).getUrl(), "", "", adPages.get(i).getPage(), false, null, "");
                            }

                            if (adItem != null) {
                                pageItems.add(j + incrementer, adItem);
                                pageOffset++;
                                incrementer++;
                            }
                            // Page numbers are unique, so only the first match per ad is needed.
                            // An ad whose page lies outside 0..pageCount-1 is never inserted.
                            break;
                        }
                    }
                }
            }

            // pageIds[0] is never set. The loop starts at 1 and reads every second item.
            pageIds = new String[pageCount + pageOffset];
            for (int i = 1; i < (pageCount / 2) + pageOffset + 1; i++) {
                try {
                    // Spread i reads item 2i-1. For example, with 10 pages and no ads, items 1, 3,
                    // 5, 7, 9 give "2-3", "4-5" and so on. The result is also kept in the
                    // pageNumber field.
                    pageNumber = Integer.parseInt(pageItems.get((2 * i - 1) - titleOffset).getTitle());
                    pageIds[i] = pageNumber + "-" + (pageNumber + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // An ad item's title does not parse as a number, so its title is stored as
                        // the label. titleOffset then moves later spreads back by one item.
                        pageIds[i] = "" + pageItems.get((2 * i - 1) - titleOffset).getTitle();
                        titleOffset++;
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
        } else {
            // Reverse order puts the last PDF page at index 0.
            for (int i = pageCount - 1; i >= 0; i--) {
                PageItem pageItem;
                if (isPreview) {
                    pageItem = new PageItem(pageFiles[i], "pdf", "" + (Integer.parseInt(pageFiles[i]) - 1), "", "file://" + cacheDir + "/" + (Integer.parseInt(pageFiles[i]) - 1) + "_1", (Integer.parseInt(pageFiles[i]) - 1) + "_1", "", false, null, "");
                } else {
                    pageItem = new PageItem("" + (i + 1), "pdf", "" + i, "", "file://" + cacheDir + "/" + i + "_1", i + "_1", "", false, null, "");
                }
                pageItems.add(pageItem);
                pageItems2.add(pageItem);
            }

            if (adPages != null) {
                for (int i = 0; i < adPages.size(); i++) {
                    for (int j = 0; j < pageCount; j++) {
                        if (Integer.parseInt(adPages.get(i).getPage()) == j) {
                            PageItem adItem;
                            if (adPages.get(i).getPagetype().contains("2")) {
                                adItem = new PageItem(adPages.get(i).getTitle(), "zip", "", adPages.get(i).getUrl(), "", "", adPages.get(i).getPage(), false, null, "");
                            } else {
                                adItem = new PageItem(adPages.get(i).getTitle(), "url", "", adPages.get(i).getUrl(), "", "", adPages.get(i).getPage(), false, null, "");
                            }
                            // Counted from the end, because the list is reversed. With no earlier
                            // inserts, 10 pages and j = 3, page index 3 sits at position 6 and the
                            // ad goes in at 7, right after it. Unlike forward order, this adds url
                            // ads even when offline and also runs in preview.
                            pageItems.add(pageItems.size() - j, adItem);
                            pageOffset++;
                        }
                    }
                }
            }

            pageIds = new String[pageCount + pageOffset];

            for (int i = 1; i < (pageCount / 2) + pageOffset + 1; i++) {
                try {
                    pageNumber = Integer.parseInt(pageItems.get((2 * i - 1) - titleOffset).getTitle());
                    // In reverse order a spread is labelled from the higher page down, for example
                    // "8-7".
                    pageIds[i] = pageNumber + "-" + (pageNumber - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        pageIds[i] = "" + pageItems.get((2 * i - 1) - titleOffset).getTitle();
                        titleOffset++;
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
        }
        // Runs after the page list and spread labels are complete.
        if (articles2 != null && articles2.size() > 0) {
            addEasyReadArticles(articles2);
        }
    }

    // Reports one ad campaign hit on a background executor. A null track does nothing.
    private void sendAdCampaignTrack(final AdvertisementCampignTrack advertisementCampignTrack) {
        if (advertisementCampignTrack != null) {
            new BackgroundTask<AdvertisementCampignTrack, Void, Void>() {
                @Override
                protected Void doInBackground(AdvertisementCampignTrack... params) {
                    try {
                        String platform;
                        // A layoutMode of "1" reports as phone ("android"). Anything else reports
                        // as "androidtab".
                        if (layoutMode.equalsIgnoreCase("1")) {
                            platform = "android";
                        } else {
                            platform = "androidtab";
                        }

                        ArrayList<GetMagazineData> magData = apiService.getMagazineDetails(magazineId);
                        Interactive interactive = params[0].getInteractive();
                        // Nothing is sent unless local magazine details exist. The publisher id
                        // and origin code come from the first row.
                        if (magData != null && magData.size() > 0) {
                            // currentPage2 is read when the task runs, not when this method is
                            // called. The response body is discarded.
                            ApiServiceFactory.createMagServicesDefaultApi().trackAdCampaign(interactive.getCampid(), createRandomToken(), magData.get(0).getPubId(), interactive.getAid(), userDetails.getUuID(), platform, "android", androidId, interactive.getInterid(), magazineId, "" + currentPage2, params[0].getSession(), "7", userDetails.getCountry_Code(), magData.get(0).getOriginCode(), userDetails.getStoreID(), "" + params[0].getCount(), issueId).execute().body();
                        }
                    } catch (Exception e) {
                        // Any failure, including a network error or a missing userDetails, is only
                        // printed. Nothing is retried.
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(new ThreadPerTaskExecutor(), new AdvertisementCampignTrack[]{advertisementCampignTrack});
        }
    }

    private void openPaymentWebView(String priceIdentifier, String userEmail, String paymentType, String magId) {
        // Saved before the web view starts, so the payment mode is already stored when that screen
        // opens.
        AppPreferences.getInstance(PDFActivity.this).putString("PAYMENT_MODE", "Brain Tree");
        String userId = bookTitle;
        // This local hides the issueId field, so "0" is always sent as the issue id.
        String issueId = "0";
        String subscDuration = "";
        String editionPrice = "";
        String paymentMode = "2";
        String isNewstand = "0";
        String countryCode = userDetails.getCountry_Code();
        String flurryKey = "MGReader_Gold";

        Intent paymentIntent = new Intent(PDFActivity.this, PaymentWebViewActivity.class);
        paymentIntent.putExtra("userId", userId);
        paymentIntent.putExtra("magId", magId);
        paymentIntent.putExtra("issueId", issueId);
        paymentIntent.putExtra("subscDuration", subscDuration);
        paymentIntent.putExtra("editionPrice", editionPrice);
        paymentIntent.putExtra("subscription", paymentMode);
        paymentIntent.putExtra("itemId", "3");
        paymentIntent.putExtra("isNewstand", isNewstand);
        paymentIntent.putExtra("priceIdentifier", priceIdentifier);
        paymentIntent.putExtra("cc_code", countryCode);
        paymentIntent.putExtra("email", userEmail);
        paymentIntent.putExtra("duration", goldDuration);
        paymentIntent.putExtra("flurry", flurryKey);
        paymentIntent.putExtra("paymentType", paymentType);

        // The payment result comes back under request code 120.
        startActivityForResult(paymentIntent, 120);
    }

    private void openEzReadContents() {
        // Passes pageItems2, the PDF pages without any advertisement pages.
        Intent intent = EZReadPlusContentsActivity.newIntent(this, articles2, magazineName, issueName, pageItems2);
        startActivityForResult(intent, 222);
    }

    private void openArticleList() {
        Intent intent = new Intent(this, ActivityTableOfContents.class);
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("editionId", issueId);
        startActivityForResult(intent, tableOfContentsRequestCode);
    }

    private void openLoginScreen() {
        Intent loginIntent = new Intent(PDFActivity.this, LoginNewActivity.class);
        loginIntent.putExtra("fromIssueActivity", "IssueScreen");
        // The login result comes back under request code 175.
        startActivityForResult(loginIntent, 175);
    }

    // Guests have no account to keep bookmarks in, so the login screen opens instead.
    private void handleGuestBookmark() {
        openLoginScreen();
    }

	private void prepareIssue(Bundle savedInstanceState){
		accountManager = new ArticleHelper(this,progressDialog,apiService,new BookmarkWebService(this));
		accountManager.setUserDetails(userDetails);


		// Type "2" always opens in full. Type "7" or an empty type is decided by resolveAccess.
		if (articleType.equals("2")) {
			isPreview = false;
		} else if (articleType.equals("7") || articleType.equals("")) {
			resolveAccess();
		}

		// When both ids match, content lives under the Books folder.
		if (magazineId.equals(issueId)) {
			storagePath = EvrorexApp.basePath + "/Books/" + magazineId
					+ "/"+magazineId+"/" + issueId;
		} else if (isPreview && encryptedFlag.equals("1")) {
			storagePath = EvrorexApp.basePath + "/" + magazineId
					+ "/"+magazineId+"/" + issueId + "/preview";
			cacheDir = EvrorexApp.basePath + "/" + magazineId
					+ "/"+magazineId+"/" + issueId;
		} else {
			storagePath = EvrorexApp.basePath + "/" + magazineId
					+ "/"+magazineId+"/" + issueId;
		}
		// Only the encrypted preview keeps cacheDir apart from storagePath. Every other layout
		// uses one folder for both.
		if(cacheDir==null || cacheDir.isEmpty()) cacheDir = storagePath;
		loadBookmarks();
		progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.verfying_your_purchase));
		cancelled = false;

		// Outside preview, articleTitle holds the page count as a number. Any text that is not an
		// integer throws NumberFormatException.
		if (!isPreview && articleTitle !=null) { // if not preview mode, read total pages from article title
			pageCount = Integer.parseInt(articleTitle.trim());
		}else {
			if(previewPath==null || previewPath.isEmpty()){
				previewPath = "1";
			}
			isPreview = true;
			// Spaces and dots are stripped before splitting. For example, " 1, 2 ,3" becomes
			// ["1","2","3"], giving 3 pages. A null or empty list defaults to "1", a single page.
			pageFiles = previewPath.trim().replace(" ", "").replace( ".", "").split(",");
			pageCount = pageFiles.length;
		}


		if(adPages !=null && adPages.size()>0){
			// Ad pages are added to the total. For example, 20 pages plus 2 ads gives pageCount2 =
			// 22.
			pageCount2 = pageCount +adPages.size();
		}else{
			pageCount2 = pageCount;
		}

		File storageFile = new File(storagePath);
		if (!storageFile.exists()) {
			storageFile.mkdirs(); // create folder structure if not exist
		}
		// If a plain file occupies the path, it is renamed aside so the directory can be created
		// in its place.
		if (!storageFile.isDirectory()) {
			renameFileWithTimestamp(storageFile);
			storageFile.mkdirs();
		}
		initControls();

		encryptedFlag.equals("1");
		// An encrypted full read needs fp and pw. These come from a stored edition sample, from a
		// decrypted magazine sample, or failing both, from a server purchase check.
		if (!isPreview && encryptedFlag.equals("1")) {
			if (apiService.hasEditionSample(issueId)) {
				ArrayList<GetMagazineSeiSample> userData2 = apiService
						.getEditionSample(issueId);
				fingerprint = userData2.get(0).getFp();
				issueCode = userData2.get(0).getPw();

				setupReader(null);
				startLoading(currentSection, issueId);
			} else if (apiService.hasMagazineSample(magazineId, issueId)) {
				ArrayList<GetMagazineSeiSample> userData2 = apiService
						.getMagazineSample(magazineId, issueId);
				// Key-based decryption is tried first. BadPaddingException leads to the
				// issueId-keyed scheme. Other failures only log, leaving fp and pw as they were,
				// and the reader still starts.
				try {
					fingerprint = CryptoHelper.getInstance()
							.decrypt(userData2.get(0).getFp(), appValues.getEncryptionKey());

					issueCode = CryptoHelper.getInstance().decrypt(
							userData2.get(0).getPw(), appValues.getEncryptionKey());

				} catch (BadPaddingException e) {
					// fall back to the edition based decryption
					try {
						fingerprint = StringHelper.decrypt(
								userData2.get(0).getFp(), issueId,
								"YOUR_FP_KEY");
						issueCode = StringHelper.decrypt(
								userData2.get(0).getPw(), issueId,
								"YOUR_PW_KEY");
					} catch (Exception de) {
						de.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				setupReader(null);
				startLoading(currentSection, issueId);

			} else {
				String androidDevice = Build.MANUFACTURER + " "
						+ Build.MODEL;
				checkPurchase(articleSection, bookTitle, issueId, "0",
						androidId, androidDevice, "android", articleType,
						magazineId, extraInfo);
			}
		} else {

			setupReader(savedInstanceState);


			// A matching magazine and issue id loads by magazineId.
			if (magazineId.equalsIgnoreCase(issueId)) {
				startLoading(currentSection, magazineId);
			} else {
				startLoading(currentSection, issueId);
			}
		}
		// Only types 1 to 7 get a label. Any other type leaves readTypeName unchanged.
		if (articleType.equals("1")) {
			readTypeName = "Zinely Gold";
		} else if (articleType.equals("2")) {
			readTypeName = "Zinely Lite";
		} else if (articleType.equals("3")) {
			readTypeName = "Subscription";
		} else if (articleType.equals("4")) {
			readTypeName = "Single Issue";
		} else if (articleType.equals("5")) {
			readTypeName = "Free Issue";
		} else if (articleType.equals("6")) {
			readTypeName = "Public Library";
		} else if (articleType.equals("7")) {
			readTypeName = "Preview";
		}
		if (isPreview) {
			new AnalyticsTracker2(PDFActivity.this).trackPreview(magazineName, editionName);
		} else {
			new AnalyticsTracker2(PDFActivity.this).trackRead(magazineName, editionName);
		}

		currentTitle = magazineName + "-" + articleTitle3;
		schemaUrl = "http://schema.org/Magazine";
		currentUrl2 = "http://www.zinely.example/share/mag/" + magazineId
				+ "/" + issueId + "/" + "1";


		//Crashlytics
		FirebaseCrashlytics.getInstance().setCustomKey("MagazineId",magazineId);
		FirebaseCrashlytics.getInstance().setCustomKey("EditionID",issueId);
		FirebaseCrashlytics.getInstance().setCustomKey("CountryCode",userDetails.getCountry_Code());
		// An empty user id or "0" means no signed-in user, so none is attached to crash reports.
		if(userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty()
		&&!userDetails.getUserID().equals("0"))
			FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());


		loadGoldPrice(); // gold issue price
	}

	// Drops the auto-hide timers left from an issue opened before, so the easy-read buttons get
	// their first-page timing again.
	private void initControls() {
		if (handler != null) {
			handler.removeCallbacks(autoHideTask);
			handler.removeCallbacks(autoHideRunnable);
			handler.removeCallbacks(hideToolsTask);
		}
		resetIndex = 0;
	}

	private void handlePurchase(String currentIssue_price, String currency_Code,
					String handlingType, String currencyValue_Code, boolean isEasyRead,
					int screenType) {

		// Only the Google store opens the issue directly with the price. The other store path
		// first records the SKU, price and period.
		if(DeviceUtils.getStoreName().equals("Google")) {
			purchasePrice = currentIssue_price;
			openIssue(null, currency_Code, userDetails, "1", handlingType,
					currencyValue_Code, "", currentIssue_price, isEasyRead, screenType, "");
		} else {
			purchasePrice = currentIssue_price;
			selectZoomLevel(currentIssue_price);
			amazonSku  ="com.example.zinely."+ productCode;
			DebugLog.d("Amazon SKU", ""+amazonSku);
			convertedPrice = purchasePrice;
			editionPriceValue = currency_Code;
			// The period is matched against localized labels. An unmatched label keeps the
			// previous periodCode.
			if(handlingType.equals(""+getResources().getString(R.string.one_year))){
				periodCode = "6";
			} else if(handlingType.equals(""+getResources().getString(R.string.six_months))){
				periodCode = "5";
			} else if(handlingType.equals(""+getResources().getString(R.string.three_months))){
				periodCode = "4";
			} else if(handlingType.equals(""+getResources().getString(R.string.one_month))){
				periodCode = "2";
			}
			selectedProductCode = productCode;
			// The price must parse as a float, or NumberFormatException is thrown. Below 99.99
			// only the payment mode is stored. At 99.99 or more, the issue opens with an empty
			// price.
			if(Float.parseFloat(currentIssue_price)<99.99){
				AppPreferences.getInstance(PDFActivity.this).putString("PAYMENT_MODE","Amazon InApp");
			} else {
				openIssue(null, currency_Code, userDetails, "1", handlingType,
						currencyValue_Code, "", "", isEasyRead, screenType, "");
			}
		}
	}

	// This method is to get the Gold Price
	private void loadGoldPrice() {

		// Prices containing "FREE", "Free" or "free" give an empty gold price. Other casings are
		// not matched.
		if(currentIssue !=null && currentIssue.getEditionPrice() !=null && !currentIssue.getEditionPrice().contains("FREE")
				&& !currentIssue.getEditionPrice().contains("Free") && !currentIssue.getEditionPrice().contains("free")){
			if(billingHelper!=null) {
				String editionkey=currentIssue.getEditionPriceIdentifier();
				SkuDetails skuDetails = billingHelper
						.getSKUDetails(editionkey,false);
				// hasStorePrice is true only when the billing store returns the SKU. Without
				// billingHelper it is left untouched.
				if (skuDetails != null)	{
					goldPrice = skuDetails.getPrice();
					hasStorePrice = true;
				} else {
					float rate = Float.parseFloat(forexRate);
					String roundedPrice = String.valueOf(
							Math.round(Float.parseFloat(currentIssue.getEditionPrice())*rate*100.0) / 100.0);
					goldPrice = currencySymbol +" "+roundedPrice;
					hasStorePrice = false;
				}
			} else {
				float rate = Float.parseFloat(forexRate);
				String roundedPrice = String.valueOf(
						Math.round(Float.parseFloat(currentIssue.getEditionPrice())*rate*100.0) / 100.0);
				goldPrice = currencySymbol +" "+roundedPrice;
			}
		} else {
			goldPrice = "";
		}
	}

	// Shows the ezread / stories labels for the displayed page
	private void updateStoryLabels() {

		if(articles2 ==null || articles2.size() <=0  || readerView ==null) return;

		ArrayList<Integer> pageNumbers = new ArrayList<>();
		String storiesCount ;
		boolean isEzreadPage = true;
		boolean isPairHandled = false;
		int pageNumber;

		// Update current page tracking
		int currentIndex = readerView.getDisplayedViewIndex()-countHiddenPagesBefore();

         // For double-page view in single-page mode
		if (viewMode == 2 && !isDoublePage && currentIndex != 0) {
			int leftPage = currentIndex * 2;
			int rightPage = leftPage + 1;

			boolean isValidRightPage = rightPage < pageItems2.size();
			boolean isOddTotalPages  = (pageItems2.size() % 2 != 0);
			// The last spread of an odd-length issue also counts as a pair. With 7 pages, index 3
			// gives right page 7, which equals the size. With 8 pages, index 4 gives right page 9,
			// so it falls through to the single-page path and shows page 8.
			boolean isLastPage       = rightPage == pageItems2.size();

			// Check if the pages are valid for double-page display
			if (isValidRightPage || (isOddTotalPages && isLastPage)) {
				isPairHandled = true;

				if (currentIndex < pageItems2.size()) {
					pageNumbers.add(leftPage);
					pageNumbers.add(rightPage);

					// Check if any page in this range has easy read
					isEzreadPage = pageItems2.get(leftPage-1).isEasyRead()
							|| pageItems2.get(leftPage).isEasyRead();
				} else {
					isEzreadPage = false;
				}
			}
		}

		if (!isPairHandled) {

			if(viewMode == 2 && currentIndex != 0 && !isDoublePage){
				// This is only a range probe on page 2i-1. The page actually shown is set below:
				// 2i in paired mode, otherwise index + 1.
				pageNumber = ((currentIndex *2) -1);
			}else{
				pageNumber = currentIndex;
			}

			// Handle single pages
			if (pageNumber < pageItems2.size()) {
				if(viewMode == 2 && currentIndex != 0 && !isDoublePage){
					pageNumber =  currentIndex *2;
				}else{
					pageNumber = currentIndex+1;
				}
				pageNumbers.add(pageNumber);

				isEzreadPage = pageItems2.get(pageNumber-1).isEasyRead();
			} else {
				isEzreadPage = false;
			}
		}

		// Call filter with computed page numbers
		storiesCount = String.valueOf(filterArticlesByPages(articles2, pageNumbers));

		// On the first page, or the page saved in resetIndex, the easy-read buttons stay up for 4
		// s and then give way to the story count for 3 s. resetIndex is cleared so this happens
		// once per reset.
		if ((currentIndex == 0 || currentIndex == resetIndex)) {
			// First page - show ezread button layout, hide extra buttons
			if (resetIndex != 0)	resetIndex = 0;

			ezreadLayout.setVisibility(View.VISIBLE);
			extraButtonsLayout.setVisibility(View.GONE);

			// Pending runnables from the previous page are removed first, so old timers cannot
			// toggle these layouts after the page changes.
			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}

			hideToolsTask = new Runnable() {
				@Override
				public void run() {
					if (!controlsVisible) {
						extraButtonsLayout.setVisibility(View.GONE);
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			autoHideRunnable = new Runnable() {
				@Override
				public void run() {
		        /* First page , shows ezread buttons for delay of 3sec.
		        then hides the buts and storiesview is shown and hides again after 3sec
		        if there is contents avaliable*/

					if (!storiesCount.isEmpty() && !storiesCount.equals("0")) {
						extraButtonsLayout.setVisibility(View.VISIBLE);
						ezreadLayout.setVisibility(View.GONE);
						storiesCountText.setText(storiesCount);
						handler.postDelayed(hideToolsTask, 3000);
					} else {
						extraButtonsLayout.setVisibility(View.GONE);
					}

					if (!controlsVisible) {
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			handler.postDelayed(autoHideRunnable, 4000);

		} else if (!storiesCount.isEmpty() && !storiesCount.equals("0")) {
			// Show stories count
			ezreadLayout.setVisibility(View.GONE);
			extraButtonsLayout.setVisibility(View.VISIBLE);
			storiesCountText.setText(storiesCount);

			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}

			hideToolsTask = new Runnable() {
				@Override
				public void run() {
					if (!controlsVisible) {
						extraButtonsLayout.setVisibility(View.GONE);
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			autoHideRunnable = new Runnable() {
				@Override
				public void run() {
					if (!storiesCount.isEmpty() && !storiesCount.equals("0")) {
						extraButtonsLayout.setVisibility(View.VISIBLE);
						ezreadLayout.setVisibility(View.GONE);
						storiesCountText.setText(storiesCount);
						handler.postDelayed(hideToolsTask, 3000);
					} else {
						extraButtonsLayout.setVisibility(View.GONE);
					}

					if (!controlsVisible) {
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			handler.postDelayed(autoHideRunnable, 4000);

		}else if(isEzreadPage){ // show only ezread button when page has easyread only
			ezreadLayout.setVisibility(View.GONE);
			extraButtonsLayout.setVisibility(View.VISIBLE);
			storiesCountText.setText("1");

			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}

			// Auto-hide after 3 seconds if controls not visible
			hideToolsTask = new Runnable() {
				@Override
				public void run() {
					if (!controlsVisible) {
						extraButtonsLayout.setVisibility(View.GONE);
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			handler.postDelayed(hideToolsTask, 3000);

		} else { // a page without stories drops the previous page's timers and hides the button
			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}
			extraButtonsLayout.setVisibility(View.GONE);
		}

	}

	// Refreshes the ezRead and stories labels of the displayed page once the articles arrived.
	private void onEasyReadArticlesLoaded() {
		updateStoryLabels();
	}


	private void incrementFullImageCount() {
		SharedPreferences sharedPreferences = PDFActivity.this.getSharedPreferences("Crop_Restrict_Preference", Context.MODE_PRIVATE);
		boolean isChecked = sharedPreferences.getBoolean("isFullImageSelected", false);

		if(isChecked){
			// The count is kept per issue, keyed by issueId2. The flag is then cleared so each
			// full-image selection counts once.
			int count = sharedPreferences.getInt(issueId2,0) + 1;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(issueId2, count).apply();
			editor.putBoolean("isFullImageSelected",false).apply();
		}
	}

	private void checkLibraryAccess() {
		// This applies only to access flag "0" for a library magazine. The library id comes from
		// the tcs key when the referrer has both "splogin" and "tcs", and otherwise from the
		// smartzone key.
		if(accessFlag.equalsIgnoreCase("0")){
			if(apiService.isLibraryMagazine(magazineId)){
				String referrer = getSharedPreferences("referral",Context.MODE_PRIVATE).getString("referrer","");
				if(referrer.contains("splogin")&&referrer.contains("tcs")){
					extraInfo = AppPreferences.getInstance(PDFActivity.this).getString("tcs_lib_id", "");
				}else {
					extraInfo = AppPreferences.getInstance(PDFActivity.this).getString("smartzone_libId", "");
				}
				// An empty library id or "0" forces preview. Any other id allows a full read as
				// type "16".
				if(extraInfo.isEmpty()||extraInfo.equals("0")) {
					isPreview = true;
				}else{
					isPreview =false;
					articleType ="16";
				}

			}
		}
	}

    // Reads the annotations of the first page that have an appearance dictionary and returns their rectangles
    // together with the reference chosen from the appearance streams.
    private ArrayList<PageBounds> parseHighlightRects(String pdfPath, String result) {

        // This stays null, not an empty list, when no annotation matches or parsing fails before
        // the first add. If an exception occurs mid-loop, the bounds added so far are still
        // returned.
        ArrayList<PageBounds> boundses = null;

        PdfReader pdfReader = null;
        try {
            pdfReader = new PdfReader(pdfPath, result.getBytes());
            PdfDictionary page = pdfReader.getPageN(1);

            if (page.contains(PdfName.ANNOTS)) {


                PdfArray annots = page.getAsArray(PdfName.ANNOTS);

                for (int j = 0; j < annots.size(); j++) {

                    PdfDictionary annot = annots.getAsDict(j);
                    if (annot.contains(PdfName.RICHMEDIACONTENT)) {

                        PdfArray rect = annot.getAsArray(PdfName.RECT);

                        PdfDictionary ap_dict = annot.getAsDict(PdfName.RICHMEDIACONTENT);

                        PdfDictionary r_dict = ap_dict.getAsDict(PdfName.ASSETS);

                        List<PdfObject> streams = ((PdfArray) r_dict.getDirectObject(PdfName.NAMES)).getElements();

                        String referenceId = "";
                        double max = 0;
                        String filename = "";
                        // filename takes the referenceId seen most recently before the entry with
                        // the largest value. A name appearing after that entry is never used, and
                        // if no entry is above 0, filename stays empty.
                        for (int k = 0; k < streams.size(); k++) {

                            if ( streams.get(k).isDictionary() || streams.get(k).isIndirect()) {
                                PdfDictionary stream_dict = (PdfDictionary) PdfReader.getPdfObject(streams.get(k));
                                stream_dict = (PdfDictionary) PdfReader.getPdfObject((PdfIndirectReference) stream_dict.getAsDict(PdfName.EF).get(PdfName.F));

                                if (max < stream_dict.getAsNumber(PdfName.LENGTH).doubleValue()) {
                                    max = stream_dict.getAsNumber(PdfName.LENGTH).doubleValue();
                                    filename = referenceId;
                                }
                            }
                            else {
                                if ( streams.get(k).isString() ) {
                                    referenceId = ((PdfString)streams.get(k)).toUnicodeString();
                                }
                            }
                        }

                        if (boundses == null) {
                            boundses = new ArrayList<PageBounds>();
                        }

                        PageBounds bound = new PageBounds();
                        bound.setLabel(filename);
                        // RectF takes left, top, right, bottom, so top comes from index 3 and
                        // bottom from index 1. For example, [10, 20, 110, 220] becomes RectF(10,
                        // 220, 110, 20).
                        bound.setBounds(new RectF(Float.parseFloat("" + rect.getAsNumber(0)), Float.parseFloat("" + rect.getAsNumber(3)), Float.parseFloat("" + rect.getAsNumber(2)), Float.parseFloat("" + rect.getAsNumber(1))));
                        boundses.add(bound);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // This runs even after an exception, so the reader is released on every path once it
            // has been constructed.
            if (pdfReader != null) {
                pdfReader.removeUnusedObjects();
                pdfReader.removeUsageRights();
                pdfReader.close();
            }
        }

        return boundses;
    }

    // For each article, marks the page items whose title matches one of its page numbers
    // (case-insensitive). It adds one copy of the article to articlesCache per matched page, with
    // pgno set to that page. getTotalPages and getPgno must be integer strings, otherwise
    // NumberFormatException is thrown.
    private void addEasyReadArticles(ArrayList<Articles> articles) {
        for (int i = 0; i < articles.size(); i++) {
            String total = articles.get(i).getTotalPages();
            String start = articles.get(i).getPgno();
            int count = Integer.valueOf(total);
            ArrayList<String> pages = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                pages.add("" + (Integer.parseInt(start) + j));
            }
            for (int j = 0; j < pageItems2.size(); j++) {
                for (String pg : pages) {
                    if (pageItems2.get(j).getTitle().equalsIgnoreCase(pg)) {
                        pageItems2.get(j).setEasyRead(true);
                        //----------------------Indexed articles as Pageitems-----------------------//
                        GetDetailedArticles articles1 = new GetDetailedArticles();
                        Articles art = new Articles();
                        art.setPgno(pg);
                        art.setUrl(articles.get(i).getUrl());
                        art.setMagid(articles.get(i).getMagid());
                        art.setIssueid(articles.get(i).getIssueid());
                        art.setIssuename(articles.get(i).getIssuename());
                        art.setArtid(articles.get(i).getArtid());
                        art.setMagcat(articles.get(i).getMagcat());
                        art.setTitle(articles.get(i).getTitle());
                        art.setShort_desc(articles.get(i).getShort_desc());
                        art.setThumb(articles.get(i).getThumb());
                        art.setFormat(articles.get(i).getFormat());
                        art.setDate(articles.get(i).getDate());
                        art.setMagname(articles.get(i).getMagname());
                        art.setaType(articles.get(i).getaType());
                        art.setAgerate(articles.get(i).getAgerate());
                        art.setLanguage(articles.get(i).getLanguage());
                        art.setTotalPages(articles.get(i).getTotalPages());
                        articlesCache.add(art);
                    }
                }
            }
        }
    }

    private boolean isValidEmail(String email) {
        String regex = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
        return email.matches(regex);
    }

    // Sets isPreview and accessType from the first rule that grants access. The codes are "6"
    // library, "1" gold subscription, "2" magazine listed in the gold mids, "4" web purchase, "5"
    // free category with a user id, and "3" publication inside a subscribed period. The later
    // checks only run while isPreview is still true.
    private void resolveAccess() {
        if (isLibrary) {
            accessType = "6";
            // This is a substring test on the stored list, so any extraInfo contained in the
            // string counts as a match.
            if (AppPreferences.getInstance(this).getString("libraryIdList", "").contains(extraInfo))
                isPreview = false;
            else
                isPreview = true;
        } else if (isGold.equalsIgnoreCase("1") && hasUserId) {
            if (apiService.isGoldSubscribed(userDetails.getUuID(), "1")) {
                isPreview = false;
                accessType = "1";
            } else if (accessMode.equalsIgnoreCase("0")) {
                ArrayList<GetMagGold> magGold = apiService.getMagGold(userDetails.getUuID(), "2");
                if (magGold.size() > 0) {
                    String[] mids = magGold.get(0).getMids().split(",");
                    for (int k = 0; k < mids.length; k++) {
                        if (mids[k].equals(magazineId)) {
                            isPreview = false;
                            accessType = "2";
                            break;
                        }
                    }
                }
                if (isPreview)
                    checkSubscriptionState();
            } else
                checkSubscriptionState();
        } else {
            checkSubscriptionState();
        }
        if (isPreview) {
            ArrayList<String> webIssueIdList2 = apiService.getWebPurchasedIssueList(magazineId);
            if (webIssueIdList2.contains(issueId)) {
                isPreview = false;
                accessType = "4";
            } else if (categoryType.contains("free") || categoryType.contains("Free") || categoryType.contains("FREE")) {
                if (hasUserId) {
                    isPreview = false;
                    accessType = "5";
                }
            } else {
                if (accessMode.equalsIgnoreCase("0")) {
                    if (authorName != null && !authorName.isEmpty()) {
                        // authorName is read as a numeric timestamp here. Any other text throws
                        // NumberFormatException, which this method does not catch.
                        Long pubTs = Long.parseLong(authorName);
                        ArrayList<GetSubscribedIssues> mSubscribedIssues = apiService.getSubscribedIssues(magazineId);
                        for (int k = 0; k < mSubscribedIssues.size(); k++) {
                            int start = pubTs.compareTo(mSubscribedIssues.get(k).getStartDate());
                            int end = pubTs.compareTo(mSubscribedIssues.get(k).getEndDate());
                            // Long.compareTo returns exactly -1, 0 or 1, so this is a strict
                            // range. An issue published exactly on a period's start or end
                            // timestamp does not grant access.
                            if (start == 1 && end == -1) {
                                isPreview = false;
                                accessType = "3";
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Articles are only loaded once access is granted. Local details are used when present,
        // otherwise they are fetched in a background task. articles2 must already be non-null
        // here.
        if (!isPreview && articleAvailable != null && articleAvailable.equals("1")) {
            ArrayList<Articles> article_list = apiService.getDetailedArticles(magazineId, issueId);
            if (article_list != null && article_list.size() > 0) {
                if (articles2 != null && articles2.size() > 0)
                    articles2.clear();
                articles2.addAll(article_list);
                applyArticleTitleCoords();
                showArticleList();
            } else
                new LoadArticlesTask().executeOnExecutor(new ThreadPerTaskExecutor(),
                        new String[]{issueId, magazineId, userDetails.getStoreID()});
        }

        if (isPreview && action.equalsIgnoreCase("bookmark")) {
        }
    }

    // Grants access ("3") when the issue falls inside one of the magazine's stored subscription
    // periods.
    private void checkSubscriptionState() {
        if (filterSubscribedIssueIds(apiService.getSubscriptions(magazineId, "0", "")).contains(issueId)) {
            isPreview = false;
            accessType = "3";
        }
    }

    // Shows the table-of-contents button once articles2 holds the issue's articles. Before the
    // reader views exist, initViews shows it instead.
    private void showArticleList() {
        if (articlesLayout != null && articles2 != null && articles2.size() > 0) {
            articlesLayout.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<String> filterSubscribedIssueIds(ArrayList<Issues> allIssueList) {
        ArrayList<String> filteredIssueIds = new ArrayList<>();

        // Subscription periods of this magazine
        ArrayList<GetSubscribedIssues> subscribed = apiService.getSubscribedIssues(magazineId);

        // Null or empty inputs give an empty list, never null.
        if (subscribed != null && subscribed.size() > 0 && allIssueList != null && allIssueList.size() > 0) {
            for (int i = 0; i < subscribed.size(); i++) {
                for (int j = 0; j < allIssueList.size(); j++) {
                    // A single edition with an unparsable publish timestamp is logged and skipped,
                    // and the rest are still checked.
                    try {
                        Long timeStamp = Long.parseLong(allIssueList.get(j).getEditionPublished());

                        int start = timeStamp.compareTo(subscribed.get(i).getStartDate());
                        int end = timeStamp.compareTo(subscribed.get(i).getEndDate());

                        // An issue falling inside several subscribed periods is added once per
                        // period, so the result can hold duplicate ids.
                        if (start == 1 && end == -1) {
                            // timestamp is within subscribed date range
                            filteredIssueIds.add(allIssueList.get(j).getEditionId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return filteredIssueIds;
    }

    private void launchPaymentWebView(String flag) {
        // The payment mode is stored before the web screen starts. The result comes back under
        // request code 120, the same as the other web payment flows.
        AppPreferences.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");
        editionPriceValue = subscriptionPrice;
        convertedPrice = "";
        Intent intent = new Intent(PDFActivity.this, PaymentWebViewActivity.class);
        intent.putExtra("userId", userDetails.getUserID());
        intent.putExtra("magId", "" + magazineId);
        intent.putExtra("issueId", "");
        intent.putExtra("subscDuration", "" + periodCode);
        intent.putExtra("editionPrice", "USD " + convertedPrice);
        intent.putExtra("subscription", "1");
        intent.putExtra("itemId", "1");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", "");
        intent.putExtra("cc_code", "" + userDetails.getCountry_Code());
        intent.putExtra("local_cur", "" + couponId);
        intent.putExtra("local_price", "" + subscriptionPrice);
        intent.putExtra("flurry", "MGReader_Sub");
        intent.putExtra("paymentType", flag);
        startActivityForResult(intent, 120);

    }

    private Intent buildResultIntent() {
        // This stays null in article mode. Otherwise the intent always carries editionId,
        // hasToUpdate and isPreview.
        Intent mIntent = null;
        if (!isArticleMode) {
            mIntent = new Intent();
            if (!isPreview) {
                // If downloadedCount equals pageCount - 1, the value is forced to 100. Otherwise
                // it is an integer percentage, for example 5 of 20 gives 25. pageCount must be
                // non-zero for the division.
                int downPerc = (downloadedCount == pageCount - 1) ? 100 : (downloadedCount * 100) / pageCount;
                if (downPerc > 100) displayedPercent = 100;
                // When magazineId equals issueId, history goes through updateReadingHistory and
                // updateReadPercentage. Otherwise last-read, recently-read and issue percentage
                // are updated.
                if (magazineId.equals(issueId)) {
                    if (isLibrary || isPaused) {

                    } else {

                            apiService.updateReadingHistory(magazineId, issueId, "2", currentDate, editionName, magazineName, "1", "" + startTimeMillis,pageLabel, "", editionImage);


                        // A zero percentage is not written, so a stored nonzero value is left as
                        // it was.
                        if (downPerc != 0) {
                            apiService.updateReadPercentage(magazineId, issueId, "2", ""
                                    + downPerc, ""
                            );
                        }
                    }
                } else {
                    apiService.updateLastRead("1", magazineId, issueId, "1", "" + startTimeMillis);

                    apiService.insertRecentlyRead(magazineId, issueId, "1", "1", magazineName, editionName,
                            "" + startTimeMillis, extraInfo);

                    if (downPerc != 0) {
                        apiService.updateIssueReadPercentage( magazineId, issueId,
                                "" + downPerc);
                    }
                }
                mIntent.putExtra("download", "" + downPerc);
            } else {
                // Previews always report "0" and write no reading history.
                mIntent.putExtra("download", "0");
            }

            mIntent.putExtra("editionId", issueId);
            mIntent.putExtra("hasToUpdate", hasToUpdate);
            mIntent.putExtra("isPreview", isPreview);
        }
        return mIntent;
    }




    // The flag selects the flow: "0" buys the single issue (issueId is sent), "1" a subscription,
    // and "2" gold. Off the Google store, or without Google Play, each flow goes to a web payment
    // screen instead of in-app billing.
    private void startPurchase(
            String flag,
            CurrentIssue currentIssue,
            String mEditionPrice,
            String productId,
            String userId,
            String emailId,
            String productSKu,
            String amount,
            boolean enableGold,
            int duration,
            String period
    ) {

        boolean purchaseLaunched = false;

        if (flag == "0") {

            periodCode = "0";
            productSku = "";

            if (!DeviceUtils.getStoreName().equals("Google")
                    || !AppUtils.isGooglePlayAvailable(this)) {

                AppPreferences.getInstance(this)
                        .putString("PAYMENT_MODE", "Brain Tree");

                editionPriceValue = currentIssue.getEditionPrice();

                // mEditionPrice must look like "<currency> <amount>". A value without a space
                // throws ArrayIndexOutOfBoundsException.
                String expPrice = mEditionPrice.split(" ")[1];
                float priceFloat = Float.parseFloat(expPrice);
                float rate = Float.parseFloat(exchangeRate);
                float total = priceFloat * rate;

                // Rounded to two decimals. For example, "USD 2.50" with exchangeRate "1.25" gives
                // 3.125, then round(312.5) = 313, which becomes 3.13.
                convertedPrice =
                        String.valueOf(Math.round(total * 100.0) / 100.0);

                Intent intent = new Intent(
                        PDFActivity.this,
                        WebViewActivity.class
                );

                intent.putExtra("userId", userDetails.getUserID());
                intent.putExtra("magId", "" + magazineId);
                intent.putExtra("issueId", "" + issueId);
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "USD " + convertedPrice);
                intent.putExtra("subscription", flag);
                intent.putExtra("itemId", "1");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", "");
                intent.putExtra("cc_code", "" + userDetails.getCountry_Code());
                intent.putExtra("local_cur", "" + couponId);
                intent.putExtra("local_price", "" + expPrice);
                intent.putExtra("flurry", "MGReader_SI");

                startActivityForResult(intent, 120);

                purchaseLaunched = true;

            } else {

                AppPreferences.getInstance(this)
                        .putString("PAYMENT_MODE", "GoogleInapp");

                String editionPrice = currentIssue.getEditionPrice();

                String editionPriceIdentifier;

                if (useIssuePriceIdentifier) {
                    editionPriceIdentifier = currentIssue.getEditionPriceIdentifier();
                    productSku = editionPriceIdentifier;
                } else {
                    RangeLookup rangeLookup = new RangeLookup();
                    editionPriceIdentifier = rangeLookup.lookup(editionPrice, priceIdentifierList, identifierList);
                    productSku = editionPriceIdentifier;
                }

                // This tests the issue's own identifier even when the SKU came from RangeLookup,
                // so an issue marked "-1" is refused on either path.
                if (currentIssue.getEditionPriceIdentifier().equals("-1")) {

                    showSnackbar("You cannot purchase this Issue", rootView);

                    purchaseLaunched = true;

                } else {

                    // If the package lookup fails, versionName stays empty and the payload ends in
                    // "___".
                    String versionName = "";

                    try {
                        versionName = getPackageManager()
                                .getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The payload joins user id, issue id and app version with "___". The
                    // subscription payload leaves out the issue id, and the gold payload is the
                    // user id alone.
                    String devString = userDetails.getUserID() + "___" + issueId + "___" + versionName;

                    try {

                        // 10001 is the request code used for every in-app billing launch in this
                        // method. The web flows use 120.
                        billingHelper.launchPurchaseFlow(
                                PDFActivity.this,
                                editionPriceIdentifier,
                                10001,
                                "inapp",
                                purchaseFinishedListener,
                                devString
                        );

                        purchaseLaunched = true;

                    } catch (Exception e) {

                        e.printStackTrace();

                        // flagEndAsync clears the helper's busy state, so the single retry is not
                        // refused by an operation still marked as running.
                        billingHelper.flagEndAsync();

                        try {

                            billingHelper.launchPurchaseFlow(
                                    PDFActivity.this,
                                    editionPriceIdentifier,
                                    10001,
                                    "inapp",
                                    purchaseFinishedListener,
                                    devString
                            );

                            purchaseLaunched = true;

                        } catch (Exception ex) {

                            // After the second failure purchaseLaunched stays false, so
                            // logPurchaseStart is skipped.
                            showSnackbar(
                                    getResources().getString(R.string.plz_try_few_seconds),
                                    rootView
                            );

                            billingHelper.flagEndAsync();
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        else if (flag == "1") {
            if (!enableGold || !DeviceUtils.getStoreName().equals("Google") || !AppUtils.isGooglePlayAvailable(this)) {
                AppPreferences.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");

                // mEditionPrice is parsed whole here, unlike the issue flow, so it must be a bare
                // number with no currency prefix.
                float total = Float.parseFloat(mEditionPrice) * Float.parseFloat(exchangeRate);

                editionPriceValue = mEditionPrice;
                convertedPrice = String.valueOf(Math.round(total * 100.0) / 100.0);

                Intent intent = new Intent(PDFActivity.this, WebViewActivity.class);
                intent.putExtra("userId", userDetails.getUserID());
                intent.putExtra("magId", "" + magazineId);
                intent.putExtra("issueId", "");
                intent.putExtra("subscDuration", "" + periodCode);
                intent.putExtra("editionPrice", "USD " + convertedPrice);
                intent.putExtra("subscription", flag);
                intent.putExtra("itemId", "1");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", "");
                intent.putExtra("cc_code", "" + userDetails.getCountry_Code());
                intent.putExtra("local_cur", "" + couponId);
                intent.putExtra("local_price", "" + mEditionPrice);
                intent.putExtra("flurry", "MGReader_Sub");
                startActivityForResult(intent, 120);

                purchaseLaunched = true;

            }
            else {
                // Only duration 1 uses in-app billing. Any other duration goes to the web payment
                // screen with the duration as paymentType.
                if (duration == 1) {

                    AppPreferences.getInstance(this)
                            .putString("PAYMENT_MODE", "GoogleInapp");

                    String versionName = "";

                    try {
                        versionName = getPackageManager()
                                .getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String devString = userDetails.getUserID() + "___" + versionName;
                    // For this flow convertedPrice is the caller's amount and is not multiplied by
                    // exchangeRate.
                    convertedPrice = amount;
                    editionPriceValue = mEditionPrice;
                    productSku = productId;

                    try {

                        billingHelper.launchPurchaseFlow(
                                this,
                                productId,
                                10001,
                                "subs",
                                purchaseFinishedListener,
                                devString
                        );

                        purchaseLaunched = true;

                    } catch (Exception e) {

                        e.printStackTrace();
                        billingHelper.flagEndAsync();

                        try {
                            billingHelper.launchPurchaseFlow(
                                    this,
                                    productId,
                                    10001,
                                    "subs",
                                    purchaseFinishedListener,
                                    devString
                            );

                            purchaseLaunched = true;

                        } catch (Exception e2) {

                            showSnackbar(
                                    getResources().getString(R.string.plz_try_few_seconds),
                                    rootView
                            );

                            billingHelper.flagEndAsync();
                            e2.printStackTrace();
                        }
                    }

                } else {

                    // launchPaymentWebView overwrites editionPriceValue with subscriptionPrice and
                    // clears convertedPrice.
                    launchPaymentWebView(String.valueOf(duration));

                    purchaseLaunched = true;
                }
            }
        }

        else if (flag == "2") {
            // Gold purchases mark periodCode as "-1" and use goldPrice as the converted price on
            // every path below.
            periodCode = "-1";
            convertedPrice = goldPrice;

            if (!DeviceUtils.getStoreName().equals("Google")
                    || !AppUtils.isGooglePlayAvailable(this)) {

                AppPreferences.getInstance(this)
                        .putString("PAYMENT_MODE", "Brain Tree");

                Intent intent = new Intent(
                        PDFActivity.this,
                        WebViewActivity.class
                );

                intent.putExtra("userId", userId);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "0");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", flag);
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", productId);
                intent.putExtra("cc_code", userDetails.getCountry_Code());
                intent.putExtra("email", emailId);
                intent.putExtra("duration", goldDuration);
                intent.putExtra("flurry", "MGReader_Gold");

                startActivityForResult(intent, 120);

                purchaseLaunched = true;
            } else {
                if (duration == 1) {
                    convertedPrice = goldPrice;
                    AppPreferences.getInstance(this)
                            .putString("PAYMENT_MODE", "GoogleInApp");

                    if (billingHelper != null) {
                        // An empty or null SKU shows an error and returns at once, so nothing is
                        // logged.
                        if (productSKu != null && !productSKu.isEmpty()) {
                            productSku = productSKu;
                            String devString = userDetails.getUserID();

                            try {

                                billingHelper.launchPurchaseFlow(
                                        this,
                                        productSku,
                                        10001,
                                        "subs",
                                        purchaseFinishedListener,
                                        devString
                                );

                                purchaseLaunched = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                billingHelper.flagEndAsync();

                                try {
                                    // Second attempt to launch the purchase flow
                                    billingHelper.launchPurchaseFlow(
                                            this,
                                            productSku,
                                            10001,
                                            "subs",
                                            purchaseFinishedListener,
                                            devString
                                    );

                                    purchaseLaunched = true;
                                } catch (Exception e1) {
                                    // Handle error after second attempt
                                    String promptString = getResources().getString(R.string.plz_try_few_seconds);
                                    showSnackbar(promptString, rootView);
                                    billingHelper.flagEndAsync();
                                    e1.printStackTrace();
                                    // Do not update purchaseLaunched if purchase launch fails
                                }
                            }
                        } else {
                            String msg = getResources().getString(R.string.some_thing_went_wrong);
                            showSnackbar(msg, rootView);
                            return;
                        }
                    } else {
                        // Handle case where billingHelper is null
                        String msg = getResources().getString(R.string.some_thing_went_wrong);
                        showSnackbar(msg, rootView);
                    }
                } else {
                    openPaymentWebView(
                            productId,
                            emailId,
                            String.valueOf(duration),
                            period
                    );

                    purchaseLaunched = true;
                }
            }
        }
        else {
            // Any other flag value counts as launched and is still logged.
            purchaseLaunched = true;
        }
        if (purchaseLaunched) {
            logPurchaseStart();
        }
    }

    // Routes a tapped page link by its prefix: media, web or PDF URL, email, or in-issue page
    // jump. PageNo is only used for event recording.
    private void handleLink(String link, String PageNo, boolean single) {

        if (!link.equalsIgnoreCase("")) {
            if (link.startsWith("MEDIA:")) {
                openVideo(link, PageNo, false);
            } else if (link.startsWith("https://") || link.startsWith("http://") || link.startsWith("www") || link.startsWith("Http://") || link.startsWith("Https://")) {
                if (link.startsWith("www")) {
                    link = "http://" + link;
                } else if (link.startsWith("Http://") || link.startsWith("Https://")) {
                    // replace rewrites every "Http" in the string, not only the scheme.
                    String final_link = link.replace("Http", "http");
                    link = final_link;
                }

                // PDF links go to an external viewer through ACTION_VIEW and are never recorded as
                // link events.
                if (link.endsWith(".pdf")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } else {
                    // When single is true, the link event is not recorded for any link type.
                    if (!single) {
                        recordLinkEvent(link, PageNo, false);
                    }
                    Intent webPage = new Intent(PDFActivity.this, WebPageActivity.class);
                    webPage.putExtra("url", link);
                    startActivity(webPage);
                    overridePendingTransition(R.anim.bottom_totop, R.anim.bottom_totop);

                }
            } else if (link.startsWith("pageto") || link.startsWith("mailto") || isValidEmail(link)) {
                // Splits on every colon. Element 1 is the text after the first colon, either an
                // address or a page number. Anything after a second colon is dropped.
                String[] final_link = link.split(":");
                if (isValidEmail(final_link[1])) {
                    if (!single) {
                        recordLinkEvent(link, PageNo, false);
                    }
                    sendEmail(final_link[1]);
                } else {
                    try {
                        // Set before parsing, so it stays true even when the page number fails to
                        // parse.
                        imageClicked = true;
                        int pageto = Integer.parseInt(final_link[1].trim());
                        int c = 0;

                        // With pageOffset 0, c stays 0 and the target page number maps straight to
                        // a view index.
                        if (pageOffset != 0) {
                            // find the item whose title is the target page, then count the empty pages up to it
                            int pageNumber;
                            for (pageNumber = 0; pageNumber < pageItems.size(); pageNumber++) {
                                try {
                                    // Titles that are not numbers are skipped, so only numbered
                                    // pages can match the target.
                                    int currentpageNumberTitle = Integer.parseInt(pageItems.get(pageNumber).getTitle());
                                    if (currentpageNumberTitle == pageto) {
                                        break;
                                    }
                                } catch (NumberFormatException ignored) {

                                }

                            }
                            // Counts items with an empty device path from index 0 up to and
                            // including the matched page. If no title matched, pageNumber equals
                            // the list size and every item is counted. Example: items 0 and 2
                            // empty, target at index 4, so c = 2.
                            for (int j = 0; j <= pageNumber && j < pageItems.size(); j++) {
                                if (pageItems.get(j).getDevicePath().equals("")) {
                                    c++;
                                }
                            }
                        }

                        // && binds before ||, so this reads as portrait, or landscape in
                        // single-page mode. That matches the grouping used in the other methods.
                        if (viewMode == Configuration.ORIENTATION_PORTRAIT
                                || viewMode == Configuration.ORIENTATION_LANDSCAPE
                                && isDoublePage) {

                            if (!single) {
                                recordLinkEvent(link, ((pageto - 1) + c) + "", false);
                            }
                            // One page per view. Example: pageto 5 with c 1 gives index 5.
                            readerView.setDisplayedViewIndex((pageto - 1) + c);
                            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() + c);

                        } else {

                            if (!single) {
                                recordLinkEvent(link, ((pageto / 2) + c) + "", false);
                            }
                            // Two pages per view, using integer division. Pages 4 and 5 both land
                            // on index 2, plus c.
                            readerView.setDisplayedViewIndex((pageto / 2) + c);
                            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() + c);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        } else {
            // An empty link means a tap that hit no link, and it toggles the reader controls.
            if (!controlsVisible) {
                showControls();
            } else {
                hideControls();
            }

        }
    }

    // Builds and shows the clip dialog for the image in clipFile. It carries a share URL for the
    // visible page and the save and share actions.
    private void showClipDialog() {
        String shareUrl;
        String pageForShare = "";
        if (viewMode == Configuration.ORIENTATION_PORTRAIT
                || (viewMode == Configuration.ORIENTATION_LANDSCAPE
                && isDoublePage)) {

            if (pageOffset != 0) {
                // Example: view index 4 gives p = 5, and with one empty page before it the shared
                // page is 4.
                int p = readerView.getDisplayedViewIndex() + 1;
                pageForShare = (p - countEmptyBefore(p)) + "";

            } else {
                pageForShare = readerView.getDisplayedViewIndex() + 1 + "";

            }

        } else {

            if (pageOffset != 0) {
                // Spread mode shares the left page. Example: view index 3 gives p = 5.
                int p = readerView.getDisplayedViewIndex() * 2 - 1;
                pageForShare = (p - countEmptyBefore(p)) + "";

            } else {
                pageForShare = readerView.getDisplayedViewIndex() * 2 - 1 + "";
            }
        }

        String t = "";
        // A user with no id still gets a URL, with an empty utm_ID.
        if (userDetails.getUserID() != null) {
            t = userDetails.getUserID();
        }
        shareUrl = "http://www.magazines.example/share/mag/" + magazineId + "/" + issueId + "/" + pageForShare
                + "?mg_pf=android_reader&utm_ID=" + t;


        clippingDialog = new Dialog(this);
        clippingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On a landscape screen heightPixels is the shorter side, so the dialog width follows the
        // shorter dimension in both orientations.
        if (viewMode == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = displayMetrics.widthPixels;
        } else {
            screenWidth = displayMetrics.heightPixels;
        }

        DebugLog.debug("Clipping Dialog1", "screen orientation = " + viewMode + ", screen type = " + layoutMode );
        clippingDialog.setContentView(R.layout.pdf_clipping_new);


        // Example with screenWidth = 1200: mode "1" gives 1190, mode "2" gives 1180, any other
        // mode gives 900.
        if (layoutMode.equals("1")) {
            clippingDialog.getWindow().setLayout(screenWidth - 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else if (layoutMode.equals("2")) {
            clippingDialog.getWindow().setLayout(screenWidth - 20, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            clippingDialog.getWindow().setLayout(screenWidth - (screenWidth / 4), WindowManager.LayoutParams.WRAP_CONTENT);
        }


        ImageView closeIcon = (ImageView) clippingDialog.findViewById(R.id.close_icon);
        Button saveClips = (Button) clippingDialog.findViewById(R.id.save_clips);
        final ImageView croppedImage = (ImageView) clippingDialog.findViewById(R.id.cropped_image);
        final EditText description = (EditText) clippingDialog.findViewById(R.id.description);
        Button shareClips = (Button) clippingDialog.findViewById(R.id.share_clips);

        // Keeps only the last path segment, with spaces encoded. Example: "/c/my clip.png" becomes
        // "my%20clip.png".
        String filePath = clipFile.toString().replace(" ", "%20");
        int i = filePath.lastIndexOf('/');
        clipFileName = filePath.substring(i + 1);

        if (clipFile.getPath() != null) {
            croppedImage.setImageBitmap(BitmapFactory.decodeFile(clipFile.getPath()));
        }
        description.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> description = new HashMap<String, Object>();
                description.put("OS", "Android");
                description.put("Action", "MRP - Description");
                description.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, description);
            }
        });

        closeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, Object> close = new HashMap<String, Object>();
                close.put("OS", "Android");
                close.put("Action", "MRP - Close Click");
                close.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, close);

                if (clippingDialog != null) {
                    clippingDialog.dismiss();

                }


            }
        });
        shareClips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                incrementFullImageCount();
                HashMap<String, Object> clipShare = new HashMap<String, Object>();
                clipShare.put("OS", "Android");
                clipShare.put("Action", "MRP - Clip Share");
                clipShare.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, clipShare);

                // Overwrites clipFile with the composed image, which carries the magazine name and
                // article title. A later save uploads that composed file.
                Bitmap image = BitmapFactory.decodeFile(clipFile
                        .getPath());
                ClipImageSaver saver = new ClipImageSaver(PDFActivity.this);
                boolean stored = saver.store(saver.compose(image, magazineName, articleTitle3), clipFile);

                if (stored && clipFile.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The authority must equal the FileProvider authority declared in the
                    // manifest, or getUriForFile throws.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PDFActivity.this, PDFActivity.this.getPackageName() + ".provider",
                            clipFile));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, magazineName + " - " + editionName);
                    startActivity(Intent.createChooser(shareIntent, "Share with..."));

                    HashMap<String, Object> share = new HashMap<String, Object>();
                    share.put("Action", "Share");
                    share.put("Share Platform", "More");
                    share.put("OS", "Android");

                    AppUtils.logShareEvent(context, share);
                }
                // The dialog closes whether or not the file existed to share.
                if (clippingDialog != null) {
                    if (clippingDialog.isShowing()) {
                        clippingDialog.dismiss();
                    }

                }

            }
        });
        saveClips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, Object> close = new HashMap<String, Object>();
                close.put("OS", "Android");
                close.put("Action", "MRP - Save to Clips");
                close.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, close);
                // Re-reads the user from the database, since a login may have finished after the
                // dialog opened.
                userDetails = apiService.getUserDetails();
                if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                    Intent startIssuePim = new Intent(PDFActivity.this, LoginNewActivity.class);
                    // Returns without saving, and the dialog stays open. The user has to tap save
                    // again after logging in.
                    startActivityForResult(startIssuePim, 111);
                    return;
                }

                if (AppUtils.isOnline(PDFActivity.this)) {
                    // Section "1" labels the clip with the edition name. Any other value uses
                    // pageLabel.
                    if (articleSection.equals("1")) {
                        // Descriptions shorter than 2 characters are left out of the notes.
                        if (description != null && description.getText().toString().length() >= 2) {
                            clipNotes = magazineName + " "
                                    + editionName + " : "
                                    + description.getText().toString();
                        } else {
                            clipNotes = magazineName + " "
                                    + editionName;
                        }
                    } else {
                        if (description != null && description.getText().toString().length() >= 2) {
                            clipNotes = magazineName + " "
                                    + pageLabel + " : "
                                    + description.getText().toString();
                        } else {
                            clipNotes = magazineName + " "
                                    + pageLabel;
                        }
                    }

                    new BackgroundTask<Void, Void, AddClipMark>() {
                        String timeStamp;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            // Timestamp in seconds, taken when the upload starts. It becomes the
                            // local clip's "ad" value.
                            timeStamp = (System.currentTimeMillis() / 1000) + "";
                        }

                        @Override
                        protected AddClipMark doInBackground2(Void... voids) {
                            AddClipMark mAddClipMark = null;
                            try {
                                String finalMagId = magazineId;
                                String finalIssueId = issueId;
                                String urlStr = clipFileName;

                                File image = new File(Uri.fromFile(clipFile).getPath());

                                RequestBody requestFile =
                                        RequestBody.create(MediaType.parse("image/*"), image);

                                // MultipartBody.Part is used to send also the actual file name
                                MultipartBody.Part body =
                                        MultipartBody.Part.createFormData("image", image.getName(), requestFile);

                                RequestBody finaluid =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                userDetails.getUuID());

                                RequestBody finalmag_id =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                magazineId);

                                // The server receives issueId2, while the local clip record stores
                                // issueId.
                                RequestBody finalIssueId_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                issueId2);

                                RequestBody finalTitle_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                currentTitle);

                                RequestBody finalPage_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                String.valueOf(currentPage2));

                                RequestBody platform_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                "android");

                                // The device's ANDROID_ID is sent as the customer id.
                                final String unique_id = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                                RequestBody customer_id_req = RequestBody.create(
                                        MediaType.parse("text/plain"), unique_id);

                                MultipartBody.Part part1 =
                                        MultipartBody.Part.createFormData("multipart/form-data", userDetails.getUuID());

                                MultipartBody.Part part2 =
                                        MultipartBody.Part.createFormData("multipart/form-data", magazineId);

                                MultipartBody.Part part3 =
                                        MultipartBody.Part.createFormData("multipart/form-data", issueId2);

                                MultipartBody.Part part4 =
                                        MultipartBody.Part.createFormData("multipart/form-data", "1");


                                BookmarkWebService mBookmarkWebService = new BookmarkWebService(PDFActivity.this);
                                mAddClipMark = mBookmarkWebService.addClip(finaluid, finalmag_id, finalIssueId_req, body, finalPage_req, platform_req, finalTitle_req, customer_id_req);
                                if (mAddClipMark != null) {
                                    if (mAddClipMark.getStatus().equals("Success")) {
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure yields null, so onPostExecute2 only dismisses the
                                // loading dialog.
                                ex.printStackTrace();
                            }
                            return mAddClipMark;
                        }

                        @Override
                        protected void onPostExecute2(AddClipMark mAddClipMark) {
                            super.onPostExecute2(mAddClipMark);
                            // Skips the local save and the dialogs if the activity is finishing or
                            // the server did not answer "Success".
                            if (!isFinishing() && mAddClipMark != null && mAddClipMark.getStatus().equals("Success")) {
                                ArrayList<Clippings> clipList = new ArrayList<Clippings>();
                                final Clippings editionClip = new Clippings();
                                editionClip.setAd(timeStamp);
                                editionClip.setMid(magazineId);
                                editionClip.setNotes(clipNotes);
                                editionClip.setPage(currentPage2 + "");
                                editionClip.setStatus("1");
                                editionClip.setUid(userDetails.getUuID());
                                // The server-assigned clip id links the local record to the
                                // uploaded clip.
                                editionClip.setCid(mAddClipMark.getClip_id());
                                editionClip.setIid(issueId);

                                clipList.add(editionClip);
                                if (apiService != null) {
                                    apiService.saveClippings(false, clipList);
                                }
                                if (clippingDialog != null && clippingDialog.isShowing()) {
                                    clippingDialog.dismiss();
                                }

                                // The tracker call is wrapped in its own Flurry session start and
                                // end.
                                FlurryAgent.onStartSession(context);
                                AnalyticsTracker2 tracker2=new AnalyticsTracker2(context);
                                tracker2.trackIssue(magazineName, editionName);
                                FlurryAgent.onEndSession(context);

                                clipSaved = true;
                                showClipSuccessDialog();

                                HashMap<String, Object> saveClip = new HashMap<String, Object>();
                                saveClip.put("Action", "Page");
                                saveClip.put("Share Platform", "Save");
                                saveClip.put("OS", "Android");

                                AppUtils.logShareEvent(context, saveClip);
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);


                } else {
                    // Offline saves show a snackbar and leave the dialog open.
                    showSnackbar(getResources().getString(R.string.no_internet), rootView);
                }


            }
        });


        if (clippingDialog != null && !clippingDialog.isShowing()) {
            clippingDialog.show();

        }
    }

    // Opens the article reader at the article that covers the visible page. If more than one
    // article matches, it shows a picker instead.
    private void openArticleReader() {
        HashMap<String, Object> ezRead = new HashMap<String, Object>();
        ezRead.put("OS", "Android");
        ezRead.put("Type", "Article Reader Page");
        ezRead.put("Action", "MRP - ezRead");
        ezRead.put("Page", "Magazine Reader Page");

        AppUtils.logEvent(this, ezRead);

        int position = 0;
        int page = 0;
        if (viewMode == Configuration.ORIENTATION_PORTRAIT
                || (viewMode == Configuration.ORIENTATION_LANDSCAPE
                && isDoublePage)) {
            // Example: view index 4 with one hidden page before it gives page 4.
            page = readerView.getDisplayedViewIndex() + 1 - countHiddenPagesBefore();
        } else {
            // Spread mode. Example: view index 3 with no hidden pages gives page 6, or 7 when
            // articleOffset is set.
            page = ((2 * readerView.getDisplayedViewIndex()) - countHiddenPagesBefore());
            if (articleOffset) {
                page = page + 1;
            }
        }
        // Takes the first article whose range [pgno, pgno + totalPages) contains the page. If none
        // does, position stays 0. Both fields must parse as integers, or parseInt throws.
        for (int i = 0; i < articles2.size(); i++) {
            Articles favoriteDetail = articles2.get(i);
            int startPage = Integer.parseInt(favoriteDetail.getPgno());
            int articleLength = Integer.parseInt(favoriteDetail.getTotalPages());
            if (page >= startPage && page < startPage + articleLength) {
                position = i;
                break;
            }
        }

        FlurryAgent.onStartSession(context);
        AnalyticsTracker2 tracker2=new AnalyticsTracker2(context);
        tracker2.trackReader();
        FlurryAgent.onEndSession(context);

        // With several matches the user picks from a dialog, and no activity is started here.
        if (matchingArticles.size() > 1) {
            ArticlesDialogFragment articlesDialogFragment = ArticlesDialogFragment.newInstance(matchingArticles, articles2, magazineName, articleTitle3,pageItems2);
            articlesDialogFragment.show(getSupportFragmentManager(), null);
            return;
        } else {
            if (matchingArticles.size() > 0) {
                if (articles2 != null && articles2.size() > 0) {
                    Articles articles = matchingArticles.get(0);
                    // A single match replaces the page-range result with that article's index in
                    // articles2, found through equals.
                    position = articles2.indexOf(articles);
                }
            }

            Intent startPDFReader = new Intent(
                    getApplicationContext(), ArticleActivity.class);
            startPDFReader.putExtra("articlemodel", articles2);
            startPDFReader.putExtra("pagemodel", pageItems2);
            startPDFReader.putExtra("position", position);
            // Types "3" and "4" open the article in full-read mode.
            if (articleType.equalsIgnoreCase("3") || articleType.equalsIgnoreCase("4")) {
                startPDFReader.putExtra("isFullRead", true);
            }

            startPDFReader.putExtra("from", "pdf");
            startPDFReader.putExtra("magazineName", magazineName);
            startPDFReader.putExtra("magazineId", magazineId);
            // The edition name extra carries articleTitle3, not editionName.
            startPDFReader.putExtra("editionName", articleTitle3);
            startPDFReader.putExtra("editionId", issueId);
            startPDFReader.putExtra("isFrom", "Reader");
            startActivity(startPDFReader);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }


    }

    // Confirms a saved clip. Width is a share of the screen width, by orientation and layout mode.
    private void showClipSuccessDialog() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Point screenSize = AppUtils.getScreenSize(this);

        int width;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutMode.equals("1")) {
                // Example: a 1080 px wide portrait screen in mode "1" gives 810, and any other
                // mode gives 540.
                width = (screenSize.x * 75) / 100;
            } else {
                width = (screenSize.x * 50) / 100;
            }
        } else {
            if (layoutMode.equals("1")) {
                width = (screenSize.x * 50) / 100;
            } else {
                width = (screenSize.x * 30) / 100;
            }
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.clip_success_dialog);
        // The dialog is shown before its views are sized. The views already exist once
        // setContentView has run.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        TextView mBtnSuccessOK = (TextView) dialog
                .findViewById(R.id.mBtnSuccessok);
        TextView mTxtClipSuccess = (TextView) dialog
                .findViewById(R.id.mTxtClipSuccess);
        TextView mTxtClipSuccessDesc = (TextView) dialog
                .findViewById(R.id.mTxtClipSuccessDesc);
        LinearLayout mLinearSuccessPopUP = (LinearLayout) dialog
                .findViewById(R.id.mLinearClipSuucessfull);

        mTxtClipSuccess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        mTxtClipSuccessDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        mBtnSuccessOK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                width,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        mLinearSuccessPopUP.setLayoutParams(frameParams);

        mBtnSuccessOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });


    }

    // Moves the file to a name with the current milliseconds appended, then deletes that copy. The
    // original path is free as soon as the rename succeeds.
    private void renameFileWithTimestamp(File clipFile) {
        File toBeDeleted = new File(clipFile.getAbsolutePath()+System.currentTimeMillis());
        clipFile.renameTo(toBeDeleted);
        deleteRecursively(toBeDeleted);
    }

	private void openIssue(CurrentIssue currentIssue, String articleAvailable, UserDetails userDetails,
						   String title, String magazineUrl, String issueUrl, String zoom, String pdfUrl,
						   boolean inReading, int currentPage, String posInfo) {
		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int orientation = resources.getConfiguration().orientation;

		// Maps the selected period label to a period code. A label that matches none of these
		// leaves the previous periodCode unchanged.
		if (magazineUrl.equals("0")) {
			periodCode = "0";
		} else if (magazineUrl.equals(getResources().getString(R.string.one_year) + "")) {
			periodCode = "6";
		} else if (magazineUrl.equals(getResources().getString(R.string.six_months) + "")) {
			periodCode = "5";
		} else if (magazineUrl.equals(getResources().getString(R.string.three_months) + "")) {
			periodCode = "4";
		} else if (magazineUrl.equals(getResources().getString(R.string.one_month) + "")) {
			periodCode = "2";
		}

		startPurchase(title, currentIssue, articleAvailable, issueUrl, userDetails.getUserID(),
				userDetails.getUsrEmail(), "", pdfUrl, inReading, currentPage, posInfo);

	}

	private void sharePage() {
		if (readerView.getDisplayedView() instanceof PageView) {
			PDFPageView pdfPageView = (PDFPageView) readerView.getDisplayedView();
			clipBitmap = pdfPageView.imageHolder.getBitmap();
			if (clipBitmap != null) {
				recordLinkEvent("PageShared", currentPage2 + "", true);
				// A running share task is cancelled first, so only one clip is in progress at a
				// time.
				if (shareTask != null) {
					shareTask.cancel(true);
					shareTask = null;
				}
				showProgressDialog(getResources().getString(R.string.com_facebook_loading));
				shareTask = new ClipImageTask();
				shareTask.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);
			} else {
				// shareFailed is set when there is no bitmap yet or the displayed view is not a
				// page.
				shareFailed = true;
				showSnackbar(getResources().getString(R.string.page_not_yet_downloaded), rootView);
			}
		} else {
			shareFailed = true;
			showSnackbar(getResources().getString(R.string.this_page_cannot_be_shared), rootView);
		}
	}

	private void selectZoomLevel(String bestZoomLevel) {
		// Takes the first price that is at least the requested level. For example, prices {1.0,
		// 1.5, 2.0} with "1.2" give "1.5". If none matches, zoomValue keeps its old value. A
		// non-numeric argument throws NumberFormatException.
		for (int i = 0; i < prices.length; i++) {
			if (prices[i] >= Double.parseDouble(bestZoomLevel)) {
				zoomValue = prices[i] + "";
				break;
			}
		}
	}

	// Children are removed first because a directory is deleted only once it is empty. If the
	// listing returns null the method returns early and leaves the directory in place. A path that
	// does not exist still gets a delete call, which just returns false.
	private void deleteRecursively(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		directory.delete();
	}

	private void trackInteractive(String data, boolean isFb, Interactive interactive) {
		String deviceType = "";
		// A screen_type of "1" reports "android"; any other value reports "androidtab".
		if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
			deviceType = "android";
		} else {
			deviceType = "androidtab";
		}
		// The timestamp is in seconds. MONTH is zero-based, so 1 is added, and March is sent as
		// "3".
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String day = cal.get(Calendar.DATE) + "";
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String year = cal.get(Calendar.YEAR) + "";

		if (isFb) {
			// data is split on ':', and fields 1 to 5 are passed on. The event is logged only when
			// field 1 is non-empty and not "0".
			String links[] = data.split(":");
			if (links != null) {
				if (links.length > 0) {
					if (links[1] != null && !links[1].isEmpty() && !links[1].equals("0"))
						analyticsLogger.logInteractiveEvent(createSessionId(),
								interactive.getCampid(), interactive.getInterid(),
								magazineId, links[1], links[2], links[3], links[4],
								links[5], deviceType, "Android", timeStamp, day,
								month, year);
				}
			}
		} else {
			analyticsLogger.logInteractiveEvent(createSessionId(),
					interactive.getCampid(), interactive.getInterid(),
					magazineId, "WebLink", data, "0", "0",
					"0", deviceType, "Android", timeStamp, day, month,
					year);
		}
	}

	private void showErrorScreen(String errTxt) {
		// Replaces the whole content view with a header and a centred message. Both the back arrow
		// and the logo close the activity.
		final LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView txt = new TextView(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;
		txt.setLayoutParams(lp);
		txt.setGravity(Gravity.CENTER);
		txt.setText(errTxt);
		txt.setTextSize(16);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.home_titlebar, (ViewGroup) findViewById(R.id.header));
		root.setLayoutParams(new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) AppUtils.dpToPx(60, this)));
		ImageView backArrow = (ImageView) root.findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		root.findViewById(R.id.EvrorexLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Search, login and menu are hidden so the header offers only a way back.
		root.findViewById(R.id.searchLinear).setVisibility(View.GONE);
		root.findViewById(R.id.btnSearchButton).setVisibility(View.GONE);
		root.findViewById(R.id.btnLogin).setVisibility(View.GONE);
		root.findViewById(R.id.menuButton).setVisibility(View.GONE);
		ll.addView(root);
		ll.addView(txt);
		setContentView(ll);
	}

	private void restartIssueActivity() {
		Intent intent = new Intent(this, IssueActivityNew.class);
		intent.putExtra("magazine_id", magazineId);
		intent.putExtra("issueId", issueId + "");
		intent.putExtra("pNo", "0");
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The refresh flag is cleared before the issue screen is relaunched. CLEAR_TOP reuses an
		// existing instance of that screen.
		AppPreferences.getInstance(this).putBoolean("hasToRefreshIssueActivity", false);
		finish();
		startActivity(intent);
	}

	private void disposeIabHelper() {
		// The helper is set to null after dispose, so calling this again does nothing.
		if (billingHelper != null)
			billingHelper.dispose();

		billingHelper = null;
	}

	private void refreshPageViews() {
		ReaderView.currentMode = ReaderView.defaultMode;
		viewMode = 2;
		// diff counts pages before the displayed index whose device path is empty. It stays 0 when
		// pageOffset is 0, and indexes past the end of pageItems are skipped.
		int diff = 0;
		if (pageOffset == 0) {
			diff = 0;
		} else {
			for (int i = 0; i < (isDoublePage ? readerView.getDisplayedViewIndex() * 2 - 1
					: readerView.getDisplayedViewIndex()); i++) {
				if (i < pageItems.size()) {
					if (pageItems.get(i).getDevicePath().equals("")) {
						diff++;
					}
				}
			}
		}

		// The displayed view is refreshed together with its neighbours, and the adapter is
		// notified after each one. At index 0 only the current view and the next view exist.
		if (isDoublePage) {
			if (readerView.getDisplayedViewIndex() == 0) {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			} else {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() - 1);
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			}
		} else {
			if (readerView.getDisplayedViewIndex() == 0) {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			} else {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() - 1);
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			}
		}

		if (isDoublePage) {
			// Worked example in double-page mode: currentPage 3 with diff 1 gives 3 * 2 - 1 - 1 =
			// 4. A negative result, such as currentPage 0, is clamped to index 0.
			int firstPage = ((currentPage * 2) - 1) - diff;
			if (firstPage < 0)
				firstPage = 0;
			readerView.setDisplayedViewIndex(firstPage);
		} else {
			// In single-page mode an even firstPage maps to firstPage / 2 and an odd one to
			// firstPage / 2 + 1. For example, currentPage 5 with diff 0 gives 5 / 2 + 1 = 3, and
			// diff is then added back.
			int firstPage = currentPage - diff;
			readerView
					.setDisplayedViewIndex(((firstPage % 2 == 0) ? (firstPage / 2)
							: ((firstPage / 2) + 1)) + diff);
		}
	}

	private void downloadPdf(String url) {
		int buffer = 8192;
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		String destinationDirectory = EvrorexApp.basePath + "/" + magazineId + "/" + magazineId
				+ "/" + issueId;
		File destinationDir = new File(destinationDirectory);
		if (!destinationDir.exists())
			destinationDir.mkdirs();
		File publicationFile = new File(destinationDir.getPath() + "/"
				+ getFileNameFromUrl(url));
		long actualSize = 0;
		try {
			URL remoteUrl = null;
			if (offlineFlag.equals("1")) {
				// A failure here is only logged; the copy below still runs
				try {
					input = downloadHelper.openStream(bookmarkPath, url);
					actualSize = downloadHelper.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				URL validUrl = new URL(url);
				// The multi-argument URI constructor quotes characters that are illegal in each
				// component, so paths with spaces still open.
				remoteUrl = new URI(validUrl.getProtocol(), validUrl.getUserInfo(),
						validUrl.getHost(), validUrl.getPort(), validUrl.getPath(),
						validUrl.getQuery(), validUrl.getRef()).toURL();

				connection = (HttpURLConnection) remoteUrl.openConnection();
				connection.setRequestMethod("HEAD");
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();

				// Only a single 301 is followed by hand, because automatic redirects are off for
				// this connection. The HEAD request is used only to read the content length.
				if (connection.getResponseCode() == 301) {
					String location = connection.getHeaderField("Location");
					connection.disconnect();

					remoteUrl = new URL(location);
					connection = (HttpURLConnection) remoteUrl.openConnection();
					connection.setRequestMethod("HEAD");
					connection.setInstanceFollowRedirects(false);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.connect();
				}
				input = new BufferedInputStream(remoteUrl.openStream());
				actualSize = connection.getContentLength();
			}
			publicationFile.createNewFile();
			output = new FileOutputStream(publicationFile);
			byte data[] = new byte[buffer];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// The copy is kept only if its length equals the reported content length.
			if (publicationFile.length() != actualSize) {
				publicationFile.delete();
			}
			processFile(publicationFile);
		} catch (Exception e) {
			e.printStackTrace();
			publicationFile.delete();
		} finally {
			publicationFile.delete();
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadBookmarks() {
		// Both lists are rebuilt from the database, and bookmarkedPages holds the page ids in the
		// same order as bookmarks.
		bookmarks.clear();
		bookmarkedPages.clear();
		userDetails = apiService.getUserDetails();

		bookmarks = apiService.getBookmarks(apiService.getUserDetails().getUuID(),
				articleSection, issueId, userDetails.getAgeRating());
		for (int i = 0; i < bookmarks.size(); i++) {
			bookmarkedPages.add(bookmarks.get(i).getPi());
		}
	}

	private void alignWordBounds(TextWord[] wordColl) {
		// Find the smallest bottom and top across the words
		// so we can then set all words to them
		float minBottom = 0;
		float maxTop = 0;
		for (RectF word : wordColl) {
			if (minBottom == 0) {
				minBottom = word.bottom;
				maxTop = word.top;
			} else {
				minBottom = Math.min(word.bottom, minBottom);
				maxTop = Math.min(word.top, maxTop);
			}
		}

		// After this loop every word shares the same top and bottom. An empty array leaves nothing
		// to change.
		for (RectF word : wordColl) {
			word.top = maxTop;
			word.bottom = minBottom;
		}
	}

	private void savePurchaseType(String pt) {
		AppPreferences.getInstance(this).putString("purchase_type", pt);
	}

	private void loadMagazineData(Bundle savedInstanceState) {

		// The database is opened on every call, whether or not the helper already exists.
		if (apiService == null) {
			apiService = new DatabaseHelper(this);
			apiService.open();
		} else {
			apiService.open();
		}

		magazineDataList = apiService.getMagazineData(magazineId);

		if (magazineDataList != null && magazineDataList.size() > 0) {
			GetMagazineData gmd = magazineDataList.get(0);
			isGold = magazineDataList.get(0).getMag_gold();
			cdnVersion = magazineDataList.get(0).getMag_cdn_ver();
			pageFrequency = magazineDataList.get(0).getPageFrequency();
			articleAvailable = magazineDataList.get(0).getIsArticleAvailable();
			primaryCategory = magazineDataList.get(0).getPcat();
			secondaryCategory = magazineDataList.get(0).getScat();
			ageRating = magazineDataList.get(0).getAge_rate();
			language = magazineDataList.get(0).getMagLanguage();
			magazineOrigin = magazineDataList.get(0).getOriginCode();
			// This method only ever turns showSubscription off; it never sets it to true.
			if (magazineDataList.get(0).getIsSubAvailable()
					.equalsIgnoreCase("0"))
				showSubscription = false;

			// A null or empty direction defaults to "0".
			if (direction == null || direction.equals("")) {
				direction = "0";
			}

			String libAgeRating = AppPreferences.getInstance(this).getString(
					"libAgeRating");

			// Checks run in order: status "2" or "0", then the age rating, then the geo block. The
			// first one that fails shows an error screen and skips loading the issue.
			if (gmd.getStatus() != null
					&& ((!gmd.getStatus().equalsIgnoreCase("") && gmd
					.getStatus().equalsIgnoreCase("2"))
					|| gmd.getStatus().equalsIgnoreCase("0"))) {
				showErrorScreen("This magazine is not available");
			} else if (libAgeRating != null
					&& !AppUtils.isAgeRatingAllowed(libAgeRating,
					gmd.getAge_rate())) {
				showErrorScreen("This title is not available based on your account");
			} else if (gmd.getGeoBlock() != null
					&& !gmd.getGeoBlock().equals(
					"")
					&& gmd.getGeoBlock().contains(AppPreferences.getInstance(this)
					.getString("defaultStore"))) {
				showErrorScreen(getResources().getString(
						R.string.geo_block_text));
			} else {
				prepareIssue(savedInstanceState);
			}
		} else {
			// With no magazine row, none of the availability checks apply.
			prepareIssue(savedInstanceState);

		}
	}

	private void applyArticleTitleCoords() {
		for (Articles article : articles2) {
			if (!TextUtils.isEmpty(article.getTitleCoords())) {
				ArrayList<String> coords = new ArrayList<>(Arrays.asList(article.getTitleCoords().split(",")));
				// Only articles with all six title coordinates set are passed on
				if (coords.size() == 6) {
					boolean complete = true;
					for (String coord : coords) {
						if (TextUtils.isEmpty(coord)) {
							complete = false;
						}
					}
					if (complete) {
						pdfiumCore.addArticle(article);
					}
				}
			}
		}
		// The displayed page is redrawn only if it is a PageView, so the updated articles show
		// without a page change.
		if (readerView != null && readerView.getDisplayedView() instanceof PageView) {
			((PageView) readerView.getDisplayedView()).invalidate();
		}
	}

    private void initTopOptions(View parentView){
        scrollSwitchLayout = (LinearLayout) parentView.findViewById(R.id.layout_switch_scroll);
        clippingLayout = (LinearLayout) parentView.findViewById(R.id.img_clipping);
        if (isArticleMode)
            clippingLayout.setVisibility(View.GONE);
        else
            clippingLayout.setVisibility(View.VISIBLE);
        innerShareLayout = (LinearLayout) parentView.findViewById(R.id.inner_share_layout);
        pageLayout = (LinearLayout) parentView.findViewById(R.id.top_options_layout);
        bookmarkLayout = (LinearLayout) parentView.findViewById(R.id.bookmarklay);
        navLayout = (LinearLayout) parentView.findViewById(R.id.bookmarklay);
        if(isArticleMode)
            bookmarkLayout.setVisibility(View.GONE);
        else
            bookmarkLayout.setVisibility(View.VISIBLE);
        // The watermark is looked up from rootView, not parentView, so rootView must be assigned
        // before this runs.
        userIdText = (TextView)this.rootView.findViewById(R.id.txt_water_mark);
        userIdText.setVisibility(View.GONE);
        bookmarkButton = (ImageView) parentView.findViewById(R.id.bookmarkButton);
        landOptionsLayout = (LinearLayout) parentView.findViewById(R.id.single_double_page_switch);
        ImageView scrollWay = (ImageView) scrollSwitchLayout.findViewById(R.id.scroll_switch_image);
        if (ReaderView.verticalScroll) {
            scrollWay.setImageResource(R.drawable.scroll_up_down);
        } else {
            scrollWay.setImageResource(R.drawable.scroll_left_right);
        }

        scrollSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                readerView.toggleScrollDirection();
                // Stored after toggling, so the preference holds the new direction.
                AppPreferences.getInstance(PDFActivity.this).putBoolean("pdf_vertical_scroll", ReaderView.verticalScroll);
                ImageView scrollWay = (ImageView) scrollSwitchLayout.findViewById(R.id.scroll_switch_image);
                if (ReaderView.verticalScroll) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Action", "MRP - Scroll - Vertical");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    scrollWay.setImageResource(R.drawable.scroll_up_down);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Action", "MRP - Scroll - Horizontal");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    scrollWay.setImageResource(R.drawable.scroll_left_right);
                }
            }
        });
        clippingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MRP - Crop");
                map.put("Page", "Magazine Reader Page");
                AppUtils.trackEvent(PDFActivity.this, map);

                if (AppUtils.isNetworkAvailable(PDFActivity.this)){
                    userDetails = apiService.getUserDetails();
                    // A null or empty user id sends the user to registration. The result returns
                    // to onActivityResult with request code 111.
                    if (userDetails.getUserID() == null || userDetails.getUserID().equals("")){
                        startActivityForResult(new Intent(PDFActivity.this, LoginNewActivity.class).putExtra("fromActivity","Register"), 111);
                    }else {
                        // The action is recorded even when no clip is saved yet. Clipping starts
                        // here only if clipSaved is true.
                        actionType = "crop";
                        if (clipSaved)
                            sharePage();
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.no_internet), rootView);
                }
            }
        });

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MRP - Bookmark");
                map.put("Page", "Magazine Reader Page");
                AppUtils.trackEvent(PDFActivity.this, map);

                // The flag is set before the page type is checked, so it is stored even when
                // bookmarking is refused.
                AppPreferences.getInstance(PDFActivity.this).putBoolean("bookmark_click",true);
                // Only PageView pages can be bookmarked; any other displayed view gets a message
                // instead.
                if(readerView.getDisplayedView() instanceof PageView){
                    if(hasUserId)
                        updateBookmarkState();
                    else
                        handleGuestBookmark();
                }else
                    showSnackbar(getResources().getString(R.string.this_page_cannot_be_bookmarked), rootView);
            }
        });

        landOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!isDoublePage) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "MRP - Toggle Single View");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    // In landscape (viewMode 2) the orientation code follows the mode: "3" for
                    // double and "2" for single.
                    isDoublePage = true;
                    if (viewMode == 2)
                        orientation = "3";

                    ReaderView.pageZoom = ReaderView.doublePageZoom;

                    ImageView doubleImage = (ImageView) landOptionsLayout.findViewById(R.id.single_double_page_image);
                    // The icon shows the mode the next tap switches to, not the current one.
                    doubleImage.setImageResource(R.drawable.single_page_mode);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "MRP - Toggle Double View");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    isDoublePage = false;
                    if (viewMode == 2)
                        orientation = "2";

                    // Single-page mode always resets zoom to 1, so double-page zoom is not carried
                    // over.
                    ReaderView.pageZoom = 1;

                    ImageView singleImage = (ImageView) landOptionsLayout.findViewById(R.id.single_double_page_image);
                    singleImage.setImageResource(R.drawable.double_page_mode);
                }

                // The displayed page is re-laid out before the other page views are refreshed.
                if(readerView.getDisplayedView() instanceof PageView)
                    ((PageView)readerView.getDisplayedView()).refreshLayout();

                refreshPageViews();

            }
        });
    }

     private void logPdfEvent(String eventType, String action, String value) {
         final String pdfActivity = "pdfActivity";
         // A Flurry session is opened and closed around each single event.
         FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
         AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
         analyticsTracker.logEvent(pdfActivity, eventType, action, value);
         FlurryAgent.onEndSession(this);
     }

     private void logPurchaseResult(String result, String magazineData) {
         // Clearing the flag first means only the first result after logPurchaseStart is logged. A
         // repeated callback logs nothing.
         if (isPurchaseInProgress) {
             isPurchaseInProgress = false;
             AppPreferences pref = AppPreferences.getInstance(this);
             String userId = userDetails.getUserID();
             // A guest purchase is logged with an empty user id.
             if (userId == null) {
                 userId = "";
             }
             String purchaseType = pref.getString("purchase_type", "");
             // With no stored purchase_type nothing is logged, but the flag is still cleared.
             if (purchaseType != null && !purchaseType.isEmpty()) {
                 try {
                     FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                     AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
                     analyticsTracker.logPurchase(purchaseType, result, userId, magazineData);
                     FlurryAgent.onEndSession(this);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
     }

     /**
      * Shows a progress dialog with the provided message.
      *
      * @param message The message to display in the progress dialog.
      */
     private void showProgressDialog(String message) {
         // A null dialog, or one already showing, is left untouched, and the new message is not
         // applied.
         if (progressDialog != null && !progressDialog.isShowing()) {
             progressDialog.setMessage(message);
             progressDialog.setCanceledOnTouchOutside(false);
             progressDialog.setIndeterminate(false);
             progressDialog.show();
         }
     }

     /**
      * Logs the start of a purchase flow and updates the purchase progress state.
      */
     private void logPurchaseStart() {
         // The flag is set even when purchase_type is empty, so the next result callback still
         // consumes it.
         isPurchaseInProgress = true;
         String purchaseType = AppPreferences.getInstance(this).getString("purchase_type", "");
         if (purchaseType != null && !purchaseType.isEmpty()) {
             try {
                 FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                 AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
                 analyticsTracker.logPurchaseStart(purchaseType);
                 FlurryAgent.onEndSession(this);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

     /**
      * Logs an error that occurred during the purchase flow.
      *
      * @param errorInfo The error details to log.
      */
     private void logPurchaseError(String errorInfo) {
         // Errors do not touch isPurchaseInProgress, so a result logged later is still reported
         // once.
         String purchaseType = AppPreferences.getInstance(this).getString("purchase_type", "");
         if (purchaseType != null && !purchaseType.isEmpty()) {
             try {
                 FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                 AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
                 analyticsTracker.logPurchaseError(purchaseType, errorInfo);
                 FlurryAgent.onEndSession(this);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

    private void loadCurrencyPrices(){

        //----------------Identifying the currency rate
        String[] currency = getResources().getStringArray(R.array.identifier);
        String[] price = getResources().getStringArray(R.array.price);
        String[] code = getResources().getStringArray(R.array.currencycode);
        String[] symbol = getResources().getStringArray(R.array.currencysign);
        ArrayList<String> codeList = new ArrayList<>();
        ArrayList<String> signList = new ArrayList<>();
        // Each resource entry may hold several comma-separated values, and they are flattened in
        // order. identifierList and priceIdentifierList are fields and are appended to, so they
        // must be initialised before this runs.
        for (String length : currency) {
            String[] temp = length.split(",");
            for (String aTemp : temp) {
                identifierList.add(aTemp);
            }
        }
        for (String aPrice : price) {
            String[] temp1 = aPrice.split(",");
            for (String aTemp1 : temp1) {
                priceIdentifierList.add(aTemp1);
            }
        }
        for (String aCode : code) {
            String[] temp1 = aCode.split(",");
            for (String aTemp1 : temp1) {
                codeList.add(aTemp1);
            }
        }
        for (String aSign : symbol) {
            String[] temp1 = aSign.split(",");
            for (String aTemp1 : temp1) {
                signList.add(aTemp1);
            }
        }

        prices = new double[priceIdentifierList.size()];
        for (int i = 0; i < priceIdentifierList.size(); i++) {
            // A non-numeric entry throws NumberFormatException out of this method.
            prices[i] = Double.parseDouble(priceIdentifierList.get(i));
        }
        // Sorting puts prices in ascending order, so prices[i] no longer lines up with
        // priceIdentifierList.get(i).
        Arrays.sort(prices);
            // userDetails must already be loaded. Only the first forex entry for the country is
            // used.
            ArrayList<Forex> forex = apiService.getForexList(userDetails.getCountry_Code());
            if (forex != null && forex.size() != 0) {
                try {
                    if (forex.size() > 0) {
                        couponId = forex.get(0).getCurrencyCode();
                        forexRate = forex.get(0).getRate();
                        // VND uses a fixed value instead of the entry's Dcr.
                        if (couponId.equalsIgnoreCase("VND")){
                            exchangeRate = "0.000044";
                        }else {
                            exchangeRate = forex.get(0).getDcr();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    couponId = "USD";
                    forexRate = "1";
                    exchangeRate = "1";
                }
            }else {
                couponId = "USD";
                forexRate = "1";
                exchangeRate = "1";
            }

        // A currency with no sign in the resources falls back to USD as well.
        if (codeList.indexOf(couponId) < 0) {
            couponId = "USD";
            forexRate = "1";
            exchangeRate = "1";
        }
        // signList is read at codeList's index, so the currencycode and currencysign arrays must
        // have the same count and order.
        currencySymbol = signList.get(codeList.indexOf(couponId));

        forexPrice = new ForexPrice();
        forexPrice.setCurrencySymbol(currencySymbol);
        forexPrice.setCurrencyCodes(couponId);
        forexPrice.setForexDcr(exchangeRate);
        forexPrice.setForexPrice(forexRate);
    }

     private void openGoldPayment(){
         Intent intent = new Intent(this, GoldPaymentActivity.class);
         intent.putExtra("isFromIssueActivity", "no");
         intent.putExtra("magazineId",magazineId);
         intent.putExtra("magazineName",magazineName);
         // The result returns to onActivityResult with request code 55. isFromIssueActivity is
         // passed as the string "no", not a boolean.
         startActivityForResult(intent, 55);
     }

     private void openFortumoPayment(String isGold){
         Intent intent = new Intent(this, FortumoPaymentActivity.class);
         intent.putExtra("isGold", isGold);
         // The result returns to onActivityResult with request code 310. isGold is forwarded
         // unchanged as a string.
         startActivityForResult(intent, 310);
     }

    private String getFileNameFromUrl(String url) {
            String fileName;
            int index = url.lastIndexOf('?');
            if (index > 1)
                fileName = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('?'));
            else
                fileName = url.substring(url.lastIndexOf('/') + 1);

        return fileName;
    }

    /**
     * Updates the page indicator TextView based on the current page index and view mode.
     * <p>
     * Displays the page number and total page count, considering the view mode
     * and the reading direction.
     *
     * @param pageIndex The current page index.
     */
    private void updatePageIndicator(int pageIndex)
    {
        try{
            // Single-page mode, and double-page landscape, label pages by PageItem title. Other
            // cases use pageIds indexed by spread.
            if (viewMode == 1 || (viewMode == 2 && isDoublePage))
            {
                // Check if pageIndex is within bounds to prevent IndexOutOfBoundsException
                if (pageIndex < pageItems.size()) {
                    pageLabel = pageItems.get(pageIndex).getTitle();
                    pageIndicator.setText(pageLabel + "/" + pageCount);
                }
            }
            else if (direction.equals("0"))
            {
                // Condition for left-to-right reading direction
                if (pageIndex == 0) {
                    pageLabel = "1";
                } else if (pageIndex == pageCount / 2 + pageOffset) {
                    pageLabel = "" + pageCount;
                } else {
                    pageLabel = pageIds[pageIndex];
                }
                pageIndicator.setText(pageLabel + "/" + pageCount);
            }
            else
            {
                // Condition for right-to-left reading direction
                if (pageIndex == 0)
                    pageLabel = "" + pageCount;
                else if (pageIndex == pageCount / 2 + pageOffset)
                    pageLabel = "1";
                else
                    pageLabel = pageIds[pageIndex];
                pageIndicator.setText(pageLabel + "/" + pageCount);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showSnackbar(String message, View parent) {
        try {
            // rootLayout must be set as well as parent. Nothing is shown while the activity is
            // finishing.
            if (!isFinishing() && parent != null && rootLayout != null) {

                // Concatenating with "" shows "null" for a null message instead of throwing.
                Snackbar snackbar = Snackbar.make(parent, ""
                        + message, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.WHITE);
                // The empty listener only adds an "OK" button; Snackbar dismisses itself when the
                // action is tapped.
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                View view = snackbar.getView();
                TextView tv = (TextView) view
                        .findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.FILL);
                tv.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     // Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     // keeps a sibling such as "/data/files2" from matching the base "/data/files". An empty
     // folder becomes the root, so every absolute path counts as inside. Throws IOException if
     // either path cannot be made canonical.
     private static boolean isInsideFolder(String folder, String path) throws IOException {
         File base = new File(folder.isEmpty() ? File.separator : folder).getCanonicalFile();
         File target = new File(path).getCanonicalFile();
         String basePath = base.getPath();
         if (!basePath.endsWith(File.separator))
             basePath += File.separator;
         return target.getPath().startsWith(basePath);
     }

     private void playEmbeddedVideo(final String videoFileName, final String datFileName) {
         new BackgroundTask<String, Void, String>() {
             @Override
             protected String doInBackground(String... params) {
                 String videoPath = "";
                 PdfReader document = null;
                 try {
                     String password;

                     // For encrypted issues ("1") the issue code is the PDF password; otherwise
                     // the shared default is used. getBytes() encodes with the platform default
                     // charset.
                     if (encryptedFlag.equals("1"))
                         password = issueCode;
                     else
                         password = appValues.getDefaultPassword();
                     byte[] pwd = password.getBytes();
                     // params[1] is datFileName and params[0] is videoFileName, matching the order
                     // passed to executeOnExecutor.
                     document = new PdfReader(storagePath + "/" + params[1] + ".pdf", pwd);
                     // Only the annotations of the dictionary returned by getPage(1) are searched
                     // for rich media.
                     PdfDictionary catalog = document.getPageN(1);
                     if (catalog.contains(PdfName.ANNOTS)) {
                         PdfArray kids = catalog.getAsArray(PdfName.ANNOTS);
                         for (int i = 0; i < kids.size(); i++) {
                             PdfDictionary page = kids.getAsDict(i);
                             if (page.contains(PdfName.RICHMEDIACONTENT)) {
                                 PdfDictionary items = page.getAsDict(PdfName.RICHMEDIACONTENT);
                                 PdfDictionary appearanceDict = items.getAsDict(PdfName.ASSETS);
                                 PdfArray annotArray = (PdfArray) appearanceDict.get(PdfName.NAMES);
                                 List annotations = annotArray.getElements();
                                 String annotName = "";
                                 // The Names array holds a string name followed by its dictionary
                                 // or reference. annotName keeps the last string seen, so each
                                 // dictionary is matched against the name just before it.
                                 for (int j = 0; j < annotations.size(); j++) {
                                     if (!((PdfObject) annotations.get(j)).isDictionary() && !((PdfObject) annotations.get(j)).isIndirect()) {
                                         if (((PdfObject) annotations.get(j)).isString()) {
                                             annotName = (((PdfString) annotations.get(j)).toUnicodeString());
                                         }
                                     } else {
                                         if (annotName.equalsIgnoreCase(params[0])) {
                                             PdfDictionary dict = (PdfDictionary) PdfReader.getPdfObject((PdfObject) annotations.get(j));
                                             PdfDictionary fileDict = dict.getAsDict(PdfName.EF);
                                             PdfDictionary file = (PdfDictionary) PdfReader.getPdfObject((PdfIndirectReference) fileDict.get(PdfName.F));
                                             byte[] mediaArray = PdfReader.getStreamBytes((PRStream) file);
                                             String targetPath = storagePath + "/" + annotName;
                                             // annotName is read from the PDF, so a name that
                                             // resolves outside storagePath writes no file. Empty
                                             // or null stream data also writes nothing, and
                                             // videoPath stays "" so playback is skipped.
                                             if (mediaArray != null && mediaArray.length > 0 && isInsideFolder(storagePath, targetPath)) {
                                                 videoPath = targetPath;
                                                 FileOutputStream fos = new FileOutputStream(videoPath);
                                                 fos.write(mediaArray);
                                                 fos.flush();
                                                 fos.close();
                                             }
                                             // This leaves only the names loop, even when nothing
                                             // was written. Later annotations are still scanned
                                             // and can set videoPath again.
                                             break;
                                         }
                                     }

                                 }
                             }
                         }
                     }

                 } catch (Exception e) {
                     e.printStackTrace();
                 } finally {
                     if (document != null) {
                         document.removeUnusedObjects();
                         document.removeUsageRights();
                         document.close();
                     }
                 }

                 return videoPath;
             }

             @Override
             protected void onPostExecute(String videoPath) {
                 super.onPostExecute(videoPath);
                 // An empty path means no matching asset, an empty stream, a rejected path or an
                 // exception. In those cases nothing opens and no message is shown.
                 if (videoPath != null && !videoPath.isEmpty()) {
                     Intent i = new Intent(PDFActivity.this, VideoPlayer.class);
                     i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     i.putExtra("path", videoPath);
                     i.putExtra("duration", 0);
                     i.putExtra("source", 0);
                     startActivity(i);
                 }
             }
         }.executeOnExecutor(new ThreadPerTaskExecutor(), videoFileName, datFileName);
     }

    // Fetches issue details on the thread pool, fills the reader fields, then loads the magazine.
    // If that fails and comingFrom is "onmydevice", the stored edition in the local database is
    // used instead; otherwise an error screen is shown.
    private void loadIssueDetails(final Bundle savedInstanceState) {
        actionTag = "1";

        new BackgroundTask<Void, Void, CurrentIssue>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            protected CurrentIssue doInBackground(Void... theParams) {
                // Without a network the task returns null at once, which sends onPostExecute to
                // the local fallback or to the offline message.
                if (AppUtils.isNetworkAvailable(PDFActivity.this)) {
                    try {
                        ApiServices apiServices = ApiServiceFactory.createMagServicesDefaultApi();

                        HashMap<String, String> data = new HashMap<>();
                        data.put("issid", issueId);

                        Call<CurrentIssue> call;
                        call = apiServices.getIssueDetails(data);

                        CurrentIssue issue = call.execute().body();

                        // Fields are set only when the server returned an issue with no error, and
                        // every format field comes from the first format.
                        if (issue != null && issue.getError() == null) {

                            editionName = issue.getEditionName();
                            priceIdentifier = issue.getEditionPriceIdentifier();
                            // Any exception here, such as an issue with an empty format list, is
                            // caught below and reported as null.
                            previewPath = issue.getFormats().get(0).getPreview();
                            authorName = String.valueOf(issue.getEditionPublished());
                            offlineFlag = String.valueOf(issue.getFormats().get(0).getIssthree());
                            editionImage = issue.getEditionImage();
                            encryptedFlag = String.valueOf(issue.getFormats().get(0).getIsSei());
                            bookmarkPath = issue.getFormats().get(0).getBucketname();
                            currentSection = issue.getFormats().get(0).getPath();
                            articleTitle = String.valueOf(issue.getFormats().get(0).getNumberPages());
                            feedType = formatType = issue.getFormats().get(0).getFormatType();
                            categoryType = issue.getEditionPrice();
                            if (issue.getAdvPages() != null && issue.getAdvPages().size() > 0) {
                                adPages = issue.getAdvPages();
                            }
                            specialIssueFlag = issue.getIsSpecialIssue();
                            direction = issue.getFormats().get(0).getIsRhtLft();
                            editionDescription = issue.getEditionDescription();
                            issueId2 = issueId;
                            articleTitle3 = editionName;
                            magflyFlag = "" + issue.getIsmagfly();
                            // Only a magfly value of exactly "1" sets hasXml. It is never cleared
                            // here, so an earlier true stays.
                            if (magflyFlag.equals("1")) {
                                hasXml = true;
                            }

                            currentCIssue = issue;
                            apiService.saveIssue(issue, magazineId, issueId);
                        }
                        return issue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(CurrentIssue result) {
                super.onPostExecute(result);

                if (result != null && result.getError() == null) {
                    loadMagazineData(savedInstanceState);

                } else if (comingFrom != null && !comingFrom.equalsIgnoreCase("") && comingFrom.equalsIgnoreCase("onmydevice")) {

                    // The database helper may not exist yet on this path, so it is created and
                    // opened before reading.
                    if (apiService == null) {
                        apiService = new DatabaseHelper(PDFActivity.this);
                        apiService.open();
                    }
                    final ArrayList<Issues> local_editions = apiService.getLocalIssues(magazineId, "0", issueId);

                    // An edition is used only when it has at least one format. With none, nothing
                    // loads and no error screen is shown.
                    if (local_editions != null && local_editions.size() > 0 && local_editions.get(0).getFormats() != null
                            && local_editions.get(0).getFormats().size() > 0) {
                        editionName = local_editions.get(0).getEditionName();
                        editionImage = local_editions.get(0).getEditionImage();
                        priceIdentifier = local_editions.get(0).getEditionPriceIdentifier();
                        previewPath = local_editions.get(0).getFormats().get(0).getPreview();
                        authorName = local_editions.get(0).getEditionPublished();
                        offlineFlag = local_editions.get(0).getFormats().get(0).getIssthree();
                        // A missing or empty value keeps the previous encryptedFlag.
                        if (local_editions.get(0).getFormats().get(0).getIs_sei() != null && !local_editions.get(0).getFormats().get(0).getIs_sei().equalsIgnoreCase("")) {
                            encryptedFlag = local_editions.get(0).getFormats().get(0).getIs_sei();
                        }
                        bookmarkPath = local_editions.get(0).getFormats().get(0).getBucketname();
                        currentSection = local_editions.get(0).getFormats().get(0).getPath();
                        articleTitle = local_editions.get(0).getFormats().get(0).getNumber_pages();
                        feedType = formatType = local_editions.get(0).getFormats().get(0).getFormat_type();
                        categoryType = local_editions.get(0).getEditionPrice();
                        if (local_editions.get(0).getAdvPages() != null && local_editions.get(0).getAdvPages().size() > 0) {
                            adPages = local_editions.get(0).getAdvPages();
                        }
                        specialIssueFlag = local_editions.get(0).getIsSpecialIssue();
                        direction = local_editions.get(0).getFormats().get(0).getIs_rht_lft();
                        editionDescription = local_editions.get(0).getEditionDescription();
                        issueId2 = local_editions.get(0).getEditionId();
                        articleTitle3 = editionName;
                        // A stored download percentage of "0" marks this as the first run.
                        if (local_editions.get(0).getDownloadPercentage().equals("0")) {
                            firstRun = true;
                        }
                        magflyFlag = "" + local_editions.get(0).getIsmagfly();
                        if (magflyFlag.equals("1")) {
                            hasXml = true;
                        }
                        Issues current_edition = local_editions.get(0);
                        // The stored Issues record is copied into a CurrentIssue so the reader
                        // continues the same way as after a network load.
                        currentCIssue = new CurrentIssue();
                        currentCIssue.setEditionId(current_edition.getEditionId());
                        currentCIssue.setEditionName(current_edition.getEditionName());
                        currentCIssue.setEditionDescription(current_edition.getEditionDescription());
                        currentCIssue.setEditionImage(current_edition.getEditionImage());
                        // These numeric fields are stored as strings. They are parsed only when
                        // non-empty and left unset otherwise.
                        if (current_edition.getEditionPublished() != null && !current_edition.getEditionPublished().equalsIgnoreCase("")) {
                            currentCIssue.setEditionPublished(Integer.parseInt(current_edition.getEditionPublished()));
                        }
                        if (current_edition.getNumberofSupplements() != null && !current_edition.getNumberofSupplements().equalsIgnoreCase(""))
                            currentCIssue.setNumberofSupplements(Integer.parseInt(current_edition.getNumberofSupplements()));
                        if (current_edition.getIs_portrait() != null && !current_edition.getIs_portrait().equalsIgnoreCase("")) {
                            currentCIssue.setIsPortrait(Integer.parseInt(current_edition.getIs_portrait()));
                        }
                        if (current_edition.getIs_lndscape() != null && !current_edition.getIs_lndscape().equalsIgnoreCase("")) {
                            currentCIssue.setIsLndscape(Integer.parseInt(current_edition.getIs_lndscape()));
                        }
                        currentCIssue.setIsSharing(current_edition.getIs_sharing());
                        currentCIssue.setIsPreviewAvailable(current_edition.getIsPreviewAvailable());
                        if (current_edition.getIsmagfly() != null && !current_edition.getIsmagfly().equalsIgnoreCase("")) {
                            currentCIssue.setIsmagfly(Integer.parseInt(current_edition.getIsmagfly()));
                        }
                        currentCIssue.setEditionPriceIdentifier(current_edition.getEditionPriceIdentifier());
                        currentCIssue.setEditionPrice(current_edition.getEditionPrice());
                        currentCIssue.setDownnloadPercentage(current_edition.getDownnloadPercentage());
                        currentCIssue.setIsSpecialIssue(current_edition.getIsSpecialIssue());
                        currentCIssue.setIsEzreadAvailable(current_edition.getIs_ezreadAvailable());
                        currentCIssue.setNewsIdentifier(current_edition.getNewsIdentifier());
                        loadMagazineData(savedInstanceState);
                    }
                } else {
                    // The offline message takes priority. A server error text is shown as it is,
                    // and anything else gets the generic message.
                    if (!AppUtils.isNetworkAvailable(PDFActivity.this)) {
                        if (!isFinishing()) {
                            showErrorScreen("Please Connect Internet To Continue.");
                        }
                    } else {
                        if (!isFinishing()) {
                            if (result != null && result.getError() != null) {
                                showErrorScreen(result.getError());
                            } else {
                                showErrorScreen("Error While Fetching Details. Please Try Again.");
                            }
                        }
                    }
                }
                // The loading dialog is dismissed on every path, but not while the activity is
                // finishing.
                if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private String elapsedSeconds() {
        // Integer division on longs gives whole seconds, e.g. 12,999 ms gives "12".
        String duration = "" + (System.currentTimeMillis() - readStartMillis) / 1000L;
        return duration.contains(".") ? duration.substring(0, duration.indexOf(".") + 2) : duration;
    }

    // get current displayed page index
    public int getDisplayedPageIndex() {
        return readerView.getDisplayedViewIndex();
    }

    public void showValidationDialog() {
        showDialog(999);
    }

    @Override
    public void onPurchaseFinished(Flag validation, String requestId, String progressMessage) {
        if (!isFinishing()) {
            if (validation != null) {
                if (validation.getFlag().equalsIgnoreCase("1")) {
                    new PurchaseNotifyTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{requestId});
                    logPurchaseError(progressMessage);
                } else {
                    logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), progressMessage);
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // With any non-null validation, passed or failed, the pending purchase is consumed
                // so the same product can be bought again.
                if (pendingPurchase != null) {
                    billingHelper.consumeAsync(pendingPurchase, null);
                }
            } else {
                logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), progressMessage);
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onPlanSelected(String subsProductId, String subsPlanName, String subsPeriod, String subsCurrency, boolean subsFlag, int subsIndex) {

        this.subsProductId = subsProductId;
        this.subsPlanName = subsPlanName;
        this.subsPeriod = subsPeriod;
        this.subsCurrency = subsCurrency;
        this.subsFlag = subsFlag;
        this.currentIndex = subsIndex;

        if (AppPreferences.getInstance(this).getString("isNewUser", "0").equals("1")) {
            AppUtils.showNewUserPrompt(this);
        } else if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            if (subsFlag && AppUtils.canPurchase(this) && subsIndex == 1) {
                // If billingHelper is null here, nothing happens.
                if (subsFlag && billingHelper != null) {
                    new BackgroundTask<Void, Void, UserDetails>() {
                        @Override
                        protected UserDetails doInBackground(Void... theParams) {
                            // The guest account is created off the main thread from the device
                            // ANDROID_ID and the current country code, and it replaces
                            // userDetails.
                            String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            userDetails = AppUtils.createGuestUser(PDFActivity.this, uuid, userDetails.getCountry_Code());
                            return userDetails;
                        }

                        @Override
                        protected void onPostExecute(UserDetails result) {
                            if (result != null) {
                                String userId = result.getUserID();
                                result.getUuID();
                                // A guest id that is missing, empty or "0" counts as a failure.
                                if (userId != null && !userId.isEmpty() && !userId.equals("0")) {

                                    savePurchaseType("MagReader_SubsPop_MGSub");
                                    handlePurchase(subsProductId, subsPlanName, subsPeriod, subsCurrency, subsFlag, subsIndex);
                                } else {
                                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                                }
                            } else {
                                showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                            }
                        }
                    }.executeOnExecutor(new ThreadPerTaskExecutor());
                }
            } else {
                openLogin();
            }
        } else {
            savePurchaseType("MagReader_SubsPop_MGSub");
            handlePurchase(subsProductId, subsPlanName, subsPeriod, subsCurrency, subsFlag, subsIndex);
        }
    }

    // counts the pages without a device path that come before the displayed page
    protected int countHiddenPagesBefore() {
        int hidden = 0;
        // With pageOffset 0 nothing is counted and 0 is returned.
        if (pageOffset != 0) {
            // In mode 1, or mode 2 with isDoublePage, the view index equals the pageItems index,
            // so every index before the displayed one is checked directly.
            if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                for (int i = 0; (i < readerView.getDisplayedViewIndex()); i++) {
                    // The size guard stops views past the end of pageItems from throwing.
                    if (i < pageItems.size() && pageItems.get(i).getDevicePath().equals("")) {
                        hidden++;
                    }
                }
            } else {
                // In a two-page spread, view n starts at page 2n-1, so the pages before it are
                // scanned up to that bound. The bound is recomputed on each pass and drops by one
                // for every hidden page already counted. View 3 with no hidden pages checks
                // indices 0 to 4; if index 1 is hidden, the bound falls to 4 and only 0 to 3 are
                // checked.
                for (int i = 0; i < ((readerView.getDisplayedViewIndex() * 2) - 1) - hidden && i < pageItems.size(); i++) {
                    if (pageItems.get(i).getDevicePath().equals("")) hidden++;
                }
            }
        }

        return hidden;
    }

    @Override
    public void onOneMonthPurchaseRequested() {
        openFortumoPayment("1");
    }

    // Toggles the bookmark for the displayed page and its facing page. Any failure is caught and
    // printed, so the call never throws.
    public void updateBookmarkState() {
        try {
            // pendingBookmarks is emptied first so an earlier toggle never carries into this one.
            pendingBookmarks.clear();
            if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                currentPage2 = readerView.getDisplayedViewIndex();
            } else {
                // View 0 maps to index 0, because the 2n-1 rule would give -1.
                if (readerView.getDisplayedViewIndex() == 0) {
                    currentPage2 = readerView.getDisplayedViewIndex() * 2;
                } else {
                    // View n of a spread starts at page 2n-1, and subtracting the hidden pages
                    // before it gives its pageItems index. View 2 with one hidden page before it
                    // maps to index 2.
                    currentPage2 = ((readerView.getDisplayedViewIndex() * 2) - 1) - countHiddenPagesBefore();
                }
            }

            String currentIndex = "";
            // The index becomes the printed page number: PDF pages carry it in the title, ad pages
            // in their ad page number. A non-numeric value throws, and the outer catch swallows
            // it, so no bookmark changes.
            if (pageItems.get(currentPage2).getType().equals("pdf")) {
                currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getTitle());
            } else {
                currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getAdPageNo());
            }
            String currentString = Integer.toString(currentPage2);
            // A bookmark covers a facing pair. An even page pairs with the next page and an odd
            // page with the previous one, so page 4 pairs with 5 and page 7 with 6.
            if (currentPage2 % 2 == 0) {
                currentIndex = Integer.toString(currentPage2 + 1);
            } else {
                currentIndex = Integer.toString(currentPage2 - 1);
            }
            // A bookmark is added only when neither page of the pair is bookmarked; otherwise the
            // existing one is deleted, so each call toggles.
            if (!bookmarkedPages.contains(currentString) && !bookmarkedPages.contains(currentIndex)) {
                new AddBookmarkTask(currentString).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
            } else {
                bookmarkFlag = false;
                int position = 0;
                // If both pages of a pair have entries, the last match in the list wins.
                // pendingBookmarks is cleared on each match, so it ends up holding just that one.
                for (int i = 0; i < bookmarks.size(); i++) {
                    String currentPage = bookmarks.get(i).getPi();
                    if (currentPage != null) {
                        if (currentString.equals(currentPage) || currentIndex.equalsIgnoreCase(currentPage)) {
                            position = i;
                            pendingBookmarks.clear();
                            Bookmarks bookmark = bookmarks.get(i);
                            pendingBookmarks.add(bookmark);
                            bookmarkFlag = true;

                        }
                    }
                }
                if (bookmarkFlag) {
                    try {
                        new DeleteBookmarkTask(String.valueOf(position), currentString, bookmarks.get(position).getId()).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSheetDestroy() {

        // The preference defaults to 1, so EzRead highlighting stays on unless it was turned off.
        if (AppPreferences.getInstance(this).getInt("is_ezread_enabled", 1) == 1) {
            applyArticleTitleCoords();
            if (readerView != null && readerView.getDisplayedView() instanceof PageView) {
                ((PageView) readerView.getDisplayedView()).refreshHighlights();
            }
        } else {
            // With EzRead off, the displayed page is only invalidated so it redraws without
            // highlights being refreshed.
            pdfiumCore.clearArticleHighlights();
            if (readerView != null && readerView.getDisplayedView() instanceof PageView) {
                ((PageView) readerView.getDisplayedView()).invalidate();
            }
        }
    }


    // Hides the on-screen controls. It only acts when they are showing. The flag is cleared before
    // the animations start, so a second call during the 200 ms slide does nothing.
    void hideControls() {
        if (controlsVisible) {
            if (handler != null) {
                // Cancels any pending auto-hide so it cannot fire in the middle of this hide.
                handler.removeCallbacks(autoHideTask);
                handler.removeCallbacks(autoHideRunnable);
            }

            // Hides the extra button and EzRead rows 3000 ms after the slide animations start,
            // separately from them.
            hideToolsTask = new Runnable() {
                @Override
                public void run() {
                    extraButtonsLayout.setVisibility(View.GONE);
                    ezreadLayout.setVisibility(View.GONE);

                    if (handler != null)
                        handler.removeCallbacks(hideToolsTask);
                }
            };

            handler.postDelayed(hideToolsTask, 3000);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.pump_disapear);
            adContainer.startAnimation(anim);
            adContainer.setVisibility(View.GONE);
            controlsVisible = false;

            // Slides the strip up by its full height so it ends fully off-screen. It is set
            // INVISIBLE only when the animation ends, so the slide stays visible while it runs.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -pageSwitcher.getHeight());
            animate.setDuration(200);
            animate.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageSwitcher.setVisibility(View.INVISIBLE);
                }
            });

            pageSwitcher.startAnimation(animate);

            // Slides the bottom bar down by the gallery height plus the toolbar height, which
            // covers both. These heights are read now, so a bar that has not been laid out yet
            // (height 0) does not move.
            TranslateAnimation animate1 = new TranslateAnimation(0, 0, 0, thumbnailGallery.getHeight() + bottomToolbar.getHeight());
            animate1.setDuration(200);
            animate1.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // After the slide, the action button switches to the "show" drawable and the
                // gallery is removed from layout.
                @Override
                public void onAnimationEnd(Animation animation) {
                    actionButton.setBackgroundResource(R.drawable.show);
                    thumbnailGallery.setVisibility(View.GONE);

                    // If the extra buttons are still on screen, the auto-hide countdown restarts
                    // from 3000 ms.
                    if (extraButtonsLayout.getVisibility() == View.VISIBLE) {
                        if (handler != null)
                            handler.removeCallbacks(autoHideTask);
                        handler.postDelayed(autoHideTask, 3000);
                    }

                    findViewById(R.id.docname_layout1).setVisibility(View.GONE);
                    readerView.setButtonVisible(false);
                }
            });

            bottomBar.startAnimation(animate1);
        }
    }

    // Positions the thumbnail gallery and marks the thumbnails of the current page or spread.
    // Adapter positions become child indexes by subtracting getFirstVisiblePosition(). Off-screen
    // positions give null children, so each step checks for null.
    protected void highlightThumbnails(int position) {
        int displayedIndex = readerView.getDisplayedViewIndex();
        // On the first view the gallery is shifted left by half the screen width plus half an
        // extra amount. For example, on a 1080 px wide screen at density 3 with layoutMode "1",
        // the extra is 85 dp = 255 px and the left margin is -(540 + 127) = -667. Any other view
        // resets the margin to 0.
        if (displayedIndex == 0) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbnailGallery.getLayoutParams();
            int extra = layoutMode.equals("1") ? (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics())) : (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics()));
            mlp.setMargins(-(displayMetrics.widthPixels / 2 + extra / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        } else {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbnailGallery.getLayoutParams();
            mlp.setMargins(0, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        }
        // Web pages and ad pages have no thumbnail highlight.
        if (controlsVisible && (!(readerView.getDisplayedView() instanceof WebPageView))
                && !(readerView.getDisplayedView() instanceof AdPDFPageView)) {
                // In this branch each displayed view is one entry of pageItems.
                if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                    int largest = 0;
                    int pos = readerView.getDisplayedViewIndex();
                    int loc = readerView.getDisplayedViewIndex() - position;
                    int leftmost = 0;
                    int leftEmpty = 0;
                    int leftFirstLeftEmpty = 0;
                    int rightEmpty = 0;
                    int rightThirdEmpty = 0;
                    int pageNumber = 0;
                    // size() is evaluated first, so largest is already set even if get or parseInt
                    // fails. A non-numeric title or an out-of-range index leaves pageNumber at 0,
                    // which takes the even branch.
                    try {
                        largest = pageItems.size();
                        pageNumber = Integer.parseInt(pageItems.get(pos).getTitle()) - 1;
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // the zero-based page number decides which side of the spread is current
                    if (pageNumber % 2 == 0) {
                        // Even zero-based page (title "3" gives 2): the pair is loc - 1 and loc,
                        // and the two thumbnails on each side are cleared. For example, loc 6
                        // highlights 5 and 6, and clears 4, 3, 7 and 8.
                        leftmost = loc - 1;
                        leftEmpty = loc - 2;
                        leftFirstLeftEmpty = loc - 3;
                        rightEmpty = loc + 1;
                        rightThirdEmpty = loc + 2;
                    } else {
                        // Odd zero-based page (title "4" gives 3): loc moves up by one, so the
                        // pair is the old loc and old loc + 1. For example, loc 6 highlights 6 and
                        // 7, and clears 5, 4, 8 and 9.
                        leftmost = loc;
                        leftEmpty = loc - 1;
                        leftFirstLeftEmpty = loc - 2;
                        rightEmpty = loc + 2;
                        rightThirdEmpty = loc + 3;
                        loc += 1;
                    }
                    // On the first view only one thumbnail is highlighted. The next two to its
                    // right are reset to the plain border.
                    if (pos == 0) {
                        View currentThumbView = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (currentThumbView != null) {
                            ImageView image = (ImageView) currentThumbView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View rightVisibleView = thumbnailGallery.getChildAt(rightEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                        View rightStartVisibleView = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightStartVisibleView != null) {
                            ImageView image = (ImageView) rightStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    } else if (pos == largest) {

                        View leftVisibleView = thumbnailGallery.getChildAt(leftmost - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            if (layoutMode.equals("1")) {
                                image.setPadding(4, 4, 4, 4);
                            } else {
                                image.setPadding(2, 2, 2, 2);
                            }
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(leftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                        View leftEndView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                    } else {

                        // Middle views highlight both pages of the pair. They reset up to four
                        // thumbnails on each side, so an earlier highlight within that distance is
                        // cleared.
                        View rightVisibleView = thumbnailGallery.getChildAt(leftmost - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View middleVisibleView = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (middleVisibleView != null) {
                            ImageView image = (ImageView) middleVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftVisibleView = thumbnailGallery.getChildAt(leftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEndView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEnd1View = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEnd1View != null) {
                            ImageView image = (ImageView) leftEnd1View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEndView = thumbnailGallery.getChildAt(rightEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEndView != null) {
                            ImageView image = (ImageView) rightEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd4View = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd4View != null) {
                            ImageView image = (ImageView) rightEnd4View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd3View = thumbnailGallery.getChildAt(rightThirdEmpty + 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd3View != null) {
                            ImageView image = (ImageView) rightEnd3View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd2View = thumbnailGallery.getChildAt(rightThirdEmpty + 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd2View != null) {
                            ImageView image = (ImageView) rightEnd2View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    }
                } else {
                    int largest = 0;
                    // Here each displayed view holds two pages, so the page index is the view
                    // index times 2. For example, view 3 reads pageItems index 6.
                    int pos = readerView.getDisplayedViewIndex() * 2;
                    int loc = pos - position;
                    int left = 0;
                    int leftEmpty = 0;
                    int leftFirstLeftEmpty = 0;
                    int right = 0;
                    int rightThirdEmpty = 0;
                    int pageNumber = 0;
                    try {
                        // The last-view index. For example, pageCount 20 and pageOffset 0 give 11.
                        // It is compared against the view index, not against pos.
                        largest = pageCount / 2 + pageOffset + 1;
                        pageNumber = Integer.parseInt(pageItems.get(pos).getTitle()) - 1;
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // the zero-based page number decides which side of the spread is current
                    if (pageNumber % 2 == 0) {
                        left = loc - 1;
                        leftEmpty = loc - 2;
                        leftFirstLeftEmpty = loc - 3;
                        right = loc + 1;
                        rightThirdEmpty = loc + 2;
                    } else {
                        left = loc;
                        leftEmpty = loc - 1;
                        leftFirstLeftEmpty = loc - 2;
                        right = loc + 2;
                        rightThirdEmpty = loc + 3;
                        loc += 1;
                    }
                    if (pos == 0) {

                        View currentThumbView = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (currentThumbView != null) {
                            ImageView image = (ImageView) currentThumbView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }

                        View rightVisibleView = thumbnailGallery.getChildAt(right - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                        View rightStartVisibleView = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightStartVisibleView != null) {
                            ImageView image = (ImageView) rightStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    } else if (readerView.getDisplayedViewIndex() == largest) {

                        View leftVisibleView = thumbnailGallery.getChildAt(left - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            if (layoutMode.equals("1")) {
                                image.setPadding(4, 4, 4, 4);
                            } else {
                                image.setPadding(2, 2, 2, 2);
                            }
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(left - 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEndView = thumbnailGallery.getChildAt(left - 3 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    } else {
                        View leftVisibleView = thumbnailGallery.getChildAt(left - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View rightVisibleView = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(leftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEndView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEnd1View = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEnd1View != null) {
                            ImageView image = (ImageView) leftEnd1View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEnd2View = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEnd2View != null) {
                            ImageView image = (ImageView) leftEnd2View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEndView = thumbnailGallery.getChildAt(right - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEndView != null) {
                            ImageView image = (ImageView) rightEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd1View = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd1View != null) {
                            ImageView image = (ImageView) rightEnd1View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd2View = thumbnailGallery.getChildAt(rightThirdEmpty + 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd2View != null) {
                            ImageView image = (ImageView) rightEnd2View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd3View = thumbnailGallery.getChildAt(rightThirdEmpty + 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd3View != null) {
                            ImageView image = (ImageView) rightEnd3View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    }
                }

        }
    }

    // videoPath must be non-null. The file name is the text after the first ':', or the whole
    // string when there is no ':'. For example, "video:clip.mp4" resolves to storagePath +
    // "/clip.mp4".
    protected void openVideo(String videoPath, String audioDetails, boolean isAppn) {
        String video = videoPath.substring((videoPath.indexOf(':') + 1), videoPath.length());
        if (video != null && !video.isEmpty()) {
            String videoPath1 = storagePath + "/" + video;
            if (videoPath1 != null && !videoPath1.isEmpty()) {
                File file = new File(videoPath1);
                if (file.exists()) {
                    Intent shareIntent = new Intent(this, VideoPlayer.class);
                    // SINGLE_TOP reuses a VideoPlayer already on top of the task instead of
                    // stacking a second one.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    shareIntent.putExtra("path", videoPath1);
                    shareIntent.putExtra("duration", 00);
                    shareIntent.putExtra("source", 0);
                    startActivity(shareIntent);
                    // A link event is recorded only when isAppn is false.
                    if (!isAppn) {
                        recordLinkEvent(video, videoPath1, false);
                    }
                } else {
                    // A file that is not on disk goes to playEmbeddedVideo along with the audio
                    // details.
                    playEmbeddedVideo(video, audioDetails);
                }
            }
        }
    }

    public void sendEmail(String emailId) {
        @SuppressLint("DefaultLocale")
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // Builds a mailto URI with an empty subject and body, and the address passed as the "to"
        // parameter.
        emailIntent.setData(Uri.parse("mailto:?subject=" + "" + "&body=" + ""
                + "&to=" + emailId));
        startActivity(emailIntent);
    }

    @Override
    public void showSubscriptionPrices(String text) {
        // Skipped once the activity is finishing, so the dialog is not shown on an activity that
        // is going away.
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            SubscriptionPlanFragment plan = SubscriptionPlanFragment.newInstance(magazineName, magazineId, text, forexPrice);

            // "subscription_prices" is the tag under which the fragment manager holds this dialog.
            plan.show(manager, "subscription_prices");
        }
    }

	void initViews() {
		// The current static value is the default, so an unset preference leaves it unchanged.
		ReaderView.verticalScroll = AppPreferences.getInstance(this).getValue("pdf_vertical_scroll", ReaderView.verticalScroll);

		// Layout mode "1" selects the mobile button layout.
		if (layoutMode.equalsIgnoreCase("1")) {
			rootView = getLayoutInflater().inflate(R.layout.pdfactivity_buttons_mobile, null);
			docNameText = rootView.findViewById(R.id.docNameText);
		} else {
			rootView = getLayoutInflater().inflate(R.layout.pdfactivity_buttons, null);
			docNameText = rootView.findViewById(R.id.docNameText);
		}
		loadingBar = rootView.findViewById(R.id.pdf_progress);
		// Progress is measured in pages, from 0 to pageCount.
		loadingBar.setMax(pageCount);

		extraButtonsLayout = rootView.findViewById(R.id.buttonextra);
		ezreadLayout = rootView.findViewById(R.id.button_ezread_full);
		storiesCountText = rootView.findViewById(R.id.storiesCount);
		adContainer = rootView.findViewById(R.id.shareLayout);
		innerShareLayout = rootView.findViewById(R.id.inner_share_layout);
		pageIndicator = rootView.findViewById(R.id.pageNumber1);
		pageSwitcher = rootView.findViewById(R.id.switcher);
		pageSwitcher.setVisibility(View.INVISIBLE);

		downloadShowText = rootView.findViewById(R.id.downloadShow);
		bottomToolbar = rootView.findViewById(R.id.docname_layout);
		extraButtonsLayout = rootView.findViewById(R.id.buttonextra);
		LinearLayout closeLayout = rootView.findViewById(R.id.closeButton_layout);
		progressBar = rootView.findViewById(R.id.progress);
		thumbnailGallery = rootView.findViewById(R.id.gallery_thumbnails);
		thumbnailAdapter = new ThumbnailAdapter(this);
		downloadButtonLayout = rootView.findViewById(R.id.downloadButton);
		thumbnailGallery.setAdapter(thumbnailAdapter);
		bottomBar = rootView.findViewById(R.id.lowerButtons);
		actionButton = rootView.findViewById(R.id.interactive_button);
		actionButton.setVisibility(View.GONE);

		downloadPercentageLayout = rootView.findViewById(R.id.downloadPercentage_layout);
		articlesLayout = rootView.findViewById(R.id.table_of_contents);
		// The article list is offered only outside preview and only when articles2 has entries.
		if (!isPreview) {
			if (articles2 != null) {
				if (articles2.size() > 0 && articlesLayout != null) {
					articlesLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		coverImage = rootView.findViewById(R.id.img_settings);
		
		articlesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each analytics call is wrapped in its own Flurry session start and end.
				FlurryAgent.onStartSession(context);
				new AnalyticsTracker2(context).trackTableOfContents();
				FlurryAgent.onEndSession(context);

                openArticleList();
			}
		});
		extraButtonsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("OS", "Android");
				params.put("Action", "MRP - ezRead");
				params.put("Type", "Article Reader Page");
				params.put("Page", "Magazine Reader Page");

                AppUtils.trackEvent(PDFActivity.this, params);


				FlurryAgent.onStartSession(context);
				new AnalyticsTracker2(context).trackEzRead();
				FlurryAgent.onEndSession(context);

                openArticleReader();
			}
		});
		coverImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("OS", "Android");
				params.put("Type", "Magazine Reader Page");
				params.put("Action", "MRP - Settings");
				params.put("Page", "Magazine Reader Page");

                AppUtils.trackEvent(PDFActivity.this, params);

                settingsFragment =
						EzReadSettingsSheet.newInstance(ReaderView.verticalScroll, issueId2);
				settingsFragment.show(getSupportFragmentManager(), "pdf_settings");
			}
		});
		ezreadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps act only while the ezRead button is visible.
				if (ezreadLayout.getVisibility() == View.VISIBLE) {

					 openEzReadContents();

					 HashMap<String, Object> params = new HashMap<>();
					 params.put("OS", "Android");
					 params.put("Action", "ezread+ listing");
					 params.put("Page", "Magazine Reader Page");
					 params.put("Type", "ezread+");

                     AppUtils.trackEvent(PDFActivity.this, params);
				}

			}
		});

		View readerOptions;
		// View mode 2 gets the landscape options panel and horizontal centring.
		if (viewMode == 2) {

			readerOptions = LayoutInflater.from(context).inflate(
					R.layout.pdf_reader_options_land, null);
			adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {

			readerOptions = LayoutInflater.from(context).inflate(
					R.layout.pdf_reader_options, null);
			adContainer.setGravity(Gravity.CENTER);
		}
		adContainer.addView(readerOptions);
		initTopOptions(readerOptions);
		if (viewMode == 2) {

			landOptionsLayout.setVisibility(View.VISIBLE);
		} else {
			landOptionsLayout.setVisibility(View.GONE);
		}



		// A tap (finger moved at most 10px in both directions) hides the controls
		adContainer.setOnTouchListener(new View.OnTouchListener() {
			float x1,x2;
			float y1, y2;
			@Override
			public boolean onTouch(View v, MotionEvent event){
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					x1 = event.getX();
					y1 = event.getY();
				}
				else if(event.getActionMasked() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					y2 = event.getY();
					float minlimit = -10, maxlimit = 10;
					if(((x2 - x1) >=  minlimit && (x2 - x1) <= maxlimit) && ((y2 - y1) >=  minlimit && (y2 - y1) <= maxlimit)) {
						hideControls();
					}
				}
				// Returning true consumes every event, so touches on this container never reach
				// views beneath it.
				return true;
			}
		});

		thumbnailGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("OS", "Android");
				params.put("Action", "MRP - Image Click");
				params.put("Page", "Magazine Reader Page");

                AppUtils.trackEvent(PDFActivity.this, params);

                imageClicked = true;
				ReaderView.navigationMode = ReaderView.MODE_THUMBNAIL;
				// Count the blank placeholder pages up to the tapped thumbnail
				int blankPagesBefore = 0;
				if (pageOffset != 0) {
					// The bound grows by one for each blank placeholder found, so the scan keeps
					// going until it has passed `position` real pages. It only runs when
					// pageOffset is nonzero.
					for (int i = 0; i < position + blankPagesBefore; i++) {
						if (pageItems.get(i).getDevicePath().equals("")) {
							blankPagesBefore++;
						}
					}
				}

				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {

					readerView.resetPosition();
					readerView.setDisplayedViewIndex(
							position + blankPagesBefore);

				} else {

					readerView.resetPosition();
					// In the other modes the first view holds page 0 alone and each later view
					// holds two pages. Odd position p maps to view p/2+1 and even p to p/2, e.g.
					// 0→0, 1→1, 2→1, 3→2, 4→2.
					if (position % 2 != 0) {
						readerView.setDisplayedViewIndex((position/ 2) + 1
								+ blankPagesBefore);
					} else {
						readerView.setDisplayedViewIndex((position/ 2)
								+ blankPagesBefore);
					}
				}

				// Extra buttons show when an article's page number equals the tapped thumbnail's
				// page.
				for (int i = 0; i < articlesCache.size(); i++) {
					if (articlesCache.get(i).getPgno().equals(pageItems2.get(position).getTitle())) {
						extraButtonsLayout.setVisibility(View.VISIBLE);
						break;
					} else if (extraButtonsLayout != null && extraButtonsLayout.getVisibility() == View.VISIBLE) {
						extraButtonsLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the orientation saved for this magazine+issue
				// is on disk before finish().
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isConfigChanged", false);
				editor.putInt("currentOrientation" + magazineId + issueId, viewMode);
				editor.commit();


					// A bookmark action outside the issue screen returns 104 with an empty Intent.
					// Every other close returns 150 with the built result.
					if (action.equalsIgnoreCase("bookmark")&&!isIssueScreen) {
						buildResultIntent();
						setResult(104, new Intent());
						finish();
					} else {
						Intent data = buildResultIntent();
						setResult(150, data);
						finish();
					}
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!controlsVisible) {
					actionButton
							.setBackgroundResource(R.drawable.show);
					showControls();
				} else {
					actionButton
							.setBackgroundResource(R.drawable.hide);
					hideControls();
				}
			}
		});
		rootView.findViewById(R.id.pdf_headerText)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (action.equalsIgnoreCase("bookmark")&&!isIssueScreen) {
							buildResultIntent();
							setResult(104, new Intent());
							finish();
						} else {
							Intent data = buildResultIntent();
							setResult(150, data);
							finish();
						}
					}
				});
		downloadButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {

					final int pCount = readerView.getDisplayedViewIndex();
					// The view index minus the empty placeholders before it gives the page number
					// used in file names.
					final int page = readerView.getDisplayedViewIndex()
							- countEmptyBefore(readerView.getDisplayedViewIndex());
					// Refresh only when both the .pdf and its rendered file exist. The rendered
					// files "<page>" and "<page>_1" are deleted and the .pdf is kept.
					if (new File(storagePath + "/" + page + ".pdf").exists()
							&& new File(storagePath + "/" + page).exists()) {
						if (downloadTask == null) {
							downloadTask = new DownloadTask();
						}
						new BackgroundTask<Integer, Void, Void>() {
							@Override
							protected Void doInBackground(Integer... params) {
								// params[1] is page, because the arguments are passed as (pCount,
								// page).
								File pageImage = new File(storagePath + "/" + params[1]);
								if (pageImage.exists())
									pageImage.delete();
								File pageThumbnail = new File(storagePath + "/" + params[1] + "_1");
								if (pageThumbnail.exists())
									pageThumbnail.delete();
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// Reloading waits for onPostExecute, so it starts only after the
								// deletions have finished on the background thread.
								startLinkLoad(page, pCount, true);
							}
						}.executeOnExecutor(new ThreadPerTaskExecutor(), pCount, page);
					}
				} else {
					final int page = ((PDFPageView) readerView.getDisplayedView())
							.getPageNumber();
					final int pCount = ((PDFPageView) readerView.getDisplayedView())
							.getPagePosition();
					// Arguments arrive as (page, pCount), the reverse of the other branch.
					new BackgroundTask<Integer, Void, Void>() {
						@Override
						protected Void doInBackground(Integer... params) {
							int page = params[0];
							if (page != -1) {
								File pagePdf = new File(storagePath + "/" + page + ".pdf");
								if(pagePdf.exists()) {
									File pageImage = new File(storagePath + "/" + page);
									if (pageImage.exists())
										pageImage.delete();
									File pageThumbnail = new File(storagePath + "/" + page + "_1");
									if (pageThumbnail.exists())
										pageThumbnail.delete();
								}
							}

							// The second page is skipped for page 0 and when pCount*2 equals
							// pageCount+pageOffset. For example, 19 pages with offset 1 skip it at
							// position 10.
							if (page != 0 && params[1]*2 != pageCount+pageOffset) {
								File nextPagePdf = new File(storagePath + "/" + (page + 1) + ".pdf");
								if(nextPagePdf.exists()) {
									File nextPageImage = new File(storagePath + "/" + (page + 1));
									if (nextPageImage.exists())
										nextPageImage.delete();
									File nextPageThumbnail = new File(storagePath + "/" + (page + 1) + "_1");
									if (nextPageThumbnail.exists())
										nextPageThumbnail.delete();
								}
							}

							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							startLinkLoad(page, pCount, true);
						}
					}.executeOnExecutor(new ThreadPerTaskExecutor(), page, pCount);
				}

			}
		});
		// Section "2" hides clipping and bookmarking.
		if (articleSection.equalsIgnoreCase("2")) {
			rootView.findViewById(R.id.img_clipping).setVisibility(View.GONE);
			rootView.findViewById(R.id.bookmarklay).setVisibility(View.GONE);
		}
        releaseAds();
	}
	public void updateReaderState() {
		if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
			currentPage2 = readerView.getDisplayedViewIndex();
		} else {
			// This is the inverse of the thumbnail mapping: view 0 is page 0, and view n starts at
			// page 2n-1 less the hidden pages before it, e.g. view 3 with none hidden gives page
			// 5.
			if(readerView.getDisplayedViewIndex()==0)
				currentPage2 = readerView.getDisplayedViewIndex() * 2;
			else
				currentPage2 = readerView.getDisplayedViewIndex() * 2 - 1 - countHiddenPagesBefore();
		}
		if (direction != null && direction.equalsIgnoreCase("1")) {
			loadingBar.setRotation(180);

			// When direction is "1" the bar is mirrored and filled from the end. For example, with
			// pageCount 20 and page 5 the progress is 16, against 6 otherwise.
			loadingBar.setProgress(pageCount - (currentPage2 - 1));
		} else {
			loadingBar.setProgress(currentPage2+ 1);
		}
		// An empty id or "0" counts as no signed-in user.
		if (userDetails != null && userDetails.getUserID() != null
				&& !userDetails.getUserID().isEmpty()
				&& !userDetails.getUserID().equalsIgnoreCase("0")) {
			userIdText.setText("" + userDetails.getUserID());
		} else {
			userIdText.setText("Pagebound");
		}

		// The user id is shown only on the second-to-last index and never in preview.
		if (currentPage2==(pageItems.size()-2) && !isPreview == true) {

				userIdText.setVisibility(View.VISIBLE);
		} else {
			userIdText.setVisibility(View.GONE);
		}
		int partnerPage;


		// Guards the lookup when currentPage2 is past the last page item.
		if (pageItems.size() > currentPage2) {
			if (pageItems.get(currentPage2).getType().equals("pdf")) {
				// From here currentPage2 holds the printed page number rather than an index.
				// parseInt throws if the title or ad page number is not numeric.
				currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getTitle());
			} else {
				currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getAdPageNo());
			}
			for (int articleIndex = 0; articleIndex < articles.size(); articleIndex++) {
				String pageNum = articles.get(articleIndex).getPgno();
				if (pageNum.equals(String.valueOf(currentPage2))) {
					if (handler != null) {
						handler.removeCallbacks(autoHideTask);
					}
					// Any pending hide is cancelled first so only one is queued. It hides the
					// extras after 3 s unless the thumbnail strip is open.
					autoHideTask = new Runnable() {
						@Override
						public void run() {
							if (thumbnailGallery.getVisibility() == View.GONE) {
								extraButtonsLayout.setVisibility(View.GONE);
							}
						}
					};
					handler.postDelayed(autoHideTask, 3000); // 3 seconds
					break;
				} else if (pageNum.equals(String.valueOf(currentPage2)) || pageNum.equals(String.valueOf(currentPage2 + 1))) {
					if (pageNum.equals(String.valueOf(currentPage2 + 1))) {
						articleOffset = true;
					} else {
						articleOffset = false;
					}
					if (handler != null) {
						handler.removeCallbacks(autoHideTask);
					}
					autoHideTask = new Runnable() {
						@Override
						public void run() {
							if (thumbnailGallery.getVisibility() == View.GONE) {
								coverImage2.setVisibility(View.GONE);
							}
						}
					};
					handler.postDelayed(autoHideTask, 3000); // 3 seconds
					break;
				} else if (extraButtonsLayout != null) {
					coverImage2.setVisibility(View.GONE);
				}
			}
			// The partner page of a spread is the odd/even neighbour, e.g. 4→5 and 5→4. Past
			// pageItems.size() - pageOffset it falls back to 0.
			if (currentPage2 < pageItems.size() - pageOffset) {
				if (currentPage2 % 2 == 0) {
					partnerPage = currentPage2 + 1;
				} else {
					partnerPage = currentPage2 - 1;
				}
			} else {
				partnerPage = 0;
			}
			String partnerPageText = Integer.toString(partnerPage);
			// The bookmark icon is filled when either page of the spread is in bookmarkedPages,
			// which holds page numbers as strings.
			if (bookmarkedPages.contains("" + currentPage2)
					|| bookmarkedPages.contains(partnerPageText)) {
				if (currentPage2 <= pageItems.size() && partnerPage <= pageItems.size()) {
					if (currentPage2 < pageItems.size()) {
						if (pageItems.get(currentPage2).getType().equals("pdf")) {
							bookmarkButton.setImageResource(R.drawable.bookmark_done);
						}
					}
					if (partnerPage < pageItems.size()) {
						if (pageItems.get(partnerPage).getType().equals("pdf")) {
							bookmarkButton
									.setImageResource(R.drawable.bookmark_done);
						}

					}
				}else {
					bookmarkButton
							.setImageResource(R.drawable.bookmark_done);
				}
			} else {
				bookmarkButton.setImageResource(R.drawable.bookmark);
			}
		}
	}

    // Empties matchingArticles first, so after the call it holds only this call's matches, and the
    // return value equals its size.
    public int filterArticlesByPages(ArrayList<Articles> allArticles, ArrayList<Integer> rightLinks) {
        matchingArticles.clear();
        int count = 0;
        // A missing left or right page becomes -1, so only a page or pgno of "-1" can match that
        // side.
        int leftPage = rightLinks.size() > 0 ? rightLinks.get(0) : -1;
        int rightPage = rightLinks.size() > 1 ? rightLinks.get(1) : -1;

        for (Articles ar : allArticles) {
            // Pages is split on commas and compared as whole tokens. For example, "3,4" matches
            // page 4 but "13" does not match page 3. Spaces around commas stop a match.
            if ((ar.getPages() != null && !TextUtils.isEmpty(ar.getPages()) && (Arrays.asList(ar.getPages().split(",")).contains(String.valueOf(leftPage)) || Arrays.asList(ar.getPages().split(",")).contains(String.valueOf(rightPage))))) {
                matchingArticles.add(ar);
                count++;
            } else if (((ar.getPages() == null || TextUtils.isEmpty(ar.getPages())) && ar.getPgno().equals(String.valueOf(leftPage))) || ar.getPgno().equals(String.valueOf(rightPage))) {
                matchingArticles.add(ar);
                count++;
            }
        }
        return count;
    }

    public void startLinkLoad(final int myPage, final int primaryPage, boolean overRideFileExistsCheck) {
        if (!overRideFileExistsCheck && downloadTask2 != null && !(readerView.getDisplayedView() instanceof WebPageView)
                && !(readerView.getDisplayedView() instanceof WebPageView)) {
            // cancel the previous link load before starting a new one
            if (currentLoadTask != null) {
                // Clears alive and cancels, so that only one link load task stays current.
                currentLoadTask.alive = false;
                currentLoadTask.cancel(true);
                currentLoadTask = null;
            }
            currentLoadTask = new PageLoadTask();
            currentLoadTask.alive = true;
            // Page numbers are passed to the task as strings.
            currentLoadTask.executeOnExecutor(new ThreadPerTaskExecutor(), myPage + "", primaryPage + "");
        } else if (overRideFileExistsCheck) {
            // Creating downloadTask2 here lets later calls without the override take the first
            // branch.
            if (downloadTask2 == null) {
                downloadTask2 = new DownloadTask();
            }
            currentLoadTask = new PageLoadTask();
            currentLoadTask.alive = true;
            currentLoadTask.executeOnExecutor(new ThreadPerTaskExecutor(), myPage + "", primaryPage + "");
        }
    }

    public void parseLinksXml(String name, int myPage) {
        try {
            // Link XML files are read from the magflyxml folder under storagePath.
            File files = new File(storagePath + "/magflyxml/" + name);
            FileInputStream files1 = new FileInputStream(files);
            InputSource is = new InputSource(files1);
            MagFlyXmlHandler magFlyXmlHandler = new MagFlyXmlHandler();
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            SAXParser parser = saxFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(magFlyXmlHandler);
            reader.parse(is);
            parsedEntries = magFlyXmlHandler.bookInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parsedEntries != null) {
            // One slot per parsed entry. A null entry leaves its slot null.
            flyLinks = new MagFlyLinks[parsedEntries.size()];
            for (int i = 0; i < parsedEntries.size(); i++) {
                BookInfo entry = parsedEntries.get(i);
                if (entry != null) {
                    float left = Float.parseFloat(entry.getCategory());
                    float top = Float.parseFloat(entry.getDescription());
                    float width = Float.parseFloat(entry.getCoverUrl());
                    float height = Float.parseFloat(entry.getReleaseDate());
                    Float.parseFloat(entry.getVersion());
                    Float.parseFloat(entry.getSummary());
                    // Width and height become right and bottom edges. For example, left 10, top
                    // 20, width 100 and height 50 give (10, 20, 110, 70).
                    flyLinks[i] = new MagFlyLinks(left, top, left + width, top + height, entry);
                }
            }
            // The entries now live inside the MagFlyLinks objects, so the parsed list is emptied.
            parsedEntries.clear();
            setFlyLinks(flyLinks);
            // Caches this page's links by page number.
            pageLinks2.put(myPage, flyLinks);
        }
    }

	@SuppressLint("DefaultLocale")
	public void setupReader(Bundle savedInstanceState) {
		encryptedFlag.equals("1");

		// Anonymous reader that ties page lifecycle events (move, detach, settle, unsettle, taps)
		// back to this activity's toolbars, tracking and zoom state.
		readerView = new ReaderView(this) {
			private int hitIndex;
			@Override
			@SuppressLint("NewApi")
			protected void onMoveToChild(int viewIndex) {
				Log.d("wwwwww", "onMoveToChild: " + viewIndex);
				
				readerView.resetState();
				updatePageIndicator(direction.equals("1") && isPreview ? viewIndex - 1 : viewIndex);
				currentIndex = viewIndex;
				if (readerView.getDisplayedView() instanceof SubscribeViewLayout) {
					hideControls();
				}
				try {
					// In landscape double-page mode the displayed view is pinned to the top edge;
					// a failure here is only logged so the page change still completes.
					if (viewMode == 2 && isDoublePage) {
						if (Build.VERSION.SDK_INT >= 11) {
							readerView.getDisplayedView().setTop(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// In preview, reaching view index 7 logs a page event for the purchase options.
				if (isPreview && viewIndex == 7) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Page", "Preview purchase options");
					map.put("OS", "Android");
					AppUtils.logPageEvent(context, map);
				}
				if (readerView.getDisplayedView() instanceof PageView) {
					zoomLocked = false;
					PageView pageView = (PageView) readerView.getDisplayedView();
					pageView.resetPageState();
					TextSelectionView selectionView = pageView.selectionView;
					if (selectionView != null) {
						selectionView.pages = null;
					}
					TextSelectionView secondSelectionView = pageView.secondSelectionView;
					if (secondSelectionView != null) {
						secondSelectionView.pages = null;
						resetDisplayedPage();
					}
				}
				updateStoryLabels();

			}
			@Override
			protected void onPageDetached(View v) {
				// Each view type frees its own resources on detach; ad and web pages end their
				// campaign tracking before being cleared.
				if (v instanceof PageView) {
					PageView pv = (PageView) v;
					pv.releasePage();
				}else if (v instanceof AdPageView) {
					sendAdCampaignTrack(((AdPDFPageView) v).getCampaignTrack());
					((AdPageView)v).clearFullPage();

				}else if(v instanceof WebPageView) {
					WebPageView pv = (WebPageView) v;
					sendAdCampaignTrack(pv.getCampaignTrack());
					pv.setPage("0", null);
				}
			}
			@Override
			protected void onChildLaidOut(int index, View v) {
			}
			@Override
			protected void onSettle(View view) {
				// Preview wraps pages in a FrameLayout, so the real page is its first child.
				if (isPreview && view instanceof FrameLayout) {
					view = ((FrameLayout) view).getChildAt(0);
				}

				if (view instanceof PageView) {
					if (hasXml) {
						if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
							((PageView) view).showSinglePageOverlay();

						}
						else {
							((PageView) view).showDoublePageOverlay();
						}
					}
					// Landscape double-page treats a scale of exactly 1 as the base zoom.
					if (viewMode == 2 && isDoublePage && zoomScale == 1) {
						zoomScale = baseZoom;
					}
					// Within 0.05 above baseZoom a double-page spread still counts as unzoomed;
					// e.g. baseZoom 1.2 and zoomScale 1.24 draws the base page rather than a
					// high-quality patch.
					if (zoomScale == baseZoom || (viewMode == 2 && isDoublePage && zoomScale < baseZoom + 0.05)) {
						((PageView) view).drawBasePage();
						if (viewMode == 2 && isDoublePage) {
							Log.d("@@@", "onSettle:addHq ");
							((PageView) view).addHq(false);
						}
						updateReaderState();
						actionButton.setVisibility(View.GONE);
						if (controlsVisible) {
							innerShareLayout.setVisibility(View.VISIBLE);
							clippingLayout.setEnabled(true);
							clippingLayout.setClickable(true);
							navLayout.setClickable(true);
							navLayout.setEnabled(true);
							if (viewMode == 2) {
								landOptionsLayout.setVisibility(View.VISIBLE);
							} else {
								landOptionsLayout.setVisibility(View.GONE);
							}
						}
						if (configChanging) {
							((PageView) view).resetPageState();
							configChanging = false;
						}

					} else {
						Log.d("@@@", "onSettle:addHq1 ");
						((PageView) view).addHq(false);
						return;
					}
				} else if (view instanceof WebPageView) {
					// Web pages are shown at scale 1 only; the same index is set again so the view
					// is laid out at that scale.
					if (zoomScale != 1) {
						int currentPage = readerView.getDisplayedViewIndex();
						ReaderView.zoomScale = 1;
						readerView.setDisplayedViewIndex(currentPage);
					}
					WebPageView pageView = (WebPageView) view;
					pageView.resumeContent();
					pageView.settled();

					if (!controlsVisible) {
						actionButton
								.setBackgroundResource(com.evrorex.maglibrary.R.drawable.show);
					} else {
						actionButton
								.setBackgroundResource(com.evrorex.maglibrary.R.drawable.hide);
						innerShareLayout.setVisibility(View.GONE);
						clippingLayout.setEnabled(false);
						clippingLayout.setClickable(false);
						navLayout.setClickable(false);
						navLayout.setEnabled(false);
						pageLayout.setOrientation(LinearLayout.HORIZONTAL);
						landOptionsLayout.setVisibility(View.GONE);
					}
					extraButtonsLayout.setVisibility(View.GONE);
					actionButton.setVisibility(View.VISIBLE);

				} else if (view instanceof AdPDFPageView) {
					if(zoomScale==baseZoom || (viewMode == 2 && isDoublePage && zoomScale < baseZoom + 0.05)) {
						((AdPDFPageView) view).showFullAd();
					}else {
						((AdPDFPageView) view).loadAdHighQuality(false);
						return;
					}
				}
				if (controlsVisible) {
					syncGallery();
				}
			}

			@Override
			protected void onUnsettle(View view) {
				if(view instanceof PageView) {
					PageView pv = (PageView) view;
					pv.clearHq();
				}else if(view instanceof AdPageView){
					AdPageView pv = (AdPageView) view;
					pv.clearRender();
				}else if(view instanceof WebPageView) {
					WebPageView pv = (WebPageView) view;
					pv.pauseContent();
				}
			}


			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				return super.onScaleBegin(d);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
									float distanceX, float distanceY) {
				// While controls are shown, scrolls are passed on with null events and zero
				// distance so the page does not pan.
				if (controlsVisible) {
					return super.onScroll(null, null, 0.0f, 0.0f);
				} else {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			}


			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// With controls visible a tap only hides them; links and articles are hit-tested
				// only when controls are hidden.
				if (controlsVisible) {
					hideControls();
				} else {
					if (readerView.getDisplayedView() instanceof AdPageView) {
						AdPDFPageView pageView = ((AdPDFPageView) readerView.getDisplayedView());
						if (pageView != null) {
							String url = "";
							PageLink pg = pageView.getLinkAt(e.getX(), e.getY());
							if(pg!=null){
								url = pg.getUrl();
								Interactive interactive = pg.getInteractive();
							if (url != null && !url.isEmpty()) {
								handleLink(url,interactive.getCampid(),true);

								// "mgevent" links are tracked as interactive events; PDF, market
								// and YouTube links are tracked as web links with a timestamp in
								// seconds.
								if (url.startsWith("mgevent")) {
									trackInteractive(url, true, interactive);
								} else if (url.endsWith(".pdf") || url.startsWith("market") || url.contains("youtube.com")) {
									analyticsLogger.trackEvent(magazineId, bookTitle, issueId, "1", "0", currentPage2 + "", deviceType, "Android", (System.currentTimeMillis() / 1000) + "", referrer, "WebLink", url);
								} else {
									trackInteractive(url, false, interactive);
								}
							} else {
								if (!controlsVisible) {
									showControls();
								} else {
									hideControls();
								}
							}
						} else {
							if (!controlsVisible) {
								showControls();
							} else {
								hideControls();
							}
						}
					}
					}else if(readerView.getDisplayedView() instanceof PageView){
						PDFPageView pageView = ((PDFPageView) readerView.getDisplayedView());

						// Maps the view index to a page item. In single-page or landscape
						// double-page mode each view is one page. Otherwise view 0 is the cover
						// alone and view n starts at item 2n-1, less hidden pages; e.g. view 3
						// with none hidden is item 5.
						if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
							hitIndex = readerView.getDisplayedViewIndex();
						} else {
							if (readerView.getDisplayedViewIndex() == 0) {
								hitIndex = readerView.getDisplayedViewIndex();
							} else {
								int viewIndex = readerView.getDisplayedViewIndex() * 2
										- 1 - countHiddenPagesBefore();
								hitIndex = viewIndex;
							}
						}
						// The last spread can point past the list, so the index is clamped to the
						// last item.
						if (hitIndex >= pageItems.size()) {
							hitIndex = pageItems.size() - 1;
						}
						// Only "pdf" items have a numeric title, which becomes the current page
						// number.
						if (pageItems.get(hitIndex).getType()
								.equals("pdf")) {
							currentPage2 = Integer.parseInt(pageItems.get(hitIndex).getTitle());

						}


						if (pageView != null) {
							boolean taped = false;
							String[] link = pageView.getLinkAt(e.getX(), e.getY());
							ArrayList<Articles> clickable = pdfiumCore.getArticles(currentPage2, viewMode != 1);
						if (link != null && link.length > 0) {
							handleLink(link[0],link[1],false);
							taped = true;

						}
						if (clickable != null && clickable.size() > 0) {
								for (Articles article : clickable) {
									// The tap point is made relative to the page view, and both it
									// and the article rectangle are divided by zoomScale before
									// the hit test.
									float left = (e.getX() - pageView.getLeft()) / zoomScale;
									float top = (e.getY() - pageView.getTop()) / zoomScale;
									Log.e("click", left + "-" + top);
									Log.e("clickRect", article.getCoOrdinatesRect().toString());
									RectF rect = article.getCoOrdinatesRect();

									rect.left = rect.left / zoomScale;
									rect.top = rect.top / zoomScale;
									rect.right = rect.right / zoomScale;
									rect.bottom = rect.bottom / zoomScale;

									if (rect.contains(left, top)) {
										int position = -1;
										// Keeps the last matching article; position stays -1 when
										// no article id matches.
										for (int i = 0; i < articles2.size(); i++) {
											if (articles2.get(i).getArtid().equals(article.getArtid())) {
												position = i;
											}
										}

										Intent intentArt = new Intent(PDFActivity.this, ArticleActivity.class);
										intentArt.putExtra("articlemodel", articles2);
										intentArt.putExtra("position", position);
										intentArt.putExtra("pagemodel", pageItems2);
										// Article types "3" and "4" open in full-read mode.
										if (articleType.equalsIgnoreCase("3") || articleType.equalsIgnoreCase("4")) {
											intentArt.putExtra("isFullRead", true);
										}
										intentArt.putExtra("from", "pdf");
										intentArt.putExtra("magazineName", magazineName);
										intentArt.putExtra("magazineId", magazineId);
										intentArt.putExtra("editionName", articleTitle3);
										intentArt.putExtra("editionId", issueId);

										intentArt.putExtra("isHighlight", true);
										intentArt.putExtra("isFrom", "Reader Highlight");
										startActivity(intentArt);
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("OS", "Android");
										map.put("Action", "ezread+ highlighter");
										map.put("Page", "Magazine Reader Page");
										map.put("Type", "ezread+");
										AppUtils.logActionEvent(PDFActivity.this, map);
										taped = true;

									}
								}
							}
						// A tap that hit no link and no article toggles the controls.
						if (!taped) {
							if (!controlsVisible) {
								showControls();
							} else {
								hideControls();
							}
						}
					}
						updateStoryLabels();

				}
				}
				return super.onSingleTapConfirmed(e);
			}


		};

		buildPageList();
		// Set up page adapter based on view type
		if (viewType.equalsIgnoreCase("1")) {
			pageAdapter = new PageAdapter(this, pdfiumCore, storagePath,
					pageItems, pageOffset, layoutMode, direction, cacheDir,
					magazineId, issueId, "0", showSubscription, bookTitle,
					magazineName,isArticleMode);

		} else {
			pageAdapter = new PageAdapter(this, pdfiumCore, storagePath,
					pageItems, pageOffset, layoutMode, direction, cacheDir,
					magazineId, issueId, isGold, showSubscription, bookTitle,
					magazineName,isArticleMode);
		}
		readerView.setAdapter(pageAdapter);
		pageAdapter.notifyDataSetChanged();
		// The zoom values are static and shared, so they are reset to 1 before the first page is
		// laid out.
		ReaderView.baseZoom = 1;
		ReaderView.zoomScale = 1;
		initViews();
		// The magazine name is prefixed only when the issue differs from the magazine and the name
		// is non-empty.
		if (issueId != null && magazineId != null && magazineName != null && !magazineId.equals(issueId) && !magazineName.isEmpty()) {
			docNameText.setText(magazineName + ", " + editionName);
		}else {
			docNameText.setText(editionName);
		}

		if (getIntent().getAction() != null && getIntent().getAction().equals("ezReadthumbRedirection")) {
			
			try {
				// retryCount holds a 1-based page; zero or negative gives page 0.
				if (retryCount <= 0) {
					initialPage = 0;
				} else {
					initialPage = retryCount - 1;
				}
			} catch (Exception e) {
				initialPage = 0;
			}
			// In preview, pageFiles lists 1-based page numbers of the preview pages; the requested
			// page becomes its position in that list, or 0 if it is not a preview page.
			if (isPreview) {
				boolean pageFound = false;
				for (int i = 0; i < pageFiles.length; i++) {
					if (initialPage == (Integer.parseInt(pageFiles[i]) - 1)) {
						initialPage = i;
						pageFound = true;
						break;
					}
				}
				if (!pageFound) {
					initialPage = 0;
				}
			}
		} else {
			if (action.equalsIgnoreCase("bookmark")) {
				try {
					// The "page" extra is 1-based; a missing or non-numeric value gives page 0.
					initialPage = Integer.parseInt(getIntent()
							.getStringExtra("page")) - 1;
				} catch (Exception e) {
					initialPage = 0;
				}
				if (isPreview) {
					boolean pageFound = false;
					for (int i = 0; i < pageFiles.length; i++) {
						if (initialPage == (Integer.parseInt(pageFiles[i]) - 1)) {
							initialPage = i;
							pageFound = true;
							break;
						}
					}
					if (!pageFound) {
						initialPage = 0;
					}
				}
				// Page to view index: single-page mode uses the page itself; double-page uses
				// page/2 when even and page/2+1 when odd, plus the count from countEmptyThrough;
				// e.g. page 5 with a count of 0 is view 3.
				pageIndex = countEmptyThrough(initialPage);
				if (viewMode == 1) {
					readerView.setDisplayedViewIndex(initialPage + pageIndex);
				} else if (initialPage % 2 == 0) {
					readerView.setDisplayedViewIndex(initialPage / 2 + pageIndex);
				} else {
					readerView.setDisplayedViewIndex((initialPage / 2) + 1 + pageIndex);
				}
			} else {
				// The last orientation and page are saved per magazine and issue, keyed by
				// magazineId + issueId.
				SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
				int orientation = preferences.getInt("currentOrientation"
						+ magazineId + issueId, viewMode);

				if (pageOffset == 0) {
					pageIndex = 0;
				} else {
					// Items with an empty device path up to the saved position are counted so the
					// restored index skips them.
					int addPages = preferences.getInt("currentAddPageCount", 0);
					int checkPoint = 0;

					if (orientation == 1) {
						checkPoint = preferences.getInt("page" + magazineId + issueId, 0);
					} else {
						// A page saved in double-page mode is turned into a single-page position;
						// e.g. saved view 3 is position 5.
						checkPoint = preferences.getInt("page" + magazineId + issueId, 0) * 2 - 1;
					}
					for (int i = 0; i < checkPoint + addPages; i++) {
						if (i < pageItems.size()) {
							if (pageItems.get(i).getDevicePath().equals("")) {
								pageIndex++;
							}
						}
					}
				}

				// Direction "0" restores the saved page only when both the "0.pdf" and "0" entries
				// exist for the issue; otherwise reading starts at view 0.
				if (direction.equals("0")) {
					if (new File(EvrorexApp.basePath + "/" + magazineId + "/"
							+ magazineId + "/" + issueId + "/0.pdf").exists() && new File(EvrorexApp.basePath + "/" + magazineId + "/"
							+ magazineId + "/" + issueId + "/0").exists()) {
						initialPage = preferences.getInt("page" + magazineId
								+ issueId, 0);
						// After a configuration change or an orientation mismatch the saved index
						// is converted into the current mode; preview without a configuration
						// change starts at view 0.
						if (preferences.getBoolean("isConfigChanged", false) || orientation != viewMode) {
							if(!preferences.getBoolean("isConfigChanged", false) && isPreview){
								readerView.setDisplayedViewIndex(0);
							}else{
								if (viewMode == 1) {
									readerView.setDisplayedViewIndex(initialPage * 2 - 1 + pageIndex);
								} else if (initialPage % 2 == 0) {
									readerView.setDisplayedViewIndex(initialPage / 2 + pageIndex);
								} else {
									readerView.setDisplayedViewIndex((initialPage / 2) + 1 + pageIndex);
								}
							}
						} else {
							if (isPreview) {
								readerView.setDisplayedViewIndex(0);
							} else {
								readerView.setDisplayedViewIndex(initialPage + pageIndex);
							}
						}
					} else {
						initialPage = 0;
						readerView.setDisplayedViewIndex(0);
					}
				} else {
					// Any other direction opens at the end: the last item in single-page mode,
					// size/2 + 1 in double-page mode.
					if (viewMode == 1) {
						readerView.setDisplayedViewIndex(pageItems.size() - 1);
					} else {
						readerView.setDisplayedViewIndex((pageItems.size() / 2) + 1);
					}
				}
			}
		}


		// Builds a map from target position to ad page item. Each interactive is placed by, in
		// order of precedence: pread "1" (before reading), an explicit page, "adafter" N pages
		// after the current position, the issue's page frequency, or position 0.
		HashMap<Integer, PageItem> adPageMap = new HashMap<Integer, PageItem>();
		ArrayList<Interactive> listInteractives = apiService.getInteractives(magazineId, isPreview);
		if (listInteractives!=null && listInteractives.size() > 0) {
			int pageCreated = 3;
			int lastPageAdded = 0;
			boolean isAfter = false;
			int afterPage = 3;
			ArrayList<String> pageAdded = new ArrayList<>();
			for (int i = 0; i < listInteractives.size(); i++) {
				Interactive interactive = listInteractives.get(i);
				int index = 0;
				if (viewMode == 1) {
					index = readerView.getDisplayedViewIndex();
				} else {
					index = readerView.getDisplayedViewIndex() * 2 - 1;
				}

				if (interactive.getPread() != null && !interactive.getPread().isEmpty() && interactive.getPread().equals("1")) {
					isAfter = false;
					if (readerView.getDisplayedViewIndex() == 0) {
						index = 0;
					}
				} else if (interactive.getPage() != null && !interactive.getPage().isEmpty() && !interactive.getPage().equals("0")) {
					isAfter = false;
					int pageNo = Integer.parseInt(interactive.getPage());
					if (pageNo < index) {
						if (viewMode == 1 || isDoublePage) {
							readerView.setDisplayedViewIndex(readerView.getDisplayedViewIndex() + 1);
						} else {
							readerView.setDisplayedViewIndex(readerView.getDisplayedViewIndex() + 2);
						}

					}
					index = pageNo;
				} else if (interactive.getAdafter() != null && !interactive.getAdafter().isEmpty() && !interactive.getAdafter().equals("0")) {
					isAfter = true;
					afterPage = Integer.parseInt(interactive.getAdafter());
					if(index%2==0){
						index = index + lastPageAdded + afterPage + countEmptyBefore(index);
					}else{
						index = index + lastPageAdded + afterPage + 1 + countEmptyBefore(index);
					}
				} else if (pageFrequency != null && !pageFrequency.isEmpty() && !pageFrequency.equals("0")) {
					isAfter = true;
					afterPage = Integer.parseInt(pageFrequency);
					if(index%2==0){
						index = index + lastPageAdded + pageCreated + countEmptyBefore(index);
					}else{
						index = index + lastPageAdded + pageCreated + 1 + countEmptyBefore(index);
					}
				} else {
					isAfter = true;
					index = 0;
				}

				// A target equal to an existing ad page, to the page after it, or to an already
				// used index is pushed on by afterPage; going past pageCount + pageOffset restarts
				// from afterPage and rescans.
				if (adPages != null && adPages.size() != 0) {
					for (int j = 0; j < adPages.size(); j++) {
						if (Integer.parseInt(adPages.get(j).getPage()) == index ||
								Integer.parseInt(adPages.get(j).getPage()) + 1 == index || pageAdded.contains("" + index)) {
							index = index + afterPage;
							pageCreated = pageCreated + afterPage;
						}
						if(index>=pageCount+pageOffset){
							lastPageAdded = lastPageAdded + afterPage;
							index = pageCreated = afterPage;
							j = 0;
						}
					}


				} else {
					// With no ad pages, a target past the end restarts from afterPage and moves
					// away from used indexes within one page.
					if(index>=pageCount+pageOffset) {
						lastPageAdded = lastPageAdded + afterPage;
						if (pageAdded.size() > 0) {
							pageCreated = afterPage;
							index = afterPage;
							for (int j = 0; j < pageAdded.size(); j++) {
								int pageIndex = Integer.parseInt(pageAdded.get(j));
								if (pageIndex == index
										|| pageIndex + 1 == index
										|| pageIndex - 1 == index) {
									index = index + afterPage;
									pageCreated = pageCreated + afterPage;
									j = 0;
								}
							}
						} else {
							index = pageCreated = afterPage;
						}
					}
				}

				// The index is recorded as used even if the item is not placed below.
				pageAdded.add("" + index);

				PageItem adPageItem = null;
				// Type "5" becomes an "adpdf" page; every other type becomes a "zip" page.
				if (interactive.getType().equals("5")) {
					adPageItem = new PageItem(
							interactive.getTitle(),
							"adpdf", "",
							interactive.getPath(), interactive.getThumb(),
							"", "" + (index - 1), true,interactive,interactive.getCampid());
				} else {
					adPageItem = new PageItem(
							interactive.getTitle(),
							"zip", "",
							interactive.getPath(), interactive.getThumb(),
							"", "" + (index - 1), true,interactive,interactive.getCampid());
				}
				// An ad is placed only where the item at the target has a numeric device path; an
				// out-of-range index or a non-numeric path is logged and the ad is dropped.
				try {
					String devicePath = pageItems.get(index).getDevicePath();
					if (devicePath!=null&&!devicePath.isEmpty()) {
						int pageNo = Integer
								.parseInt(devicePath);
						if (interactive.getPread() != null && !interactive.getPread().isEmpty() && interactive.getPread().equals("1") && readerView.getDisplayedViewIndex() == 0) {
							adPageMap.put(0,adPageItem);
						} else {
							// An odd page number keeps the index; an even one moves the ad to
							// index + 1.
							if (pageNo % 2 == 1) {
								adPageMap.put(index,
										adPageItem);
							} else {
								adPageMap.put(index + 1,
										adPageItem);
							}
						}
						// pageOffset grows by one for every ad that is placed.
						pageOffset = pageOffset + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isAfter) {
					pageCreated = pageCreated + afterPage;
				}
			}
		}

		// Keys are visited in HashMap order, not sorted. Preview inserts at the list position;
		// otherwise the key is matched against each item's device path page number.
		if (adPageMap.size() > 0) {
			if(isPreview){
				for (Integer ind : adPageMap.keySet()) {
					if(ind == 0){
						pageItems.add(0, adPageMap.get(ind));
					}else {
						for (int i = 0; i < pageItems.size(); i++) {
							try {
								if (i == ind) {
									pageItems.add(i, adPageMap.get(ind));
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}else {
				for (Integer ind : adPageMap.keySet()) {
					if(ind == 0){
						pageItems.add(0, adPageMap.get(ind));
					}else {
						for (int i = 0; i < pageItems.size(); i++) {
							try {
								if(!pageItems.get(i).getDevicePath().isEmpty()) {
									int pageNo = Integer
											.parseInt(pageItems.get(i).getDevicePath());
									if (pageNo == ind) {
										pageItems.add(i, adPageMap.get(ind));
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// The list now includes ad pages, so the thumbnail target is positioned again using the
		// same page-to-view conversion as above.
		if (getIntent().getAction() != null && getIntent().getAction().equals("ezReadthumbRedirection")) {
			if (getIntent().hasExtra("pdfPos")) {
				pageIndex = countEmptyThrough(initialPage);
				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
					lastDisplayedIndex = initialPage;
					readerView.setDisplayedViewIndex(initialPage);
				} else if ((initialPage - pageIndex) % 2 == 0) {
					lastDisplayedIndex = ((initialPage - pageIndex) / 2) + pageIndex;
					readerView.setDisplayedViewIndex(lastDisplayedIndex);
				} else {
					lastDisplayedIndex = ((initialPage - pageIndex) / 2) + 1 + pageIndex;
					readerView.setDisplayedViewIndex(lastDisplayedIndex);
				}
			}
		}
		if (pageAdapter != null) {
			pageAdapter.setPageOffset(pageOffset);
		}
		// The adapter is refreshed at the current index so inserted ad pages take effect without
		// moving the reader.
		readerView.refreshAdapter(pageAdapter, readerView.getDisplayedViewIndex());
		pageAdapter.notifyDataSetChanged();

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundResource(com.evrorex.maglibrary.R.drawable.tiled_background);
		// The reader is added first so rootView is drawn above it as the control overlay.
		rootLayout.addView(readerView);
		rootLayout.addView(rootView);

		setContentView(rootLayout);
	}

    public void resetDisplayedPage() {
        if (readerView.getDisplayedView() instanceof PageView) {
            PageView pageView = (PageView) readerView.getDisplayedView();
            if (pageView != null) {
                pageView.clearSelection();
                pageView.resetHighlights();
                // Handles are re-enabled after the selection is cleared so the next selection can
                // be dragged.
                if (pageView.selectionView != null)
                    pageView.selectionView.handlesEnabled = true;
            }
        }
    }

    public void recordLinkEvent(String url, String data, boolean isDownload) {
        // The call is ignored only when both are null. A null url with isDownload false throws
        // inside the try, and the event is dropped after hasPendingEvents was already set.
        if (url == null && data == null) {
            return;
        }

        try {
            hasPendingEvents = true;
            if (isDownload) {
                eventName = url;
                coverUrl = "0";
                eventLinks.add("0");
            } else {
                // Media taps pick the event name from whether the url mentions mp3 and add nothing
                // to eventLinks. Every other branch adds a "0" entry.
                if (url.startsWith("MEDIA:")) {
                    if (url.contains("mp3"))
                        eventName = "AudioTapped";
                    else
                        eventName = "VideoTapped";

                    coverUrl = url;
                } else {
                    if (url.startsWith("pageto")) {
                        eventName = "PageLink";
                        coverUrl = data;
                    } else if (url.startsWith("mailto")) {
                        eventName = "Mail";
                        coverUrl = "" + url;
                    } else {
                        eventName = "WebLink";
                        coverUrl = "" + url;
                    }
                    eventLinks.add("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Events raised on web or ad pages are flagged as interactive.
        if (readerView.getDisplayedView() instanceof WebPageView || readerView.getDisplayedView() instanceof AdPageView)
            interactiveFlag = "1";
        else
            interactiveFlag = "0";

        GetKinesis getKinesis = new GetKinesis();
        getKinesis.setOrientation(orientation);
        getKinesis.setIsInteractive(interactiveFlag);
        getKinesis.setPageNo("" + currentPage2);
        // The timestamp is in whole seconds since the epoch.
        getKinesis.setDateTime("" + System.currentTimeMillis() / 1000);
        if (!coverUrl.equals("") && !coverUrl.equals(null))
            getKinesis.setValue(coverUrl);
        else
            getKinesis.setValue("0");

        getKinesis.setEventName(eventName);
        pendingEvents.add(getKinesis);
    }

    public void recordReadingTime(String oldTimeStr) {
        // oldTimeStr must use this exact pattern, including the two spaces. The current time is
        // formatted and parsed back so both sides carry the same millisecond precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");

        String newTimeStr = format.format(new Date());
        Date oldTime = null;
        Date newTime = null;
        float diff;

        try {
            oldTime = format.parse(oldTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            newTime = format.parse(newTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        diff = (newTime.getTime() - oldTime.getTime()) / 1000.0F;
        // A negative gap or one over 100 seconds is recorded as 100. For example, 3.456 s is
        // passed on as 3.456 with two places requested.
        if (diff < 0 || diff > 100) {
            diff = 100;
        }

        pageLinks.add("" + NumberUtils.round(diff, 2));
    }

    public void openLogin() {
        // Request code 500 and the "pdf" extra identify this screen when the login result comes
        // back.
        startActivityForResult(new Intent(this, LoginNewActivity.class).putExtra("fromActivity", "pdf"), 500);
    }

    public void loadCurrentPageText() {
        if (viewMode == 1) {
            loadPageText(currentPage, 0, 0);
        } else {
            if (readerView.getDisplayedView() instanceof PDFPageView) {
                PageView pageView = (PDFPageView) readerView.getDisplayedView();
                int spreadMode = pageView.spreadPosition;
                // Spread position 0 reads only the first page at the given half-width offset. Any
                // other position passes -1, which makes loadSpreadText read both pages side by
                // side.
                if (spreadMode == 0) {
                    loadSpreadText(
                            pageView.pageNumber,
                            pageView.pageSize.x / 2,
                            0,
                            pageView.pageSize.x,
                            pageView.pageSize.y,
                            spreadMode);
                } else {
                    loadSpreadText(
                            pageView.pageNumber,
                            pageView.pageSize.x / 2,
                            0,
                            pageView.pageSize.x,
                            pageView.pageSize.y,
                            -1);
                }
            }
        }
    }

    public void setFlyLinks(MagFlyLinks[] flyLinks) {
        this.flyLinks = flyLinks;
    }

    @Override
    public void onActionSelected(int visibility, String iconUrl, String action, String fileUrl, String packageName, boolean flag) {
        handleAction(iconUrl, action, fileUrl, packageName, flag, visibility);
    }

    // A command's fileUrl is routed like a tapped page link, with no page to record it against.
    private void handleAction(String iconUrl, String action, String fileUrl, String packageName, boolean flag, int visibility) {
        if (fileUrl != null) {
            handleLink(fileUrl, "", true);
        }
    }

    public void loadPageText(final int pageIndex, final int region, final int x) {
        new BackgroundTask<Void, Void, ArrayList<TextWord[]>>() {
            @Override
            protected ArrayList<TextWord[]> doInBackground(Void... voids) {
                PdfDocument doc = null;
                ArrayList<TextWord[]> textArray = null;

                try {
                    // The page file name is the device path parsed as an integer. A non-numeric
                    // path throws, the exception is caught below, and the selection view is then
                    // given null.
                    int pageNumber = Integer.parseInt(pageItems.get(pageIndex).getDevicePath());
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(storagePath + "/" + pageNumber + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY);

                    // Article-mode files are opened without a password. Otherwise encryptedFlag
                    // "1" selects issueCode and anything else selects the app's document password.
                    if (isArticleMode)
                        doc = pdfiumCore.newDocument(pfd);
                    else {
                        String password;
                        if (encryptedFlag.equals("1"))
                            password = issueCode;
                        else
                            password = appValues.getDocumentPassword();


                        // v2 files carry an extra byte at index 1 that is dropped before opening
                        if(password.contains("_v2_")){
                            File file = new File(storagePath + "/" + pageNumber + ".pdf");
                            byte[] encrytedData  = readFileBytes(file);
                            // Byte 0 is kept, byte 1 is skipped and the rest shift down by one, so
                            // a 10-byte file becomes 9 bytes: output 0 is input 0 and outputs 1 to
                            // 8 are inputs 2 to 9.
                            byte[] decryptedData = new byte[encrytedData.length - 1];
                            for(int i = 0; i < decryptedData.length; i++){
                                if(i >= 1)
                                    decryptedData[i] = encrytedData[i + 1];
                                else if (i < 1)
                                    decryptedData[i] = encrytedData[i];
                            }
                            // The password gets the one-based page number appended, so file 4.pdf
                            // opens with the password followed by "5".
                            doc = pdfiumCore.newDocument(decryptedData, password + (pageNumber + 1));
                        }else {
                            doc = pdfiumCore.newDocument(pfd, password);
                        }
                    }
                    pdfiumCore.openPage(doc, 0);
                    int origWidth = pdfiumCore.getPageWidth(doc, 0);
                    int origHeight = pdfiumCore.getPageHeight(doc, 0);

                    PointF micropage = computeFitSize(origWidth, origHeight, true);

                    int width = (int) micropage.x;
                    int height = (int) micropage.y;

                    int charCt = pdfiumCore.countCharactersOnPage(doc, 0);
                    String text = null;
                    if (charCt > 0) {
                        text = pdfiumCore.extractCharacters(doc, 0, 0, charCt);
                        textArray = extractWords(doc, 0, text, region, x, width, height);
                    }


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pdfiumCore != null && doc != null)
                        pdfiumCore.closeDocument(doc);
                }

                return textArray;
            }

            @Override
            protected void onPostExecute(ArrayList<TextWord[]> textWords) {
                super.onPostExecute(textWords);

                if (readerView == null) return;
                if (readerView.getDisplayedView() instanceof PageView) {
                    PageView pdfView = (PageView) readerView.getDisplayedView();
                    if (pdfView.selectionView != null) {
                        if (textWords != null) {
                            // When a zoom overlay exists, it and the base selection view both
                            // receive the words. Otherwise the base view gets them and selection
                            // starts at once.
                            if (pdfView.zoomSelectionView != null) {
                                pdfView.zoomSelectionView.setPagesWithZoom(textWords, true, pdfView.selectionView.zoomScale);
                                pdfView.selectionView.setPages(textWords);
                            } else {
                                pdfView.selectionView.setPagesAndStart(textWords, true);
                            }
                        } else {
                            pdfView.selectionView.setPages(null);
                        }
                    }
                }
            }
        }.execute();
    }

    protected void syncGallery() {
        final int offset = countHiddenPagesBefore();
        if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() - offset);
        } else if (readerView.getDisplayedViewIndex() < pageCount / 2) {
            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() * 2 - offset);
        } else {
            try {
                thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() * 2 - 1 - pageOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posting defers the highlight until the gallery has processed the new selection.
        thumbnailGallery.post(new Runnable() {
            @Override
            public void run() {
                highlightThumbnails(offset);
            }
        });
    }

    public void loadSpreadText(int pageIndex, final int region, final int x, final int wWidth, final int height, final int from) {
        new BackgroundTask<Void, Void, ArrayList<TextWord[]>>() {

            @Override
            protected ArrayList<TextWord[]> doInBackground(Void... voids) {
                PdfDocument doc = null;
                // Starting with an empty list lets the second page append its words even when the
                // first page has no text. It also means a spread with no text returns an empty
                // list rather than null.
                ArrayList<TextWord[]> textArray = new ArrayList<>();

                try {

                    for (int i = 0; i < 2; i++) {
                        int pageNumber = pageIndex + i;
                        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(storagePath + "/" + pageNumber + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY);

                        String password;
                        if (encryptedFlag.equals("1"))
                            password = issueCode;
                        else
                            password = appValues.getDocumentPassword();

                        // v2 files carry an extra byte at index 1 that is dropped before opening
                        if(password.contains("_v2_")){
                            File file = new File(storagePath + "/" + pageNumber + ".pdf");
                            byte[] encrytedData  = readFileBytes(file);
                            byte[] decryptedData = new byte[encrytedData.length - 1];
                            for(int j = 0; j < decryptedData.length; j++){
                                if(j >= 1)
                                    decryptedData[j] = encrytedData[j + 1];
                                else if (j < 1)
                                    decryptedData[j] = encrytedData[j];
                            }
                            // Same one-based suffix as in loadPageText: file 4.pdf is opened with
                            // the password followed by "5".
                            doc = pdfiumCore.newDocument(decryptedData, password + (pageNumber + 1));
                        }else {
                            doc = pdfiumCore.newDocument(pfd, password);
                        }

                        pdfiumCore.openPage(doc, 0);
                        int charCt = pdfiumCore.countCharactersOnPage(doc, 0);
                        String text;

                        if (charCt > 0) {
                            text = pdfiumCore.extractCharacters(doc, 0, 0, charCt);
                            if (from == 0) {
                                // extractWords receives region as startX and x as startY, so x is
                                // a vertical offset despite its name. With from == 0, only the
                                // first file that has text is read before the loop breaks.
                                textArray = extractWords(doc, 0, text, region, x, wWidth / 2, height);
                                break;
                            } else {
                                if (i == 0) {
                                    textArray = new ArrayList<>();
                                    // In the two-page case each page gets half the width: with
                                    // wWidth 1200, the first page maps to x 0..600 and the second,
                                    // below, to x 600..1200.
                                    textArray = extractWords(doc, 0, text, 0, x, wWidth / 2, height);
                                } else if (i == 1) {
                                    textArray.addAll(extractWords(doc, 0, text, wWidth / 2, x, wWidth / 2, height));
                                }
                            }
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pdfiumCore != null && doc != null)
                        pdfiumCore.closeDocument(doc);
                }
                return textArray;
            }

            @Override
            protected void onPostExecute(ArrayList<TextWord[]> textWords) {
                super.onPostExecute(textWords);
                if (textWords != null) {
                    if (readerView.getDisplayedView() instanceof PageView) {
                        PageView pdfView = (PageView) readerView.getDisplayedView();
                        if (pdfView.selectionView != null) {
                            if (pdfView.zoomSelectionView != null) {
                                pdfView.zoomSelectionView.setPagesWithZoom(textWords, true, pdfView.selectionView.zoomScale);
                                pdfView.selectionView.setPages(textWords);
                            } else {
                                pdfView.selectionView.setPagesAndStart(textWords, true);
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    byte[] readFileBytes(File file){
        byte[] fileContent = new byte[0];
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized from available() and filled with a single read. On an
            // IOException the empty array is returned instead of throwing.
            fileContent = new byte[fis.available()];
            fis.read(fileContent);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileContent;
    }

    public ArrayList<TextWord[]> extractWords(PdfDocument doc, int pageIndex, String pageText, int startX, int startY, int size, int optimalH) {


        ArrayList<TextWord[]> lineArray = new ArrayList<>();
        ArrayList<TextWord> wordArray = new ArrayList<>();
        TextWord word = new TextWord();

        RectF bound = null;

        TextWord[] wordArr;

        int max = pageText.length();
        char c;

        for (int i = 0; i < max; i++) {
            c = pageText.charAt(i);
            switch (c) {
                case '\r':
                case '\n':
                case '\uFFFE':
                    if (word.text.length() > 0) {
                        wordArray.add(word);
                        word = new TextWord();
                    }

                    if (wordArray.size() > 0) {
                        wordArr = wordArray.toArray(new TextWord[wordArray.size()]);

                        alignWordBounds(wordArr);

                        lineArray.add(wordArr);
                    }

                    wordArray.clear();
                    break;
                default:
                    // The character index in pageText is used as the index for the bound lookup,
                    // so pageText must start at character 0 of the page.
                    bound = pdfiumCore.measureCharacterBox(doc, pageIndex, i);

                    // a space spans up to the start of the following character
                    if(c == ' '){
                        if(i + 1 < max){
                            if(pageText.charAt(i + 1) != '\r'){
                                RectF nextBound = pdfiumCore.measureCharacterBox(doc, pageIndex, i + 1);
                                bound.top = nextBound.top;
                                bound.right = nextBound.left;
                            }
                        }
                    }

                    // The box is mapped into the target area at startX, startY with size by
                    // optimalH and no rotation.
                    bound = pdfiumCore.mapRectToDevice(doc, pageIndex, startX, startY, size, optimalH, 0, bound);

                    TextChar t = new TextChar(bound.left, bound.top, bound.right, bound.bottom, c);

                    // Spaces end the current word and are then stored as single-character words of
                    // their own, so a line keeps its gaps as separate entries.
                    if (t.character != ' ')
                        word.add(t);
                    else {
                        if (word.text.length() > 0) {
                            wordArray.add(word);
                            word = new TextWord();
                        }
                    }

                    if (t.character == ' ') {
                        word = new TextWord();
                        word.add(t);
                        wordArray.add(word);
                        word = new TextWord();
                    }

            }
        }
        // The last word and line are flushed here because the text need not end with a line break.
        if (word.text.length() > 0) {
            wordArray.add(word);
        }

        if (wordArray.size() > 0) {
            wordArr = wordArray.toArray(new TextWord[wordArray.size()]);
            alignWordBounds(wordArr);

            lineArray.add(wordArr);
        }
        return lineArray;
    }

    @Override
    public void onLiteTrialRequested() {
        openFortumoPayment("3");
    }

    @Override
    public void onAuthResult(String result) {
        // Any result other than "0" restarts the issue activity.
        if (!result.equalsIgnoreCase("0"))
            restartIssueActivity();
    }

    // The is_gold argument chooses the gold purchase flow, while the isGold field chooses which
    // dialog offers a regular subscription. The purchase type is recorded before any dialog
    // appears.
    public void showSubscriptionDialog(String is_gold) {
        savePurchaseType("From PDF Page");
        if (is_gold.equalsIgnoreCase("1")) {
            // Eligible users get the Vodafone gold price dialog; everyone else goes straight to
            // gold payment.
            if (AppUtils.isVodafoneGoldEligible(this)) {
                FragmentManager fm = getSupportFragmentManager();
                goldVodafoneDialog = VodafoneGoldPriceFragment.newInstance(false);
                goldVodafoneDialog.show(fm, "gold_vodafone_subscription");
            } else {
                openGoldPayment();
            }
        } else {
            if (isGold.equals("1")) {
                FragmentManager fm = getSupportFragmentManager();
                goldSubscriptionDialog = GoldSubscriptionDialog.newInstance(magazineName, cdnVersion);
                goldSubscriptionDialog.show(fm, "gold_subscription");
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // The plan dialog receives the current forex price for local pricing.
                SubscriptionPlanFragment.newInstance(magazineName, magazineId, cdnVersion, forexPrice).show(fm, "subscription_prices");
            }
        }
    }

    void showControls() {
        // The guard keeps repeated taps from restarting the show animation while the controls are
        // already visible.
        if (!controlsVisible && readerView != null) {
            controlsVisible = true;
            int currentIndex = readerView.getDisplayedViewIndex();
            // In preview mode with direction "1", the indicator shows one less than the displayed
            // index. For example, a displayed index of 5 shows as 4.
            updatePageIndicator(direction.equals("1")&&isPreview?currentIndex-1:currentIndex);
            TranslateAnimation toolBarTranslate = null;
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.pump_top);
            adContainer.startAnimation(topAnimation);
            adContainer.setVisibility(View.VISIBLE);

            // Web and ad pages hide the share options and disable clipping and bookmarking.
            // Landscape options appear only for page views in view mode 2.
            if (readerView.getDisplayedView() instanceof WebPageView || readerView.getDisplayedView() instanceof AdPageView) {
                innerShareLayout.setVisibility(View.GONE);
                clippingLayout.setEnabled(false);
                clippingLayout.setClickable(false);
                bookmarkLayout.setClickable(false);
                bookmarkLayout.setEnabled(false);
                pageLayout.setOrientation(LinearLayout.HORIZONTAL);
                landOptionsLayout.setVisibility(View.GONE);
            } else {
                innerShareLayout.setVisibility(View.VISIBLE);
                clippingLayout.setEnabled(true);
                clippingLayout.setClickable(true);
                bookmarkLayout.setClickable(true);
                bookmarkLayout.setEnabled(true);
                if (viewMode == 2) {
                    landOptionsLayout.setVisibility(View.VISIBLE);
                } else {
                    landOptionsLayout.setVisibility(View.GONE);
                }
            }

            // The top switcher slides down from one height above its place over 200 ms. For
            // example, 120 px tall means it starts at -120.
            toolBarTranslate = new TranslateAnimation(0, 0, -pageSwitcher.getHeight(), 0);
            toolBarTranslate.setDuration(200);
            toolBarTranslate.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // It is made visible at the start so it is drawn while sliding.
                    pageSwitcher.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            pageSwitcher.startAnimation(toolBarTranslate);

            // The bottom bar starts below the screen by the gallery and toolbar heights combined.
            // For example, 80 + 56 gives 136 px.
            Animation bottomToollbarAnimation = new TranslateAnimation(0, 0, thumbnailGallery.getHeight() + bottomToolbar.getHeight(), 0);
            bottomToollbarAnimation.setDuration(200);
            bottomToollbarAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // The reader's button appears only after the slide finishes.
                    readerView.setButtonVisible(true);
                }

                public void onAnimationStart(Animation animation) {
                    // Thumbnails are refreshed and synced to the current page before the gallery
                    // becomes visible.
                    thumbnailAdapter.notifyDataSetChanged();
                    syncGallery();
                    actionButton.setBackgroundResource(R.drawable.hide);
                    thumbnailGallery.setVisibility(View.VISIBLE);
                    findViewById(R.id.docname_layout1).setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

            });
            bottomBar.startAnimation(bottomToollbarAnimation);
        }
    }

    public void onReadClicked() {
        // The new-user check comes first, then login. A user id that is null, empty or "0" counts
        // as not signed in.
        if (AppPreferences.getInstance(this).getString("isNewUser", "0").equals("1")) {
            AppUtils.handleNewUser(this);
        } else if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0")) {
            openLogin();

        } else if (goldPrice != null && !goldPrice.isEmpty()) {
            savePurchaseType("MGReader_SI");
            // Thousands separators are stripped from the price. For example, "1,299" becomes
            // "1299".
            openIssue(currentIssue, goldPrice.replace(",", ""),
                    userDetails, "0", "0", "0", "0",
                    "", false, 1, "");
        } else {
            showSnackbar(getResources().getString(R.string.login_to_read), rootView);
        }
    }

    // Asks the server whether the issue may be read. On success it loads the issue keys and starts
    // the reader. On refusal it stops the download, resets the issue and shows an error.
    public void checkPurchase(final String itemId, final String source, final String requestIssueId, final String isPublisher,
                              final String udid, final String deviceName, final String os, final String downloadType,
                              final String requestMagazineId, final String libId) {
        String goRegId = AppPreferences.getInstance(this).getString("reg_id", "0");
        final HashMap<String, String> params = new HashMap<String, String>();

        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionCode = String.valueOf(pInfo.versionCode);
            String language = Locale.getDefault().getLanguage();
            // Default to "en" when the locale reports no language.
            if (language == null || language.equalsIgnoreCase("")) {
                language = "en";
            }

            params.put("item_id", itemId);
            params.put("mid", requestMagazineId);
            params.put("issueid", requestIssueId);
            params.put("libid", libId);
            params.put("is_publisher", isPublisher);
            params.put("udid", udid);
            params.put("device_name", deviceName);
            params.put("os", os);
            params.put("downloadtype", downloadType);
            params.put("token", goRegId);
            params.put("v", versionCode);
            params.put("rv", "500");
            params.put("lang", language);

            // Prefer the signed-in user id, otherwise fall back to the other id
            if (userId != null && !userId.equals("") && !userId.equals("0")) {
                params.put("uid", CryptoHelper.getInstance().encrypt(userId, appValues.getCryptoKey()));
            } else {
                params.put("uid", CryptoHelper.getInstance().encrypt(fallbackUserId, appValues.getCryptoKey()));
            }

        } catch (Exception e) {
            // If anything above throws, the request is still sent with whatever entries were added
            // before the failure.
            e.printStackTrace();
        }

        BackgroundTask<String, Void, IsIssuePurchased> serverTask = new BackgroundTask<String, Void, IsIssuePurchased>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The whole screen is swapped for a progress layout before the network call.
                PDFActivity.this.setContentView(R.layout.activity_pdf_progress);
            }

            @Override
            protected IsIssuePurchased doInBackground(String... args) {
                Call<IsIssuePurchased> call;
                Response<IsIssuePurchased> response;
                // This local ApiServices shadows the DatabaseHelper field of the same name. The
                // field is the one used in the failure path and for saving keys.
                ApiServices apiService = ApiServiceFactory.createLibraryApi();
                try {
                    if (DeviceUtils.isLibraryBuild) {
                        call = apiService.getIsEvrorexLibUserPurchased(AppPreferences.getInstance(PDFActivity.this).getAuthToken(PDFActivity.this), params);
                    } else {
                        call = apiService.getIsEvrorexLibUserPurchased(AppPreferences.getInstance(PDFActivity.this).getAuthToken(PDFActivity.this), params);
                    }
                    response = call.execute();
                    return response.body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Null also results from a non-2xx response, whose Retrofit body is null. The
                // caller shows the no-internet screen for either case.
                return null;
            }

            @Override
            protected void onPostExecute(IsIssuePurchased payLoads) {
                super.onPostExecute(payLoads);
                // Skip all UI work if the activity is already closing.
                if (!PDFActivity.this.isFinishing()) {
                    if (payLoads != null) {
                        firstRun = false;

                        // Failure is tested before success, so a payload with result "1" but
                        // status "Failure" is still treated as not purchased. Any other result
                        // leaves the reader untouched.
                        if (payLoads.getResult().equals("0") || payLoads.getResult().equals("-1") || (payLoads.getStatus() != null && payLoads.getStatus().equalsIgnoreCase("Failure"))) {

                            // Purchase not confirmed: stop the download, reset the issue and show the message
                            new BackgroundTask<String, Void, String>() {

                                @Override
                                protected void onPreExecute() {
                                    // Cancel any running download before the background reset
                                    // touches its files.
                                    cancelled = true;
                                    if (downloadTask != null) {
                                        downloadTask.running = false;
                                        downloadTask.cancel(true);
                                        downloadTask = null;
                                    }
                                }

                                @Override
                                protected String doInBackground(String... params) {
                                    renameFileWithTimestamp(new File(storagePath));
                                    // The download progress count restarts from zero once the
                                    // files are moved aside.
                                    downloadedCount = 0;
                                    // The database is opened lazily here if it was not opened
                                    // earlier.
                                    if (apiService == null) {
                                        apiService = new DatabaseHelper(context);
                                        apiService.open();
                                    }
                                    apiService.updateIssueStatus(magazineId, issueId, "1", "0", "0");

                                    // This params is the varargs argument, not the request map: it
                                    // carries payLoads.getMessage(). It may be null, which falls
                                    // through to the generic message.
                                    return params[0];
                                }

                                @Override
                                protected void onPostExecute(String rs) {
                                    super.onPostExecute(rs);
                                    if (rs != null && !rs.isEmpty()) {
                                        showErrorScreen(rs);
                                    } else {
                                        showErrorScreen(getResources().getString(R.string.is_purchased_failed));

                                    }

                                }
                            }.executeOnExecutor(new ThreadPerTaskExecutor(), payLoads.getMessage());


                        } else if (payLoads.getResult().equals("1") || (payLoads.getStatus() != null && payLoads.getStatus().equalsIgnoreCase("Success"))) {
                            Log.v("PDF", "auth" + payLoads.getMessage());
                            // Keys are fetched only for encrypted issues that are still missing
                            // the fingerprint or the issue code. Otherwise the success branch only
                            // logs and does not start the reader here.
                            if (encryptedFlag.equals("1") && (fingerprint.equalsIgnoreCase("") || issueCode.equalsIgnoreCase(""))) {
                                try {
                                    fingerprint = CryptoHelper.getInstance().decrypt(payLoads.getFp(), appValues.getCryptoKey());
                                    issueCode = CryptoHelper.getInstance().decrypt(payLoads.getPw(), appValues.getCryptoKey());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This flag is set on the main thread when a purchase is refused,
                                // so a refused issue never opens the reader.
                                if (!cancelled) {
                                    // The stored keys are the encrypted values as received, not
                                    // the decrypted ones. They are saved even if decryption above
                                    // threw.
                                    apiService.saveIssueKeys(magazineId, issueId, payLoads.getFp(), payLoads.getPw());

                                    setupReader(null);
                                    startLoading(currentSection, issueId);
                                }
                            }


                        }
                    } else {
                        showErrorScreen(getResources().getString(R.string.no_internet));
                    }
                }

            }
        };
        serverTask.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This restart check runs before the null-data check, so a (55, 65) result or any 111
        // result restarts the issue screen even when no Intent came back.
        if ((requestCode == 55 && resultCode == 65) || resultCode == 111) {
            restartIssueActivity();
        }

        // Everything below needs result extras. A result with null data only gets the restart
        // check above and is not passed to super or the callback manager.
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data);

            // The Facebook callback manager sees every result with data, whatever its request
            // code, before the branches below run.
            callbackManager.onActivityResult(requestCode, resultCode, data);

            if (resultCode == 111) {
                restartIssueActivity();
            } else if (requestCode == 120 && resultCode == 101) {
                // The "subscription" extra chooses the Braintree flow: "0" is a single issue, "1"
                // is a magazine subscription, and any other value is a Gold plan chosen by
                // planName.
                String subscription = data.getExtras().getString("subscription");
                String issueID = data.getExtras().getString("issueId");
                if (subscription.equals("0")) {
                    try {
                        logPurchaseError("Braintree: " + userDetails.getUserID());
                        logPdfEvent(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                        if (AppUtils.isNetworkAvailable(this)) {
                            showProgressDialog(getString(R.string.verfying_your_purchase));
                            AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
                            PurchaseNotifyTask purchaseNotifyTask = new PurchaseNotifyTask();
                            purchaseNotifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueID);
                        } else {
                            showSnackbar(getResources().getString(R.string.no_internet), rootView);
                        }
                    } catch (Exception e) {
                        // The progress dialog is dismissed on failure so the verifying message
                        // does not stay on screen.
                        e.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } else if (subscription.equals("1")) {
                    try {
                        logPurchaseError("Braintree: " + userDetails.getUserID());
                        logPdfEvent(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                        if (AppUtils.isNetworkAvailable(this)) {
                            showProgressDialog(getString(R.string.verfying_your_purchase));
                            AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
                            SubscribedMagazinesTask subscribedMagazinesTask = new SubscribedMagazinesTask();
                            subscribedMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            showSnackbar(getResources().getString(R.string.no_internet), rootView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } else {
                    try {
                        logPurchaseError("Braintree: " + userDetails.getUserID());
                        if (planName.equalsIgnoreCase("Gold"))
                            logPdfEvent(getResources().getString(R.string.flurry_payment_type_gold), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                        else
                            logPdfEvent(getResources().getString(R.string.flurry_payment_type_gold_lite), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                        if (AppUtils.isNetworkAvailable(this)) {
                            AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
                            if (planName.equalsIgnoreCase("Gold")) {
                                try {
                                    // A Gold result with priceIdentifier "gold" reloads the user
                                    // from the local database and sets up the helper without a
                                    // loader. Any other Gold result asks the server to refresh the
                                    // subscription.
                                    if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                                        userDetails = apiService.getUserDetails();
                                        accountManager.setShowLoader(false);
                                        accountManager.setCallback(this);
                                        accountManager.setUserDetails(userDetails);
                                        accountManager.setForceUpdate(false);
                                    } else
                                        accountManager.refreshSubscription(AppPreferences.getInstance(this).getUserId(this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                accountManager.refreshSubscription(AppPreferences.getInstance(this).getUserId(this));
                        } else {
                            showSnackbar(getResources().getString(R.string.no_internet), rootView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the branches above, this one dismisses the dialog only if it is
                        // showing.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            } else if (10001 == requestCode && Activity.RESULT_OK == resultCode) {
                // 10001 is the in-app billing request. Club SKUs are reported through
                // PurchaseReporter, and every other SKU is routed by periodCode.
                purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String myAccount = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
                if (productSku != null && (productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_ONE_MONTH) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_THREE_MONTH) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_SIX_MONTH) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_TWELVE_MONTH) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_ONE_YEAR) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_WITH_TAPJOY_NO_ADS) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_FREE_TRIAL))) {

                    showProgressDialog(getString(R.string.verfying_your_purchase));
                    String userID = userDetails.getUserID();
                    String product_Sku = productSku;
                    String purchaseDetails_data = purchaseData;
                    String mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String countryCode = userDetails.getCountry_Code();
                    // Purchase type "1" and the Gold label are the defaults. They cover the
                    // six-month SKU as well as the twelve-month, one-year, free-trial and TapJoy
                    // SKUs. Only the one- and three-month SKUs switch to "2" and Gold Lite.
                    String purchaseType = "1";
                    String flurryType = getResources().getString(R.string.flurry_payment_type_gold);
                    if (productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_WITH_TAPJOY_NO_ADS)) {
                        String tapjoySku = AppConstants.ITEM_SKU_TAPJOY;
                        flurryType = "Gold TapJoy";
                    } else if (productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_TWELVE_MONTH) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_ONE_YEAR) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_FREE_TRIAL))
                        flurryType = getResources().getString(R.string.flurry_payment_type_gold);
                    else if (productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_ONE_MONTH) || productSku.equalsIgnoreCase(AppConstants.ITEM_SKU_CLUB_THREE_MONTH)) {
                        purchaseType = "2";
                        flurryType = getResources().getString(R.string.flurry_payment_type_gold_lite);
                    }
                    new PurchaseReporter(this, userID, product_Sku, purchaseDetails_data, mDeviceId, purchaseType, "", countryCode, myAccount, billingHelper);
                    logPdfEvent(flurryType, purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                } else {
                    // Period "0" is a single issue and "2", "4", "5" or "6" is a subscription. Any
                    // other period code shows nothing and reports nothing.
                    if (periodCode.equals("0")) {
                        showProgressDialog(getString(R.string.verfying_your_purchase));
                        String userID = userDetails.getUserID();
                        String product_sku = productSku;
                        String payd = purchaseData;
                        new SingleIssuePurchaseTask(this, issueId, userID, DeviceUtils.getDeviceId(), payd, myAccount, product_sku, magazineName, editionName, billingHelper);
                        logPdfEvent(getResources().getString(R.string.flurry_payment_type_single), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                    } else if (periodCode.equals("6") || periodCode.equals("5") || periodCode.equals("4") || periodCode.equals("2")) {
                        try {
                            showProgressDialog(getString(R.string.verfying_your_purchase));
                            String userID = userDetails.getUserID();
                            String magID = magazineId;
                            String pCode = periodCode;
                            // These locals shadow the fields of the same name and hold the same
                            // values.
                            String convertedPrice = this.convertedPrice;
                            String unique_id = DeviceUtils.getDeviceId();
                            String payment_mode = AppPreferences.getInstance(this).getString("PAYMENT_MODE");
                            String payd = purchaseData;
                            String country_code = userDetails.getCountry_Code();
                            String coupon = couponId;
                            String editionPriceValue = this.editionPriceValue;
                            String flurryType = getResources().getString(R.string.flurry_payment_type_subscription);

                            logPdfEvent(flurryType, purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                            new SubscriptionPurchaser(this, userID, magID, pCode, convertedPrice, unique_id, payment_mode, payd, country_code, coupon, editionPriceValue, myAccount, productSku, magazineName, billingHelper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 310 && resultCode == 311) {
                // Both gold dialogs are closed and set to null before the refresh, so a later gold
                // offer builds new ones.
                if (goldSubscriptionDialog != null && goldSubscriptionDialog.isVisible()) {
                    goldSubscriptionDialog.closeDialog();
                    goldSubscriptionDialog = null;
                }

                if (goldPriceDialog != null && goldPriceDialog.isVisible()) {
                    goldPriceDialog.dismiss();
                    goldPriceDialog = null;
                }

                showProgressDialog(getString(R.string.verfying_your_purchase));
                accountManager.refreshSubscription(AppPreferences.getInstance(this).getUserId(this));
            } else if (10001 == requestCode && Activity.RESULT_CANCELED == resultCode) {
                logPurchaseResult(getResources().getString(R.string.flurry_record_user_cancelled), "");
                // After a cancelled purchase the user details are reloaded, dropping any state
                // changed during the purchase attempt.
                userDetails = AppUtils.getUserDetails(this);
            } else if (requestCode == tableOfContentsRequestCode
                    && resultCode == tableOfContentsPageResultCode) {
                String pgNo = data.getExtras().getString("pageNo");
                // The page number is turned into a view index the way a page link is.
                handleLink("pageto:" + pgNo, "", true);
            } else if (resultCode == CropImage.RESULT_CROPPED) {
                // The clip dialog opens only for a crop action, but the Done event is tracked for
                // every such result while the screen is not finishing.
                if (!isFinishing()) {
                    if (actionType.equalsIgnoreCase("crop"))
                        showClipDialog();
                    HashMap<String, Object> crop = new HashMap<>();
                    crop.put("Action", "Done");
                    crop.put("OS", "Android");
                    AppUtils.trackEvent(context, crop);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This flag is set before the null check, so it is recorded even when the reader is not
        // built yet.
        configChanging = true;

        if (readerView == null)
            return;

        // Double-page mode is cleared first, so a rotation always lands in single-page layout and
        // the orientation code below is never "3" from here.
        isDoublePage = false;

        // These are static fields, so the zoom reset applies to every ReaderView and not just this
        // one.
        ReaderView.zoomScale = 1.0f;
        ReaderView.lastZoomScale = 1.0f;

        // This refills the existing displayMetrics in place, so the field must already be set.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        // screenWidth is re-read after rotation, in pixels.
        screenWidth = displayMetrics.widthPixels;

        View readerOptions = null;
        int previousViewMode;

        boolean isWebView = false;

        if (readerView.getDisplayedView() instanceof WebPageView)
            isWebView = true;

        // Portrait (viewMode 1) shows one page per view. Landscape (viewMode 2) shows spreads and
        // uses the landscape options bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewMode = 1;
            landOptionsLayout.setVisibility(View.GONE);
            adContainer.removeAllViews();
            readerOptions = LayoutInflater.from(context).inflate(R.layout.pdf_reader_options, null);
            adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            adContainer.addView(readerOptions);
            initTopOptions(readerOptions);
            innerShareLayout.setOrientation(LinearLayout.VERTICAL);
            innerShareLayout.findViewById(R.id.single_double_page_switch).setVisibility(View.GONE);
            previousViewMode = 2;
        } else {
            viewMode = 2;
            adContainer.removeAllViews();
            readerOptions = LayoutInflater.from(context).inflate(R.layout.pdf_reader_options_land, null);
            adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            adContainer.addView(readerOptions);
            initTopOptions(readerOptions);
            landOptionsLayout.setVisibility(View.VISIBLE);
            previousViewMode = 1;
        }

        if (viewMode == 1)
            orientation = "1";
        else if (viewMode == 2 && isDoublePage)
            orientation = "3";
        else
            orientation = "2";

        // count the pages without a local file up to the current one
        int preview_pages = 0;
        // Preview pages are counted only when pageOffset is non-zero. The count goes up to and
        // including the current page and stops at the end of pageItems.
        if (pageOffset != 0) {
            int curPage = 0;
            // The displayed index still belongs to the old orientation. When turning to portrait,
            // a spread index is turned into a page number, e.g. spread 3 becomes page 2*3-1 = 5.
            // When turning to landscape, the index is already a page number.
            if (previousViewMode == 2)
                curPage = (2 * readerView.getDisplayedViewIndex()) - 1;
            else
                curPage = readerView.getDisplayedViewIndex();

            if (curPage != 0) {
                for (int p = 0; p <= curPage; p++) {
                    if (pageItems != null) {
                        if (p < pageItems.size()) {
                            if (pageItems.get(p).getDevicePath().equals("")) {
                                preview_pages += 1;
                            }
                        } else
                            break;
                    } else
                        break;
                }
            }
        }

        // REDRAW VIEWS
        if (readerView.getDisplayedViewIndex() == 0) {
            // On the first view, that view and the one after it are refreshed.
            readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
            pageAdapter.notifyDataSetChanged();
            readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
            pageAdapter.notifyDataSetChanged();
        } else {
            if (viewMode == 2) {
                // In landscape, only the last spread, (pageCount + pageOffset) / 2, is refreshed
                // here, together with the spread before it.
                if (readerView.getDisplayedViewIndex() == (pageCount + pageOffset) / 2) {
                    readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
                    pageAdapter.notifyDataSetChanged();
                    readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() - 1);
                    pageAdapter.notifyDataSetChanged();
                }
            } else {
                // In portrait, the current view and both of its neighbours are refreshed.
                readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
                pageAdapter.notifyDataSetChanged();
                readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() - 1);
                pageAdapter.notifyDataSetChanged();
                readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
                pageAdapter.notifyDataSetChanged();
            }
        }

        int pgIndex = 0;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A web page view maps to 2 * currentPage and a PDF page to 2 * currentPage - 1, and
            // preview pages are then taken away. For example, currentPage 4 with one preview page
            // gives 8 - 1 - 1 = 6. Results below 0 are clamped to the first view.
            if (isWebView)
                pgIndex = 2 * currentPage;
            else
                pgIndex = (2 * currentPage) - 1;

            pgIndex = pgIndex - preview_pages;
            if (pgIndex < 0) {
                pgIndex = 0;
            }
            readerView.setDisplayedViewIndex(pgIndex);
        } else {
            // Preview pages keep one index each and the remaining pages are paired into spreads.
            // With one preview page, currentPage 7 gives 6 / 2 + 1 = 4 and currentPage 6 gives 5 /
            // 2 + 1 + 1 = 4, so both pages land on spread 4.
            if ((currentPage - preview_pages) % 2 == 0)
                pgIndex = ((currentPage - preview_pages) / 2) + preview_pages;
            else
                pgIndex = ((currentPage - preview_pages) / 2) + 1 + preview_pages;

            readerView.setDisplayedViewIndex(pgIndex);
        }
        // This runs last so the page state is reset from the index just set.
        resetDisplayedPage();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:

                // Dialog id 999 is a date picker whose result goes to the shared listener in
                // AppUtils.
                DatePickerDialog _date = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.day);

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
            screenWidth = displayMetrics.widthPixels;

            viewMode = getResources().getConfiguration().orientation;

            // pageWidth takes the screen's short side and pageHeight the long side in either
            // orientation, because the metrics follow the current rotation.
            if (viewMode == Configuration.ORIENTATION_PORTRAIT) {
                pageWidth = screenWidth;
                pageHeight = screenHeight;
            } else {
                pageWidth = screenHeight;
                pageHeight = screenWidth;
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
                storagePath = cacheDir = EvrorexApp.basePath + "/UserContent/" + bookKey;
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
                    setupReader(savedInstanceState);

                    downloadTask = new DownloadTask();
                    downloadTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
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
                    sendAdCampaignTrack(pdfPageView.getAdTrack());
                    pdfPageView.release();

                } else if (child instanceof WebPageView) {
                    WebPageView pdfPageView = (WebPageView) child;

                    sendAdCampaignTrack(pdfPageView.getAdTrack());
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

                        // A comma in the total reading time ends the whole method here. It skips the
                        // issue-read event, the list clearing, the saved reading position and the
                        // Flurry end calls below.
                        if (updateTotalDuration().contains(",")) {
                            return;
                        }

                        if (isLibrary) {
                            FlurryAgent.onStartSession(this, flurryApiKey);

                            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(PDFActivity.this);
                            analyticsTracker.trackPagesRead(magazineId, issueId, readTypeName, updateTotalDuration());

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

    // The page timer starts again from now, so the time away from the screen is not counted as
    // reading time of the page.
    private void restartReadTimer() {
        lastPageTime = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS").format(new Date());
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
                    subscribedMagazinesTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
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

    // The cast to T is erased, so a checked Throwable is thrown without being declared. It never
    // returns; the return type only lets callers write "throw rethrowUnchecked(t)".
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    // Fits a page with the given width and height into the view box and returns the drawn size.
    // portrait true uses pageWidth as the width and pageHeight as the height limit; false swaps
    // them for landscape. The width is filled first, and the height is clamped if it overflows.
    // With pageWidth 1080 and pageHeight 1920, a 600x800 page gives (1080, 1440). A 400x1000
    // page would be 2700 high, so it becomes (768, 1920).
    public PointF computeFitSize(int width, int height, boolean portrait) {
        float fitWidth;
        float maxHeight;
        if (portrait) {
            fitWidth = pageWidth;
            maxHeight = pageHeight;
        } else {
            fitWidth = pageHeight;
            maxHeight = pageWidth;
        }
        // A zero height with a positive width makes the ratio infinite, so the returned height is
        // 0.
        float aspectRatio = width / (float) height;
        float fitHeight = (float) Math.floor(fitWidth / aspectRatio);
        if (fitHeight > maxHeight) {
            fitHeight = maxHeight;
            fitWidth = (float) Math.floor(aspectRatio * maxHeight);
        }
        return new PointF(fitWidth, fitHeight);
    }

    // Runs on a background task; onPostExecute runs afterwards on the UI thread. urlMode "1" also
    // decodes bookmarkPath with the same key. A decode or XML failure is logged with both
    // parameters, and loading still continues into onPostExecute.
    protected void startLoading(String str, String str2) {
        String[] strArr1 = {str, str2, urlMode};
        new BackgroundTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strArr) {
                try {
                    if (strArr[2] != null && strArr[2].equals("0")) {
                        docName = StringHelper.decode(strArr[0], strArr[1]);
                    } else if (strArr[2].equals("1")) {
                        docName = StringHelper.decode(strArr[0], strArr[1]);
                        bookmarkPath = StringHelper.decode(bookmarkPath, strArr[1]);
                    }
                    if (hasXml) {
                        // The XML archive is fetched only when storagePath has no magflyxml entry.
                        // The pages are parsed either way.
                        if (!new File(storagePath + "/magflyxml").exists()) {
                            downloadPdf(docName + "/XML/magflyxml.zip");
                        }
                        loadXmlPages();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                    FirebaseCrashlytics.getInstance().log("Parameters: " + strArr[0] + "," + strArr[1]);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    if (action.equalsIgnoreCase("bookmark")) {
                        downloadTask = new DownloadTask();
                        articlesAvailable = true;
                        if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                            int displayedViewIndex = readerView.getDisplayedViewIndex();
                            // The displayed index minus the blank pages before it.
                            int countHiddenPagesBefore = readerView.getDisplayedViewIndex() - countEmptyBefore(readerView.getDisplayedViewIndex());
                            startLinkLoad(countHiddenPagesBefore, displayedViewIndex, false);
                        } else {
                            int displayedViewIndex = readerView.getDisplayedViewIndex();
                            // The "page" extra is 1-based, and "0" means the start; both map to a
                            // 0-based index.
                            if (getIntent().getStringExtra("page").equals("0")) {
                                startLinkLoad(0, 0, false);
                            } else {
                                int parseInt = Integer.parseInt(getIntent().getStringExtra("page")) - 1;
                                startLinkLoad(parseInt, displayedViewIndex, false);
                            }
                        }
                    } else {
                        downloadTask = new DownloadTask();
                        downloadTask.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(new ThreadPerTaskExecutor(), strArr1);
    }

    public void processFile(File file) {
        new FileExtractor(file.getPath()).extract();
    }

    // Counts the blank pages (no device path) before the given index.
    protected int countEmptyBefore(int index) {
        if (pageOffset == 0) {
            return 0;
        }
        int count = 0;
        if (direction.equals("0")) {
            for (int i = 0; i < index && i < pageItems.size(); i++) {
                if (pageItems.get(i).getDevicePath().equals("")) {
                    count++;
                }
            }
        } else {
            for (; index >= 0; index--) {
                if (pageItems.get(index).getDevicePath().equals("")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onPurchaseResult(String purchaseResult, String message) {
        // "1" means the purchase went through, so user data is refreshed from the server. "-2"
        // means no connection. Every other code is treated as a server validation failure. Both
        // failure paths reload userDetails locally.
        if (purchaseResult.equalsIgnoreCase("1")) {
            logPurchaseError(message);
            accountManager.refreshUserData(AppPreferences.getInstance(PDFActivity.this).getUserToken(PDFActivity.this));
        } else if (purchaseResult.equalsIgnoreCase("-2")) {
            logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), message);
            showSnackbar(getResources().getString(R.string.please_check_your_internet), rootView);
            userDetails = AppUtils.getUserDetails(PDFActivity.this);
        } else {
            logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), message);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
            userDetails = AppUtils.getUserDetails(PDFActivity.this);
        }
    }

    @Override
    public void showSubscriptionPrompt() {
        // Nothing is shown once the activity is finishing. The purchase source is saved before
        // either dialog opens.
        if (!isFinishing()) {
            savePurchaseType("From PDF Page");
            if (AppUtils.isVodafoneUser(this)) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                goldVodafoneDialog = VodafoneGoldPriceFragment.newInstance(false);
                goldVodafoneDialog.show(supportFragmentManager, "gold_vodafone_subscription");
            } else {
                openGoldPayment();
            }
        }
    }

    @Override
    public void onLitePurchaseRequested() {
        openFortumoPayment("2");
    }

    // Counts the blank pages up to the given index, widening the range for each blank page found.
    protected int countEmptyThrough(int index) {
        if (pageOffset == 0) {
            return 0;
        }
        int count = 0;
        if (direction.equals("0")) {
            for (int i = 0; i <= index && i < pageItems.size(); i++) {
                if (pageItems.get(i).getDevicePath().equals("")) {
                    count++;
                    index++;
                }
            }
        } else {
            for (; index >= 0; index--) {
                if (pageItems.get(index).getDevicePath().equals("")) {
                    count++;
                }
            }
        }
        return count;
    }

    // Runs only when not paused. On an unchanged page, the time since lastPageTime is recorded.
    // Right after a page change, only the flag is cleared and pending pages are marked. Both paths
    // restart the timer and add an event.
    public void trackPageView() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");
        if (!isPaused) {
            if (!hasPageChanged) {
                recordReadingTime(lastPageTime);
                lastPageTime = simpleDateFormat.format(new Date());
            } else {
                hasPageChanged = false;
                lastPageTime = simpleDateFormat.format(new Date());
                hasPendingPages = true;
            }
            lastPageTime = simpleDateFormat.format(new Date());
            recordKinesisEvent();
        }
    }

    // Appends one page-view event. When the displayed view holds one page (viewMode 1, or 2 with
    // isDoublePage), its index is used directly. Otherwise view 0 is page 0 and view n starts at
    // page 2n - 1, so view 3 gives 5 before countHiddenPagesBefore() is subtracted.
    public void recordKinesisEvent() {
        if ((readerView.getDisplayedView() instanceof WebPageView) || (readerView.getDisplayedView() instanceof AdPageView)) {
            interactiveFlag = "1";
            if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                currentPage2 = readerView.getDisplayedViewIndex();
            } else if (readerView.getDisplayedViewIndex() == 0) {
                currentPage2 = readerView.getDisplayedViewIndex() * 2;
            } else {
                currentPage2 = (readerView.getDisplayedViewIndex() * 2) - 1 - countHiddenPagesBefore();
            }
            try {
                // The list index is replaced by the page's own number; an unparseable number or an
                // index out of range records pageItems.size() instead.
                currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getAdPageNo());
            } catch (Exception e) {
                e.printStackTrace();
                currentPage2 = pageItems.size();
            }
        } else {
            interactiveFlag = "0";
            if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                currentPage2 = readerView.getDisplayedViewIndex();
            } else if (readerView.getDisplayedViewIndex() == 0) {
                currentPage2 = readerView.getDisplayedViewIndex() * 2;
            } else {
                currentPage2 = (readerView.getDisplayedViewIndex() * 2) - 1 - countHiddenPagesBefore();
            }
            try {
                currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getTitle());
            } catch (Exception e) {
                e.printStackTrace();
                currentPage2 = pageItems.size();
            }
        }
        DebugLog.d("pageno", "@@@@@@@@@@@@@@@@@@" + currentPage2);
        // Event time is whole seconds since the epoch, stored as text.
        pageDateTime = System.currentTimeMillis() / 1000 + "";
        GetKinesis kinesis = new GetKinesis();
        kinesis.setOrientation(orientation);
        kinesis.setIsInteractive(interactiveFlag);
        kinesis.setPageNo(currentPage2 + "");
        kinesis.setDateTime(pageDateTime);
        kinesisList.add(kinesis);
    }

    public String getUserUuid() {
        return goldPrice;
    }

    public void loadXmlPages() {
        // articleTitle holds the page count, and files are numbered from page1.xml. A non-numeric
        // value throws NumberFormatException, which startLoading catches.
        for (int i = 1; i <= Integer.parseInt(articleTitle); i++) {
            parseLinksXml("page" + i + ".xml", i);
        }
    }

    // Renders one page region into a normalWidth x normalHeight RGB_565 bitmap. pageX and pageY
    // are negated so that point lands at the bitmap origin. In article mode every page is in 0.pdf
    // at index pageNo. Otherwise each page is its own file named by pageNo and drawn at index 0.
    // Any failure returns null.
    public Bitmap renderPage(int pageNo, int drawWidth, int drawHeight, int pageX, int pageY, int normalWidth, int normalHeight, String adId) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(normalWidth, normalHeight, Bitmap.Config.RGB_565);

            PdfDocument pdfDocument;
            if (isArticleMode) {
                File pdfFile = new File(storagePath + "/0.pdf");
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
                pdfiumCore.openPage(pdfDocument, pageNo);
                pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNo, -pageX, -pageY, drawWidth, drawHeight, false);
            } else {

                String path;
                if (!adId.isEmpty()) {
                    // Only viewMode 1 uses the portrait ad file; every other mode uses the _land
                    // variant.
                    if (viewMode == 1) {
                        path = EvrorexApp.basePath + "/ads/" + adId + "/" + adId + ".pdf";
                    } else {
                        path = EvrorexApp.basePath + "/ads/" + adId + "/" + adId + "_land.pdf";
                    }
                } else {
                    path = storagePath + "/" + pageNo + ".pdf";
                }

                File pdfFile = new File(path);
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);

                // Ad files are opened without a password. Issue pages use issueCode when
                // encryptedFlag is "1" and the app password otherwise.
                if (!adId.isEmpty()) {
                    pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
                } else if (encryptedFlag.equals("1")) {
                    if (issueCode.contains("_v2_")) {
                        File file = new File(storagePath + "/" + pageNo + ".pdf");
                        byte[] bytes = readFileBytes(file);
                        // Drop the byte at index 1 before opening the document from memory
                        byte[] copy = new byte[bytes.length - 1];
                        for (int i = 0; i < copy.length; i++) {
                            if (i >= 1) {
                                copy[i] = bytes[i + 1];
                            } else if (i < 1) {
                                copy[i] = bytes[i];
                            }
                        }
                        // The password is issueCode with the 1-based page number appended as text,
                        // so pageNo 4 appends "5".
                        pdfDocument = pdfiumCore.newDocument(copy, issueCode + (pageNo + 1));
                    } else {
                        pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor, issueCode);
                    }
                } else {
                    pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor, appValues.getPdfPassword());
                }

                pdfiumCore.openPage(pdfDocument, 0);
                pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, -pageX, -pageY, drawWidth, drawHeight, false);
            }
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads a page's size and collects its links for both fitted sizes: 1 for portrait, 2 for
    // landscape. For ads, only the orientation named by pPortrait is passed on. The ad file is
    // chosen by pPortrait here but by viewMode in renderPage, so the two must pick the same file.
    public PointF measurePage(int pageNo, String adId, boolean pPortrait) {
        try {
            String pdfFilePath;
            String password = "";
            PdfDocument pdfDocument;
            int pageWidth, pageHeight;

            if (isArticleMode) {
                File pdfFile = new File(storagePath + "/0.pdf");
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
                pdfiumCore.openPage(pdfDocument, pageNo);
                pageWidth = pdfiumCore.getPageWidth(pdfDocument, pageNo);
                pageHeight = pdfiumCore.getPageHeight(pdfDocument, pageNo);
            } else {
                if (adId.isEmpty()) {
                    pdfFilePath = storagePath + "/" + pageNo + ".pdf";
                } else {
                    if (pPortrait) {
                        pdfFilePath = EvrorexApp.basePath + "/ads/" + adId + "/" + adId + ".pdf";
                    } else {
                        pdfFilePath = EvrorexApp.basePath + "/ads/" + adId + "/" + adId + "_land.pdf";
                    }
                }

                // Ads and article mode keep the empty password.
                if (adId.isEmpty()) {
                    if (encryptedFlag.equals("1")) {
                        password = issueCode;
                    } else {
                        password = appValues.getPdfPassword();
                    }
                }
                File pdfFile = new File(pdfFilePath);
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                if (!password.endsWith("_v2_")) {
                    pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor, password);
                } else {
                    pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor, password);
                }

                pdfiumCore.openPage(pdfDocument, 0);
                pageWidth = pdfiumCore.getPageWidth(pdfDocument, 0);
                pageHeight = pdfiumCore.getPageHeight(pdfDocument, 0);
            }

            if (adId.isEmpty()) {
                pdfiumCore.setPageSize(pageNo, new PointF(pageWidth, pageHeight));
            } else {
                if (pPortrait) {
                    pdfiumCore.setAdPortraitSize(adId, new PointF((float) pageWidth, (float) pageHeight));
                } else {
                    pdfiumCore.setAdLandscapeSize(adId, new PointF((float) pageWidth, (float) pageHeight));
                }
            }

            PointF portraitSize = computeFitSize(pageWidth, pageHeight, true);
            List<PdfDocument.Link> portraitLinks = pdfiumCore.getPageLinks(pdfDocument, (int) portraitSize.x, (int) portraitSize.y);

            if (adId.isEmpty()) {
                pdfiumCore.setPageLinks(pageNo, portraitLinks, 1);
            } else {
                if (pPortrait) {
                    pdfiumCore.setAdLinks(adId, portraitLinks, 1);
                }
            }

            PointF landscapeSize = computeFitSize(pageWidth, pageHeight, false);
            List<PdfDocument.Link> landscapeLinks = pdfiumCore.getPageLinks(pdfDocument, (int) landscapeSize.x, (int) landscapeSize.y);

            if (adId.isEmpty()) {
                pdfiumCore.setPageLinks(pageNo, landscapeLinks, 2);
            } else {
                if (!pPortrait) {
                    pdfiumCore.setAdLinks(adId, landscapeLinks, 2);
                }
            }

            // Highlight areas apply only to single issue pages. Each parsed bound is mapped into
            // both fitted sizes and labelled with a "MEDIA:" prefix.
            if (!isArticleMode && adId.isEmpty() && pdfiumCore.hasRichMedia(pdfDocument, 0)) {
                ArrayList<PageBounds> parsedBounds = parseHighlightRects(storagePath + "/" + pageNo + ".pdf", password);
                if (parsedBounds != null && parsedBounds.size() > 0) {
                    ArrayList<PdfDocument.Link> portraitHighlights = new ArrayList<>();
                    ArrayList<PdfDocument.Link> landscapeHighlights = new ArrayList<>();
                    for (PageBounds parsedBound : parsedBounds) {
                        RectF linkTapRect = pdfiumCore.mapRectToDevice(pdfDocument, 0, 0, 0, (int) portraitSize.x, (int) portraitSize.y, 0, parsedBound.getBounds());
                        portraitHighlights.add(new PdfDocument.Link(linkTapRect, 0, "MEDIA:" + parsedBound.getLabel()));

                        linkTapRect = pdfiumCore.mapRectToDevice(pdfDocument, 0, 0, 0, (int) landscapeSize.x, (int) landscapeSize.y, 0, parsedBound.getBounds());
                        landscapeHighlights.add(new PdfDocument.Link(linkTapRect, 0, "MEDIA:" + parsedBound.getLabel()));
                    }
                    pdfiumCore.setPortraitHighlights(pageNo, portraitHighlights);
                    pdfiumCore.setLandscapeHighlights(pageNo, landscapeHighlights);
                }
            }
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }

            return new PointF(pageWidth, pageHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return new PointF(pageWidth, pageHeight);
        }
    }

    private void releaseAds() {

    }

    @Override
    public void onAdClicked(int pPosition, String pSlotId, String pCampaignId, String pAdId) {

    }

    @Override
    public void onAdLoaded(int pPosition, String pSlotId, String pCampaignId, String pAdId) {

    }

    @Override
    public void onAdFailed(int pPosition, String pSlotId, String pCampaignId, String pAdId) {

    }

    @Override
    public void onAdClosed(int pPosition, String pSlotId, String pCampaignId, String pAdId) {

    }

    @Override
    public void onAdOpened(int pPosition, String pSlotId, String pCampaignId, String pAdId) {

    }

    @Override
    public void onAdResult(String orientation, String adId) {

    }

    // Syncs subscriptions from the server, stamps sub_lst_ad_dt in epoch seconds and returns the
    // matching ids for magazineId. Any failure returns an empty list, never null. A non-empty
    // result restarts the issue screen, and the progress dialog is dismissed in every case.
    private class SubscribedMagazinesTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            try {
                ArrayList response = new BookmarkWebService(PDFActivity.this).getSubscribedMagazines(userDetails.getUuID() + "", "0", AppPreferences.getInstance(PDFActivity.this).getUserToken(PDFActivity.this), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "0");
                DebugLog.d("subscribedMagazinesList", response.size() + "");
                apiService.saveSubscribedMagazines(response);
                ContentValues values = new ContentValues();
                values.put("sub_lst_ad_dt", System.currentTimeMillis() / 1000 + "");
                apiService.updateSyncDates(values);
                return filterSubscribedIssueIds(apiService.getSubscriptions(magazineId, "0", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<String> list) {
            super.onPostExecute(list);

            if (list.size() > 0) {
                restartIssueActivity();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }

    // Syncs purchases and stamps pur_lst_ad_dt. The model is returned whenever the sync succeeds,
    // whatever getSingleIssuePurchase finds, so any success restarts the issue screen. A failure
    // returns null and only dismisses the dialog.
    private class PurchaseNotifyTask extends AsyncTask<String, Void, PurchaseNotifyModel> {
        String requestUuid = "";

        @Override
        protected PurchaseNotifyModel doInBackground(String... strings) {
            try {
                requestUuid = strings[0];
                ArrayList<PurchasedMagazine> response = new BookmarkWebService(PDFActivity.this).getPurchasedMagazines(userDetails.getUuID() + "", "0", AppPreferences.getInstance(PDFActivity.this).getUserToken(PDFActivity.this), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "0");
                apiService.savePurchasedMagazines(response);
                ContentValues values = new ContentValues();
                values.put("pur_lst_ad_dt", System.currentTimeMillis() / 1000 + "");
                apiService.updateSyncDates(values);
                PurchaseNotifyModel purchaseNotifyModel = new PurchaseNotifyModel();
                purchaseNotifyModel.setSingleIssuePurchase(apiService.getSingleIssuePurchase(magazineId));
                return purchaseNotifyModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(PurchaseNotifyModel purchaseNotifyModel) {
            super.onPostExecute(purchaseNotifyModel);
            if (purchaseNotifyModel != null) {
                restartIssueActivity();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    // Downloads issue files, renders the PDF pages into cached images and reports progress to the reader.
    @SuppressLint("NewApi")
    public class DownloadTask extends BackgroundTask<Void, String, Void> {
        /**
         * Checked once per buffer in downloadFile. Setting it false ends the copy, and the partial
         * file is discarded.
         *
         * The flag is checked once per page. Clearing it stops the loop before the next page but
         * does not interrupt a download already in progress.
         */
        boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {
			int i;
			if (isArticleMode) {
				createImageFromPdf();
			} else if (direction.equals("0")) {
				// Pages are fetched front to back
				for (i = 0; i < pageItems.size(); i++) {
					if (running) {
						if (!pageItems.get(i).getDevicePath().equals("")) {
							File file1 = new File(storagePath, pageItems.get(i).getDevicePath() + ".pdf");
							if (!file1.exists()) {
								if (isPreview) {
									// The server numbers page files from 1, while device paths
									// count from 0. So device path "4" is fetched as
									// "<docName>/5.pdf" and stored locally as "4.pdf".
									downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
											pageItems.get(i).getDevicePath() + ".pdf", i, 0);
								} else {
									// "-3" is published at most once per run, and only when the
									// first page of a full issue has to be downloaded.
									if (i == 0 && firstRun) {
										firstRun = false;
										publishProgress(new String[]{"-3"});
									}
									if (encryptedFlag.equals("1")) {
										downloadFile(docName + "/" + fingerprint + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
												pageItems.get(i).getDevicePath() + ".pdf", i, 0);
									} else {
										downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
												pageItems.get(i).getDevicePath() + ".pdf", i, 0);
									}
								}
							}
							// This is checked again rather than placed in an else, because the
							// download above may have just created the file. A failed download
							// leaves the page uncounted and unrendered.
							if (file1.exists()) {
								downloadedCount = downloadedCount + 1;
								File file;
								try {
									file = new File(cacheDir + "/" + pageItems.get(i).getDevicePath());
									// A zero-length cached render counts as broken, so it is
									// deleted and rendered again. When cancelled, nothing further
									// is done for this page.
									if (file.exists() || cancelled) {
										if (!cancelled) {
											if (file.length() == 0) {
												file.delete();
												renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
											} else {
												measurePage(Integer.parseInt(pageItems.get(i).getDevicePath()), "", false);
												File thumb = new File(cacheDir + "/" + pageItems.get(i).getDevicePath() + "_1");
												if (!thumb.exists() && !cancelled) {
													// When storage and cache are different folders, a
													// thumbnail already in storage is copied instead of
													// being generated again.
													if (!storagePath.equalsIgnoreCase(cacheDir)) {
														if (new File(storagePath + "/" + pageItems.get(i).getDevicePath()
																+ "_1").exists()) {
															copyFile(new File(storagePath + "/" + pageItems.get(i)
																			.getDevicePath() + "_1"),
																new File(cacheDir + "/" + pageItems.get(i).getDevicePath()
																		+ "_1"));
														} else {
															createThumbnail(null, Integer.parseInt(pageItems.get(i)
																	.getDevicePath()), i, -1);
														}
													} else {
														createThumbnail(null, Integer.parseInt(pageItems.get(i)
																.getDevicePath()), i, -1);
													}
												} else {
													// Progress "-1,<devicePath>,<index>" reports a page
													// whose thumbnail is already cached.
													publishProgress(new String[]{"-1," + pageItems.get(i).getDevicePath()
															+ "," + i});
												}
											}
										}
									} else {
										if (!storagePath.equalsIgnoreCase(cacheDir)) {
											if (new File(storagePath + "/" + pageItems.get(i).getDevicePath()).exists()) {
												copyFile(new File(storagePath + "/" + pageItems.get(i).getDevicePath()),
														new File(cacheDir + "/" + pageItems.get(i).getDevicePath()));
											} else {
												renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
											}
										} else {
											renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (pageItems.get(i).getType().equals("adpdf")) {
							PageItem item = pageItems.get(i);
							File adDir = new File(EvrorexApp.basePath + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId() + ".pdf");
							if (!adDir.exists()) {
								downloadAd(item.getCampaignId(), item.getUrl(), item.getCampaignId());
							}

							// The rendered output has the same name without ".pdf". It is produced
							// only when missing; otherwise the page is just measured. The last
							// argument separates the plain file from the "_land" one.
							if (!new File(EvrorexApp.basePath + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId()).exists()) {
								renderPage(-1, i, false, -1, EvrorexApp.basePath + "/ads/" + item.getCampaignId(), true, item.getCampaignId(), true);
							} else {
								measurePage(-1, item.getCampaignId(), true);
							}

							adDir = new File(EvrorexApp.basePath + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId() + "_land.pdf");
							if (!adDir.exists()) {
								String url = item.getUrl();
								// The landscape variant sits beside the portrait URL, so
								// ".../ad.pdf" becomes ".../ad_land.pdf". Only the last ".pdf" is
								// replaced.
								url = url.substring(0, url.lastIndexOf(".pdf")) + "_land.pdf";
								downloadAd(item.getCampaignId(), url, item.getCampaignId() + "_land");
							}
							if (!new File(EvrorexApp.basePath + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId() + "_land").exists()) {
								renderPage(-1, i, false, -1, EvrorexApp.basePath + "/ads/" + item.getCampaignId(), true, item.getCampaignId(), false);
							} else {
								measurePage(-1, item.getCampaignId(), false);
							}
						} else if (pageItems.get(i).getType().equals("zip")) {
							// A zip ad counts as present once an index.html exists at the top level or one folder down
							if (pageItems.get(i).isDirectDownload()) {
								File adDir = new File(EvrorexApp.basePath + "/ads/" + pageItems.get(i).getCampaignId() + "/"
										+ pageItems.get(i).getTitle());
								boolean isDownload = true;
								// A missing, non-directory or unlistable folder means the zip has
								// to be fetched.
								if (!adDir.exists() || !adDir.isDirectory() || adDir.list() == null) {
									isDownload = true;
								} else {
									if (new File(adDir + "/index.html").exists()) {
										isDownload = false;
									} else {
										for (int j = 0; j < adDir.list().length; j++) {
											if (new File(adDir + "/" + adDir.list()[j] + "/index.html").exists()) {
												isDownload = false;
												break;
											} else {
												isDownload = true;
											}
										}
									}

								}

								if (isDownload) {
									downloadAdZip(pageItems.get(i).getUrl(), pageItems.get(i).getTitle(), i, pageItems.get(i).getCampaignId());
								}
							} else {
								// Zips that are not direct downloads live under the issue's
								// storage, keyed by ad page number. They are fetched from the
								// issue's path, with the fingerprint folder added when encrypted.
								File zipDirectory = new File(storagePath + "/ads/" + pageItems.get(i).getAdPageNo());
								boolean isDownload = true;
								if (!zipDirectory.exists() || !zipDirectory.isDirectory()) {
									isDownload = true;
								} else {
									if (new File(zipDirectory + "/index.html").exists()) {
										isDownload = false;
									} else {
										// An empty folder leaves isDownload true, so the zip is
										// fetched again.
										for (int j = 0; j < zipDirectory.list().length; j++) {
											if (new File(zipDirectory + "/" + zipDirectory.list()[j] + "/index.html").exists()) {
												isDownload = false;
												break;
											} else {
												isDownload = true;
											}
										}
									}
								}
								if (isDownload) {
									if (encryptedFlag.equalsIgnoreCase("1")) {
										downloadPage(docName + "/" + fingerprint + "/" + pageItems.get(i).getAdPageNo() + ".zip", i);
									} else {
										downloadPage(docName + "/" + pageItems.get(i).getAdPageNo() + ".zip", i);
									}
								}
							}
						}
					}
				}
			} else {
				// Pages are fetched back to front
				for (i = pageItems.size() - 1; i >= 0; i--) {
					// This direction handles only pages with a device path, so "adpdf" and "zip"
					// entries are not fetched here.
					if (running && !pageItems.get(i).getDevicePath().equals("")) {
						File file = new File(storagePath, pageItems.get(i).getDevicePath() + ".pdf");
						if (!file.exists()) {
							if (isPreview) {
								downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
										pageItems.get(i).getDevicePath() + ".pdf", i, 0);
							} else {
								// Going backwards, the "-3" signal fires on the last index instead
								// of the first.
								if (i == pageItems.size() - 1 && firstRun) {
									firstRun = false;
									publishProgress(new String[]{"-3"});
								}
								if (encryptedFlag.equals("1")) {
									downloadFile(docName + "/" + fingerprint + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
											pageItems.get(i).getDevicePath() + ".pdf", i, 0);
								} else {
									downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
											pageItems.get(i).getDevicePath() + ".pdf", i, 0);
								}
							}
						}
						if (file.exists()) {
							downloadedCount = downloadedCount + 1;
							try {
								File file2 = new File(cacheDir + "/" + pageItems.get(i).getDevicePath());
								if (file2.exists() || cancelled) {
									if (!cancelled) {
										if (file2.length() == 0) {
											file2.delete();
											renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
										} else {
											File thumb = new File(cacheDir + "/" + Integer.parseInt(pageItems.get(i).getDevicePath()) + "_1");
											if (!thumb.exists() && !cancelled) {
												createThumbnail(null, Integer.parseInt(pageItems.get(i).getDevicePath()), i, -1);
											}
										}
									}
								} else {
									renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return null;
		}

        private void createImageFromPdf() {
            // Rendering expects the issue as a single PDF named 0.pdf under storagePath. Without
            // it nothing is rendered.
            File file = new File(storagePath + "/0.pdf");

            if (file.exists()) {
                System.out.println("@@@ LoadPDFAsyncTask createImageFromPDF ");

                BackgroundTask<ReadingState, Void, Void> pdfRenderTask = new BackgroundTask<ReadingState, Void, Void>() {
                    @Override
                    protected Void doInBackground2(ReadingState... params) {
                        ReadingState readingState = params[0];

                        // cancelled is checked only once, before the document opens. Once the page
                        // loop starts, it runs to the end.
                        if (cancelled) {
                            return null;
                        }


                        try {
                            File pdfFile = new File(storagePath + "/0.pdf");


                            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
                            // Both counters get the real page count. pageCount is also the divisor
                            // in the progress math.
                            pageCount = pageCount2 = pdfiumCore.getPageCount(pdfDocument);
                            System.out.println("Total number of pages: " + pageCount);

                            pdfiumCore.openPage(pdfDocument, 0, pageCount - 1);

                            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                                int pageWidth = pdfiumCore.getPageWidth(pdfDocument, pageIndex);
                                int pageHeight = pdfiumCore.getPageHeight(pdfDocument, pageIndex);
                                System.out.println("Page " + pageIndex + " dimensions: " + pageWidth + "x" + pageHeight);

                                pdfiumCore.setPageSize(pageIndex, new PointF(pageWidth, pageHeight));


                                    // For each page, sizes are computed for both orientations:
                                    // true gives the portrait fit and false gives the landscape
                                    // fit.
                                    PointF portraitViewSize = computeFitSize(pageWidth, pageHeight, true);
                                    int portraitWidth = (int) portraitViewSize.x;
                                    int portraitHeight = (int) portraitViewSize.y;
                                    System.out.println("Calculated view size (portrait) for page " + pageIndex + ": " + portraitWidth + "x" + portraitHeight);
                                    List<PdfDocument.Link> portraitLinks = pdfiumCore.getPageLinks(pdfDocument, portraitWidth, portraitHeight);

                                    pdfiumCore.setPageLinks(pageIndex, portraitLinks, 1);

                                    PointF landscapeViewSize = computeFitSize(pageWidth, pageHeight, false);
                                    int landscapeWidth = (int) landscapeViewSize.x;
                                    int landscapeHeight = (int) landscapeViewSize.y;
                                    System.out.println("Calculated view size (landscape) for page " + pageIndex + ": " + landscapeWidth + "x" + landscapeHeight);
                                    List<PdfDocument.Link> landscapeLinks = pdfiumCore.getPageLinks(pdfDocument, landscapeWidth, landscapeHeight);

                                    pdfiumCore.setPageLinks(pageIndex, landscapeLinks, 2);


                                File page1 = new File(cacheDir, ""+pageIndex);
                                File page2 = new File(cacheDir + "/" + pageIndex + "_1");

                                // A page is rendered only if one of its two cache files, "<index>"
                                // and "<index>_1", is missing. A re-run skips finished pages.
                                if (page1.exists() && page2.exists()) {
                                } else {
                                    // RGB_565 has no alpha and takes 2 bytes per pixel, so a
                                    // 1080x1440 page takes about 3 MB.
                                    Bitmap bitmap = Bitmap.createBitmap(portraitWidth, portraitHeight, Bitmap.Config.RGB_565);

                                    System.out.println("Rendering page " + pageIndex + " to bitmap");

                                    // Only the portrait size is drawn into the bitmap.
                                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, portraitWidth, portraitHeight, false);


                                    savePageBitmap(bitmap, pageIndex,pageIndex,pageIndex);

                                    System.out.println("Image stored for page " + pageIndex);
                                }
                            }

                            if (pdfiumCore != null && pdfDocument != null) {
                                pdfiumCore.closeDocument(pdfDocument);
                                System.out.println("PDF document closed");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };

                // The render task gets storagePath as its title and starts from page 0.
                ReadingState readingState = new ReadingState();
                readingState.setTitle(storagePath);
                System.out.println("PDF document closed1" + storagePath);

                readingState.setPageNumber(0);
                pdfRenderTask.execute(new ReadingState[]{readingState});
            } else {
                System.out.println("File does not exist: " + file.getAbsolutePath());
            }
        }



        public void unpackFile(File zipFile) {
            FileExtractor fileExtractor = new FileExtractor(zipFile.getPath());
            fileExtractor.extract();
        }



        public String downloadFile(String urlPath, String fileName, int fileIndex, int fileType) {
            long totalSize = 0;
            InputStream inputStream = null;
            File tempFile = null;
            OutputStream outputStream = null;

            try {
                // An offlineFlag of "1" takes the stream and its length from the page source
                // instead of the network. If opening fails, totalSize is 0.
                if (offlineFlag.equals("1")) {
                    try {
                        inputStream = downloadHelper.openStream(bookmarkPath, urlPath);
                        totalSize = downloadHelper.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                        totalSize = 0;
                    }
                } else {
                    URL url = new URL(urlPath);
                    // The multi-argument URI constructor quotes characters illegal in a URL, such
                    // as spaces in the path or query, before the connection opens.
                    URL requestUrl = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
                    HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    // HEAD with manual redirects fetches only headers for the length. A single 301
                    // hop is followed by reading Location.
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == 301) {
                        String newPath = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        requestUrl = new URL(newPath);
                        urlConnection = (HttpURLConnection) requestUrl.openConnection();
                        urlConnection.setRequestMethod("HEAD");
                        urlConnection.setInstanceFollowRedirects(false);
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        urlConnection.connect();
                    }

                    // The body is read through a separate connection opened by openStream, and the
                    // HEAD connection is only used for the content length.
                    inputStream = new BufferedInputStream(requestUrl.openStream());
                    totalSize = urlConnection.getContentLength();
                    urlConnection.disconnect();
                }

                // The data is written under a "temp" prefix, so a partial download never sits
                // under the final name.
                tempFile = new File(storagePath + "/temp" + fileName);
                tempFile.createNewFile();
                outputStream = new FileOutputStream(storagePath + "/temp" + fileName);

                byte[] buffer = new byte[8192];
                int byteCount;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    // Clearing running stops the copy at the next 8 KB chunk.
                    if (!running) break;
                    outputStream.write(buffer, 0, byteCount);
                    // Direction "0" reports the caller's fileIndex. Any other direction reports
                    // the last completed number from downloadedCount.
                    if (direction.equals("0")) {
                        publishProgress(String.valueOf(fileIndex), String.valueOf(tempFile.length()), String.valueOf(totalSize), String.valueOf(fileType));
                    } else {
                        publishProgress(String.valueOf(downloadedCount), String.valueOf(tempFile.length()), String.valueOf(totalSize), String.valueOf(fileType));
                    }
                }

                // Only a temp file whose size matches the reported length is promoted to its final
                // name. Any other size is deleted, including a copy cut short by running turning
                // false.
                if (tempFile.length() != totalSize) {
                    tempFile.delete();
                } else {
                    File mainFile = new File(storagePath + "/" + fileName);
                    tempFile.renameTo(mainFile);
                    if (!isPreview) {
                        if (fileType == 0) {
                            // On success the leading number of the file name becomes
                            // downloadedCount, so "12.pdf" gives 12. It is only updated for type-0
                            // files outside preview. With direction other than "0", that value is
                            // reported as the progress index.
                            downloadedCount = Integer.parseInt(fileName.split("\\.")[0]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
                // "-5" is the status code onProgressUpdate turns into the offline snackbar.
                publishProgress("-5");
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The page source is closed only after type-0 files.
                    if (offlineFlag.equals("1")) {
                        if (fileType == 0) {
                            downloadHelper.close();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // The return value is always empty. Results come only through files on disk and
            // published progress.
            return "";
        }



        // Values are either download progress (index, done, total, type) or a status code in the first entry.
        @Override
        protected void onProgressUpdate(String... progressValues) {
            super.onProgressUpdate(progressValues);
            // More than one entry means a progress tuple (index, bytes so far, total bytes, file
            // type). A single entry is a status code.
            if (progressValues != null && progressValues.length > 1) {
                if (currentLoadTask != null && currentLoadTask.alive) {
                    updatePageProgress(progressValues[0], progressValues[1], progressValues[2]);
                } else {
                    updatePageProgress(progressValues[0], progressValues[1], progressValues[2]);
                    // Overall percent treats each file as an equal slice of 100 / pageCount. The
                    // finished index fills whole slices and the current file's byte fraction fills
                    // part of the next one. With pageCount 50, index 10 and 512 of 1024 bytes,
                    // that is 10 * 2 + 0.5 * 2 = 21.
                    progressPercent = Float.parseFloat(progressValues[0]) * (100.0f / pageCount);
                    float tempProgress = (float) Integer.parseInt(progressValues[1]) / Integer.parseInt(progressValues[2]);
                    float downloadPercent = tempProgress * (100.0f / pageCount);
                    // The shown percent only rises, and only files of type "0" move it, so other
                    // file types and earlier indexes never pull the text back down.
                    if ((int) (progressPercent + downloadPercent) > displayedPercent) {
                        if (progressValues[progressValues.length - 1].equalsIgnoreCase("0")) {
                            displayedPercent = (int) (progressPercent + downloadPercent);
                            downloadShowText.setText(String.valueOf(displayedPercent) + " %");
                        }
                    }
                }
            } else if (progressValues != null && progressValues[0].startsWith("-1")) {
                // Status entries starting with "-1" carry "-1,page,clickedPage" in one string. A
                // clickedPage of -1 means the thumbnail to refresh is the page itself.
                int imageProgressPage = Integer.parseInt(progressValues[0].split(",")[1]);
                int clickedPage = Integer.parseInt(progressValues[0].split(",")[2]);
                // && binds tighter than ||, so this reads viewMode == 1 || (viewMode == 2 &&
                // isDoublePage). In that mode one view holds one page, and only the shown view and
                // its two neighbours are refreshed.
                if (viewMode == 1 || viewMode == 2 && isDoublePage) {
                    if (imageProgressPage == readerView.getDisplayedViewIndex()
                            || imageProgressPage == readerView.getDisplayedViewIndex() - 1
                            || imageProgressPage == readerView.getDisplayedViewIndex() + 1) {

                        readerView.refreshPage(pageAdapter, imageProgressPage);
                    }
                } else {
                    // In the other mode a view holds two pages, so an even page p lives in view p
                    // / 2. With 21 items the last page, index 20, is sent to view 21 / 2 + 1 = 11.
                    if (imageProgressPage == pageItems.size() - 1) {
                        readerView.refreshPage(pageAdapter, (pageItems.size() / 2) + 1);
                    } else if (imageProgressPage % 2 == 0) {
                        readerView.refreshPage(pageAdapter, imageProgressPage / 2);
                    }
                }
                if (viewMode == 1 || viewMode == 2 && isDoublePage) {
                    if (imageProgressPage == readerView.getDisplayedViewIndex()
                            && !(readerView.getDisplayedView() instanceof WebPageView)) {
                        if (readerView.getDisplayedView() instanceof PageView) {
                            ((PDFPageView) readerView.getDisplayedView()).refreshImage();
                        } else if (readerView.getDisplayedView() instanceof AdPageView) {
                            ((AdPDFPageView) readerView.getDisplayedView()).refreshImage();
                        }
                    }
                } else if (imageProgressPage == readerView.getDisplayedViewIndex() * 2
                        && !(readerView.getDisplayedView() instanceof WebPageView)) {
                    if (readerView.getDisplayedView() instanceof PageView) {
                        ((PDFPageView) readerView.getDisplayedView()).refreshImage();
                    } else if (readerView.getDisplayedView() instanceof AdPageView) {
                        ((AdPDFPageView) readerView.getDisplayedView()).refreshImage();
                    }
                } else if ((imageProgressPage == pageItems.size() - 1) && !(readerView.getDisplayedView() instanceof WebPageView)) {
                    if (readerView.getDisplayedView() instanceof PageView) {
                        ((PDFPageView) readerView.getDisplayedView()).refreshImage();
                    } else if (readerView.getDisplayedView() instanceof AdPageView) {
                        ((AdPDFPageView) readerView.getDisplayedView()).refreshImage();
                    }
                }
                if (controlsVisible) {
                    try {
                        if (clickedPage == -1) {
                            // Gallery children are indexed from the first visible position, so the
                            // page index is shifted. getChildAt returns null for a page scrolled
                            // out of view, which the null check skips.
                            View view = thumbnailGallery.getChildAt(imageProgressPage - thumbnailGallery.getFirstVisiblePosition());
                            if (view != null) {
                                ImageView imageView = (ImageView) view.findViewById(com.evrorex.maglibrary.R.id.thumb_image);
                                if (imageView != null) {
                                    imageView.setImageURI(Uri.parse(pageItems.get(imageProgressPage).getThumbNailURL()));
                                }
                            }
                        } else {
                            View view = thumbnailGallery.getChildAt(clickedPage - thumbnailGallery.getFirstVisiblePosition());
                            if (view != null) {
                                ImageView imageView = (ImageView) view.findViewById(com.evrorex.maglibrary.R.id.thumb_image);
                                if (imageView != null) {
                                    imageView.setImageURI(Uri.parse(pageItems.get(clickedPage).getThumbNailURL()));
                                }
                            }
                        }
                        // Posting defers the highlight until the gallery has handled the thumbnail
                        // change.
                        thumbnailGallery.post(new Runnable() {
                            @Override
                            public void run() {
                                highlightThumbnails(countHiddenPagesBefore());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (progressValues != null && progressValues[0].startsWith("-4")) {
                int webViewPage = Integer.parseInt(progressValues[0].split(",")[1]);
                if (viewMode == 1) {
                    // A "-4,page" status only redraws when that exact page is on screen and is a
                    // WebPageView. Otherwise it is dropped.
                    if (webViewPage != readerView.getDisplayedViewIndex() ||
                            !(readerView.getDisplayedView() instanceof WebPageView)) {
                        return;
                    }
                    readerView.refreshPage(pageAdapter, webViewPage);
                    pageAdapter.notifyDataSetChanged();
                    readerView.setDisplayedViewIndex(webViewPage);
                }
            } else if (progressValues[0].equals("-3")) {
                checkPurchase(articleSection, bookTitle, issueId, "0", androidId, "android", "android", articleType, magazineId, extraInfo);
            } else if (progressValues[0].equals("-5")) {
                // The offline snackbar shows at most once per 20 seconds. The timer below only
                // clears the flag, and onTick does nothing.
                if (!internetAlertShown && !AppUtils.isNetworkAvailable(selfActivity)) {
                    internetAlertShown = true;
                    if (rootView != null) {
                        showSnackbar(getResources().getString(com.evrorex.maglibrary.R.string.please_check_your_internet), rootView);
                    }
                    CountDownTimer downTimer = new CountDownTimer(20000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            internetAlertShown = false;
                        }
                    };
                    downTimer.start();
                }
            }
        }

        @Override
        protected void onPostExecute2(Void aVoid) {
            super.onPostExecute2(aVoid);

            downloadPercentageLayout.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.VISIBLE);
            // Only a preview read in direction "1" redraws the displayed view and the one before
            // it.
            if(direction.equals("1")) {
                if (isPreview) {
                    readerView.refreshPage(pageAdapter, readerView.getDisplayedViewIndex());
                    readerView.refreshPage(pageAdapter, readerView.getDisplayedViewIndex() - 1);

                }
            }

            // This runs on every completion, so the adapter picks up pages that finished while the
            // views were showing placeholders.
            pageAdapter.notifyDataSetChanged();
            // The pages of a full issue now on the device: On My Device lists its edition with them.
            if (!isPreview && !isArticleMode && pageCount > 0 && apiService != null) {
                apiService.updateEditionStatus(magazineId, issueId, "0", "" + Math.min(100, downloadedCount * 100 / pageCount), storagePath);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Counters reset on every run, so the percentage starts again at 0 and only rises from
            // there.
            downloadedCount = 0;
            pageIndicator.setVisibility(View.GONE);
            downloadPercentageLayout.setVisibility(View.VISIBLE);
            displayedPercent = 0; // 0% downloaded
            downloadShowText.setText(displayedPercent + "%");
        }

		/**
		 * Downloads an ad archive into the ads folder named by folderName, unpacks it, then posts
		 * "-4,<page>" so that page can pick up the unpacked content.
		 */
		private void downloadAdZip(String fileUrl, String fileName,
								   int page, String folderName) {

			String adsDir = EvrorexApp.basePath + "/ads/" + folderName;

			File adsDirFile = new File(adsDir);
			if (!adsDirFile.exists()) {
				adsDirFile.mkdirs();
			}

			File indexFile = new File(adsDirFile.getPath() + "/" + fileName
					+ ".zip");
			OutputStream os = null;
			InputStream is = null;
			try {
				URL url = new URL(fileUrl);
				// The multi-argument URI constructor quotes characters that are illegal in a URI,
				// so paths and queries with spaces still form a valid request.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(),
						url.getHost(), url.getPort(), url.getPath(),
						url.getQuery(), url.getRef());

				url = uri.toURL();

				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Redirects are handled by hand, and only a single 301 hop is followed; other 3xx
				// codes fall through to the download as they are.
				con.setInstanceFollowRedirects(false);
				con.connect();

				if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					String urlContent = con.getHeaderField("Location");
					con.disconnect();
					url = new URL(urlContent);
					con = (HttpURLConnection) url.openConnection();
					con.setInstanceFollowRedirects(false);
					con.connect();
				}

				is = new BufferedInputStream(url.openStream());
				// The written file must match the advertised Content-Length, otherwise the archive
				// is deleted.
				long len = con.getContentLength();
				indexFile.createNewFile();
				os = new FileOutputStream(indexFile);
				byte[] data = new byte[8192];
				int count;
				while ((count = is.read(data)) != -1) {
					os.write(data, 0, count);
				}

				if (indexFile.length() != len) {
					indexFile.delete();
				}

				unpackFile(indexFile);
				// Posted only when unpacking returns without throwing.
				publishProgress(new String[] { "-4," + page });

			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.log(e);
			} finally {
				// The downloaded archive is removed once it has been unpacked
				indexFile.delete();
				try {
					os.flush();
					os.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		private String getFileNameFromUrl(String url) {
			int queryIndex = url.lastIndexOf('?');
			return queryIndex > 1 ? url.substring(url.lastIndexOf('/') + 1, queryIndex)
					: url.substring(url.lastIndexOf('/') + 1);
		}

		/**
		 * Progress is the share currentId/pages as a percent, plus currentPage, minus 2, clamped
		 * at 0. For currentId 3, pages 10 and currentPage "1" this gives 30 + 1 - 2 = 29. Values
		 * of 100 or more are never pushed to the view.
		 */
		private void updatePageProgress(String currentPage, String currentId,
										String pages) {
			if (!(readerView.getDisplayedView() instanceof WebPageView)
					&& readerView.getDisplayedView() != null) {

				String currentPg = "" + readerView.getDisplayedViewIndex();
				float offset = Float.parseFloat(currentPage);
				int value = (int) ((((float) Integer
						.parseInt(currentId) / Integer.parseInt(pages)) * 100.0f) + offset);
				value -= 2;
				if (value <= 0)
					value = 0;
				// In the two-page layout, spread index i shows pages 2i-1 and 2i. Index 3 holds
				// pages 5 and 6. The left page gets flag true and the right page gets false. Other
				// layouts need the page to equal the displayed index.
				if (viewMode != 1 && (viewMode != 2 || !isDoublePage)) {
					int pgCount = (readerView.getDisplayedViewIndex() * 2) - 1;
					int pgCount2 = (readerView.getDisplayedViewIndex() * 2);

					if (pgCount == Integer.parseInt(currentPage)) {
						if (value < 100) {
							((PDFPageView) readerView.getDisplayedView()).updateProgress(
									value, 1, true, readerView
											.getDisplayedViewIndex());
						}
					} else if (pgCount2 == Integer.parseInt(currentPage) && value < 100) {
						((PDFPageView) readerView.getDisplayedView()).updateProgress(
								value, 1, false, readerView
										.getDisplayedViewIndex());
					}
				} else if (Integer.parseInt(currentPg) == Integer
						.parseInt(currentPage) && value < 100) {
					((PDFPageView) readerView.getDisplayedView()).updateProgress(
							value, 1, true, readerView
									.getDisplayedViewIndex());
				}
			}

		}

		/**
		 * Favourite pages are written as WEBP at quality 80 on API 14 and up, otherwise as JPEG at
		 * 100.
		 */
		private void saveBitmap(Bitmap image, String strFilePath, String pageNo) {

			if (image != null) {
				File imageFile = new File(strFilePath, "" + pageNo);
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(imageFile);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						image.compress(Bitmap.CompressFormat.WEBP, 80, os);
					} else
						image.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty file is removed so it is never taken for a cached page.
				if (imageFile.length() == 0) {
					imageFile.delete();
				}
			}
		}

		/**
		 * The bitmap is recycled at the end, so callers must not use it after this call.
		 */
		private void savePageBitmap(Bitmap image, int page,
									int currentId, int pages) {
			if (image != null) {

				File imageFile = new File(cacheDir, "" + page);
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(imageFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
					// Stamp the user id on selected pages
					if (!isPreview && ((pageItems.size() - 3) == currentId || (pageItems.size() - 6) == currentId)) {
						int height = image.getHeight();

						String text = userDetails.getUserID();
						// This draws onto the page bitmap itself, so the bitmap has to be mutable.
						Canvas canvas = new Canvas(image);
						canvas.drawBitmap(image, 0.0f, 0.0f, null);
						Paint paint = new Paint();
						paint.setColor(Color.LTGRAY);
						paint.setTextSize(7);
						paint.setAlpha(180);
						paint.setAntiAlias(true);
						canvas.drawText(text, 10, height - 10, paint);
					}
				}

				// The page image is stored as JPEG data behind a three byte prefix
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				// The file is the JPEG bytes shifted by three, with three bytes of value 32 in
				// front. A 50,000-byte JPEG becomes a 50,003-byte file.
				byte[] artBArray = new byte[byteArray.length + 3];
				artBArray[0] = (byte) 32;
				artBArray[1] = (byte) 32;
				artBArray[2] = (byte) 32;
				for (int i = 0; i < byteArray.length; i++) {
					artBArray[i + 3] = byteArray[i];
				}
				try {
					os.write(artBArray);
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imageFile.length() == 0) {
					imageFile.delete();
				}

				// Also create thumbnail
				File thumbnail = new File(cacheDir + "/" + page + "_1");
				// The thumbnail is rebuilt only when it is missing or empty. This must run before
				// recycle, below.
				if (!thumbnail.exists()) {
					createThumbnail(image, page, currentId, pages);
				} else if (thumbnail.length() == 0) {
					thumbnail.delete();
					createThumbnail(image, page, currentId, pages);
				}

				image.recycle();

			}
		}

		/**
		 * Builds the "<page>_1" thumbnail at 90x120 dp when layoutMode is "1", otherwise at
		 * 125x160 dp. At density 2.0 that is 180x240 or 250x320 px. Afterwards it posts
		 * "-1,<currentId>,<pages>".
		 */
		private void createThumbnail(Bitmap image, int page,
									 int currentId, int pages) {
			Bitmap thumbnailBitmap = null;
			boolean decodedHere = false;
			if (image == null) {
				image = BitmapFactory.decodeFile(cacheDir + "/" + page);
				decodedHere = true;
			}

			File thumbnail = new File(cacheDir, page + "_1");
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(thumbnail);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			try {
				if (PDFActivity.this.layoutMode.equalsIgnoreCase("1")) {
					int thumbWidth = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics());
					int thumbHeight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
									.getDisplayMetrics());

					thumbnailBitmap = Bitmap.createScaledBitmap(image, thumbWidth, thumbHeight, true);
				} else {
					int thumbWidth = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 125, getResources()
									.getDisplayMetrics());
					int thumbHeight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
									.getDisplayMetrics());

					thumbnailBitmap = Bitmap.createScaledBitmap(image, thumbWidth, thumbHeight, true);
				}
			} catch (OutOfMemoryError e) {
				ErrorLogger.log(e);
				System.gc();
				return;
			}

			thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			try {
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (thumbnail.length() == 0) {
				thumbnail.delete();
			}

			thumbnailBitmap.recycle();
			// Only a bitmap decoded here is recycled. A bitmap passed in belongs to the caller.
			if (decodedHere) {
				image.recycle();
			}

			publishProgress(new String[] { "-1," + currentId + "," + pages });
		}

		/**
		 * This is a move: the source is deleted, but only after both streams are closed without
		 * error.
		 */
		private void copyFile(File src, File dst) {
			try {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				src.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Renders one page on a background task. folderPath is the folder and controlNumber the file
		 * name for favourites. Note that pages reaches savePageBitmap as currentId, and offset
		 * reaches it as pages.
		 */
		private void renderPage(final int page, final int pages,
								final boolean searched, final int offset, String folderPath,
								boolean isFavorite, String controlNumber, boolean isRead) {

			BackgroundTask<ReadingState, Void, Void> renderPageTask = new BackgroundTask<ReadingState, Void, Void>() {

				@Override
				protected Void doInBackground2(ReadingState... params) {

					ReadingState state = params[0];
					// cancelled is checked once, before the work starts.
					if (!cancelled) {

						try {
							ParcelFileDescriptor fd = null;
							PdfDocument document = null;
							String pwd = "";

							// For favourites, read state picks "<name>.pdf" and otherwise
							// "<name>_land.pdf". These files open without a password.
							if (state.isFavorite()) {
								if (state.isRead()) {
									fd = ParcelFileDescriptor
											.open(new File(
															state.getTitle()
																	+ "/"
																	+ state.getSubtitle()
																	+ ".pdf"),
													ParcelFileDescriptor.MODE_READ_ONLY);
								} else {
									fd = ParcelFileDescriptor
											.open(new File(
															state.getTitle()
																	+ "/"
																	+ state.getSubtitle()
																	+ "_land"
																	+ ".pdf"),
													ParcelFileDescriptor.MODE_READ_ONLY);
								}
								document = pdfiumCore.newDocument(fd);
							} else {
								fd = ParcelFileDescriptor
										.open(new File(
														state.getTitle()
																+ "/" + state.getPageNumber()
																+ ".pdf"),
												ParcelFileDescriptor.MODE_READ_ONLY);

								if (encryptedFlag.equals("1")) {
									pwd = issueCode;
								} else {
									pwd = appValues.getPdfPassword();
								}

								// Passwords containing "_v2_" open a copy of the file's bytes,
								// with the page number plus one appended to the password. Page 4
								// uses pwd + "5".
								if (pwd.contains("_v2_")) {
									int pg = state.getPageNumber();

									File file = new File(storagePath
											+ "/" + pg + ".pdf");
									byte[] bytes = readFileBytes(file);
									int ips = bytes.length;

									// Drop the byte at index 1 before opening the data
									byte[] file1Data = new byte[bytes.length - 1];
									// Copies every byte except index 1. [a,b,c,d] becomes [a,c,d].
									for (int z = 0; z < ips - 1; z++) {
										if (z >= 1) {
											file1Data[z] = bytes[z + 1];
										} else if (z < 1) {
											file1Data[z] = bytes[z];
										}
									}
									document = pdfiumCore.newDocument(file1Data,
											pwd + (pg + 1));
								} else {
									document = pdfiumCore.newDocument(fd,
											pwd);
								}
							}

							pdfiumCore.openPage(document,
									0);

							int width = pdfiumCore.getPageWidth(document, 0);
							int height = pdfiumCore.getPageHeight(document, 0);

							if (state.isFavorite()) {
								if (state.isRead()) {
									pdfiumCore.setAdPortraitSize(state.getSubtitle(),
											new PointF(width, height));
								} else {
									pdfiumCore.setAdLandscapeSize(state.getSubtitle(),
											new PointF(width, height));
								}
							} else {
								pdfiumCore.setPageSize(state.getPageNumber(),
										new PointF(width, height));
							}

							// Links are collected for two fit sizes, but the bitmap is rendered
							// only at the first.
							PointF fitSize = computeFitSize(width, height, true);

							List<PdfDocument.Link> links = pdfiumCore
									.getPageLinks(document,
											(int) fitSize.x, (int) fitSize.y);

							if (state.isFavorite()) {
								if (state.isRead()) {
									pdfiumCore.setAdLinks(state.getSubtitle(), links, true);
								}
							} else {
								pdfiumCore.setPageLinks(state.getPageNumber(), links, true);
							}

							PointF fitSize2 = computeFitSize(width, height, false);

							List<PdfDocument.Link> links2 = pdfiumCore
									.getPageLinks(document,
											(int) fitSize2.x, (int) fitSize2.y);

							if (state.isFavorite()) {
								if (!state.isRead()) {
									pdfiumCore.setAdLinks(state.getSubtitle(), links2, false);
								}
							} else {
								pdfiumCore.setPageLinks(state.getPageNumber(), links2, false);
							}

							if (!state.isFavorite()) {
								if (pdfiumCore.hasRichMedia(document, 0)) {

									// Highlight rectangles are read from the same page file with
									// the same password. Each is mapped to both fit sizes as a
									// "MEDIA:<label>" link.
									ArrayList<PageBounds> boundsList = parseHighlightRects(storagePath + "/" + state.getPageNumber() + ".pdf", pwd);

									if (boundsList != null && boundsList.size() > 0) {
										List<PdfDocument.Link> bounds2Links = new ArrayList<>();
										List<PdfDocument.Link> bounds2Links2 = new ArrayList<>();
										for (PageBounds bounds : boundsList) {
											RectF rect = pdfiumCore.mapRectToDevice(document, 0, 0, 0, (int) fitSize.x, (int) fitSize.y, 0, bounds.getBounds());

											PdfDocument.Link boundsLinks = new PdfDocument.Link(rect, 0, "MEDIA:" + bounds.getLabel());
											bounds2Links.add(boundsLinks);

											rect = pdfiumCore.mapRectToDevice(document, 0, 0, 0, (int) fitSize2.x, (int) fitSize2.y, 0, bounds.getBounds());

											boundsLinks = new PdfDocument.Link(rect, 0, "MEDIA:" + bounds.getLabel());
											bounds2Links2.add(boundsLinks);
										}

										pdfiumCore.setPortraitHighlights(state.getPageNumber(), bounds2Links);

										pdfiumCore.setLandscapeHighlights(state.getPageNumber(), bounds2Links2);
									}

								}
							}

							// RGB_565 has no alpha and uses 2 bytes per pixel. A 1000x1400 page
							// takes about 2.8 MB.
							Bitmap bitmap = Bitmap.createBitmap((int) fitSize.x, (int) fitSize.y,
									Bitmap.Config.RGB_565);

							pdfiumCore.renderPageBitmap(document, bitmap, 0, 0,
									0, (int) fitSize.x, (int) fitSize.y, false);

							if (state.isFavorite()) {
								if (state.isRead()) {
									saveBitmap(bitmap, state.getTitle(),
											state.getSubtitle());
								} else {
									saveBitmap(bitmap, state.getTitle(),
											state.getSubtitle() + "_land");
								}
							} else {
								savePageBitmap(bitmap,
										state.getPageNumber(),
										state.getPageCount(),
										state.getScrollY());
							}

							if (pdfiumCore != null) {
								if (document != null) {
									pdfiumCore.closeDocument(document);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}

			};

			ReadingState readingState = new ReadingState();
			readingState.setTitle(folderPath);
			readingState.setFavorite(isFavorite);
			readingState.setSubtitle(controlNumber);
			readingState.setPageNumber(page);
			readingState.setPageCount(pages);
			readingState.setLocked(searched);
			readingState.setScrollY(offset);
			readingState.setRead(isRead);

			// Searched pages use a new ThreadPerTaskExecutor instead of the default execute.
			if (searched)
				renderPageTask.executeOnExecutor(new ThreadPerTaskExecutor(), readingState);
			else
				renderPageTask.execute(readingState);
		}

        private void downloadPage(String url, int i) {

            // Pages of an issue go under rootPath/<magazineId>/<magazineId>/<issueId>/ads, with
            // the magazine id repeated.
            final String DIR_PATH = EvrorexApp.basePath + "/" + magazineId + "/" + magazineId + "/" + issueId + "/ads";
            File pageDir = new File(DIR_PATH);
            if (pageDir != null && !pageDir.exists()) pageDir.mkdirs();

            String fileName = getFileNameFromUrl(url);

            File pageFile = new File(pageDir.getPath() + "/" + fileName);
            InputStream in = null;
            OutputStream out = null;

            try {
                long fileLength = 0L;

                if (offlineFlag.equals("1")) {
                    // offline: the page is read from local storage
                    try {
                        in = downloadHelper.openPageStream(bookmarkPath, url);
                        fileLength = downloadHelper.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    URL imageUrl = new URL(url);
                    // The multi-argument URI constructor quotes characters that are illegal in a
                    // URI, such as spaces in the path or query, before the connection is opened.
                    URL requestUrl = new URI(imageUrl.getProtocol(), imageUrl.getUserInfo(), imageUrl.getHost(), imageUrl.getPort(), imageUrl.getPath(), imageUrl.getQuery(), imageUrl.getRef()).toURL();
                    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                    // Redirects are followed by hand, and only for a single 301 hop. Other 3xx
                    // codes are not followed here.
                    connection.setInstanceFollowRedirects(false);
                    connection.connect();

                    if (connection.getResponseCode() == 301) {
                        String baseLocation = connection.getHeaderField("Location");
                        connection.disconnect();

                        requestUrl = new URL(baseLocation);
                        connection = (HttpURLConnection) requestUrl.openConnection();
                        connection.setInstanceFollowRedirects(false);
                        connection.connect();
                    }
                    in = new BufferedInputStream(requestUrl.openStream());
                    // When the server sends no length, getContentLength returns -1, so the size
                    // check below deletes the file.
                    fileLength = connection.getContentLength();
                }
                pageFile.createNewFile();

                out = new FileOutputStream(pageFile);

                byte[] buffer = new byte[8192];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                // A copy whose size differs from the reported length is deleted before unpackFile
                // is reached.
                if (pageFile.length() != fileLength)
                    pageFile.delete();

                unpackFile(pageFile);

                // Progress is reported as a single string holding a code and the page index. For
                // page 3 the value is "-4,3".
                publishProgress(new String[]{"-4," + i});

            } catch (Exception e) {
                ErrorLogger.logException(e);
                e.printStackTrace();

            } finally {
                // the downloaded archive is not kept
                pageFile.delete();
                try {
                    out.flush();
                    out.close();
                    in.close();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        private void downloadAd(String folderName, String url, String fileName) {

            // Ads are stored under rootPath/ads/<folderName>, which does not depend on the issue.
            final String DIR_PATH = EvrorexApp.basePath + "/ads/" + folderName;
            File pageDir = new File(DIR_PATH);
            if (pageDir != null && !pageDir.exists()) pageDir.mkdirs();

            // The download is written under a "temp" prefix and renamed to <fileName>.pdf only
            // when its size matches. A partial file therefore never carries the final name.
            File pageFile = new File(DIR_PATH + "/" + "temp" + fileName);

            InputStream in = null;
            OutputStream out = null;

            try {
                URL imageUrl = new URL(url);
                URL requestUrl = new URI(imageUrl.getProtocol(), imageUrl.getUserInfo(), imageUrl.getHost(), imageUrl.getPort(), imageUrl.getPath(), imageUrl.getQuery(), imageUrl.getRef()).toURL();
                HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();

                // HEAD fetches only the headers and any 301 Location. The body is read by
                // openStream, which makes a new request. The 5 s timeouts apply to the header
                // request.
                connection.setRequestMethod("HEAD");
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.connect();

                if (connection.getResponseCode() == 301) {

                    String baseLocation = connection.getHeaderField("Location");
                    connection.disconnect();

                    requestUrl = new URL(baseLocation);
                    connection = (HttpURLConnection) requestUrl.openConnection();

                    connection.setRequestMethod("HEAD");
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    connection.connect();
                }

                in = new BufferedInputStream(requestUrl.openStream());

                long fileLength = connection.getContentLength();

                connection.disconnect();

                pageFile.createNewFile();

                out = new FileOutputStream(DIR_PATH + "/" + "temp" + fileName);

                byte[] buffer = new byte[8192];
                int len;

                // Clearing running stops the copy early. The short file then fails the length
                // check and is deleted.
                while ((len = in.read(buffer)) != -1 && running) {
                    out.write(buffer, 0, len);
                }

                if (pageFile.length() != fileLength)
                    pageFile.delete();
                else {
                    pageFile.renameTo(new File(DIR_PATH + "/" + fileName + ".pdf"));
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    if (in != null)
                        in.close();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

	// Holds the views of one thumbnail row so a recycled row does not search its layout again.
	public static class PageThumbHolder {
		private LinearLayout container;
		private ImageView thumbImage;
		private FrameLayout frame;
		private TextView pageLabel;
		private ImageView easyReadIcon;

		private LinearLayout.LayoutParams containerParams, containerParams2;
	}
	// Saves the displayed page as a JPEG at quality 100 in files/ClippingImages/clip_image.jpg,
	// then opens the crop screen or the restriction dialog.
	private class ClipImageTask extends BackgroundTask<Void, Void, Uri> {

		String clipFileName;

		@Override
		protected Uri doInBackground(Void... params) {
			String imagePath = getFilesDir().getAbsolutePath() + "/ClippingImages/";
			File cacheDir = new File(imagePath);
			clipFileName = "clip_image";

			if (!cacheDir.exists())
				cacheDir.mkdirs();

			File clipImage = new File(imagePath, clipFileName + ".jpg");

			// Only one clip file exists at a time; each new clip replaces the last.
			if (clipImage.exists())
				clipImage.delete();

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(clipImage);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			// If the displayed view is not a PageView, clipBitmap keeps whatever value it held
			// before.
			if(readerView.getDisplayedView() instanceof PageView) {
				PageView pdfPageView = (PDFPageView) readerView.getDisplayedView();
				clipBitmap=pdfPageView.bitmapHolder.getBitmap();
			}
			clipBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			try {
				bos.flush();
				bos.close();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dropping the reference lets the page bitmap be collected once it has been written.
			clipBitmap = null;

			return Uri.fromFile(clipImage);
		}


		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);

			String imageFolder = getFilesDir().getAbsolutePath() + "/ClippingImages/";

			File cacheDir = new File(imageFolder);
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			clipFile = new File(imageFolder, clipFileName + ".jpg");
			SharedPreferences prefs = getSharedPreferences("Crop_Restrict_Preference", MODE_PRIVATE);
			// The crop count is kept per issueId2 in "Crop_Restrict_Preference". This task only
			// reads it and never increases it. Below 5, the crop screen opens at once with 0
			// passed to setCropPercent. From 5 on, the user must first accept the dialog, and then
			// 80 is passed to setCropPercent and the orientation check to setLandscape.
			int count = prefs.getInt(issueId2, 0);
			if(count<5) {
				CropimageDetailsModel cropimageDetailsModel = new CropimageDetailsModel(String.valueOf((((PDFPageView)readerView.getDisplayedView()).getPage())), magazineId, issueId, issueCode,articleTitle3,storagePath,isDoublePage,direction,orientation);
				CropImage.activity(result)
						.setOutputUri(Uri.fromFile(clipFile))
						.setCropDetails(cropimageDetailsModel)
						.setGuidelines(CropImageView.Guidelines.ON)
						.setFixAspectRatio(true)
						.setCropPercent(0)
						.setLandscape(false)
						.start(PDFActivity.this);
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
				alertDialogBuilder.setTitle("Crop and Share Restriction");
				alertDialogBuilder
						.setMessage("Since you've already cropped and shared 5 full pages from this issue, you can continue to crop and share 80% of the pages from now on.")
						.setPositiveButton(getResources().getString(R.string.ok_small),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								CropimageDetailsModel cropimageDetailsModel = new CropimageDetailsModel(String.valueOf((((PDFPageView)readerView.getDisplayedView()).getPage())), magazineId, issueId, issueCode,articleTitle3,storagePath,isDoublePage,direction,orientation);
								CropImage.activity(result)
										.setOutputUri(Uri.fromFile(clipFile))
										.setCropDetails(cropimageDetailsModel)
										.setGuidelines(CropImageView.Guidelines.ON)
										.setFixAspectRatio(true)
										.setCropPercent(80)
										.setLandscape(orientation.equals("2"))
										.start(PDFActivity.this);
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

			// The progress dialog is closed in both branches, even while the restriction dialog is
			// still open.
			progressDialog.dismiss();
		}
	}

	// Each item and its id are simply the position in pageItems2.
	class ThumbnailAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private PageThumbHolder holder;

		public ThumbnailAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);

		}

		public int getCount() {
			return pageItems2.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Alignment, padding and layout params are worked out only when a row view is first
			// inflated. A recycled view keeps the ones made for the position it was first built
			// for; only the icon, label, frame background and image are refreshed for each
			// position.
			if (convertView == null) {
				try {
					holder = new PageThumbHolder();
					convertView = inflater.inflate(
							R.layout.pdfactivity_thumbnail, null);

					holder.container = convertView
							.findViewById(R.id.layout_thumnail_gallery);
					holder.thumbImage = convertView
							.findViewById(R.id.thumb_image);
					holder.pageLabel = convertView
							.findViewById(R.id.page_no1);
					holder.frame = convertView.findViewById(R.id.thumb_image_frame);
					holder.easyReadIcon = convertView.findViewById(R.id.is_easy_read_available);



					// In both modes the container is 15 dp wider and 35 dp taller than the frame.
					// For example, 100x155 around 85x120 when layoutMode is "1", and 140x195
					// around 125x160 otherwise.
					if (layoutMode.equals("1")) {

						holder.containerParams = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 85,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 120,
										getResources().getDisplayMetrics()));


						holder.containerParams.topMargin = currentPosition;

						holder.containerParams2 = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 100,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 155,
										getResources().getDisplayMetrics()));

					} else {

						holder.containerParams = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 125,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 160,
										getResources().getDisplayMetrics()));


						holder.containerParams.topMargin = currentPosition;

						holder.containerParams2 = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 140,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 195,
										getResources().getDisplayMetrics()));

					}

					// An empty device path skips alignment, so the frame keeps the default
					// gravity.
					if (!pageItems2.get(position).getDevicePath().equals("")) {

						// The device path is read as a page number. With direction "0", even pages
						// sit left and odd pages right, and the padding on the side facing the
						// partner page is dropped so the two thumbnails join. The first and last
						// items keep padding on all sides. Any other direction swaps the sides and
						// leaves padding unchanged.
						if (direction.equalsIgnoreCase("0")) {
							// A device path that is not a number throws NumberFormatException. The
							// catch below handles it, and the finally block still applies the
							// layout params.
							if (Integer.parseInt(pageItems2.get(position).getDevicePath()) % 2 == 0) {
								if (position == 0)
									holder.thumbImage.setPadding(
											smallMarginPx, smallMarginPx,
											smallMarginPx, smallMarginPx);
								else
									holder.thumbImage.setPadding(0,
											smallMarginPx, smallMarginPx,
											smallMarginPx);
								holder.containerParams.gravity = Gravity.LEFT;
							} else {
								if (position == pageItems2.size() - 1)
									holder.thumbImage.setPadding(
											smallMarginPx, smallMarginPx,
											smallMarginPx, smallMarginPx);
								else
									holder.thumbImage.setPadding(
											smallMarginPx, smallMarginPx, 0,
											smallMarginPx);

								holder.containerParams.gravity = Gravity.RIGHT;
							}
						} else {
							if (Integer.parseInt(pageItems2.get(position).getDevicePath()) % 2 == 0) {
								holder.containerParams.gravity = Gravity.RIGHT;
							} else {
								holder.containerParams.gravity = Gravity.LEFT;
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					// These lines sit in finally so the params and tag are set even when alignment
					// fails.
					holder.container.setLayoutParams(holder.containerParams2);
					holder.frame.setLayoutParams(holder.containerParams);
					convertView.setTag(holder);
				}

			} else {
				holder = (PageThumbHolder) convertView.getTag();
			}
			try {
				if(pageItems2.get(position).isEasyRead())
					holder.easyReadIcon.setVisibility(View.VISIBLE);
				else
					holder.easyReadIcon.setVisibility(View.GONE);

				holder.pageLabel.setText(pageItems2.get(position).getTitle());
				holder.frame.setBackgroundResource(R.drawable.borderxmlplain);

				imageLoader.displayImage(
						pageItems2.get(position).getThumbNailURL(),
						holder.thumbImage, 0);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return convertView;
		}

	}

	private class PageLoadTask extends BackgroundTask<String, Void, Void> {
		/**
		 * Each download and render step checks this flag first, so clearing it skips any steps not
		 * yet started.
		 */
		public boolean alive;

		@Override
		protected Void doInBackground(String... params) {
			// Any failure is only logged and ends this load.
			try {
				// Single-page view, or double view showing one page, loads only params[0], with
				// params[1] as its slot index.
				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
					if (alive && !new File(storagePath + "/" + params[0] + ".pdf").exists()) {
						if (encryptedFlag.equals("1")) {
							// Encrypted pages come from a path where every "files" in docName
							// becomes "sgfiles", with the fingerprint added as an extra folder.
							downloadTask.downloadFile(docName.replace("files", "sgfiles") + "/" + fingerprint + "/" +
											(Integer.parseInt(params[0]) + 1) + ".pdf",
									params[0] + ".pdf", Integer.parseInt(params[0]), 0);
						} else {
							downloadTask.downloadFile(docName + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf",
									params[0] + ".pdf", Integer.parseInt(params[0]), 1);
						}
					}
					if (alive && !new File(storagePath + "/" + params[0]).exists() && new File(storagePath + "/" + params[0] + ".pdf").exists()) {
						downloadTask.renderPage(Integer.parseInt(params[0]), Integer.parseInt(params[1]), true, -1, storagePath, false, "", false);
					}
				} else if (viewMode == 2) {
					// "-1" means the spread has no left-hand page, so only the right-hand one is
					// loaded.
					if (!params[0].equalsIgnoreCase("-1")) {
						if (alive && !new File(storagePath + "/" + params[0] + ".pdf").exists()) {
							if (encryptedFlag.equals("1")) {
								downloadTask.downloadFile(docName.replace("files", "sgfiles") + "/" + fingerprint + "/" +
												(Integer.parseInt(params[0]) + 1) + ".pdf",
										params[0] + ".pdf", Integer.parseInt(params[0]), 0);
							} else {
								downloadTask.downloadFile(docName + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf",
										params[0] + ".pdf", Integer.parseInt(params[0]), 1);
							}
						}
						if (alive && !new File(storagePath + "/" + Integer.parseInt(params[0])).exists() && new File(storagePath + "/" + params[0] + ".pdf").exists()) {
							// Spread s fills slots 2s-1 and 2s, so spread 3 renders into slots 5
							// and 6. The fourth argument is that slot minus the empty slots before
							// it.
							downloadTask.renderPage(Integer.parseInt(params[0]), Integer.parseInt(params[1]) * 2 - 1, true,
									Integer.parseInt(params[1]) * 2 - 1 - countEmptyBefore(Integer.parseInt(params[1]) * 2 - 1), storagePath, false, "", false);
						}
					}
					// The right-hand page of the spread, unless this spread ends the issue
					if (viewMode == 2 && Integer.parseInt(params[1]) * 2 != pageCount + pageOffset) {
						// The right-hand page is device page params[0]+1, fetched from server file
						// params[0]+2 because remote numbering starts at 1.
						if (alive && !new File(storagePath + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf").exists()) {
							if (encryptedFlag.equals("1")) {
								downloadTask.downloadFile(docName.replace("files", "sgfiles") + "/" + fingerprint + "/" + (Integer.parseInt(params[0]) + 2) + ".pdf",
										(Integer.parseInt(params[0]) + 1) + ".pdf", (Integer.parseInt(params[0]) + 1), 1);
							} else {
								downloadTask.downloadFile(docName + "/" + (Integer.parseInt(params[0]) + 2) + ".pdf",
										(Integer.parseInt(params[0]) + 1) + ".pdf", (Integer.parseInt(params[0]) + 1), 1);
							}
						}
						if (alive && !new File(storagePath + "/" + (Integer.parseInt(params[0]) + 1)).exists() && new File(storagePath + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf").exists()) {
							downloadTask.renderPage((Integer.parseInt(params[0]) + 1), Integer.parseInt(params[1]) * 2, true,
									Integer.parseInt(params[1]) * 2 - countEmptyBefore(Integer.parseInt(params[1]) * 2), storagePath, false, "", false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the reference lets the next page load start. For a bookmark open, the
			// full-issue download starts here only once, because articlesAvailable is cleared
			// first.
			alive = false;
			currentLoadTask = null;
			if (action.equalsIgnoreCase("bookmark") && articlesAvailable) {
				articlesAvailable = false;
				if (downloadTask == null) {
					downloadTask = new DownloadTask();
				}
				downloadTask.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);
			}
		}

	}

	/**
	 * @class LoadArticlesTask
	 */
	private class LoadArticlesTask extends BackgroundTask<String, Void, GetDetailedArticles> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetDetailedArticles doInBackground2(String... params) {
            ApiServices apiServices = ApiServiceFactory.createMaglistsV1Api();
			GetDetailedArticles articles = new GetDetailedArticles();
            try {
                // The caller must pass at least three strings; params[0] goes to both the request
                // and the database save.
                Call<GetDetailedArticles> getLatestIssueCall = apiServices.getEasyReadByIssue(params[0], params[2], "8.3.3");
                ArrayList<Articles> list = new ArrayList<>();
                // If execute() throws, the empty model created above is returned. If the body is
                // null, the dereference below throws and null is returned. In both cases the
                // database and the in-memory lists keep their earlier contents.
                articles = getLatestIssueCall.execute().body();
                list.addAll(articles.Articles);

				// The fetched articles are stored before the in-memory lists are touched, so a
				// failure while refreshing the lists does not lose the saved copy.
				apiService.saveEasyReadArticles(params[1], params[0], list);

				// All three lists are cleared before articles2 is refilled, so they hold only this
				// response and never mix it with an earlier load.
				if (!articles2.isEmpty()) {
					articles2.clear();
				}
				if (PDFActivity.this.articles.size() > 0) {
					PDFActivity.this.articles.clear();
				}
				if (!articlesCache.isEmpty()) {
					articlesCache.clear();
				}
				articles2.addAll(list);
				addEasyReadArticles(list);
				applyArticleTitleCoords();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return articles;
		}

		@Override
		protected void onPostExecute2(GetDetailedArticles result) {
			super.onPostExecute2(result);
			// The panel is shown only outside preview and when at least one article arrived.
			// onEasyReadArticlesLoaded runs either way, even after a failed fetch.
			if (!isPreview && articles2 != null && articles2.size() > 0 && articlesLayout != null) {
				articlesLayout.setVisibility(View.VISIBLE);
			}
			onEasyReadArticlesLoaded();
		}
	}

	// Sends a delete request for one bookmark, then on success updates the stored bookmarks,
	// rebuilds the in-memory list without that position and records the event.
	public class DeleteBookmarkTask extends BackgroundTask<Void, Void, DeleteBookmark> {

		String pageNumber;
		String bookmarkId;
		String position;

		private DeleteBookmarkTask(String _position, String _pageNumber, String _bookmarkId) {
			position = _position;
			pageNumber = _pageNumber;
			bookmarkId = _bookmarkId;
		}

		@Override
		protected DeleteBookmark doInBackground2(Void... params) {

			BookmarkWebService bookmarkWebService = new BookmarkWebService(PDFActivity.this);
            DeleteBookmark deleteBookmark = null;

            UserId userId = new UserId();
            userId.setUid(userDetails.getUuID());
            userId.setMid(magazineId);
            userId.setIss_id(issueId);
            userId.setPi(String.valueOf(currentPage2));
            userId.setPi(String.valueOf(currentPage2));
            userId.setId(bookmarkId);
            // The device's ANDROID_ID is sent along with the user id in the request.
            userId.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            userId.setOs("android");
            deleteBookmark = bookmarkWebService.deleteBookmark(userId);
            return deleteBookmark;
		}

		@Override
		protected void onPostExecute2(DeleteBookmark deleteBookmarkMessage) {
			super.onPostExecute2(deleteBookmarkMessage);
			// Only a "Success" status changes local state; any other reply leaves the database and
			// the bookmark list as they were.
			if (deleteBookmarkMessage != null && deleteBookmarkMessage.getStatus().equals("Success")) {
				// Local removal uses the first pending bookmark's id, not the bookmarkId given to
				// this task, so pendingBookmarks must hold at least one entry when a delete
				// succeeds.
				apiService.removeBookmark(pendingBookmarks.get(0).getId());
				apiService.setLastBookmarkId(pendingBookmarks.get(0).getId());
				apiService.saveBookmarks(pendingBookmarks, "2");

				// Rebuild the bookmark list without the removed position
				ArrayList<Bookmarks> bookmarksListTemp = new ArrayList<>();
				for (int i = 0; i < bookmarks.size() - 1; i++) {
					new Bookmarks();
					final Bookmarks bookmarkz = bookmarks.get(i);
					// The position string is parsed as a list index; it must be numeric, or
					// Integer.valueOf throws NumberFormatException here.
					if (i != Integer.valueOf(position)) {
						bookmarksListTemp.add(bookmarkz);
					}
				}
				// A new list instance replaces the old one, so any reference held to the previous
				// list keeps its old contents.
				bookmarks = new ArrayList<>();
				bookmarks.addAll(bookmarksListTemp);
				loadBookmarks();

				HashMap<String, Object> values = new HashMap<>();
				values.put("Magazine ID", magazineId);
				values.put("Issue ID", issueId);
				values.put("Page Number", pageNumber);
				values.put("Action", "Removed");
				values.put("OS", "Android");
				AppUtils.trackEvent(context, values);
				updateReaderState();
			}
		}
	}

	// Sends an add request for the current page, then on success stores the new bookmark locally
	// and records the event.
	public class AddBookmarkTask extends BackgroundTask<Void, Void, AddBookMarkModel> {
		String pageNumber;

		public AddBookmarkTask(String _pageNumber) {
			pageNumber = _pageNumber;
		}

		@Override
		protected AddBookMarkModel doInBackground2(Void... params) {
			BookmarkWebService bookmarkWebService = new BookmarkWebService(PDFActivity.this);
            AddBookMarkModel addBookMarkModel = null;

            UserId userId = new UserId();
            userId.setUid(userDetails.getUuID());
            userId.setMid(magazineId);
            userId.setIss_id(issueId);
            userId.setPi(String.valueOf(currentPage2));
            userId.setIt("1");
            userId.setBp("1");
            userId.setBt("1");
            // The title is sent as the magazine name and the article title joined by "|".
            userId.setTit(magazineName + "|" + articleTitle3);
            userId.setOs("android");
            userId.setFt(feedType);
            userId.setUdid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            addBookMarkModel = bookmarkWebService.addBookmark(userId);
            return addBookMarkModel;
		}

		@Override
		protected void onPostExecute2(AddBookMarkModel addBookMarkMessage) {
			super.onPostExecute2(addBookMarkMessage);
			if (addBookMarkMessage != null && addBookMarkMessage.getStatus().equals("Success")) {

                Bookmarks bookmarks = new Bookmarks();
                long largeTime = System.currentTimeMillis();
                // The bookmark date is stored in whole seconds, for example 5,123 ms becomes 5.
                long trimTime = largeTime / 1000;
                bookmarks.setUid(userDetails.getUuID());
                bookmarks.setBp("1");
                bookmarks.setIt(articleSection);
                bookmarks.setId(addBookMarkMessage.getMsg().getId());
                bookmarks.setTit(magazineName);
                bookmarks.setMid(magazineId);
                bookmarks.setFt(feedType);
                bookmarks.setPi(pageNumber);
                bookmarks.setBd(Long.toString(trimTime));
                bookmarks.setIss_id(issueId);
                bookmarks.setBt("1");
                pendingBookmarks.add(bookmarks);

                // Without the database helper, the bookmark list, the page set and the reader
                // state all stay unchanged, even though the server reported success.
                if (apiService != null) {
                    apiService.setLastBookmarkId(pendingBookmarks.get(0).getId());
                    apiService.saveBookmarks(pendingBookmarks, "1");
                    apiService.cacheBookmarks(pendingBookmarks);
                    PDFActivity.this.bookmarks.add(bookmarks);
                    bookmarkedPages.add(pageNumber);
                    updateReaderState();

                    HashMap<String, Object> values = new HashMap<>();
                    values.put("Magazine ID", magazineId);
                    values.put("Issue ID", issueId);
                    values.put("Page Number", pageNumber);
                    values.put("Action", "Added");
                    values.put("OS", "Android");
                    AppUtils.trackEvent(context, values);
                }
			}
		}
	}
}
