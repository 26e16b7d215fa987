/*
 * Shows a subscription prompt for the gold plan or a category, sizes it from the display, and
 * sends the accept action into the right payment path. onCreate reads the intent extras and picks
 * the layout. init then loads the user and currency data from the local database, sizes the banner
 * and panel, fills in the text and buttons, and computes local prices. Clicks lead to
 * startSubscriptionPurchase, which either starts the in-app billing flow through billingHelper or
 * opens a web payment screen. A user with no id is first looked up by device id on a background
 * task, or sent to login. onActivityResult dispatches on request codes 10001, 310, 111 and 120.
 * The analytics helpers share the purchaseInProgress flag and the stored "purchase_type"
 * preference.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import app.magazine.tasks.PurchaseReporter;

import com.flurry.android.FlurryAgent;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.GoldOfferDialog;
import com.evrorex.maglibrary.utils.Values;

import webservice.BookmarkWebService;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only onPaymentRequested, onFinishRequested and onPurchaseResult do anything among the
 * implemented callbacks. The other callbacks have empty bodies, so those events cause no action in
 * this activity.
 */
public class CampaginDialog extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, CommandListener {

    /**
     * Built at the end of init with the shared progress dialog and database helper.
     * onPurchaseResult uses it to refresh the user's subscription once the server has validated a
     * purchase.
     */
    private ArticleHelper subscriptionManager;
    private ImageView vodafoneBannerImage, bannerImage, titleImage;
    private TextView descriptionText, acceptButton, cancelButton, oneYearButton, limitedOfferText,vodafoneOfferText;
    private String description, acceptText, cancelText, imageUrl;
    private LinearLayout goldParentLayout, cancelLayout,offerLayout;
    /**
     * startSubscriptionPurchase, onActivityResult and disposeBilling all null-check this first.
     * When it is null on the store path, startSubscriptionPurchase shows an error toast and
     * reports no purchase start.
     */
    private IabHelper billingHelper;

    /**
     * These stay empty strings unless the intent carries the matching extras. On accept for a
     * non-Gold campaign they are forwarded to MagazineCategoryActivity.
     */
    private String categoryName = "", categoryId = "", campaignType;
    /**
     * currencyCode and conversionRate come from the first forex row for the user's country, or
     * default to USD at rate 1. computeLocalPrices then derives monthlyPrice and fullPrice from
     * them.
     */
    private String fullPrice, monthlyPrice, currencyCode, conversionRate;
    /**
     * Set just before the billing flow launches. onActivityResult reads it back to report the
     * product and to choose the payment type label.
     */
    private String pendingSku;

    private UserDetails userDetails;
    private DatabaseHelper userDataManager;
    /**
     * Replaced in init by the database's rows for the user's country code. Only the first row is
     * read.
     */
    private ArrayList<Forex> forexList = new ArrayList<Forex>();

    /**
     * Resource string that selects the sizing rules in init. The values "1" and "2" have their own
     * branches; anything else uses the last branch.
     */
    private String screenType;
    private DisplayMetrics displayMetrics;

    private String flurryKey;
    /**
     * Shared by the device-id lookup tasks (shown in onPreExecute), startSubscriptionPurchase
     * (cancelled before billing starts) and ArticleHelper. It cannot be dismissed by back or an
     * outside touch, so the code has to cancel it itself.
     */
    private ProgressDialog progressDialog;
    private Values appValues;
    /**
     * Request code passed to launchPurchaseFlow and matched in onActivityResult to recognise the
     * billing result.
     */
    private final int billingRequestCode = 10001;
    /**
     * Equals Activity.RESULT_OK, which is -1.
     */
    private final int resultOkCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before init because init hands it to ArticleHelper, and the click handlers show
        // and cancel it.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        screenType = getResources().getString(R.string.screen_type);
        campaignType = getIntent().getStringExtra("campagin");
        // A layout is inflated only when the "campagin" extra is exactly "Gold" or "category".
        // Both values use the same campagin_gold layout.
        if (campaignType != null && !campaignType.equalsIgnoreCase("")) {
            if (campaignType.equals("Gold") || campaignType.equals("category")) {
                setContentView(R.layout.campagin_gold);
            }
        }
        flurryKey = DeviceUtils.getFlurryApiKey();
        // On screen type "1" the activity is locked to portrait, but only on releases before API
        // 26. From API 26 on, the orientation is left to the manifest or the system.
        if (getResources().getString(R.string.screen_type).equals("1"))
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        description = getIntent().getStringExtra("description");
        acceptText = getIntent().getStringExtra("accept");
        cancelText = getIntent().getStringExtra("cancel");
        imageUrl = getIntent().getStringExtra("imageURL");
        // The hasExtra guards keep the empty-string defaults when the caller sends no category.
        if (getIntent().hasExtra("categoryname")) {
            categoryName = getIntent().getStringExtra("categoryname");
        }
        if (getIntent().hasExtra("categoryid")) {
            categoryId = getIntent().getStringExtra("categoryid");
        }

        // init must run first, because setupClickListeners attaches listeners to acceptButton and
        // cancelLayout, which init looks up.
        init();
        setupClickListeners();
        // Records a page view for the popup each time the activity is created, including after a
        // configuration change.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("Page", "Mag Subscription popup - Gold");
        hashMap.put("OS", "Android");
        AppUtils.trackPageView(this, hashMap);
    }

    /**
     * Loads the user and currency data, binds the views, sizes the banner and panel, and sets the
     * text. It also wires the one-year button and creates the subscription helper. It depends on
     * setContentView having already run in onCreate.
     */
    private void init() {
        userDataManager = new DatabaseHelper(this);
        // The shared database helper may hand back a closed database, so it is reopened before the
        // user and forex queries.
        if (!userDataManager.getDatabase().isOpen()) {
            userDataManager.openDatabase();
        }
        userDetails = userDataManager.getUserDetails();

        forexList = userDataManager.getForexList(userDetails.getCountry_Code());
        // With no forex row for the country, the code falls back to USD at rate "1".
        // computeLocalPrices then takes its USD branch with fixed prices.
        if (forexList.size() == 0) {
            currencyCode = "USD";
            conversionRate = "1";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
            conversionRate = forexList.get(0).getDcr();
        }

        // Banner heights and panel widths below are fractions of the display width in pixels.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        vodafoneBannerImage = (ImageView) findViewById(R.id.mImgBannerVoda);
        bannerImage = (ImageView) findViewById(R.id.mImgBanner);
        titleImage = (ImageView) findViewById(R.id.mTxtTitle);
        descriptionText = (TextView) findViewById(R.id.mTxtDescription);
        acceptButton = (TextView) findViewById(R.id.mBtnAccpet);
        cancelButton = (TextView) findViewById(R.id.mBtnCancel);
        goldParentLayout = (LinearLayout) findViewById(R.id.mLinearGoldParent);
        cancelLayout = (LinearLayout) findViewById(R.id.mLinearCancel);
        offerLayout = (LinearLayout) findViewById(R.id.offer_layout);
        oneYearButton = (TextView) findViewById(R.id.mbtn_oneyear);
        limitedOfferText = (TextView) findViewById(R.id.limitedoffer);
        vodafoneOfferText = (TextView) findViewById(R.id.vodafone_offer_lite_desc);

        // When the boolean intent flag is true, the alternate banner, title image and spacer view
        // replace the normal banner. The sizing and text branches below test the same flag.
        if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
            bannerImage.setVisibility(View.GONE);
            vodafoneBannerImage.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.VISIBLE);
            findViewById(R.id.mImgVodaDummyView).setVisibility(View.VISIBLE);
        }

        // Screen type "1": with the flag, a 1080 px wide display gives a banner height of
        // (int)(1080/1.3) = 830 and a panel width of (int)(1080/1.2) = 900. Without the flag, only
        // the banner is resized, to (int)(1080/1.5) = 720.
        if (screenType.equals("1")) {
            if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.3));
                vodafoneBannerImage.setLayoutParams(param);
                FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.2), FrameLayout.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(param1);
            } else {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.5));
                bannerImage.setLayoutParams(param);
            }
        } else if (screenType.equals("2")) {
            // Screen type "2" in portrait at 1080 px gives a banner height of 432 and a panel
            // width of (int)(1080/1.7) = 635. Landscape uses integer division instead, so a 1920
            // px width gives 480 and 640.
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 2.5));
                bannerImage.setLayoutParams(param);
                FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.7), FrameLayout.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(param1);
            } else {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (displayMetrics.widthPixels / 4));
                bannerImage.setLayoutParams(param);
                FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((displayMetrics.widthPixels / 3), FrameLayout.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(param1);
            }
        } else {
            // Any other screen type uses the same fractions whether or not the flag is set. The
            // panel width is width/1.8 in portrait, and width/4 and width/3 in landscape. The flag
            // only decides which banner view is resized.
            if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 2.5));
                    vodafoneBannerImage.setLayoutParams(param);
                    FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.8), FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(param1);
                } else {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (displayMetrics.widthPixels / 4));
                    vodafoneBannerImage.setLayoutParams(param);
                    FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((displayMetrics.widthPixels / 3), FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(param1);
                }
            } else {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 2.5));
                    bannerImage.setLayoutParams(param);
                    FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.8), FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(param1);
                } else {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (displayMetrics.widthPixels / 4));
                    bannerImage.setLayoutParams(param);
                    FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((displayMetrics.widthPixels / 3), FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(param1);
                }
            }
        }

        if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
            try {
                // The span range 0 to 8 covers all eight characters of "₹ 249.00". The old price
                // is drawn in red with a strikethrough, ahead of the new price.
                SpannableString spannableString = new SpannableString("₹ 249.00");
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StrikethroughSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Spanned s2 = Html.fromHtml("<font color='red'> ₹ 49.00</font>");
                // The result reads as the HTML description, then the struck-out old price, then a
                // space, the red new price and "/month!".
                Spanned s1 = Html.fromHtml(description);
                descriptionText.setText(TextUtils.concat(s1, spannableString, " ", s2, "/month!"));
            }catch (Exception e){
                e.printStackTrace();
                String str = description+"<font color='red'> ₹ 49.00</font>/month!";
                descriptionText.setText(Html.fromHtml(str));
            }
        } else {
            descriptionText.setText(Html.fromHtml(description));
        }


        // The offer layout with the one-year button appears only when the flag extra is absent,
        // AppUtils.isTapjoyEnabled is false and discounted pricing is on. In every other case the
        // accept button shows the intent's "accept" text and the offer layout is hidden.
        if (!getIntent().hasExtra("vodafone") && !getIntent().getBooleanExtra("vodafone", false)) {

            if (!AppUtils.isTapjoyEnabled(this)) {
                if (AppUtils.hasDiscountedPricing(this)) {
                    // setupClickListeners compares the button text with this exact string to
                    // decide whether to send the try-free click event. Both strings must change
                    // together.
                    acceptButton.setText("Try FREE for 30 Days now!");
                    offerLayout.setVisibility(View.VISIBLE);
                    oneYearButton.setText("GET 1 YEAR ACCESS FOR ₹ 999.00");
                    limitedOfferText.setVisibility(View.VISIBLE);
                } else {
                    offerLayout.setVisibility(View.GONE);
                    acceptButton.setText(acceptText);
                }
            } else {
                offerLayout.setVisibility(View.GONE);
                acceptButton.setText(acceptText);
            }
        }else {
            offerLayout.setVisibility(View.GONE);
            acceptButton.setText(acceptText);
        }



        // A user id that is null, empty or "0" counts as no user. On the Google store with Play
        // services, that user is looked up by device id in the background; otherwise the login
        // screen opens with request code 111. A known user goes straight to the yearly SKU.
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                    if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isGooglePlayAvailable(CampaginDialog.this)) {
                        // onPreExecute shows the progress dialog, the lookup runs on the thread
                        // pool, and onPostExecute decides on the main thread whether to buy or to
                        // cancel the dialog.
                        new AsyncTask<Void, Void, UserDetails>() {

                            @Override
                            protected UserDetails doInBackground(Void... params) {
                                return AppUtils.fetchUserByDeviceId(CampaginDialog.this, AppPreferences.getInstance(CampaginDialog.this).getValue("androidid"), userDetails.getCountry_Code());
                            }

                            @Override
                            protected void onPostExecute(UserDetails aVoid) {
                                super.onPostExecute(aVoid);
                                // The looked-up user replaces the userDetails field on the main
                                // thread, so the payload and country code in
                                // startSubscriptionPurchase use it.
                                if (aVoid != null) {
                                    userDetails = aVoid;
                                }

                                // Only a looked-up user with a non-empty id continues to the
                                // yearly purchase. Otherwise the progress dialog is cancelled and
                                // nothing else happens, so the user simply stays on the prompt.
                                if (aVoid != null && aVoid.getUserID() != null && !aVoid.getUserID().equalsIgnoreCase("")) {
                                    startSubscriptionPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), AppConstants.GOLD_YEARLY_SKU, 1, "");
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.cancel();
                                    }
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // The login result comes back in onActivityResult as request code 111.
                        startActivityForResult(new Intent(CampaginDialog.this, LoginNewActivity.class), 111);
                    }

                } else {
                    startSubscriptionPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), AppConstants.GOLD_YEARLY_SKU, 1, "");
                }
            }
        });
        // The helper gets the user loaded above. If a later lookup replaces the userDetails field,
        // the helper is not updated.
        cancelButton.setText(cancelText);
        subscriptionManager = new ArticleHelper(this, progressDialog, userDataManager, new BookmarkWebService(this));
        subscriptionManager.setUserDetails(userDetails);
        goldParentLayout.setVisibility(View.VISIBLE);

        // Prices and the Values singleton are prepared only on the Google store path with Play
        // services available.
        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isGooglePlayAvailable(CampaginDialog.this)) {
            computeLocalPrices();
            appValues = Values.getInstance();
        }
    }

    /**
     * Wires the accept and cancel actions. It reads acceptButton and cancelLayout, so it must run
     * after init.
     */
    private void setupClickListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The try-free event is sent only when init set the discounted label. The purchase
                // logic that follows runs either way.
                if (acceptButton.getText().toString().equals("Try FREE for 30 Days now!")) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Gold Subscription Page");
                    hashMap.put("Action", "MG Pop Up - Try Free");
                    hashMap.put("Page", "MG Pop Up");
                    AppUtils.trackClickEvent(CampaginDialog.this, hashMap);
                }

                // With the flag set, the accept action goes to the mobile-data payment. It passes
                // "3" or "2" depending on AppUtils.isVodafoneGold.
                if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                    if (AppUtils.isVodafoneGold(CampaginDialog.this)) {
                        startFortumoPayment("3");
                    } else {
                        startFortumoPayment("2");
                    }
                } else if (campaignType.equals("Gold")) {
                    // This check rejects only null and empty ids. An id of "0" passes here, and
                    // startSubscriptionPurchase then rejects it with a toast.
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        // The analytics calls are wrapped in try/catch, so a tracking failure does
                        // not stop the purchase that follows.
                        try {
                            FlurryAgent.onStartSession(CampaginDialog.this, flurryKey);
                            AnalyticsTracker2 objAT=new AnalyticsTracker2(CampaginDialog.this);
                            objAT.logGoldPopupAction("Subscribe");
                            FlurryAgent.onEndSession(CampaginDialog.this);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("OS", "Android");
                            hashMap.put("Page", "Auto");
                            hashMap.put("Event", "Subscribe now");
                            hashMap.put("Button", "1 month");
                            AppUtils.trackButtonEvent(CampaginDialog.this, hashMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // When AppUtils.isTapjoyEnabled is true, users in country "IN" get
                        // GoldOfferDialog instead of a direct purchase, and other users buy the
                        // alternate SKU. When it is false, everyone buys the monthly SKU.
                        if (AppUtils.isTapjoyEnabled(CampaginDialog.this)) {
                            if (userDetails.getCountry_Code().equals("IN")) {
                                new GoldOfferDialog(CampaginDialog.this, "", "", "gold1month").show();
                            } else {
                                startSubscriptionPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), AppConstants.GOLD_TAPJOY_SKU, 1,"");
                            }
                        } else {
                            startSubscriptionPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), AppConstants.GOLD_MONTHLY_SKU, 1,"");
                        }
                    } else {
                        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isGooglePlayAvailable(CampaginDialog.this)) {
                            new AsyncTask<Void, Void, UserDetails>() {

                                @Override
                                protected UserDetails doInBackground(Void... params) {
                                    return AppUtils.fetchUserByDeviceId(CampaginDialog.this, AppPreferences.getInstance(CampaginDialog.this).getValue("androidid"), userDetails.getCountry_Code());
                                }

                                @Override
                                protected void onPostExecute(UserDetails aVoid) {
                                    super.onPostExecute(aVoid);
                                    if (aVoid != null) {
                                        userDetails = aVoid;
                                    }

                                    // The lookup can finish after the user has left the prompt.
                                    // Skipping a finishing activity avoids launching billing or
                                    // dialogs from a screen that is closing.
                                    if (!isFinishing()) {
                                        if (aVoid != null && aVoid.getUserID() != null && !aVoid.getUserID().equalsIgnoreCase("")) {
                                            try {
                                                FlurryAgent.onStartSession(CampaginDialog.this, flurryKey);
                                                AnalyticsTracker2 objAT=new AnalyticsTracker2(CampaginDialog.this);
                                                objAT.logGoldPopupAction("Subscribe");

                                                FlurryAgent.onEndSession(CampaginDialog.this);
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("OS", "Android");
                                                hashMap.put("Page", "Auto");
                                                hashMap.put("Event", "Subscribe now");
                                                hashMap.put("Button", "1 month");
                                                AppUtils.trackButtonEvent(CampaginDialog.this, hashMap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ErrorLogger.log(e);
                                            }
                                            if (AppUtils.isTapjoyEnabled(CampaginDialog.this)) {
                                                // The ids, email and country come from the looked-up
                                                // user here, not from the field it just replaced.
                                                // Both hold the same object at this point.
                                                if (aVoid.getCountry_Code().equals("IN")) {
                                                    new GoldOfferDialog(CampaginDialog.this, "", "", "gold1month").show();
                                                } else {
                                                    startSubscriptionPurchase("gold", aVoid.getUserID(), aVoid.getUsrEmail(), AppConstants.GOLD_TAPJOY_SKU, 1,"");
                                                }
                                            } else {
                                                startSubscriptionPurchase("gold", aVoid.getUserID(), aVoid.getUsrEmail(), AppConstants.GOLD_MONTHLY_SKU, 1,"");
                                            }
                                        } else {
                                            if (progressDialog != null) {
                                                progressDialog.cancel();
                                            }
                                        }
                                    }
                                }

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            startActivityForResult(new Intent(CampaginDialog.this, LoginNewActivity.class), 111);
                        }
                    }
                } else {
                    // A category campaign closes the prompt and opens the category screen with
                    // flag 4. Calling finish first does not stop startActivity, because the
                    // activity is only destroyed later.
                    CampaginDialog.this.finish();
                    Intent intent = new Intent(CampaginDialog.this, MagazineCategoryActivity.class);
                    intent.putExtra("categoryname", categoryName);
                    intent.putExtra("categoryid", categoryId);
                    intent.putExtra("flag",4);
                    startActivity(intent);
                }
            }
        });

        // Logs the "Not Now" action to both analytics paths and then closes. Any logging failure
        // is caught, so finish always runs.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FlurryAgent.onStartSession(CampaginDialog.this, flurryKey);
                    AnalyticsTracker2 objAT=new AnalyticsTracker2(CampaginDialog.this);
                    objAT.logGoldPopupAction("Not Now");
                    FlurryAgent.onEndSession(CampaginDialog.this);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Home Page");
                    hashMap.put("Action", "MG Pop Up - Not Now");
                    hashMap.put("Page", "MG Pop Up");
                    AppUtils.trackClickEvent(CampaginDialog.this, hashMap);
                    HashMap<String, Object> hashMap1 = new HashMap<>();
                    hashMap1.put("OS", "Android");
                    hashMap1.put("Page", "Auto");
                    hashMap1.put("Event", "Not Now");
                    hashMap1.put("Button", "1 month");
                    AppUtils.trackButtonEvent(CampaginDialog.this, hashMap1);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
                CampaginDialog.this.finish();
            }
        });
    }

    @Override
    public void onPaymentRequested(int quantity, String countryCode, String upgrade, String mag) {
        startSubscriptionPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), AppConstants.GOLD_TAPJOY_SKU, quantity,mag);
    }

    @Override
    public void onFinishRequested(String str) {
        setResult(101, new Intent());
        finish();
    }

    @Override
    public void onSubscriptionSucceeded(int subscriptionSource, String countryCode, String magId, String issueId) {

    }

    @Override
    public void onSubscriptionFailed(int subscriptionSource, String countryCode, String magId, String issueId) {

    }

    @Override
    public void onSubscriptionCancelled(int subscriptionSource, String countryCode, String magId, String issueId) {

    }

    @Override
    public void onPurchaseUpdated(int subscriptionSource, String countryCode, String magId, String issueId, String success, boolean hasSettings) {

    }

    @Override
    public void onPurchaseRestored(int subscriptionSource, String countryCode, String magId, String issueId) {

    }

    @Override
    public void onPaymentStarted() {

    }

    @Override
    public void onStatusChanged(String on, String off) {

    }

    /**
     * Shows a themed "Payment Failed" alert. If building or showing the dialog throws, a long
     * toast is shown instead.
     */
    private void showPaymentFailedDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Sorry");
            builder.setMessage("Payment Failed!");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing but show a toast unless userId is non-empty and not "0". On the Google store,
     * duration 1 with a non-empty SKU launches the subscription billing flow, while any other
     * duration opens the web payment view. Other stores open WebViewActivity with request code
     * 120. Unless a failure cleared shouldReportPurchase, the purchase type is saved and a
     * purchase start is logged afterwards.
     */
    private void startSubscriptionPurchase(String type, String userId, String userEmail, String productId, int duration,String mag) {
        if(userId != null && (!userId.isEmpty()) && !userId.equals("0")){
            boolean shouldReportPurchase = true;
            if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
                if (billingHelper != null) {
                    // For example, a duration of 3 from onPaymentRequested goes to
                    // openPaymentWebView with paymentType "3". A duration of 1 stays on the
                    // billing flow.
                    if (duration != 1) {
                        openPaymentWebView(userId, "", userEmail, String.valueOf(duration),mag);
                    } else {
                        if (productId == null || productId.isEmpty()) {
                            Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // The developer payload comes from the userDetails field, not from the
                            // userId argument. Every caller in this class passes the field's id,
                            // so the two match.
                            pendingSku = productId;
                            String developerPayload = userDetails.getUserID();
                            try {
                                // The lookup tasks leave the dialog showing. It is cancelled here
                                // before control passes to the billing screen.
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                billingHelper.launchPurchaseFlow(this, pendingSku, billingRequestCode, "subs", purchaseFinishedListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                billingHelper.flagEndAsync();
                                try {
                                    billingHelper.launchPurchaseFlow(this, pendingSku, billingRequestCode, "subs", purchaseFinishedListener, developerPayload);
                                } catch (Exception ex) {
                                    Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                                    billingHelper.flagEndAsync();
                                    ex.printStackTrace();
                                    shouldReportPurchase = false;
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
                    shouldReportPurchase = false;
                }
            } else {
                // This web checkout sends fixed extras: subscription "2", item "3", duration "1".
                // The type argument is passed on as the price identifier, and a success returns
                // here as request 120 with result 101.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", "2");
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", type);
                intent.putExtra("cc_code", userDetails.getCountry_Code());
                intent.putExtra("email", userEmail);
                intent.putExtra("dration", "1");
                intent.putExtra("flurry", "Gold_Ad_Popup");
                startActivityForResult(intent, 120);
            }
            // Saving the purchase type must come first, because logPurchaseStarted reads that same
            // preference to decide whether to log.
            if (shouldReportPurchase) {
                savePurchaseType("Gold_Ad_Popup");
                logPurchaseStarted();
            }
        }else {
            Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the payment mode preference and then opens the payment web view with request code
     * 120. The only caller passes an empty product id, which becomes priceIdentifier, and the
     * quantity as duration, which becomes paymentType.
     */
    private void openPaymentWebView(String userId, String productId, String email, String duration,String mag) {
        AppPreferences.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");
        Intent intent = new Intent(this, PaymentWebViewActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("magId", mag );
        intent.putExtra("issueId", "0");
        intent.putExtra("subscDuration", "");
        intent.putExtra("editionPrice", "");
        intent.putExtra("subscription", "2");
        intent.putExtra("itemId", "3");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", productId);
        intent.putExtra("cc_code", userDetails.getCountry_Code());
        intent.putExtra("email", email);
        intent.putExtra("flurry", "MD_SubsPop_Gold");
        intent.putExtra("paymentType", duration);
        startActivityForResult(intent, 120);
    }

    // Converts the gold prices into the local currency using the stored conversion rate.
    private void computeLocalPrices() {
        // Each listed currency other than USD multiplies its own base monthly and yearly prices by
        // conversionRate. Discounted pricing lowers only the yearly base, for example from 3999.00
        // to 999 for INR.
        if (currencyCode.equals("INR")) {
            String togglePrice = "399.00";
            float localTogglePrice = (Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice));
            String localMonthlyPrice = "3999.00";

            if (AppUtils.hasDiscountedPricing(this)){
                localMonthlyPrice = "999";
            }

            // The price is rounded to two decimals as Math.round(x * 100) / 100 and turned into a
            // string. With rate "1" and 399.00, this gives 39900 and then 399.0, so monthlyPrice
            // is "399.0".
            monthlyPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice)) * 100D) / 100D));

            fullPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(localMonthlyPrice)) * 100D) / 100D));
        } else if (currencyCode.equals("ZAR")) {
            String togglePrice = "79.99";
            float localTogglePrice = (Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice));
            String localMonthlyPrice = "699";

            if (AppUtils.hasDiscountedPricing(this)){
                localMonthlyPrice = "449";
            }

            monthlyPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice)) * 100D) / 100D));
            fullPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(localMonthlyPrice)) * 100D) / 100D));
        } else if (currencyCode.equals("AUD")) {
            String togglePrice = "9.99";
            float localTogglePrice = (Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice));
            String localMonthlyPrice = "99.99";
            if (AppUtils.hasDiscountedPricing(this)) {
                localMonthlyPrice = "49.99";
            }

            monthlyPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice)) * 100D) / 100D));
            fullPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(localMonthlyPrice)) * 100D) / 100D));
        } else if (currencyCode.equals("SGD")) {
            String togglePrice = "9.99";
            float localTogglePrice = (Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice));
            String localMonthlyPrice = "99.99";
            if (AppUtils.hasDiscountedPricing(this)) {
                localMonthlyPrice = "49.99";
            }

            monthlyPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice)) * 100D) / 100D));
            fullPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(localMonthlyPrice)) * 100D) / 100D));
        } else if (currencyCode.equals("GBP")) {
            String togglePrice = "9.99";
            float localTogglePrice = (Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice));
            String localMonthlyPrice = "99.99";
            if (AppUtils.hasDiscountedPricing(this)) {
                localMonthlyPrice = "49.99";
            }

            monthlyPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice)) * 100D) / 100D));
            fullPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(localMonthlyPrice)) * 100D) / 100D));
        } else if (currencyCode.equals("USD")) {
            // USD uses fixed strings with no conversion, so the rate is not read. The final else
            // branch does the same for any currency not listed.
            monthlyPrice = "9.99";
            fullPrice = "99.99";
            if (AppUtils.hasDiscountedPricing(this)) {
                fullPrice = "49.99";
            }
        } else if (currencyCode.equals("EUR")) {
            String togglePrice = "9.99";
            float localTogglePrice = (Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice));
            String localMonthlyPrice = "99.99";
            if (AppUtils.hasDiscountedPricing(this)) {
                localMonthlyPrice = "49.99";
            }

            monthlyPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(togglePrice)) * 100D) / 100D));
            fullPrice = String.valueOf((Math.round((Float.parseFloat(conversionRate) * Float.parseFloat(localMonthlyPrice)) * 100D) / 100D));
        } else {
            monthlyPrice = "9.99";
            fullPrice = "99.99";
            if (AppUtils.hasDiscountedPricing(this)) {
                fullPrice = "49.99";
            }
        }
    }

    /**
     * Nulling the field after dispose makes the later null checks treat billing as unavailable.
     */
    private void disposeBilling() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * Set by logPurchaseStarted and cleared by logPurchaseResult. As a result, each started
     * purchase logs at most one failure or cancel event.
     */
    private boolean purchaseInProgress = false;
    /**
     * Sends the purchase success event once the billing result returns OK. It opens and closes its
     * own analytics session around the call.
     */
    private void logCampaignEvent(String paymentType, String purchaseData, String paymentMode) {
        FlurryAgent.onStartSession(CampaginDialog.this, DeviceUtils.getFlurryApiKey());
        AnalyticsTracker2 objAT=new AnalyticsTracker2(CampaginDialog.this);
        objAT.logPurchaseSuccess("CampaignDialog", paymentType, purchaseData, paymentMode);
        FlurryAgent.onEndSession(CampaginDialog.this);
    }

    /**
     * Acts only while a purchase is marked as in progress, and clears that mark before logging. A
     * null user id is sent as "0". Nothing is logged when no purchase type is stored.
     */
    private void logPurchaseResult(String verb, String message) {
        if (purchaseInProgress) {
            purchaseInProgress = false;
            AppPreferences prefs = AppPreferences.getInstance(this);
            String userId = userDetails.getUserID();
            if (userId == null) {
                userId = "0";
            }
            String type = prefs.getString("purchase_type", "");
            if (type != null && !type.isEmpty()) {
                try {
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    AnalyticsTracker2 objAT=new AnalyticsTracker2(this);
                    objAT.logPurchaseFailure(type , verb, userId, message);
                    FlurryAgent.onEndSession(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks a purchase as in progress even when no type is stored. The start event itself is sent
     * only when a type is present.
     */
    private void logPurchaseStarted() {
        purchaseInProgress = true;
        String type = AppPreferences.getInstance(this).getString("purchase_type", "");
        if (type != null && !type.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                AnalyticsTracker2 objAT=new AnalyticsTracker2(this);
                objAT.logPurchaseStart(type);
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the server validation result against the stored purchase type. onPurchaseResult calls
     * it on success with the reporter's data.
     */
    private void logPurchaseValidated(String verb) {
        String type = AppPreferences.getInstance(this).getString("purchase_type", "");
        if (type != null && !type.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                AnalyticsTracker2 objAT=new AnalyticsTracker2(this);
                objAT.logPurchaseValidation(type, verb);
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * startSubscriptionPurchase writes "Gold_Ad_Popup" here before the start, failure and
     * validation helpers read it.
     */
    private void savePurchaseType(String purchaseType) {
        AppPreferences.getInstance(this).putString("purchase_type", purchaseType);
    }

    /**
     * Holds the same key string that openPaymentWebView writes as a literal.
     */
    public final String paymentModeKey = "PAYMENT_MODE";

    /**
     * The payment activity opens with request code 310 only when Wi-Fi is not connected. On Wi-Fi
     * the user is asked to switch to mobile data instead.
     */
    private void startFortumoPayment(String isGold) {
        if (!AppUtils.isWifiConnected(this)) {
            Intent intent = new Intent(this, FortumoPaymentActivity.class);
            intent.putExtra("isGold", isGold);
            startActivityForResult(intent, fortumoRequestCode);
        } else {
            showEnableMobileDataDialog();
        }
    }

    /**
     * "Ok" opens the system settings screen and "Cancel" dismisses the dialog. If the dialog
     * cannot be shown, a toast asking the user to enable mobile data appears instead.
     */
    private void showEnableMobileDataDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Enable Vodafone mobile data");
            builder.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.enable_mobile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 310 is the request code for the mobile-data payment, and 311 and 312 are its success and
     * failure results. 102 is the cancel result from the web payment screen on request 120.
     */
    private final int fortumoRequestCode = 310;
    private final int fortumoSuccessCode = 311;
    private final int fortumoFailureCode = 312;
    private final int cancelResultCode = 102;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For non-zero request codes on the Google path, the billing helper gets the first chance
        // to handle the result, and super runs only if it does not handle it. The branches below
        // then act only when data is not null.
        if (requestCode != 0) {
            if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
                if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
            if (data != null) {
                if (billingRequestCode == requestCode && resultOkCode == resultCode) {
                    // The purchase JSON and account extras go to PurchaseReporter together with
                    // pendingSku, the device id and the user's country. This activity is passed as
                    // the reporter's listener and receives onPurchaseResult.
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String purchaseAcccountId = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
                    String userId = userDetails.getUserID();
                    String productId = pendingSku;
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    // A purchase of the alternate SKU is labelled "Gold TapJoy" for analytics. Any
                    // other SKU keeps the gold payment type from resources.
                    if (pendingSku.equalsIgnoreCase(AppConstants.GOLD_TAPJOY_SKU)) {
                        String paymentLocation = AppConstants.TAPJOY_PAYMENT_LOCATION;
                        paymentType = "Gold TapJoy";
                    } else {
                        AppUtils.hasDiscountedPricing(this);
                    }
                    String countryCode = userDetails.getCountry_Code();
                    new PurchaseReporter(this, userId, productId, purchaseData, deviceId, "1", "", countryCode, purchaseAcccountId, billingHelper);
                    logCampaignEvent(paymentType, purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                } else if (requestCode == fortumoRequestCode && resultCode == fortumoSuccessCode) {
                    setResult(101, new Intent());
                    finish();
                } else if (requestCode == fortumoRequestCode && resultCode == fortumoFailureCode) {
                    showPaymentFailedDialog();
                } else if (requestCode == 111 && resultCode == 111) {
                    userDetails = userDataManager.getUserDetails();
                    if (userDataManager.isUserSubscribed(userDetails.getUuID(), "1")) {
                        CampaginDialog.this.finish();
                    }
                } else if (requestCode == 120 && resultCode == 101) {
                    Intent intent = new Intent();
                    if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                        intent.putExtra("priceIdentifier", "" + data.getStringExtra("priceIdentifier"));
                    }
                    setResult(101, intent);
                    finish();
                } else if (requestCode == billingRequestCode && resultCode == Activity.RESULT_CANCELED) {
                    logPurchaseResult(getResources().getString(R.string.flurry_record_user_cancelled), "");
                    userDetails = AppUtils.reloadUserDetails(this);
                }
            }
        } else if (requestCode == billingRequestCode && resultCode == Activity.RESULT_CANCELED) {
            logPurchaseResult(getResources().getString(R.string.flurry_record_user_cancelled), "");
            userDetails = AppUtils.reloadUserDetails(this);
        } else if (requestCode == 120 && resultCode == cancelResultCode) {
            logPurchaseResult(getResources().getString(R.string.flurry_record_user_cancelled), "");
            userDetails = AppUtils.reloadUserDetails(this);
        }
    }


    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;

    @Override
    public void onPurchaseResult(String name, String data) {
        if (name.equalsIgnoreCase("1")) {
            logPurchaseValidated(data);
            subscriptionManager.refreshUserSubscription(AppPreferences.getInstance(CampaginDialog.this).getUserData(CampaginDialog.this));
        } else if (name.equalsIgnoreCase("-2")) {
            logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), data);
            Toast.makeText(CampaginDialog.this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
            userDetails = AppUtils.reloadUserDetails(CampaginDialog.this);
        } else {
            logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), data);
            userDetails = AppUtils.reloadUserDetails(CampaginDialog.this);
            Toast.makeText(CampaginDialog.this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            disposeBilling();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            FlurryAgent.onStartSession(CampaginDialog.this, flurryKey);
            AnalyticsTracker2 objAT=new AnalyticsTracker2(CampaginDialog.this);
            objAT.logGoldPopupAction("Not Now");
            FlurryAgent.onEndSession(CampaginDialog.this);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("OS", "Android");
            hashMap.put("Page", "Auto");
            hashMap.put("Event", "Not Now");
            hashMap.put("Button", "1 month");
            AppUtils.trackButtonEvent(CampaginDialog.this, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
