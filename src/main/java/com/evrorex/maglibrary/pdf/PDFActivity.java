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
import analytics.PageSource;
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

/**
 * Reader screen for one issue. It builds the page list with advertisement pages mixed in, reports
 * ad campaign hits, and starts the payment, contents and login screens.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, GoldSubscriptionDialog.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, VodafoneGoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {
    public int pageWidth;
    private Dialog clippingDialog;
    public int pageHeight;
    private ViewSwitcher pageSwitcher;
    public int pageCount;
    private TextView pageIndicator;
    public int screenHeight;
    private TextView docNameText;
    private com.facebook.e_2 facebookCallbackManager;
    private TextView userIdText;
    private long startTime;
    private TextView articleTitle;
    private com.facebook.share.widget.b_2 facebookShareWidget;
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
    private String planName;
    public String mediaBaseUrl;
    private DisplayMetrics displayMetrics;
    private String cdnVersion;
    private String sectionIndex;
    public MagFlyLinks[] flyLinks;
    private Gallery thumbnailGallery;
    private String articleSection;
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
    private LinearLayout bottomBar2;
    private ImageView coverImage;
    public int currentPage;
    private LinearLayout bottomBar3;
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
    private final int displayMode = 219;
    private final int footerHeight = 220;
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
    private int viewMode = 0;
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
    private boolean isSubscribed = false;
    private boolean isGoldUser = false;
    private boolean purchaseInProgress = false;
    private String readMode = "1";
    private ServerSyncTask syncTask = null;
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
                            ApiServiceFactory.getService().trackAdCampaign(interactive.getCampid(), createRandomToken(), magData.get(0).getPubId(), interactive.getAid(), userDetails.getUuID(), platform, "android", androidId, interactive.getInterid(), magazineId, "" + currentPage2, params[0].getSession(), "7", userDetails.getCountry_Code(), magData.get(0).getOriginCode(), userDetails.getStoreID(), "" + params[0].getCount(), issueId).execute().body();
                        }
                    } catch (Exception e) {
                        // Any failure, including a network error or a missing userDetails, is only
                        // printed. Nothing is retried.
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(new PdfTaskExecutor(), new AdvertisementCampignTrack[]{advertisementCampignTrack});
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

    private void openLoginScreen() {
        Intent loginIntent = new Intent(PDFActivity.this, LoginNewActivity.class);
        loginIntent.putExtra("fromIssueActivity", "IssueScreen");
        // The login result comes back under request code 175.
        startActivityForResult(loginIntent, 175);
    }
}
