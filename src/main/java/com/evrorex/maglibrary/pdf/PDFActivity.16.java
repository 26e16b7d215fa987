package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.Values;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import d4.FileProcessor;
import h3.BookmarkWebService;
import h3.PageSource;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import m3.DatabaseHelper;
import app.library.PlanSelectionFragment;
import app.library.SubscriptionPlanFragment;
import app.library.VodafoneGoldPriceFragment;
import t3.StringHelper;
import pdf.pages.PageBounds;
import pdf.pages.PageItem;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, PlanSelectionFragment.PlanSelectionListener, SubscriptionPlanFragment.SubscriptionPlanListener, VodafoneGoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {
    public boolean isDoublePage;
    public String storagePath;
    public int viewMode;
    public int pageHeight;
    public int pageWidth;
    public int currentPage2;
    public int pageOffset;
    public boolean hasXml;
    public ArrayList<PageItem> pageItems;
    public String interactiveFlag;
    public String direction;
    private ArrayList<GetKinesis> kinesisList;
    private String pageDateTime;
    private boolean hasPageChanged;
    public String magazineId;
    private boolean isPaused;
    private PdfiumCore pdfiumCore;
    private DownloadTask downloadTask;
    private TextView messageText;
    private UserDetails userDetails;
    private VodafoneGoldPriceFragment goldVodafoneDialog;
    private ProgressBar progressBar;
    private String[] pageNames;
    private String orientation;
    private Gallery thumbnailGallery;
    private int selectedPosition;
    private String docName;
    private String articleTitle;
    private String editionId;
    private String priceText;
    private IabHelper iabHelper;
    private int currentIndex;
    private LinearLayout bottomLayout;
    private ProgressDialog progressDialog;
    private ArticleHelper accountManager;
    private DatabaseHelper apiService;
    private ReaderView readerView;
    private PageSource pageSource;
    private View rootView;
    private String action;
    private LinearLayout topLayout;
    private ArrayList<AdvertisementPage> advertisementPages;
    private Values appValues;
    private ImageView iconView;
    public int offsetY;
    final Context context;
    private final int loginRequestCode;
    private final int paymentRequestCode;
    private boolean isLoaded;
    private boolean articlesAvailable;
    private ArrayList<Bookmarks> bookmarksList;
    private String urlMode;
    private String encryptedFlag;
    private String bookmarkPath;
    private String issueCode;
    private String lastPageTime;
    private boolean hasPendingPages;
    private Boolean isSubscribed;
    private String issueName;
    private String goldPrice;
    private boolean isArticleMode;

    // The cast to T is erased, so a checked Throwable is thrown without being declared. It never
    // returns; the return type only lets callers write "throw rethrowUnchecked(t)".
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    // Fits a page with width i and height i2 into the view box and returns the drawn size. z true
    // uses pageWidth as the width and pageHeight as the height limit; false swaps them for
    // landscape. The width is filled first, and the height is clamped if it overflows. With
    // pageWidth 1080 and pageHeight 1920, a 600x800 page gives (1080, 1440). A 400x1000 page would
    // be 2700 high, so it becomes (768, 1920).
    public PointF computeFitSize(int i, int i2, boolean z) {
        float f;
        int i3;
        if (z) {
            f = pageWidth;
            i3 = pageHeight;
        } else {
            f = pageHeight;
            i3 = pageWidth;
        }
        float f2 = i3;
        // A zero i2 with a positive i makes the ratio infinite, so the returned height is 0.
        float f3 = i / (float) i2;
        float floor = (float) Math.floor(f / f3);
        if (floor > f2) {
            floor = f2;
            f = (float) Math.floor(f3 * f2);
        }
        return new PointF(f, floor);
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
        new FileProcessor(file.getPath()).process();
    }

    // Counts the blank pages (no device path) before the given index.
    protected int countEmptyBefore(int i) {
        if (pageOffset == 0) {
            return 0;
        }
        int count = 0;
        if (direction.equals("0")) {
            for (int i4 = 0; i4 < i && i4 < pageItems.size(); i4++) {
                if (pageItems.get(i4).getDevicePath().equals("")) {
                    count++;
                }
            }
        } else {
            for (; i >= 0; i--) {
                if (pageItems.get(i).getDevicePath().equals("")) {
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
    protected int countEmptyThrough(int i) {
        if (pageOffset == 0) {
            return 0;
        }
        int count = 0;
        if (direction.equals("0")) {
            for (int i4 = 0; i4 <= i && i4 < pageItems.size(); i4++) {
                if (pageItems.get(i4).getDevicePath().equals("")) {
                    count++;
                    i++;
                }
            }
        } else {
            for (; i >= 0; i--) {
                if (pageItems.get(i).getDevicePath().equals("")) {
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
                pdfDocument = pdfiumCore.w(parcelFileDescriptor);
                pdfiumCore.z(pdfDocument, pageNo);
                pdfiumCore.C(pdfDocument, bitmap, pageNo, -pageX, -pageY, drawWidth, drawHeight, false);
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
                    pdfDocument = pdfiumCore.w(parcelFileDescriptor);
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
                        pdfDocument = pdfiumCore.y(copy, issueCode + (pageNo + 1));
                    } else {
                        pdfDocument = pdfiumCore.x(parcelFileDescriptor, issueCode);
                    }
                } else {
                    pdfDocument = pdfiumCore.x(parcelFileDescriptor, appValues.getPdfPassword());
                }

                pdfiumCore.z(pdfDocument, 0);
                pdfiumCore.C(pdfDocument, bitmap, 0, -pageX, -pageY, drawWidth, drawHeight, false);
            }
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.b(pdfDocument);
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
                pdfDocument = pdfiumCore.w(parcelFileDescriptor);
                pdfiumCore.z(pdfDocument, pageNo);
                pageWidth = pdfiumCore.p(pdfDocument, pageNo);
                pageHeight = pdfiumCore.l(pdfDocument, pageNo);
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
                    pdfDocument = pdfiumCore.x(parcelFileDescriptor, password);
                } else {
                    pdfDocument = pdfiumCore.x(parcelFileDescriptor, password);
                }

                pdfiumCore.z(pdfDocument, 0);
                pageWidth = pdfiumCore.p(pdfDocument, 0);
                pageHeight = pdfiumCore.l(pdfDocument, 0);
            }

            if (adId.isEmpty()) {
                pdfiumCore.J(pageNo, new PointF(pageWidth, pageHeight));
            } else {
                if (pPortrait) {
                    pdfiumCore.F(adId, new PointF((float) pageWidth, (float) pageHeight));
                } else {
                    pdfiumCore.G(adId, new PointF((float) pageWidth, (float) pageHeight));
                }
            }

            PointF portraitSize = computeFitSize(pageWidth, pageHeight, true);
            List<PdfDocument.Link> portraitLinks = pdfiumCore.n(pdfDocument, (int) portraitSize.x, (int) portraitSize.y);

            if (adId.isEmpty()) {
                pdfiumCore.H(pageNo, portraitLinks, 1);
            } else {
                if (pPortrait) {
                    pdfiumCore.D(adId, portraitLinks, 1);
                }
            }

            PointF landscapeSize = computeFitSize(pageWidth, pageHeight, false);
            List<PdfDocument.Link> landscapeLinks = pdfiumCore.n(pdfDocument, (int) landscapeSize.x, (int) landscapeSize.y);

            if (adId.isEmpty()) {
                pdfiumCore.H(pageNo, landscapeLinks, 2);
            } else {
                if (!pPortrait) {
                    pdfiumCore.D(adId, landscapeLinks, 2);
                }
            }

            // Highlight areas apply only to single issue pages. Each parsed bound is mapped into
            // both fitted sizes and labelled with a "MEDIA:" prefix.
            if (!isArticleMode && adId.isEmpty() && pdfiumCore.q(pdfDocument, 0)) {
                ArrayList<PageBounds> parsedBounds = parseHighlightRects(storagePath + "/" + pageNo + ".pdf", password);
                if (parsedBounds != null && parsedBounds.size() > 0) {
                    ArrayList<PdfDocument.Link> portraitHighlights = new ArrayList<>();
                    ArrayList<PdfDocument.Link> landscapeHighlights = new ArrayList<>();
                    for (PageBounds parsedBound : parsedBounds) {
                        RectF linkTapRect = pdfiumCore.u(pdfDocument, 0, 0, 0, (int) portraitSize.x, (int) portraitSize.y, 0, parsedBound.getBounds());
                        portraitHighlights.add(new PdfDocument.Link(linkTapRect, 0, "MEDIA:" + parsedBound.getLabel()));

                        linkTapRect = pdfiumCore.u(pdfDocument, 0, 0, 0, (int) landscapeSize.x, (int) landscapeSize.y, 0, parsedBound.getBounds());
                        landscapeHighlights.add(new PdfDocument.Link(linkTapRect, 0, "MEDIA:" + parsedBound.getLabel()));
                    }
                    pdfiumCore.M(pageNo, portraitHighlights);
                    pdfiumCore.N(pageNo, landscapeHighlights);
                }
            }
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.b(pdfDocument);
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
}
