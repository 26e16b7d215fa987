package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.RangeLookup;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import com.evrorex.maglibrary.pdf.EzReadSettingsSheet;
import app.library.SubscriptionPlanFragment;
import library.SubscriptionSheet;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.PaymentWebViewActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.WebViewActivity;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.GetSubscribedIssues;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;
import pdf.pages.PageBounds;
import pdf.pages.PageItem;
import java.util.ArrayList;

import w3.k_2;
import w3.o_2;

/**
 * The reader screen receives callbacks from article loading, purchase reporting, issue and
 * subscription purchase, the subscription sheets and dialog, and the easy-read settings sheet.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements
        ArticleHelper.ArticleListener, PurchaseReporter.PurchaseListener,
        SingleIssuePurchaseTask.PurchaseListener,
        SubscriptionPurchaser.SubscriptionListener,
        SubscriptionSheet.SubscriptionCallback,
        EzReadSettingsSheet.SheetDestroyListener,
        SubscriptionPlanFragment.SubscriptionPlanListener,
        CommandListener,
        SubscriptionDialog.SubscriptionDialogListener {
    private boolean isLibrary;
    private DatabaseHelper apiService;
    private String authorName, magazineName, editionName, editionImage;
    public String magazineId, issueId, categoryType;
    private String action, pageLabel, docName;
    public int pageCount;
    private int pageIndex, currentIndex, downloadedCount, selectedIndex;

    private boolean isPaused;

    private String articleAvailable;

    private LoadingDialog loadingDialog;
    private boolean hasPendingEvents;
    private UserDetails userDetails;
    private String accessMode, isGold, extraInfo, accessType;
    private String currentDate;
    private long startTimeMillis;
    private int displayedPercent;
    public boolean isPreview;
    private ArrayList<Bookmarks> bookmarks;
    private ImageView coverImage2;
    private boolean hasToUpdate;
    private View rootView;
    private boolean hasUserId;
    private LinearLayout bottomBar3;
    private IabHelper billingHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    private ArrayList<PageItem> pageItems2;
    private ArrayList<Articles> articles;
    private String articleTitle, articleTitle3, articleType;
    private String convertedPrice, editionPriceValue, exchangeRate;
    private String couponId;
    private String periodCode, productSku, goldPrice, goldDuration, subscriptionPrice;
    private ArrayList<Articles> articlesCache;
    private ArrayList<GetKinesis> kinesisList;
    private ArrayList<Articles> articles2;
    private boolean isArticleMode;

    private String currentUrl2, currentTitle;
    private boolean useIssuePriceIdentifier;
    private ArrayList<String> priceIdentifierList, identifierList;

    // Reads the annotations of the first page that have an appearance dictionary and returns their rectangles
    // together with the reference chosen from the appearance streams.
    private ArrayList<PageBounds> parseHighlightRects(String pdfPath, String result) {

        // This stays null, not an empty list, when no annotation matches or parsing fails before
        // the first add. If an exception occurs mid-loop, the bounds added so far are still
        // returned.
        ArrayList<PageBounds> boundses = null;

        w3.l_2 pdfReader = null;
        try {
            pdfReader = new w3.l_2(pdfPath, result.getBytes());
            w3.c_2 page = pdfReader.r(1);

            if (page.m(w3.h_2.L)) {


                w3.a_2 annots = page.o(w3.h_2.L);

                for (int j = 0; j < annots.v(); j++) {

                    w3.c_2 annot = annots.p(j);
                    if (annot.m(w3.h_2.h8)) {

                        w3.a_2 rect = annot.o(w3.h_2.T7);

                        w3.c_2 ap_dict = annot.p(w3.h_2.h8);

                        w3.c_2 r_dict = ap_dict.p(w3.h_2.W);

                        ArrayList<k_2> streams = ((w3.a_2) r_dict.r(w3.h_2.Y5)).o();

                        String referenceId = "";
                        double max = 0;
                        String filename = "";
                        // filename takes the referenceId seen most recently before the entry with
                        // the largest value. A name appearing after that entry is never used, and
                        // if no entry is above 0, filename stays empty.
                        for (int k = 0; k < streams.size(); k++) {

                            if ( streams.get(k).c() || streams.get(k).d()) {
                                w3.c_2 stream_dict = (w3.c_2) w3.l_2.t(streams.get(k));
                                stream_dict = (w3.c_2) w3.l_2.t((o_2) stream_dict.p(w3.h_2.z2).n(w3.h_2.T2));

                                if (max < stream_dict.q(w3.h_2.k5).m()) {
                                    max = stream_dict.q(w3.h_2.k5).m();
                                    filename = referenceId;
                                }
                            }
                            else {
                                if ( streams.get(k).i() ) {
                                    referenceId = ((w3.n_2)streams.get(k)).p();
                                }
                            }
                        }

                        if (boundses == null) {
                            boundses = new ArrayList<PageBounds>();
                        }

                        PageBounds bound = new PageBounds();
                        bound.setFileName(filename);
                        // RectF takes left, top, right, bottom, so top comes from index 3 and
                        // bottom from index 1. For example, [10, 20, 110, 220] becomes RectF(10,
                        // 220, 110, 20).
                        bound.setRect(new RectF(Float.parseFloat("" + rect.q(0)), Float.parseFloat("" + rect.q(3)), Float.parseFloat("" + rect.q(2)), Float.parseFloat("" + rect.q(1))));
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
                pdfReader.Q();
                pdfReader.R();
                pdfReader.j();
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
            for (int j = 0; j <= count; j++) {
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
                highlightArticles();
                showArticleList();
            } else
                new LoadArticlesTask().executeOnExecutor(new ThreadPerTaskExecutor(),
                        new String[]{issueId, magazineId, userDetails.getStoreID()});
        }

        if (isPreview && action.equalsIgnoreCase("bookmark")) {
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
                    startGoldPurchase(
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

}
