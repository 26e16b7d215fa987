/*
 * Hosts a checkout page in a WebView and reports the outcome to the calling activity through its
 * result code. onCreate reads the purchase details from the intent plus the stored user and
 * preferences, then chooses one of three checkouts by itemId and loads it, posting a form body for
 * the gold plan. The WebViewClient inspects every page start. A success URL saves the user for
 * gold purchases and returns 101 with extras, a failure URL sets -101 and stays open, and a cancel
 * URL returns 102. Back, header taps, failure and cancel all call unlinkUser, which acts only for
 * a new gold user.
 */
package com.evrorex.maglibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Status;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.ErrorLogger;

import database.DatabaseHelper;
import encoding.TextEncoder;
import app.network.ApiServiceFactory;

import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity{

    private TextView progressText;
    private FrameLayout menuLayout;
    private LinearLayout query_search;
    private LinearLayout title_header;
    private ImageView back_img;

    /**
     * The checkout WebView, set up and loaded once in onCreate.
     */
    WebView web;
    private boolean failed = false;
    private String email = "";
    private String user_id = "";
    /**
     * Filled from intent extras in onCreate and sent back in the success result; itemId picks the
     * checkout page.
     */
    String mag_id,issue_id,subscription,itemId;
    private UserDetails userDetails;
    private String phpParamaters = "";
    /**
     * Both are read from preferences in onCreate with "0" as the default; unlinkUser sends uuid
     * and saveUserDetails stores both.
     */
    private String is_new_user = "", uuid = "";
    /**
     * Gold plan length from the duration extra; it stays "1" when absent or empty, and only "6"
     * selects the longer gold checkout.
     */
    private String gold_duration = "1";
    private ProgressBar progressBar;
    private FrameLayout progressLay;
    /**
     * priceIdentifier comes straight from the intent and is dereferenced in several places, so the
     * extra must be present; phpString records which checkout was loaded.
     */
    String priceIdentifier, phpString;

    /**
     * Acts only for the gold plan and a user flagged new ("1"): on a pool thread it asks the
     * server to unlink uuid, and when the answer's status is "1" it resets uid and uuid to "0",
     * email to empty and isNewUser to "0" in preferences.
     */
    private void unlinkUser(){
        if (priceIdentifier.equals("gold")) {
            if (is_new_user != null && is_new_user.equals("1")) {
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        ApiServices services = ApiServiceFactory.createServicesApi();
                        com.evrorex.maglibrary.models.Status status = null;
                        try {
                            status = services.unlinkusr(uuid).execute().body();
                            // A null body or an IOException leaves the preferences as they were.
                            if (status != null) {
                                if (status.getStatus().equals("1")) {
                                    AppPreferences.getInstance(WebViewActivity.this).putString("uid", "0");
                                    AppPreferences.getInstance(WebViewActivity.this).putString("uuid", "0");
                                    AppPreferences.getInstance(WebViewActivity.this).putString("email", "");
                                    AppPreferences.getInstance(WebViewActivity.this).putString("isNewUser", "0");

                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                // The thread pool executor runs this alongside other AsyncTasks instead of queuing
                // it behind them on the serial default executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Runs only when a success URL starts loading. For a gold purchase by a user already in the
     * database (id present, not empty and not "0"), saveUser receives only the is_new_user value.
     * Otherwise, a gold purchase with a user_id other than "0" and a flag of "0" or "1" saves a
     * full record built from the intent and preferences, with the profile fields left blank or
     * "0".
     */
    private void saveUserDetails() {
        if (priceIdentifier.equals("gold") && userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_new_user", "" + is_new_user);
                DatabaseHelper db = new DatabaseHelper(this);
            if (!db.getDatabase().isOpen()) {
                db.open();
            }
                db.saveUser(contentValues);
        }else if (priceIdentifier.equals("gold") && user_id != null && !user_id.equals("0") && is_new_user != null && (is_new_user.equals("0") || is_new_user.equals("1"))){
            ContentValues contentValues = new ContentValues();
            contentValues.put("uuid", ""+uuid);
            contentValues.put("user_id", "" +user_id);
            contentValues.put("is_publisher", "0");
            contentValues.put("lib_usr_id", "0");
            contentValues.put("is_fb_usr", "0");
            contentValues.put("usr_f_name", "");
            contentValues.put("usr_email", ""+email);
            contentValues.put("usr_img", "");
            contentValues.put("fb_graph_id", "");
            contentValues.put("is_new_user", ""+is_new_user);

            DatabaseHelper db = new DatabaseHelper(this);
            if (!db.getDatabase().isOpen()) {
                db.open();
            }
            db.saveUser(contentValues);
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first and the unlink then starts in the
        // background; any exception thrown while starting it is logged. The caller gets -101 if a
        // failure page was seen, and the default canceled result otherwise.
        super.onBackPressed();
        try {
            unlinkUser();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_activity);

        // Opened here because the stored user is read from it further down.
        DatabaseHelper db = new DatabaseHelper(this);
        if (!db.getDatabase().isOpen()) {
            db.open();
        }

        // A screen_type of "1" locks the screen to portrait; any other value follows the sensor.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        web = (WebView) findViewById(R.id.webview);

        FrameLayout menuButton =  (FrameLayout) findViewById(R.id.menuButton);
        menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
        query_search = (LinearLayout) findViewById(R.id.searchLinear);
        title_header = (LinearLayout) findViewById(R.id.titleHeader);
        progressLay = (FrameLayout) findViewById(R.id.progressLay);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar_Horizontal);
        back_img = (ImageView) findViewById(R.id.backArrow);
        back_img.setVisibility(View.VISIBLE);
        query_search.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progress_txt);

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setUserAgentString("1");
        web.getSettings().setBuiltInZoomControls(true);

        // email ends up empty rather than null when the extra is absent, so the gold form body
        // never carries "null".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email")) {
            email = getIntent().getExtras().getString("email", "");
        }
        if (email == null || email.equals("")) {
            email = "";
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("duration")) {
            gold_duration = getIntent().getExtras().getString("duration", "1");
        }
        if (gold_duration == null || gold_duration.equals("")) {
            gold_duration = "1";
        }

        // These extras have no defaults; values that are only concatenated into the checkout
        // address show up as "null" when missing.
        user_id = getIntent().getStringExtra("userId");
                mag_id = getIntent().getStringExtra("magId");
                issue_id = getIntent().getStringExtra("issueId");
        String duration = getIntent().getStringExtra("subscDuration");

        String price = getIntent().getStringExtra("editionPrice");

        // editionPrice must be present and hold a currency and an amount separated by a space, and
        // this runs for every itemId. Commas go first, so "USD 1,299.00" becomes "USD 1299.00" and
        // splits into currency "USD" and price "1299.00".
        price = price.replace(",","");

        String splitter = " ";
        String[] priceSplit = price.split(splitter);

                subscription = getIntent().getStringExtra("subscription");
                itemId = getIntent().getStringExtra("itemId");
            String is_newstand = getIntent().getStringExtra("isNewstand");
                priceIdentifier = getIntent().getStringExtra("priceIdentifier");
        String cc_code = getIntent().getStringExtra("cc_code");

        String reference = getIntent().getStringExtra("reference");
        String device_name = getIntent().getStringExtra("deviceName");
        String device_lang = getIntent().getStringExtra("deviceLanguage");
        String local_cur = getIntent().getStringExtra("local_cur");
        String local_price = getIntent().getStringExtra("local_price");

        // A failure here is logged and onCreate carries on, leaving userDetails possibly null
        // (saveUserDetails checks for that) and is_new_user and uuid at whatever had been read so
        // far.
        try{
            userDetails = db.getUserDetails();
            is_new_user = AppPreferences.getInstance(this).getString("isNewUser", "0");
            uuid = AppPreferences.getInstance(this).getString("uuid", "0");

            // The flurry extra is logged as an event with the price only when getIsFBUser is "1".
            if(userDetails.getIsFBUser().equals("1")){
                AnalyticsTracker2 flurryt = new AnalyticsTracker2(this);
                flurryt.logEvent(getIntent().getStringExtra("flurry"), price);
            }
        } catch(Exception e){
            ErrorLogger.log(e);
        }

        // Tapping the header starts the unlink and closes the checkout without setting a result.
        title_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlinkUser();
                finish();
            }
        });

        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String tostring1 = getString(R.string.purchase_completed_successfully);
                String tostring2 = getString(R.string.purchase_failed);
                String tostring3 = getString(R.string.purchase_cancelled);
                super.onPageStarted(view, url, favicon);
                // The checks run in this order on substrings of the whole URL, so a URL containing
                // both success and cancel counts as a success.
                if (url.contains("success")) {
                    // A gold purchase skips the toast but still saves the user and returns 101.
                    if (!priceIdentifier.equals("gold"))
                    Toast.makeText(WebViewActivity.this, tostring1, Toast.LENGTH_LONG).show();
                    saveUserDetails();

                    Intent intent = new Intent();
                    intent.putExtra("subscription",""+subscription);
                    intent.putExtra("issueId",""+issue_id);
                    intent.putExtra("priceIdentifier",""+priceIdentifier);
                    // Result 101 with these extras tells the caller the purchase went through;
                    // each value is concatenated into a string, so a null field arrives as "null".
                    setResult(101, intent);
                    finish();

                } else if (url.contains("failure")) {
                    Toast.makeText(WebViewActivity.this, tostring2, Toast.LENGTH_LONG).show();
                    // Failure sets -101 but leaves the page open so the user can retry or leave; a
                    // later success or cancel replaces the code before finishing.
                    setResult(-101);
                    failed = true;
                    unlinkUser();
                } else if (url.contains("cancel")) {
                    Toast.makeText(WebViewActivity.this, tostring3, Toast.LENGTH_LONG).show();
                    // Cancel returns 102 and closes at once.
                    setResult(102);
                    unlinkUser();
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String cont = "Continue";
                String cancel = "Cancel";

                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);

                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(cont, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

            }

            /**
             * Override the loading urls in order to intercept terms and conditions calls
             * and handle them natively
             *
             * @param view WebView
             * @param url String
             * @return boolean
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this exact terms address, matched ignoring case, opens in WebPageActivity;
                // returning true keeps the checkout page in place.
                if (url.equalsIgnoreCase("http://www.storefront.example/terms-and-conditions")) {
                    Intent i = new Intent(WebViewActivity.this, WebPageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("url", url);
                    startActivity(i);
                    return true;
                }
                // Every other URL goes through the default handling, which lets the WebView load
                // it.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Only onProgressChanged adds behaviour; the other overrides defer to the defaults.
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            /**
             * Mirrors the page load progress in the progress bar and resets it when loading completes
             * @param newProgress int
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if(newProgress==100){
                    progressBar.setProgress(0);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
        // itemId must be present. "1" is an issue or subscription payment with full price details,
        // "2" a book checkout, and "3" a plan checkout; any other value loads nothing and leaves
        // the page blank.
        if(itemId.equals("1")){
            // The currency and amount come from the editionPrice split above.
            String phpLink = "https://payment.storefront.example/android/index.php?user_id="+user_id+"&mag_id="+mag_id+"&issue_id="+issue_id+"&duration="+duration+"&price="+priceSplit[1]+"&is_newstand="+is_newstand+"&currency="+priceSplit[0]+"&cc_code="+cc_code+"&local_cur="+local_cur+"&local_price="+local_price;
            phpString = phpLink;
            web.loadUrl(phpLink);
        } else if(itemId.equals("2")) {
            // The book checkout forces subscription to "0", which is what a later success result
            // reports.
            subscription = "0";
            String phpLink = "https://www.storefront.example/book_checkout_v4.php?user_id="+user_id+"&book_id="+mag_id+"&is_newstand="+is_newstand+"&currency="+priceSplit[0]+"&price="+priceSplit[1];
            phpString = phpLink;
            web.loadUrl(phpLink);
        } else if(itemId.equals("3")){
            if(priceIdentifier.equalsIgnoreCase("gold")){
                // The gold body fixes its own currencies and prices instead of using editionPrice.
                phpParamaters = "&email="+email+"&user_id="+user_id+"&currency=USD&price=5.99&cc_code="+cc_code+"&local_cur=INR&local_price=399";
                // A duration of "6" posts to the longer-plan endpoint with the duration appended;
                // every other value posts to the guest gold endpoint.
                if (gold_duration != null && gold_duration.equals("6")) {
                    phpString = "https://payment.storefront.example/android/paygold";
                    // postUrl sends the encoded fields as the POST body, so they are not part of
                    // the address.
                    web.postUrl("https://payment.storefront.example/android/paygold", TextEncoder.getBytes(phpParamaters + "&duration=6","base64"));
                } else {
                    phpString = "https://payment.storefront.example/android/guestgold";
                    web.postUrl("https://payment.storefront.example/android/guestgold", TextEncoder.getBytes(phpParamaters, "base64"));
                }
            } else {
                // Other plans load a form whose type is the price identifier and whose country is
                // cc_code.
                String phpLink = "https://services.storefront.example/services/mobile/v4/nl/braintree/payment_form.php?user_id="+user_id+"&country="+cc_code+"&type="+priceIdentifier+"&trail=1";
                phpString = phpLink;
                web.loadUrl(phpLink);
            }
        }
    }
}
