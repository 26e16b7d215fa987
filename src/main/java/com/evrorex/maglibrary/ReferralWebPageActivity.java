/*
 * Hosts a referral web page and turns a purchase request from that page into a gold subscription
 * purchase. The page is loaded with the user's store id and local currency. A special URL caught
 * by PurchaseUrlClient starts beginPurchase, which may first log in with the device id and then
 * opens either the Google Play subscription flow or a separate payment web activity. Results come
 * back through onActivityResult and onPurchaseResult, which log analytics, sync gold data in
 * GoldSyncTask and then close the activity. userDetails, iabHelper and purchasePending are shared
 * by these paths.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import app.magazine.tasks.PurchaseReporter;

import com.flurry.android.FlurryAgent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.GoldOfferDialog;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.utils.Values;

import webservice.BookmarkWebService;
import database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Only onPurchaseResult and onPurchaseRequested do anything among the listener callbacks; the
 * other CommandListener and PurchaseListener methods have empty bodies.
 */
public class ReferralWebPageActivity extends Activity
        implements PurchaseReporter.PurchaseListener, CommandListener {

    WebView webView;
    ImageView backArrow;
    private SharedPreferences prefs;

    private DatabaseHelper dbHelper;
    private UserDetails userDetails;

    private ProgressDialog progressDialog;
    private AppBarLayout appBarLayout;

    /**
     * A fixed mobile browser user agent that initViews sets on the WebView, so every page request
     * sends this string instead of the WebView default.
     */
    private final String userAgent="Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";

    private IabHelper iabHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    /**
     * onActivityResult compares against this code to recognise a return from the Google Play
     * purchase flow started in launchGooglePurchase.
     */
    private final int purchaseRequestCode = 10001;
    private final int resultOkCode = RESULT_OK;
    /**
     * One subscription SKU serves both the purchase flow and the price lookup in onActivityResult.
     */
    private String productId = AppConstants.GOLD_SUBSCRIPTION_SKU;
    private ArrayList<Forex> forexList = new ArrayList<>();
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * Set by logPurchaseStart and cleared by logPurchaseFailure, so one started purchase produces
     * at most one failure event even when several failure paths fire.
     */
    private boolean purchasePending = false;

    /**
     * The payment web activity is started with the request code and must return the success code
     * for the gold sync to run.
     */
    private final int braintreeSuccessCode = 101, braintreeRequestCode = 120;

    @Override
    public void onPurchaseResult(String status, String orderId) {
        // Skips the result once the activity is closing, so no toast or dialog call reaches a
        // finishing window.
        if (!isFinishing()){
            // Status "1" counts as success and triggers a gold sync. "-2" is logged as a server
            // failure, and any other value is logged as an internet failure.
            if (status.equalsIgnoreCase("1")) {
                logPaymentSuccess(orderId);
                new GoldSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (status.equalsIgnoreCase("-2")) {
                logPurchaseFailure("Server failure", orderId);
                Toast.makeText(ReferralWebPageActivity.this,   getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
                // Reloads the user from the app utilities after a failure, so a later retry in
                // beginPurchase works with current details.
                userDetails = AppUtils.getUserDetails(ReferralWebPageActivity.this);
                dismissProgress();
            } else {
                logPurchaseFailure("Internet failure", orderId);
                Toast.makeText(ReferralWebPageActivity.this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
                userDetails = AppUtils.getUserDetails(ReferralWebPageActivity.this);
                dismissProgress();
            }
        }
    }

    @Override
    public void onPurchaseCompleted(int paymentMode, String purchaseToken, String paymentType, String productId, String itemId, boolean isConsume) {

    }

    @Override
    public void onSingleIssueRequested(int item_id, String isswk_map_id, String selectionDuration, String priceIdentifier) {

    }

    @Override
    public void onSubscribeRequested(int item_id, String isswk_map_id, String selectionDuration, String priceIdentifier) {

    }

    @Override
    public void onRenewRequested(int item_id, String isswk_map_id, String selectionDuration, String priceIdentifier) {

    }

    @Override
    public void onGiftRequested(int item_id, String isswk_map_id, String selectionDuration, String priceIdentifier) {

    }

    @Override
    public void onPurchaseRequested(int item_id, String isswk_map_id, String selectionDuration, String priceIdentifier) {
        // The item id is passed on as the payment mode: 1 opens the Google Play flow, and any
        // other value opens the payment web page.
        beginPurchase(item_id);
    }

    public void initViews() {
        prefs = getApplicationContext().getSharedPreferences("referral", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        appBarLayout = findViewById(R.id.appBarLayout);
        webView = (WebView) findViewById(R.id.referral_webpage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(userAgent);

        backArrow=findViewById(R.id.referral_backarrow);

        // Must run before the forex lookup, which needs the user's country code; dbHelper has to
        // be open already, which onCreate ensures.
        loadUserDetails();
        forexList.clear();
        String currencyCode = "";
        forexList = dbHelper.getForexList(userDetails.getCountry_Code());
        // When the country has no forex rows the page is requested in USD. Otherwise the first
        // row's currency is used, so a list whose first entry is EUR gives a path ending in
        // storeID/EUR.
        if (forexList.size() == 0) {
            currencyCode = "USD";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
        }
        String storeID = userDetails.getStoreID();

        webView.loadUrl("https://www.evrorex.com/mgnew/adnetwork_mobile/"+storeID+"/"+currencyCode);
        applyStatusBarColor(R.color.articleStatusColor);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView.setWebViewClient(new PurchaseUrlClient());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; a cancelled or failed Play flow falls
        // through and nothing is logged here.
        if (purchaseRequestCode == requestCode && resultOkCode == resultCode) {
            // Reads the purchase data returned by Play and an account id from a Play analytics
            // extra. Both are forwarded to PurchaseReporter.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String alternateId = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            showProgress(getString(R.string.verfying_your_purchase));
            String userId = userDetails.getUserID();
            String planId = productId;
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String developerId = AppConstants.DEVELOPER_ID;
            // The SKU details can be null, for example before billing setup has finished, so the
            // price key is only set when details exist.
            SkuDetails skuDetails = iabHelper.getSKUDetails(productId, true);
            if (skuDetails != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("referralPrice", skuDetails.getPrice());
            }
            FirebaseCrashlytics.getInstance().setCustomKey("countryCode", userDetails.getCountry_Code());
            String countryCode = userDetails.getCountry_Code();
            // The activity is passed in and implements PurchaseReporter.PurchaseListener;
            // onPurchaseResult handles the verification outcome and dismisses the progress shown
            // above on failure.
            PurchaseReporter reporter = new PurchaseReporter(ReferralWebPageActivity.this, userId, planId, purchaseData, deviceId, "1", "", countryCode, alternateId, iabHelper);
            logEvent("Gold TapJoy", purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
        }else if(requestCode==braintreeRequestCode && resultCode==braintreeSuccessCode){
            logPaymentSuccess("Braintree: "+userDetails.getUserID());
            logEvent(getResources().getString(R.string.flurry_payment_type_single), "",getResources().getString(R.string.flurry_payment_mode_braintree));
            // GoldSyncTask finishes the activity when it is done, so this branch always ends the
            // screen.
            new GoldSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_webpage);
        dbHelper = new DatabaseHelper(this);
        // initViews reads user details and forex rows straight away, so the database must be open
        // before it runs.
        if(!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }
        initViews();
        // Billing is set up after the views, so iabHelper stays null until this call;
        // launchGooglePurchase checks for null before using it.
        setupBilling();

    }

    /**
     * Refreshes the shared userDetails field from the database and returns the same object.
     */
    public UserDetails loadUserDetails() {
        userDetails = dbHelper.getUserDetails();
        return userDetails;
    }

    /**
     * Intercepts navigation inside the referral page so one URL can act as a purchase button.
     */
    class PurchaseUrlClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The referral page signals a purchase request by navigating to this URL
            if(url.equalsIgnoreCase("http://www.evrorex.com/mg_special_purchase")){
                // Indian users get an offer dialog instead of a direct purchase. All other
                // countries go straight into the Google Play flow with payment mode 1.
                if(userDetails.getCountry_Code().equals("IN")) {
                    GoldOfferDialog dialog = new GoldOfferDialog(ReferralWebPageActivity.this, "", "", "gold1month");
                    dialog.show();
                }else{
                    ReferralWebPageActivity.this.beginPurchase(1);
                }
                // Returning true cancels the navigation, so the referral page stays on screen.
                return true;
            }
            else{
                // Every other URL keeps the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    private void beginPurchase(int paymentMode) {
        // A device-id login runs first when the user id is null or empty, or when it is "0" and
        // the Play flow is wanted. For example, id "0" with mode 2 skips the login and opens the
        // payment web page.
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || (userDetails.getUserID().equals("0") && paymentMode == 1)) {
            new AsyncTask<Void, Void, UserDetails>() {
                @Override
                protected UserDetails doInBackground(Void... voids) {
                    // Runs off the main thread and assigns userDetails there as well;
                    // onPostExecute assigns the same result again on the main thread.
                    String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    userDetails = AppUtils
                            .loginWithDeviceId(ReferralWebPageActivity.this, udid,
                                    userDetails.getCountry_Code());
                    return userDetails;

                }

                @Override
                protected void onPostExecute(UserDetails userDetail) {
                    super.onPostExecute(userDetail);
                    userDetails = userDetail;
                    // A null user or an empty id after login stops the purchase with a toast.
                    // Otherwise the Play flow starts, whatever the requested payment mode was.
                    if ((userDetail == null) || (userDetail.getUserID() == null) || (userDetail.getUserID().equalsIgnoreCase(""))) {
                        Toast.makeText(ReferralWebPageActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        launchGooglePurchase();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Mode 1 means Google Play. Any other mode is sent to the payment page as its decimal
            // string, so mode 3 becomes paymentType "3".
            if (paymentMode == 1)
                launchGooglePurchase();
            else {

                String email = userDetails.getUsrEmail();
                String paymentType = String.valueOf(paymentMode);
                String magId = "gold1month";
                openPaymentWebView(userDetails.getUserID(), "", email, paymentType, magId);
            }
        }
    }

    /**
     * Records the payment mode in preferences, then starts the payment activity with mostly fixed
     * extras. "subscription" and "duration" both carry "2" and itemId carries "3". The activity is
     * started for braintreeRequestCode, so its result is handled in onActivityResult.
     */
    private void openPaymentWebView(String userId, String priceIdentifier, String email, String paymentType, String magId) {
        AppPreferences preferenceStore = AppPreferences.getInstance(ReferralWebPageActivity.this);
        preferenceStore.putString(paymentModeKey, "Brain Tree");
        String subscDuration = "";
        String editionPrice = "";
        String issueId = "0";
        String paymentMode = "2";
        String itemId = "3";
        String isNewstand = String.valueOf(0);
        String countryCode = userDetails.getCountry_Code();
        String flurryEvent = "MD_SubsPop_Gold";
        Intent webViewIntent = new Intent(this, PaymentWebViewActivity.class);
        webViewIntent.putExtra("userId", userId);
        webViewIntent.putExtra("magId", magId);
        webViewIntent.putExtra("issueId",issueId);
        webViewIntent.putExtra("subscDuration", subscDuration);
        webViewIntent.putExtra("editionPrice", editionPrice);
        webViewIntent.putExtra("subscription", paymentMode);
        webViewIntent.putExtra("itemId", itemId);
        webViewIntent.putExtra("isNewstand", isNewstand);
        webViewIntent.putExtra("priceIdentifier", priceIdentifier);
        webViewIntent.putExtra("cc_code", countryCode);
        webViewIntent.putExtra("email",email);
        webViewIntent.putExtra("duration", paymentMode);
        webViewIntent.putExtra("flurry", flurryEvent);
        webViewIntent.putExtra("paymentType", paymentType);
        startActivityForResult(webViewIntent,braintreeRequestCode);
    }

    /**
     * Only dismisses a dialog that is showing, so it can be called from any failure path.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens an analytics session only around the single tracking call and closes it right after.
     */
    private void logEvent(String str, String duration, String purchaseMode) {
        FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
        AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
        analyticsTracker.trackPaymentEvent("ReferralWebPageActivity", str, duration, purchaseMode);
        FlurryAgent.onEndSession(this);
    }

    /**
     * startSetup reports back asynchronously, and its listener only logs the outcome. A purchase
     * attempted before setup completes depends on how IabHelper handles that case.
     */
    private void setupBilling() {
        String key = Values.getInstance().getLicenseKey();
        iabHelper = new IabHelper(this, key);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    DebugLog.log("Evrorex", "In-app Billing setup failed: " + result);
                } else {
                    DebugLog.log("Evrorex", "In-app Billing is set up OK");
                }
            }
        });

        // On failure the IAB result message is logged without an order id. On success the purchase
        // is consumed with no completion listener.
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    logPurchaseFailure(result.getMessage(), "");
                } else {
                    iabHelper.consumeAsync(info, null);
                }
            }
        };
    }

    private void logPurchaseFailure(String message, String orderId) {
        // Does nothing unless a purchase start was logged. The flag is cleared before the checks
        // below, so even an early return uses up the pending state.
        if (!purchasePending) return;

        purchasePending = false;
        AppPreferences store = AppPreferences.getInstance(this);
        String userId = userDetails.getUserID();
        String type = store.getString("purchase_type", "");
        // No failure event is sent when no purchase type was saved by launchGooglePurchase.
        if (type == null || type.isEmpty()) return;

        try {
            FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
            analyticsTracker.trackPurchaseFailure(type, message, userId, orderId);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the Play subscription flow with a developer payload of user id and app version. For
     * user "42" and version "3.1" the payload is "42___3.1", and it stays "42___" if the version
     * lookup fails.
     */
    private void launchGooglePurchase() {
        boolean launched = true;
        if (iabHelper != null) {
            UserDetails userDetail = loadUserDetails();
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Developer payload: user id and app version
            String payload = userDetail.getUserID() + "___" + version;
            try {
                // If the first launch throws, flagEndAsync resets the helper's in-progress state
                // and the launch is tried once more. A second failure shows a toast and skips the
                // start logging.
                iabHelper.launchPurchaseFlow(this, productId, purchaseRequestCode, "subs", purchaseFinishedListener, payload);
            } catch (Exception e) {
                e.printStackTrace();
                iabHelper.flagEndAsync();
                try {
                    iabHelper.launchPurchaseFlow(this, productId, purchaseRequestCode, "subs", purchaseFinishedListener, payload);
                } catch (Exception e1) {
                    launched = false;
                    Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                    iabHelper.flagEndAsync();
                    e1.printStackTrace();
                }
            }
        } else launched = true;

        if (launched) {
            // The type must be saved before logPurchaseStart, which reads it back from
            // preferences.
            savePurchaseType("RefferalTapjoy");
            logPurchaseStart();
        }
    }

    private void logPurchaseStart() {
        // Marked pending even when no type is stored, so a later failure still clears the flag.
        purchasePending = true;
        String type = AppPreferences.getInstance(this).getString("purchase_type", "");
        if (type == null || type.isEmpty()) return;


        try {
            FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
            analyticsTracker.trackPurchaseStart(type);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePurchaseType(String az) {
        AppPreferences.getInstance(this).putString("purchase_type", az);
    }

    /**
     * API 21 and up colours the status bar and app bar directly; API 19 and 20 use the tinter;
     * older versions keep the default colour.
     */
    private void applyStatusBarColor(int id) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(id));
            if (appBarLayout != null)
                appBarLayout.setBackgroundColor(this.getResources().getColor(id));
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(this.getResources().getColor(id));
        }
    }


    /**
     * Unlike the failure path, this leaves purchasePending unchanged and sends nothing when no
     * purchase type is stored.
     */
    private void logPaymentSuccess(String orderId) {
        String analyticsData = AppPreferences.getInstance(this).getString("purchase_type", "");
        if (analyticsData == null || analyticsData.isEmpty()) return;
        try {
            FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
            analyticsTracker.trackPurchaseSuccess(analyticsData, orderId);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String message) {
        // A dialog already showing keeps its current message, so a second call does not replace
        // the text.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }


    /**
     * Re-reads the user from the database, fetches gold data for a logged-in user (id not null,
     * empty or "0") and, once done, always sets result code 420 and closes the activity.
     */
    private class GoldSyncTask extends AsyncTask<Void, Void, Void> {
        private String uuId = "";
        private String userId = "";
        String syncResult = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                userDetails = dbHelper.getUserDetails();
                userId = userDetails.getUserID();
                uuId = userDetails.getUuID();
                if (userId != null && !userId.equals("") && !userId.equals("0")) {
                    BookmarkWebService bookmarkWebService = new BookmarkWebService(ReferralWebPageActivity.this);
                    String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String version = AppPreferences.getInstance(ReferralWebPageActivity.this).getAppVersion(ReferralWebPageActivity.this);
                    ArrayList<GetMagGold> lstMagGold = bookmarkWebService.getMagGold(uuId, "0", version, udid);
                    // Stored gold rows are replaced only when the fetch returns at least one
                    // entry, so an empty or null response keeps the old data.
                    if (lstMagGold != null && lstMagGold.size() > 0) {
                        dbHelper.deleteMagGold();
                        dbHelper.insertMagGold(uuId, lstMagGold);
                        ContentValues values = new ContentValues();
                        // The sync time is stored in whole seconds, for example 1700000000123 ms
                        // becomes "1700000000".
                        values.put("mag_gold_lst_ad_dt", "" + System.currentTimeMillis() / 1000);
                        dbHelper.updateSyncInfo(values);
                        syncResult = "1";
                    } else {
                        syncResult = "0";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is dismissed only while the activity is not finishing, but the
            // result and finish calls below run in both cases.
            if (!isFinishing())
                dismissProgress();
            Intent intent=new Intent();
            setResult(420,intent);
            finish();
        }
    }

}
