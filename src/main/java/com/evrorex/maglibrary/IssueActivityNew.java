/*
 * Hosts one magazine's issue screen. It resolves the magazine and library ids from the launching
 * intent and from preferences, then loads user and magazine data in background tasks. If
 * availability checks pass, it shows issue fragments and passes purchase updates to whichever
 * fragment it showed last. The activity is the listener for its tasks and fragments, so control
 * comes back through callbacks such as onMagazineLoaded, onIssuesLoaded, onPurchaseFinished,
 * onSyncComplete and onPurchaseStatus. Payment and login screens are started for a result, and
 * onActivityResult uses the request and result code pair to pick the follow-up sync.
 */
package com.evrorex.maglibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.magazine.tasks.AdCampaignTask;
import app.magazine.tasks.GuestLoginTask;
import app.magazine.tasks.MoreIssuesTask;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.PurchaseStatusTask;
import app.magazine.tasks.ShareScreenshotTask;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import tasks.UserDetailsTask;

import com.facebook.share.model.ShareLinkContent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.Format;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.IsIssuePurchased;
import com.evrorex.maglibrary.models.IssueSharingProperty;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.search.SearchNewActivity;
import com.evrorex.maglibrary.task.SyncTask;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.SystemUiConfigurator;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.zip.SearchActivityNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.library.AutoLoginDialogFragment;
import fragments.InfoDialogFragment;
import app.library.IssueFragment;
import app.library.IssueListFragment;
import app.library.IssueListFragment2;
import app.library.MagazinePageFragment;
import fragments.SubscriptionFragment;
import app.library.SubscriptionPlanFragment;
import app.library.VodafoneGoldPriceFragment;
import app.library.ArticleListFragment;

import listeners.IssueListHost;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;

/**
 * Implements every listener that its tasks and fragments call back into. The callbacks with empty
 * bodies take no action on this screen.
 */
public class IssueActivityNew extends AppCompatActivity implements UserDetailsTask.UserDetailsListener, CommandListener, SyncTask.SyncListener, MoreIssuesTask.MoreIssuesListener, SubscriptionFragment.Listener, ShareScreenshotTask.ShareListener, GuestLoginTask.LoginListener, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, PurchaseStatusTask.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, AutoLoginDialogFragment.AutoLoginListener, VodafoneGoldPriceFragment.GoldPriceListener, SubscriptionPurchaser.SubscriptionListener, IssueListHost {
    /**
     * magazineId starts as the intent's magazine_id and onCreate may replace it with a mapped id
     * from preferences. A non-empty libraryId adds library extras to PDF intents and stops
     * purchases from being recorded in the local database.
     */
    private String magazineId, magazineName = "", libraryId;
    /**
     * Opened in onCreate. It is used to look up purchased edition ids, to save purchase records
     * and to reload the user details.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Preference key read through AppPreferences.getValue in the billing branch of
     * onActivityResult.
     */
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * geoBlocked is read from the intent only. purchaseTracked must be set before
     * logPurchaseFailure will record anything.
     */
    private boolean geoBlocked, purchaseTracked;
    /**
     * Last fragment passed to showFragment. onPurchaseStatus casts it by type to deliver purchase
     * updates.
     */
    private Fragment currentFragment;
    /**
     * Kept so that a 310/311 payment result can dismiss the price dialog if it is still visible.
     */
    private VodafoneGoldPriceFragment goldDialog;
    /**
     * Closed and cleared on the same 310/311 result when it is visible.
     */
    private SubscriptionFragment subscriptionFragment;
    private ForexPrice forexPrice;
    private LinearLayout contentLayout;
    /**
     * Faded in by showLoading and out by hideLoading. It is set to GONE at the end of the
     * fade-out.
     */
    private MProgress progressView;
    /**
     * Deep-link values from the intent. onIssuesLoaded opens the issue whose edition id matches
     * issueId, at pageNumber or at "0".
     */
    private String libAgeRating, issueId, pageNumber, sectionName;

    /**
     * Request and result code pairs for started activities. onActivityResult compares literal
     * numbers with the same values (500/111, 120/101, 120/102, 310/311, 10001), so changing a
     * constant here does not change what is matched there.
     */
    private final int loginRequestCode = 500;
    private final int loginSuccessCode = 111;
    private final int paymentRequestCode = 150;
    private final int braintreeSuccessCode = 101;
    private final int braintreeRequestCode = 120;
    private final int braintreeFailureCode = 102;
    private final int fortumoRequestCode = 310;
    private final int fortumoResultCode = 311;
    private final int fortumoCancelCode = 312;
    private final int googleBillingRequestCode = 10001;
    /**
     * Same value as Activity.RESULT_OK.
     */
    private final int resultOk = -1;
    private final int typeCodeOne = 1;
    /**
     * typeCodeTwo and typeCodeThree route onShareReady to the Twitter and WhatsApp intents. Any
     * other share-by value goes to the generic chooser.
     */
    private final int typeCodeTwo = 2;
    private final int typeCodeThree = 3;
    /**
     * subscriptionFlag "0" makes a billing result log as a single purchase, and any other value
     * logs it as a subscription.
     */
    private String subscriptionFlag = "0", defaultFlag = "1";
    private String magazineUrl;
    private GoogleApiClient apiClient;
    private UserDetails userDetails;
    private IssueFragment issueFragment;
    /**
     * resultPending becomes true on the first purchase-status restart, and navigateBack then
     * returns 420 instead of 421. firstLoad is only initialised.
     */
    private boolean resultPending = false, firstLoad = true;
    private String shareText, magazineDescription;
    private Bundle bundleData;
    private AppCompatTextView failureTextView;
    private String discoverAvailability, planType;
    Toolbar toolbar;
    TextView titleView;
    private IntentFilter intentFilter = null;

    /**
     * Builds the share link from magazineId and appends utm_ID only for a logged-in user. Spaces
     * in shareType become %20 only in the copy sent to the screenshot task; for example, "Cover
     * story" becomes "Cover%20story". Facebook gets the unencoded text.
     */
    private void shareMagazine(String shareType, int platform) {
        String type = shareType.replaceAll(" ", "%20");
        String shareUrl = "http://www.magazines.example/share/mag/" + magazineId + "?mg_pf=android_app";
        String userId = null;
        if (isUserLoggedIn()) {
            userId = userDetails.getUserID();
            shareUrl += "&utm_ID=" + userId;
        }

        String shareTitle = getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name);
        // Platform 1 opens the Facebook dialog at once, with no loading state. Every other value
        // shows loading and passes {encoded type, title, platform as text, url} to
        // ShareScreenshotTask; its result arrives in onShareReady, which hides the loading.
        switch (platform) {
            case 1:
                // Share on Facebook
                shareOnFacebook(shareType, shareTitle, shareUrl);
                break;
            default:
                showLoading();
                String[] params = {type, shareTitle, String.valueOf(platform), shareUrl};
                new ShareScreenshotTask(this).runOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                break;
        }
    }

    /**
     * Skipped once the activity is finishing. The dialog fragment is tagged "AutologinFragment".
     */
    private void showAutologinDialog() {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            AutoLoginDialogFragment autoLoginDialogFragment = AutoLoginDialogFragment.newInstance();
            autoLoginDialogFragment.show(fragmentManager, "AutologinFragment");
        }
    }

    /**
     * Dims the screen, marks the result as pending so going back reports 420, and asks
     * PurchaseStatusTask for the magazine's purchase state. The loading stays until
     * onPurchaseStatus hides it. The intent argument is not read.
     */
    private void restartMagazineFetch(Intent intent) {
        showLoading();
        markResultPending();
        PurchaseStatusTask purchaseStatusTask = new PurchaseStatusTask(this);
        purchaseStatusTask.runOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{magazineId});
    }

    /**
     * Starts the payment screen with request code 55. A result code of 65 restarts the
     * purchase-status fetch. Type 1, the value onSubscribeRequested passes, also sets the
     * sendMagclevertap extra.
     */
    private void openGoldPayment(int type) {
        Intent intent1 = new Intent(this, GoldPaymentActivity.class);
        intent1.putExtra("isFromIssueActivity", "yes");
        intent1.putExtra("magazineId", magazineId);
        intent1.putExtra("magazineName", magazineName);
        if (type == 1) {
            intent1.putExtra("sendMagclevertap", true);
        }
        startActivityForResult(intent1, 55);
    }

    /**
     * productType "1", "2" or "3" comes from the one-month, lite and lite-trial callbacks and is
     * sent as the isGold extra. A result of 311 on request 310 starts purchase verification.
     */
    private void openFortumoPayment(String productType) {
        Intent intent1 = new Intent(this, FortumoPaymentActivity.class);
        intent1.putExtra("isGold", productType);
        startActivityForResult(intent1, fortumoRequestCode);
    }

    /**
     * Runs MoreIssuesTask with this activity set up as its listener. onMagazineLoaded calls this
     * only after the status, age rating and geo checks pass.
     */
    private void loadMagazineData() {
        if (!isFinishing()) {
            MoreIssuesTask moreIssuesTask = new MoreIssuesTask();
            moreIssuesTask.setup(this, true);
            moreIssuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        }
    }

    /**
     * Starts UserDetailsTask for magazineId with this activity as listener. onCreate calls it
     * right after showLoading, so the screen stays dimmed until a callback hides the loading.
     */
    private void loadIssueList() {
        if (!isFinishing()) {
            UserDetailsTask userDetailsTask = new UserDetailsTask();
            userDetailsTask.setListener(this);
            userDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        }
    }

    /**
     * Restores the content to full opacity and fades the progress view to 0, setting it to GONE
     * when the animation ends. The null checks let this run even if initViews has not set the
     * views.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            if (contentLayout != null) {
                contentLayout.animate().alpha(1f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progressView != null) {
                progressView.animate().alpha(0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }


    private void showToast(String Message) {
        Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dims the content to 0.3 instead of hiding it and fades the progress view in. There are no
     * null checks, so initViews must run first; onCreate calls initViews before its first
     * showLoading.
     */
    private void showLoading() {
        if (!isFinishing()) {
            contentLayout.animate().alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            progressView.animate().alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * With collection "A", title "T" and details "D", the HTML message is
     * "A<br/><br/><b>T</b><br/><br/>D". An empty collection shows only the details. collection
     * must not be null, because isEmpty is called on it.
     */
    private void showInfoDialog(String type, String collection, String collectionTitle, String details) {
        String message;
        if (!collection.isEmpty()) {
            message = collection + "<br/><br/><b>" + collectionTitle + "</b><br/><br/>" + details;
        } else {
            message = details;
        }
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment(type, message, collectionTitle);
        infoDialogFragment.show(getSupportFragmentManager(), "info");
    }

    /**
     * Hides the whole content layout and shows the failure text with a period added, so "This
     * magazine is not available" is shown as "This magazine is not available.".
     */
    private void showErrorMessage(String message) {
        contentLayout.setVisibility(View.GONE);
        failureTextView.setVisibility(View.VISIBLE);
        failureTextView.setText(message + ".");
    }

    /**
     * The message is wrapped in a font tag so that Html.fromHtml renders it in white.
     * LENGTH_INDEFINITE keeps the snackbar up until its Ok action dismisses it.
     */
    private void showSnackbar(String message) {
        String s = "<font color=\"#ffffff\">" + message + "</font>";
        final Snackbar snack = Snackbar.make(findViewById(R.id.issue_activity_new_parent), Html.fromHtml(s), Snackbar.LENGTH_INDEFINITE);
        snack.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
            }
        });
        snack.show();
    }

    /**
     * The toolbar's own title is disabled because titles go into titleView through
     * setToolbarTitle. The back image goes through onBackPressed, and so through navigateBack.
     */
    private void initViews() {
        toolbar = findViewById(R.id.issue_new_activity_toolbar);
        titleView = findViewById(R.id.title_text);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressView = findViewById(R.id.issue_new_activity_progress);
        contentLayout = findViewById(R.id.issue_new_activity_parent);
        failureTextView = findViewById(R.id.issue_new_activity_failure_text_view);
    }

    /**
     * With one back stack entry or more, only the top fragment is popped and the activity stays.
     * With none, a launch whose isPush is "1" opens SplashActivity and sets no result. Any other
     * launch returns 420 if a purchase-status restart ran, or 421 otherwise. If finishing after
     * the transition throws, finish is used instead.
     */
    private void navigateBack() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")) {
                startActivity(new Intent(IssueActivityNew.this, com.evrorex.maglibrary.SplashActivity.class));
            } else {
                if (resultPending) {
                    setResult(420, new Intent());
                } else {
                    setResult(421);
                }
            }
            try {
                supportFinishAfterTransition();
            } catch (Exception e) {
                finish();
            }
        }
    }

    /**
     * Opens a Flurry session, logs one payment event under the screen name "IssueActivity", then
     * closes the session.
     */
    private void logFlurrySession(String paymentMode, String response, String gateway) {
        String flurryKey = DeviceUtils.getFlurryApiKey();
        FlurryAgent.onStartSession(this, flurryKey);
        AnalyticsTracker2 analytics = new AnalyticsTracker2(this);
        analytics.logPayment("IssueActivity", paymentMode, response, gateway);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Logs only when purchaseTracked is true and setPurchaseSource has stored a non-empty
     * purchase_type. userDetails must then be non-null. Logging exceptions are caught so they
     * cannot break the purchase flow.
     */
    private void logPurchaseFailure(String reason, String payload) {
        if (purchaseTracked) {
            String userID = userDetails.getUserID();
            AppPreferences prefs = AppPreferences.getInstance(this);
            String storedType = prefs.getString("purchase_type", "");
            if (storedType != null && !storedType.isEmpty()) {
                try {
                    String apiKey = DeviceUtils.getFlurryApiKey();
                    FlurryAgent.onStartSession(this, apiKey);
                    AnalyticsTracker2 tracker = new AnalyticsTracker2(this);
                    tracker.logPurchaseFailed(storedType, reason, userID, payload);
                    FlurryAgent.onEndSession(this);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Same stored purchase_type gate as logPurchaseFailure, but purchaseTracked and the user are
     * not checked. The label is the payment or order id from the callback.
     */
    private void logPaymentEvent(String label) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        String storedType = prefs.getString("purchase_type", "");
        if (storedType != null && !storedType.isEmpty()) {
            try {
                String apiKey = DeviceUtils.getFlurryApiKey();
                FlurryAgent.onStartSession(this, apiKey);
                AnalyticsTracker2 tracker = new AnalyticsTracker2(this);
                tracker.logPurchaseDone(storedType, label);
                FlurryAgent.onEndSession(this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Fetches issue details by edition id ("issid") on a pool thread. It yields null when offline,
     * on an exception or on an empty body. On success it hands the issue to checkIssuePurchase,
     * which hides the loading later. On null it only hides the loading, with no message.
     */
    private void fetchIssueAndOpen(String search, boolean showSuccessMsg, String flurryObject, String paidFlag, boolean saveToDb) {
        new AsyncTask<Void, Void, CurrentIssue>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected CurrentIssue doInBackground(Void... params) {
                if (AppUtils.isNetworkAvailable(IssueActivityNew.this)) {
                    try {
                        ApiServices apiService = ApiServiceFactory.createMagServicesDefaultApi();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("issid", search);

                        CurrentIssue currentIssue = (CurrentIssue) apiService.getIssueDetails(map).execute().body();
                        if (currentIssue != null) {
                            return currentIssue;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(CurrentIssue currentIssue) {
                super.onPostExecute(currentIssue);
                if (currentIssue != null) {
                    // checkIssuePurchase reads getEditionId as the edition to check and record, so
                    // the requested id is stored on the result first.
                    currentIssue.setEditionId(search);
                    checkIssuePurchase(currentIssue, showSuccessMsg, flurryObject, paidFlag, saveToDb);
                } else {
                    hideLoading();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * isContainSection "0" sets hasToShowSubscription to true, and "" or "1" set it to false. A
     * null value would throw on equalsIgnoreCase. Library extras are added only for a non-empty
     * libraryId. CLEAR_TOP reuses a PDF screen already in the task.
     */
    private Intent createPdfIntent(String name, String magazineId, String editionId, String isContainSection) {
        Intent intent = new Intent(this, PDFActivity.class);
        intent.putExtra("magazineName", name);
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("editionId", "" + editionId);
        if (isContainSection.equalsIgnoreCase("0")) {
            intent.putExtra("hasToShowSubscription", true);
        } else {
            intent.putExtra("hasToShowSubscription", false);
        }
        if (libraryId != null && !libraryId.isEmpty()) {
            intent.putExtra("isLib", true);
            intent.putExtra("libraryId", libraryId);
        }
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The three sync starters share one setup (this activity as listener, user id, uuid and stored
     * library id) and differ only in the start call. userDetails must be non-null. onSyncComplete
     * then restarts the purchase-status fetch, which refreshes the fragments.
     */
    private void startPurchaseVerification() {
        SyncTask syncTask = new SyncTask();
        syncTask.setupAndLoadState(this, null, null, userDetails.getUserID(), userDetails.getUuID(), AppPreferences.getInstance(this).getLibraryId(this), null);
        syncTask.startIdle();
    }

    private void startSinglePurchaseCheck() {
        SyncTask syncTask = new SyncTask();
        syncTask.setupAndLoadState(this, null, null, userDetails.getUserID(), userDetails.getUuID(), AppPreferences.getInstance(this).getLibraryId(this), null);
        syncTask.startForcedAdSync(true);
    }

    private void startSubscriptionCheck() {
        SyncTask syncTask = new SyncTask();
        syncTask.setupAndLoadState(this, null, null, userDetails.getUserID(), userDetails.getUuID(), AppPreferences.getInstance(this).getLibraryId(this), null);
        syncTask.startForcedFavouriteSync(true);
    }

    /**
     * Package lookup by name. NameNotFoundException is the only signal used for "not installed".
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An id of null, "" or "0" (in any case) counts as logged out. For example, a user id of "0"
     * gives false, so no utm_ID is appended to share links.
     */
    private boolean isUserLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * msg is the share text from shareMagazine and is used here as the image URL. The analytics
     * map is sent after the dialog opens, whether or not the user completes the share.
     */
    private void shareOnFacebook(String msg, String title, String magUrl) {
        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentDescription(title)
                .setContentUrl(Uri.parse(magUrl))
                .setImageUrl(Uri.parse(msg))
                .build();

        shareDialog.show(content);

        final HashMap<String, Object> map = new HashMap<>();
        //Adding Parameters to the Map
        map.put("Platform", "Facebook");
        map.put("Type", "Magazine");
        map.put("OS", "Android");
        map.put("Mag ID", magazineId);
        AppUtils.logShareEvent(getApplicationContext(), map);

    }

    /**
     * Sends a text/plain ACTION_SEND through a chooser, adding a stream only when imgUri is
     * non-null. Any exception is printed and swallowed, and the analytics calls after the failing
     * line are then skipped.
     */
    private void shareViaOtherApps(final String message, final Uri imgUri) {
        // Without an image uri only the text is shared.
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareTitle = getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name);
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            if (imgUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgUri.toString()));
            }
            startActivity(Intent.createChooser(intent, "Share image"));
            String flurryAgentKey = DeviceUtils.getFlurryApiKey();
            FlurryAgent.onStartSession(getApplicationContext(), flurryAgentKey);
            AnalyticsTracker2 tracker = new AnalyticsTracker2(getApplicationContext());
            tracker.logSharing("MagazineSharing ", "Other");
            FlurryAgent.onEndSession(getApplicationContext());
            final HashMap<String, Object> map = new HashMap<>();
            //Adding Parameters to the Map
            map.put("Platform", "More");
            map.put("Type", "Magazine");
            map.put("OS", "Android");
            map.put("Mag ID", magazineId);
            AppUtils.logShareEvent(getApplicationContext(), map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareOnTwitter(String message, final Uri imgUri) {
        if (isPackageInstalled("com.twitter.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.name).contains("twitter")) {
                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(name);
                    // The chooser is started from the application context, which is not an
                    // activity, so FLAG_ACTIVITY_NEW_TASK is required.
                    getApplicationContext().startActivity(Intent.createChooser(intent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

                    final HashMap<String, Object> map = new HashMap<>();
                    String flurryAgentKey = DeviceUtils.getFlurryApiKey();
                    FlurryAgent.onStartSession(getApplicationContext(), flurryAgentKey);
                    AnalyticsTracker2 tracker = new AnalyticsTracker2(getApplicationContext());
                    tracker.logSharing("MagazineSharing", "twitter");
                    FlurryAgent.onEndSession(getApplicationContext());

                    //Adding Parameters to the Map
                    map.put("Platform", "Twitter");
                    map.put("Type", "Magazine");
                    map.put("OS", "Android");
                    map.put("Mag ID", magazineId);
                    AppUtils.logShareEvent(getApplicationContext(), map);
                    break;
                }
            }
        } else {
            String errorMessage = "Twitter not found in your device.";
            showSnackbar(errorMessage);
        }

    }

    private void shareOnWhatsapp(String message, final Uri imgUri) {
        // setPackage limits the send intent to WhatsApp. If starting it throws, the error is
        // printed and a generic snackbar is shown, and the share analytics are skipped.
        if (isPackageInstalled("com.whatsapp")) {
            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.putExtra(Intent.EXTRA_STREAM, imgUri);
                share.setType("image/*");
                startActivity(share);
                String flurryAgentKey = DeviceUtils.getFlurryApiKey();
                FlurryAgent.onStartSession(getApplicationContext(), flurryAgentKey);
                AnalyticsTracker2 tracker = new AnalyticsTracker2(getApplicationContext());
                tracker.logSharing("MagazineSharing ", "whatsapp");
                FlurryAgent.onEndSession(getApplicationContext());

                final HashMap<String, Object> map = new HashMap<>();
                //Adding Parameters to the Map
                map.put("Platform", "Whatsapp");
                map.put("Type", "Magazine");
                map.put("OS", "Android");
                map.put("Mag ID", magazineId);
                AppUtils.logShareEvent(getApplicationContext(), map);
            } catch (Exception e) {
                e.printStackTrace();
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            }
        } else {
            String errorMessage = "WhatsApp not found in your device.";
            showSnackbar(errorMessage);
        }
    }

    // Adds the fragment directly, or replaces the current one with a fade and a back stack entry
    private void showFragment(Fragment fragment, String tag, boolean addDirectly) {
        // currentFragment is set before the commit so that onPurchaseStatus targets the new
        // fragment. commitAllowingStateLoss allows calls from async callbacks after state is
        // saved. The back stack entry is named with the literal text "null", and navigateBack pops
        // by position rather than by name.
        if (!isFinishing()) {
            currentFragment = fragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (addDirectly) {
                fragmentTransaction.add(R.id.issue_new_activity_parent, fragment, tag);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragmentTransaction.replace(R.id.issue_new_activity_parent, fragment, tag);
                fragmentTransaction.addToBackStack("null");
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Added directly, so the issue fragment has no back stack entry and pressing back on it
     * finishes the activity.
     */
    private void showIssueFragment() {
        issueFragment = IssueFragment.newInstance(magazineId, libraryId);
        showFragment(issueFragment, "IssueMobileFragmentNew", true);
    }

    /**
     * Stores purchase_type, which logPaymentEvent and logPurchaseFailure require to be non-empty.
     * onSubscribeRequested is the only caller, with "IssueActivity - Subscribe".
     */
    private void setPurchaseSource(String source) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        prefs.putString("purchase_type", source);
    }


    /**
     * Also set by restartMagazineFetch. It is never cleared, so the 420 result holds for the rest
     * of the activity's life.
     */
    public void markResultPending() {
        resultPending = true;
    }

    @Override
    public void onLoginSuccess(UserDetails data, Bundle bundleData) {
        if (!isFinishing()) {
            this.userDetails = data;
            this.bundleData = bundleData;
            if (bundleData.getBoolean("isSub", false)) {
                String usdPrice = this.bundleData.getString("usdPrice");
                String localPrice = this.bundleData.getString("localPrice");
                String duration = this.bundleData.getString("subDuration");
                String price = this.bundleData.getString("subPriceRident");
                boolean isGooglePayment = this.bundleData.getBoolean("isPaymentThroughGoogle");
                int paymentMode = this.bundleData.getInt("paymentType");
            }
        }
    }

    /**
     * Request code 250 makes onActivityResult reattach the container fragment on return. The page
     * is passed as text, with "0" used when no page is given.
     */
    public void openBookmarkedPage(String isId, String pNo, String isContainSection) {
        Intent intent = createPdfIntent(magazineName, magazineId, isId, isContainSection);
        intent.putExtra("user_selected", "bookmark");
        intent.putExtra("page", pNo);
        intent.putExtra("isIssueScreen", true);
        startActivityForResult(intent, 250);
    }

    @Override
    public void onAuthRequested() {
        if (!isFinishing()) {
            openLogin();
        }
    }

    @Override
    public void onPurchaseFinished(Flag flag, final String productCode, String paymentId) {
        if (!isFinishing()) {
            if (flag != null) {
                if (flag.getFlag().equalsIgnoreCase("1")) {
                    startSinglePurchaseCheck();
                    logPaymentEvent(paymentId);
                } else {
                    hideLoading();
                    logPurchaseFailure("Server Failure", paymentId);
                    showSnackbar(getResources().getString(R.string.is_purchased_failed));
                }
            } else {
                hideLoading();
                logPurchaseFailure("Internet Failure", paymentId);
                showSnackbar(getResources().getString(R.string.is_purchased_failed));
            }
        }
    }

    @Override
    public void onOneMonthPurchaseRequested() {
        // Product type "1" selects the one-month option in openFortumoPayment.
        final String productType = "1";
        openFortumoPayment(productType);
    }

    @Override
    public void onPurchaseStatus(PurchaseNotifyModel purchaseModel) {
        if (!isFinishing()) {
            hideLoading();
            if (currentFragment != null) {
                if (currentFragment instanceof IssueFragment) {
                    ((IssueFragment) currentFragment).onPurchaseNotify(purchaseModel);
                } else if (currentFragment instanceof MagazinePageFragment) {
                    ((MagazinePageFragment) currentFragment).onPurchaseNotified(purchaseModel);
                } else if (currentFragment instanceof IssueListFragment) {
                    ((IssueListFragment) currentFragment).notifyPurchase(purchaseModel);
                } else if (currentFragment instanceof IssueListFragment2) {
                    ((IssueListFragment2) currentFragment).notifyPurchase(purchaseModel);
                }
            }
            AppPreferences prefs = AppPreferences.getInstance(this);
            if (prefs.getValue("isNewUser").equals("1")) {
                requestAutoLogin();
            }
        }
    }

    @Override
    public void onMagazineInfoLoaded(UserDetails userDetails, ForexPrice forexData, GetMagazineData magazineData, String shareText) {
        this.userDetails = userDetails;
        this.forexPrice = forexData;
        this.shareText = shareText;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("CountryCode", userDetails.getCountry_Code());
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            String userId = userDetails.getUserID();
            crashlytics.setUserId(userId);
        }
    }

    @Override
    public void onAgeRestricted() {
        if (!isFinishing()) {
            String message = getResources().getString(R.string.blocked_under_age_rate);
            showErrorMessage(message);
        }
    }

    @Override
    public void showArticles() {
        Fragment fragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", magazineId);
        fragment.setArguments(bundle);
        showFragment(fragment, "ArticleListFragment", false);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle("");
        titleView.setText(title);
    }

    /**
     * The task receives its values by position: "1", catalog, magazine id, edition id, device id,
     * the notification value, then the stored reg_id (default "0"). These become strings[0] to
     * strings[6]. data.getFormats() must have at least one element for a purchased result.
     */
    public void checkIssuePurchase(CurrentIssue data, boolean ShowSuccessMsg, String catalog, String notID, boolean save) {
        String mid = data.getEditionId();
        final String sid = catalog;
        String mgID = data.getMagazineId();
        final String isNotificationPage = notID;
        String dev_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String regID = AppPreferences.getInstance(this).getString("reg_id", "0");

        new AsyncTask<String, Void, IsIssuePurchased>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected IsIssuePurchased doInBackground(String... strings) {
                ApiServices apiService = ApiServiceFactory.createServicesApi();
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String appVersion = String.valueOf(packageInfo.versionCode);
                    // The dev flag picks the dev endpoint. The other branch adds the stored
                    // library id and a different fixed final value. Any exception, including a
                    // failed version lookup, returns null.
                    if (DeviceUtils.isDevMode) {
                        return (IsIssuePurchased) apiService.getIsUserPurchasedDevPost(strings[0], strings[1], strings[2], strings[3], "", "0", strings[4], "android", "android", strings[5], strings[6], appVersion, "500").execute().body();
                    } else {
                        AppPreferences prefs = AppPreferences.getInstance(IssueActivityNew.this);
                        String libId = prefs.getLibraryId(IssueActivityNew.this);
                        return (IsIssuePurchased) apiService.getIsUserPurchasedLibraryPost(strings[0], strings[1], strings[2], strings[3], "", "0", strings[4], "android", "android", strings[5], strings[6], appVersion, "800", libId).execute().body();

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(IsIssuePurchased isIssuePurchased) {
                super.onPostExecute(isIssuePurchased);
                if (isIssuePurchased != null) {
                    // Any result other than "0" or "-1" counts as purchased. For example, "1"
                    // proceeds to saving, while "-1" shows the server message or the generic
                    // failure toast.
                    if (!isIssuePurchased.getResult().equals("0") && !isIssuePurchased.getResult().equals("-1")) {
                        String editionId = data.getEditionId();
                        // Only the first format's isSei flag is checked. When it is "1", the
                        // response's fp and pw values are saved for that edition.
                        String isSei = String.valueOf(((Format) data.getFormats().get(0)).getIsSei());
                        if (isSei != null && isSei.equals("1")) {
                            databaseHelper.saveSeiPurchase(data.getMagazineId(), editionId, isIssuePurchased.getFp(), isIssuePurchased.getPw());
                        }

                        // The purchase is written to the local database only outside a library and
                        // only when the caller asked to save. The date is formatted as day,
                        // abbreviated month and year, and the milliseconds value is stored as
                        // text.
                        if ((libraryId == null || libraryId.isEmpty()) && save) {
                            try {
                                String inputPattern = "dd-MMM-yyyy";
                                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                                Date date = new Date();
                                String str = inputFormat.format(date);
                                String fDt = "" + System.currentTimeMillis();
                                databaseHelper.recordPurchase(data.getMagazineId(), data.getEditionId(), "1", str, data.getEditionName(), magazineName, ((Format) data.getFormats().get(0)).getFormatType(), fDt, "", isNotificationPage, data.getEditionImage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String msg = isIssuePurchased.getMsg();
                        // The server's message is shown unless it is null, empty or "0". In those
                        // cases the generic failure text is used.
                        if (msg != null && !msg.isEmpty() && !msg.equals("0")) {
                            showToast(isIssuePurchased.getMsg());
                        } else {
                            showToast(getResources().getString(R.string.is_purchased_failed));
                        }

                    }
                } else {
                    showToast(getResources().getString(R.string.please_check_your_internet));
                }
                // Runs for every outcome and ends the loading that fetchIssueAndOpen started.
                hideLoading();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", sid, mgID, mid, dev_id, isNotificationPage, regID);
    }


    @Override
    public void openPdfPage(String name, String isId, String isContainSection) {
        startActivityForResult(createPdfIntent(name, magazineId, isId, isContainSection), 250);
    }

    @Override
    public void onShareRequested(String isDescription, int platform) {
        if (!isFinishing()) {
            shareMagazine(isDescription, platform);
        }
    }


    @Override
    public void showIssueListFragment() {
        showFragment(IssueListFragment.newInstance(magazineId, libraryId), "IssueFragmentNew", false);
    }

    @Override
    public void onLoginFailed() {
        if (!isFinishing()) {
            hideLoading();
            showSnackbar(getResources().getString(R.string.is_purchased_failed));
        }
    }

    @Override
    public void onIssuePurchaseRequested(Issues issue, String isNotID, String catALog, boolean showSuccessMsg, boolean save) {
        sendBroadcast(new Intent("com.android.cancel"));

        if (!databaseHelper.getPurchasedEditionIds(issue.getMid(), "1").contains(issue.getEditionId())) {
            if (issue.getDownloadPercentage().isEmpty() || issue.getDownloadPercentage().equalsIgnoreCase("0")) {
                if (AppUtils.isNetworkAvailable(this)) {
                    fetchIssueAndOpen(issue.getEditionId(), showSuccessMsg, catALog, isNotID, save);
                } else {
                    showToast(getResources().getString(R.string.please_check_your_internet));
                }
            } else if (!issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                if (AppUtils.isNetworkAvailable(this)) {
                    fetchIssueAndOpen(issue.getEditionId(), showSuccessMsg, catALog, isNotID, save);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }
    }

    @Override
    public void onSyncComplete() {
        if (!isFinishing()) {
            restartMagazineFetch(null);
        }
    }


    @Override
    public void requestAutoLogin() {
        if (!isFinishing())
            showAutologinDialog();
    }

    @Override
    public void openLogin() {
        if (!isFinishing()) {
            Intent intent = new Intent(IssueActivityNew.this, LoginNewActivity.class);
            intent.putExtra("fromActivity", "IssueScreen");
            startActivityForResult(intent, loginRequestCode);
        }
    }

    @Override
    public void onShareReady(IssueSharingProperty shareData) {
        if (!isFinishing()) {
            hideLoading();
            int sharingPlatform = shareData.getShareBy();
            String description = shareData.getShareUrl();
            if (sharingPlatform == typeCodeTwo) {
                shareOnTwitter(description, shareData.getScreenShotUri());
                return;
            }
            if (sharingPlatform == typeCodeThree) {
                shareOnWhatsapp(description, shareData.getScreenShotUri());
                return;
            }
            shareViaOtherApps(description, shareData.getScreenShotUri());
        }
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLiteTrialRequested() {
        // Product type "3" selects the lite trial in openFortumoPayment.
        final String productType = "3";
        openFortumoPayment(productType);
    }


    /**
     * Builds a completed view action from the magazine's name, description and URL. magazineUrl
     * must be set before onStop calls this with a connected client.
     */
    public com.google.android.gms.appindexing.Action buildAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName(magazineName)
                .setDescription(magazineDescription)
                .setUrl(Uri.parse(magazineUrl))
                .build();

        return new com.google.android.gms.appindexing.Action.Builder(com.google.android.gms.appindexing.Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(com.google.android.gms.appindexing.Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode != 0) {
            if (requestCode == 500 && resultCode == 111) {
                restartMagazineFetch(null);
                return;
            }
            if (requestCode == 55 && resultCode == 65) {
                restartMagazineFetch(null);
                return;
            }
            if (requestCode == 120 && resultCode == 101) {
                // The subscription extra selects the sync. "0" starts the single-purchase check,
                // "1" starts the subscription check, and anything else is treated as a plan
                // purchase. For a plan, planType "Gold" picks the gold label and any other value
                // the lite label. planType must be non-null in that branch.
                String subscribe = data.getExtras().getString("subscription");
                data.getExtras().getString("issueId");
                if (subscribe != null && subscribe.equals("0")) {
                    logPaymentEvent("Braintree: " + userDetails.getUserID());
                    logFlurrySession(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    showLoading();
                    startSinglePurchaseCheck();
                } else if (subscribe.equals("1")) {
                    logPaymentEvent("Braintree: " + userDetails.getUserID());
                    logFlurrySession(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    showLoading();
                    startSubscriptionCheck();
                } else {
                    logPaymentEvent("Braintree: " + userDetails.getUserID());
                    if (planType.equalsIgnoreCase("Gold")) {
                        logFlurrySession(getResources().getString(R.string.flurry_payment_type_gold), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    } else {
                        logFlurrySession(getResources().getString(R.string.flurry_payment_type_gold_lite), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    }
                    showLoading();
                    startPurchaseVerification();
                }
                return;
            }
            // Closes any open price dialog or subscription fragment before verification, so
            // neither stays over the refreshed screen.
            if (requestCode == 310 && resultCode == 311) {
                if (goldDialog != null && goldDialog.isVisible()) {
                    goldDialog.dismiss();
                    goldDialog = null;
                }
                if (subscriptionFragment != null && subscriptionFragment.isVisible()) {
                    subscriptionFragment.close();
                    subscriptionFragment = null;

                }
                showLoading();
                startPurchaseVerification();
                return;
            }
            if (requestCode == 120 && resultCode == 102) {
                // Reloads the stored user details and ends the loading, with no message.
                this.userDetails = AppUtils.getUserDetails(this);
                hideLoading();
                return;
            }
            // Every other pair except 10001 with -1 ends here. A return from the PDF screen (250)
            // detaches and reattaches the container fragment, which rebuilds its view with current
            // state.
            if (10001 != requestCode || -1 != resultCode) {
                if (requestCode == 250) {
                    Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                    final FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();
                    fragmentTrans.detach(myFragment);
                    fragmentTrans.attach(myFragment);
                    fragmentTrans.commitAllowingStateLoss();
                    return;
                }
                return;
            }
            // The billing purchase data is logged as a single purchase or a subscription depending
            // on subscriptionFlag. Both branches show loading, and neither starts a sync here.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("com.googl.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            if (this.subscriptionFlag.equalsIgnoreCase("0")) {
                showLoading();
                logFlurrySession(getResources().getString(R.string.flurry_payment_type_single), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
            } else {
                showLoading();
                logFlurrySession(getResources().getString(R.string.flurry_payment_type_subscription), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                userDetails.getUserID();
                DeviceUtils.getDeviceInfo();
                AppPreferences.getInstance(this).getValue(paymentModeKey);
                userDetails.getCountry_Code();
                forexPrice.getCurrencyCodes();
            }
        } else if (requestCode == 10001 && resultCode == 0) {
            // Billing was cancelled. The cancellation is logged as a failure (if tracked), the
            // user is reloaded and the loading is hidden.
            logPurchaseFailure(getResources().getString(R.string.flurry_record_user_cancelled), "");
            this.userDetails = AppUtils.getUserDetails(this);
            hideLoading();
        }
    }


    @Override
    public void onBackPressed() {
        // Both the toolbar back image and the home item come through here.
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and database must be ready before intent values are read, and initViews must
        // run before showLoading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_new);

        databaseHelper = new DatabaseHelper(this);
        // The helper's database is opened only if it is not already open.
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.openDatabase();
        }
        // The screen_type resource value "1" locks portrait. The same value later picks the
        // "android" rather than the "androidtab" ad platform.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        magazineId = getIntent().getStringExtra("magazine_id");
        magazineName = getIntent().getStringExtra("magazine_name");
        // A preference keyed by the incoming id can redirect the screen. For example, if "m1" maps
        // to "m2" in Newspaper_Preference, everything below uses "m2".
        String c_mid = getSharedPreferences("Newspaper_Preference", MODE_PRIVATE).getString(magazineId, "");
        if (!c_mid.equals("")) magazineId = c_mid;


        if (getIntent().hasExtra("libraryId"))
            libraryId = getIntent().getStringExtra("libraryId");
        if (getIntent().hasExtra("libAgeRating"))
            libAgeRating = getIntent().getStringExtra("libAgeRating");
        if (getIntent().hasExtra("discoverAvail"))
            discoverAvailability = getIntent().getStringExtra("discoverAvail");
        if (getIntent().hasExtra("geoBlock")) {
            geoBlocked = getIntent().getBooleanExtra("geoBlock", true);
        }
        if (getIntent().hasExtra("issueId")) {
            issueId = getIntent().getStringExtra("issueId");
        }
        if (getIntent().hasExtra("pNo")) {
            pageNumber = getIntent().getStringExtra("pNo");
        }
        if (getIntent().hasExtra("section")) {
            sectionName = getIntent().getStringExtra("section");
        }
        // A library id from the intent that is null, "" or "0" is replaced by libraryIdList. If
        // that is still empty or "0", smartzone_libId is used. Because each fallback defaults to
        // "", libraryId can end up as "".
        if (libraryId == null || libraryId.equals("") || libraryId.equals("0")) {
            AppPreferences prefs = AppPreferences.getInstance(this);
            libraryId = prefs.getString("libraryIdList", "");
        }

        if (libraryId == null || libraryId.equals("") || libraryId.equals("0")) {
            AppPreferences prefs = AppPreferences.getInstance(this);
            libraryId = prefs.getString("smartzone_libId", "");
        }

        // The loading is shown before the first task starts, so the dimmed state lasts until a
        // callback hides it. The Crashlytics key uses the id as it stands after mapping.
        initViews();
        showLoading();
        loadIssueList();
        FirebaseCrashlytics.getInstance().setCustomKey("MagazineId", magazineId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (libraryId != null) {
            libraryId.isEmpty();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.issue_activity_search) {
            HashMap<String, Object> map = new HashMap<>();
            //Adding Parameters to the Map
            map.put("OS", "Android");
            map.put("Type", "Search Page");
            map.put("Action", "MP - Search Top Bar");
            map.put("Page", "Magazine Page");
            AppUtils.logSearchEvent(getApplicationContext(), map);
            SystemUiConfigurator.getInstance().configure(this, new SystemUiConfigurator.Callback() {
                @Override
                public void onConfigured() {
                    Intent intent = new Intent(IssueActivityNew.this, SearchActivityNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("discoverAvail", discoverAvailability);

                    Intent i = new Intent(IssueActivityNew.this, SearchNewActivity.class);
                    IssueActivityNew.this.startActivity(i);
                }
            });
        } else if (id == R.id.issue_activity_share) {
            if (shareText != null && !shareText.equalsIgnoreCase("")) {
                onShareRequested(shareText, 4);
            }
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The index action is ended and the client disconnected only when a client exists and is
        // connected.
        super.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
            apiClient.disconnect();
        }
    }


    @Override
    public void onSubscriptionFinished(Flag flag, String productCode) {
        if (!isFinishing()) {
            String productId = productCode;
            if (flag != null) {
                if (flag.getFlag().equalsIgnoreCase("1")) {
                    startSubscriptionCheck();
                    logPaymentEvent(productId);
                } else {
                    this.userDetails = AppUtils.getUserDetails(this);
                    logPurchaseFailure("Server Failure", productCode);
                    showSnackbar(getResources().getString(R.string.is_purchased_failed));
                    hideLoading();
                }
            } else {
                this.userDetails = AppUtils.getUserDetails(this);
                logPurchaseFailure("Internet Failure", productCode);
                showSnackbar(getResources().getString(R.string.is_purchased_failed));
                hideLoading();
            }
        }
    }

    @Override
    public void onInfoRequested(String isIconColor, String isLayout, String isBackgroundColor, String isTitle) {
        if (!isFinishing()) {
            showInfoDialog(isIconColor, isLayout, isBackgroundColor, isTitle);
        }
    }

    @Override
    public void onPurchaseResult(String purchaseStatus, String Orderid) {
        if (!isFinishing()) {
            String productId = Orderid;
            if (purchaseStatus.equalsIgnoreCase("1")) {
                startPurchaseVerification();
                logPaymentEvent(productId);
            } else if (purchaseStatus.equalsIgnoreCase("-2")) {
                hideLoading();
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
                this.userDetails = AppUtils.getUserDetails(this);
                logPurchaseFailure("Internet Failure", Orderid);
            } else {
                hideLoading();
                showSnackbar(getResources().getString(R.string.is_purchased_failed));
                this.userDetails = AppUtils.getUserDetails(this);
                logPurchaseFailure("Server Failure", Orderid);
            }

        }
    }


    @Override
    public void onSubscribeRequested() {
        if (!isFinishing()) {
            // The purchase source is stored first so that the later payment or failure logs have a
            // non-empty purchase_type.
            setPurchaseSource("IssueActivity - Subscribe");
            HashMap<String, Object> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Page", "Mag Subscription popup - Gold");
            AppUtils.logSubscriptionPopupEvent(this, map);
            // When the AppUtils user check passes, the price dialog is shown and kept in
            // goldDialog so a later payment result can dismiss it. Otherwise the payment activity
            // opens with type 1.
            if (AppUtils.isVodafoneUser(this)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                goldDialog = VodafoneGoldPriceFragment.newInstance(false);
                goldDialog.show(fragmentManager, "gold_vodafone_subscription");
            } else {
                openGoldPayment(1);
            }
        }
    }

    @Override
    public void onMagazineLoaded(GetMagazineData data) {
        if (!isFinishing()) {
            if (data != null) {
                userDetails = databaseHelper.getUserDetails();
                AppPreferences prefs = AppPreferences.getInstance(this);
                prefs.getString("store_language", "mag_lang='All'");

                // By operator precedence, a status that is null, "" or neither "2" nor "0" passes.
                // For example, "1" passes, while "0" or "2" show "This magazine is not
                // available.".
                if (data.getStatus() == null || data.getStatus().equalsIgnoreCase("") || !data.getStatus().equalsIgnoreCase("2") && !data.getStatus().equalsIgnoreCase("0")) {
                    // With no libAgeRating from the intent, the age check is skipped. Otherwise
                    // AppUtils compares it with the magazine's age rate.
                    if (libAgeRating == null || AppUtils.isAgeRatingAllowed(libAgeRating, data.getAge_rate())) {
                        // The magazine is blocked when its geo block text contains the stored
                        // defaultStore value. For example, geo block "A,B" with default store "B"
                        // is blocked, and an empty geo block never is.
                        if (data.getGeoBlock() == null || data.getGeoBlock().equals("") || !data.getGeoBlock().contains(AppPreferences.getInstance(this).getValue("defaultStore"))) {
                            magazineName = data.getMag_Name();
                            loadMagazineData();
                        } else {
                            hideLoading();
                            showErrorMessage(getResources().getString(R.string.geo_block_text));
                        }
                    } else {
                        hideLoading();
                        showErrorMessage("This title is not available based on your account");
                    }
                } else {
                    hideLoading();
                    showErrorMessage("This magazine is not available");
                }
            } else {
                hideLoading();
                showErrorMessage(getResources().getString(R.string.network_toast));

            }
        }
    }

    @Override
    public void onIssuesLoaded(final ArrayList<Issues> issues) {
        if (!isFinishing()) {
            if (issues != null && issues.size() > 0) {
                AppUtils.saveRecentMagazine(magazineId, magazineName, issues.get(0).getEditionImage(), this);
                showIssueFragment();

                // Only an issueId found in the loaded list opens the PDF screen, at pageNumber or
                // at "0". The loop stops at the first match, and the section flag is passed as "",
                // so hasToShowSubscription is false.
                if (issueId != null && !issueId.isEmpty()) {
                    for (Issues issue : issues) {
                        if (issue.getEditionId().equalsIgnoreCase(issueId)) {
                            if (pageNumber != null && !pageNumber.isEmpty()) {
                                openBookmarkedPage(issueId, pageNumber, "");
                            }else{
                                openBookmarkedPage(issueId, "0", "");
                            }
                            break;
                        }
                    }
                }
            } else {
                hideLoading();
                showErrorMessage(getResources().getString(R.string.network_toast));
            }
            // The ad campaign request runs whether or not issues loaded, using the platform chosen
            // by screen_type and the current libraryId.
            String plat_form = "";
            if (getResources().getString(R.string.screen_type).equals("1")) {
                plat_form = "android";
            } else {
                plat_form = "androidtab";
            }
            String[] params = {magazineId, plat_form, libraryId};
            new AdCampaignTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }


    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void showSpecialIssues() {
        showFragment(IssueListFragment2.newInstance(magazineId, magazineName), "SpecialIssueFragmentNew", false);
    }


    @Override
    public void onIssueClicked(String mid, Issues issue, boolean isSeiIssue) {
    }

    @Override
    public void onLitePurchaseRequested() {
        final String productType = "2";
        openFortumoPayment(productType);
    }


    @Override
    public void onAdLoaded(int action, String responseData, String metaData, String requestType) {

    }

    @Override
    public void onAdOpened(int action, String responseData, String metaData, String requestType) {

    }

    @Override
    public void onAdFailed(int action, String responseData, String metaData, String requestType) {

    }

    @Override
    public void onAdClosed(int action, String responseData, String metaData, String requestType) {

    }

    @Override
    public void onAdClicked(int action, String responseData, String metaData, String requestType) {

    }

    @Override
    public void onMediaEvent(int action, String responseData, String metaData, String requestType, String param3, boolean param4) {

    }

    @Override
    public void onPlanSelected(String duration, String price, String priceInr, String daysDuration, boolean isVerifonePayment, int isFirstPurchase) {
    }

    @Override
    public void onSubscriptionPrices(String usdPrice) {

    }
}
