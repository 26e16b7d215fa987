/*
 * Runs the app's main screen, where a bottom navigation bar swaps the home/library, collections
 * and smart-reading fragments into one container. A drawer header, banner clicks and fragment
 * callbacks open other screens for a result. Startup opens the local user database and loads the
 * stored user. It then starts a user sync whose onAuthResult callback stores the user's libraries
 * and shows either a single-library detail fragment or a library list. currentTabId and the
 * fragment fields record which tab is showing, and many paths rebuild a tab by calling
 * performClick on its menu item. onActivityResult routes returning screens, mostly by result code,
 * to tab reloads, subscription syncs, dialogs or a refresh after login, while two Google API
 * clients follow onStart and onStop.
 */
package com.evrorex.maglibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.magazine.tasks.GeoFenceTask;
import app.magazine.tasks.LocationFinder;
import app.magazine.tasks.LogoutTask2;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.PurchasedMagazinesTask;
import app.magazine.tasks.RelatedMagazinesTask2;
import app.magazine.tasks.UserSyncTask2;

import app.adapters.HomeSectionAdapter;

import app.library.CollectionsFragment;
import app.library.HomeFragment;
import app.library.LibraryDetailFragment2;
import app.library.LibraryListFragment;
import app.library.VodafoneGoldPriceFragment;

import app.network.ApiServiceFactory;

import webservice.BookmarkWebService;
import database.DatabaseHelper;
import smartzone.SmartReadingFragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.fragment.BannerFragment;
import com.evrorex.maglibrary.geofencing.fragment.GeoFenceDialog;
import com.evrorex.maglibrary.geofencing.fragment.GeoFenceFragment;
import com.evrorex.maglibrary.geofencing.fragment.SmartReadingDialogFragment;
import com.evrorex.maglibrary.geofencing.mylocation.GeoModel;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserFollow;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.search.SearchNewActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.utils.SystemUiConfigurator;
import com.evrorex.maglibrary.views.BannerViewNewCustom;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.evrorex.maglibrary.views.SubscriptionHost;
import com.evrorex.maglibrary.views.ViewCallbacks;
import com.evrorex.maglibrary.task.SyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        MenuItem.OnMenuItemClickListener, BannerViewNewCustom.BannerClickListener, FragmentHost, ViewCallbacks, SubscriptionHost,
        ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener,
        VodafoneGoldPriceFragment.GoldPriceListener, GeoFenceDialog.Listener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SmartReadingDialogFragment.Listener,
        GeoFenceFragment.GeoFenceListener, SmartReadingFragment.SmartZoneListener, DrawerLayout.DrawerListener,
        HomeFragment.AccountListener, HomeSectionAdapter.HomeActionListener, RelatedMagazinesTask2.RelatedListener,
        UserSyncTask2.SyncCallback, SyncTask.SyncListener, LogoutTask2.LogoutCallback {

    /**
     * Static, so the double-back-to-exit timestamp (milliseconds) is shared by every instance in
     * the process and outlives a recreated activity; onBackPressed both reads and rewrites it.
     */
    private static long lastBackPressTime = 0;
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * The five values below are compared against resultCode, not requestCode, in onActivityResult:
     * 311 dismisses the price dialog and starts a gold sync, 312 shows the failure dialog, 126
     * reopens the gold popup, 127 stops handling and 128 opens the smart-reading tab.
     */
    private final int paymentDialogRequestCode = 311;
    private final int paymentFailedRequestCode = 312;
    private final int goldPopupRequestCode = 126;
    private final int goldOtherRequestCode = 127;
    private final int smartZoneRequestCode = 128;
    boolean hasLoadedData = false;
    private ProgressDialog progressDialog;
    /**
     * Assigned on a worker thread by initDatabaseAsync, so it is null until that task finishes;
     * init() and handleAuthResponse pass whatever value it holds at the time of the call.
     */
    private BookmarkWebService localDatabase;
    /**
     * Opened in onCreate; several methods check getDatabase().isOpen() and reopen it before
     * reading, because getUserDetails and the other queries need an open database.
     */
    private DatabaseHelper userDb;
    /**
     * Cached copy of the stored user, refreshed by loadUserDetails and AppUtils.reloadUserDetails;
     * a user id or uuid that is null, empty or "0" is treated as a guest in the checks below.
     */
    private UserDetails userDetails;
    private Context appContext;
    private IabHelper iabHelper;
    private String referrer;
    private ArrayList<Forex> forexList = new ArrayList<>();
    private CircleOverlayView circleOverlayView;
    private NavigationView navigationView;
    private View navHeaderView;
    private ImageLoader imageLoader;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop right after the home-page
     * view action is ended.
     */
    private GoogleApiClient appIndexClient;

    private int pendingTabId = -1;

    /**
     * Read from a string resource: "1" locks the screen to portrait and protects result 118 from
     * finishing the activity, and "3" selects the banner margin branch.
     */
    private String screenType;

    private ArrayList<AppConfigModel> appConfigs = new ArrayList<>();
    /**
     * Created twice: once in init() with the database value available then, and again in
     * initDatabaseAsync once the bookmark database exists, so later calls use the second instance.
     */
    private ArticleHelper loginHelper;
    private LoadingDialog loadingDialog;
    private boolean isBannerLoaded = false;
    /**
     * Set only by updateNavigationHeader from the stored subscription types "1" and "2"; onCreate
     * reads it after setupNavigationDrawer has already run that method.
     */
    private boolean isGoldUser;
    private boolean isVodafoneUser;

    private LocationManager locationManager = null;
    private Location lastLocation = null;
    /**
     * Connected in onStart; when the connection succeeds onConnected runs the geofence check, and
     * requestLocationUpdates reads the last known location through it.
     */
    private GoogleApiClient locationClient;
    private final int locationRequestCode = 10001;
    private final int noResultCode = -1;
    /**
     * Compared against resultCode in onActivityResult, where a value of 101 starts a gold sync,
     * alone or together with request 120.
     */
    private final int dialogRequestCode = 101;
    private boolean isPurchasing = false;
    private final int braintreeRequestCode = 120;
    private final int braintreeCancelRequestCode = 102;
    /**
     * Used as the request code for both search launch methods; the matching branch in
     * onActivityResult refreshes the home sections that the search screen may have changed.
     */
    private int searchRequestCode = 104;

    /**
     * Holds 0 after the home tab or a reset, 1 after the collections tab and R.id.navigation_srz
     * after the smart-reading tab; the bottom-bar listener skips a rebuild when it equals the
     * tapped item id, and the request-2000 branch restores the tab from 0 or 1.
     */
    private int currentTabId = 0;
    /**
     * Taken from the launch extra and passed unchanged into every library list and detail fragment
     * built here.
     */
    private boolean isUserExists;
    private LinearLayout helpLayout;
    private TextView noInternetText;
    /**
     * Set by showGoldPopup on the carrier-network path; result 311 dismisses it if visible and
     * clears the reference.
     */
    private VodafoneGoldPriceFragment goldVodafoneDialog;
    /**
     * When onResume finds it set it clears it first and then reloads home data, so one request
     * causes one reload.
     */
    private boolean shouldReloadLibraries = false;
    /**
     * Filled by onAuthResult from the sync response; showHomeFragment chooses a list or detail
     * fragment by its size and starts a fresh sync when it is null or empty.
     */
    private ArrayList<LibUser> libraries;
    private String discoverAvailable;
    public static String defaultUserId = "0";
    private boolean defaultFlagUnused = false;
    private BottomNavigationView bottomNavigationView;
    /**
     * Only the fragment of the visible tab is kept: each show method nulls the references of the
     * other tabs, and every callback that uses these fields checks them for null first.
     */
    private HomeFragment homeFragment;
    private SmartReadingFragment smartReadingFragment;
    private GeoFenceFragment geoFenceFragment;
    private CollectionsFragment myCollectionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the listeners and the location client builder below can use
        // it as their context.
        appContext = this;
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader(getApplicationContext());
        setContentView(R.layout.activity_home);

        // Created before loadHomeData, which shows it while the sync runs; onAuthResult dismisses
        // it when the response arrives.
        loadingDialog = new LoadingDialog(this);

        // Registers this activity for connection callbacks; nothing connects until onStart, so
        // onConnected always runs after onCreate has finished.
        locationClient = new GoogleApiClient.Builder(appContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The database must be open before init(), which reads the user and the app configs from
        // it.
        userDb = new DatabaseHelper(this);
        if (!userDb.getDatabase().isOpen()) {
            userDb.open();
        }
        // Starts building the bookmark database in the background; init() on the next line runs
        // immediately and does not wait for it.
        initDatabaseAsync();
        init();
        // Without extras, as on a launch that carries no data, the activity behaves as if the user
        // does not exist.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isUserExists = extras.getBoolean("isUserExists");
        } else {
            isUserExists = false;
        }

        screenType = getResources().getString(R.string.screen_type);
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must follow the screenType assignment, which applyBannerMargins reads.
        applyBannerMargins();

        // Runs updateNavigationHeader, which sets isGoldUser and isVodafoneUser; the referral
        // check below reads isGoldUser, so the drawer must be set up first.
        setupNavigationDrawer();
        setStatusBarColor(R.color.colorPrimary);
        // noInternetText has to be found before loadHomeData, which shows or hides it depending on
        // the network.
        noInternetText = (TextView) findViewById(R.id.txtNoInternet);
        noInternetText.setVisibility(View.GONE);
        loadHomeData();

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean providerEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        SharedPreferences referralSubscription = getSharedPreferences("referral",
                MODE_PRIVATE);
        // The stored referrer, empty when none was saved; scheduleReferralCheck reads this field
        // for its delay, and it runs from setupBottomNavigation at the end of onCreate.
        referrer = referralSubscription.getString("referrer", "");
        if (providerEnabled && !referrer.contains("tcs")) {
            referrer.contains("splogin");
        }
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Tags crash reports with this activity instance; the user id is attached only when it is
        // non-null, non-empty and not the guest value "0".
        FirebaseCrashlytics.getInstance().setCustomKey("HomeActivity", this.toString());
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
        }

        appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Opens the referral page with request code 1230 when AppUtils says it is due, except for
        // gold subscribers.
        if (AppUtils.shouldShowReferral(this) && !isGoldUser) {
            Intent in = new Intent(this, ReferralWebPageActivity.class);
            startActivityForResult(in, 1230);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        circleOverlayView = (CircleOverlayView) findViewById(R.id.circleView);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the muted-video flag is back to true on every creation
        // of this activity.
        defaultSharedPreferences.edit().putBoolean("IS_VIDEO_MUTED", true).commit();
        // Counts each creation of this activity, so a configuration change that recreates it
        // counts again.
        incrementLaunchCount();

        // Called last because handleIntentExtras inside it clicks tab items whose handlers need
        // the views, the user and the libraries set up above.
        setupBottomNavigation();
    }

    /**
     * Wires the bottom bar and then applies the launch intent's navigation extras; it runs again
     * from onActivityResult on result 121, which re-applies the same extras.
     */
    private void setupBottomNavigation() {

        if (userDb == null) {
            userDb = new DatabaseHelper(this);
            if (!userDb.getDatabase().isOpen()) {
                userDb.open();
            }
        }
        // Reloads the user so the tab handlers and the extras handling see the current login
        // state.
        userDetails = userDb.getUserDetails();
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // The material bottom bar keeps its item views inside a BottomNavigationMenuView at child
        // 0; without children, neither the listener nor the intent extras are applied.
        if (bottomNavigationView.getChildCount() > 0) {

            if (bottomNavigationView.getChildCount() > 0) {
                BottomNavigationMenuView menuView =
                        (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                    // Removes the selected-label padding and makes that label bold for every item.
                    View largeLabel = item.findViewById(R.id.largeLabel);
                    if (largeLabel instanceof TextView) {
                        largeLabel.setPadding(0, 0, 0, 0);
                        ((TextView) largeLabel).setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            // Each case rebuilds its tab only when currentTabId differs from the tapped id;
            // returning true marks the item as selected whatever happened.
            bottomNavigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            if (homeFragment == null && smartReadingFragment == null && geoFenceFragment == null) {
                                CollectionsFragment collectionsFragment = myCollectionsFragment;
                            }

                            switch (item.getItemId()) {
                                case R.id.navigation_home:
                                    if (currentTabId != R.id.navigation_home) {
                                        showHomeFragment();
                                    }
                                    break;

                                case R.id.navigation_my_collections:
                                    if (currentTabId != R.id.navigation_my_collections) {
                                        showBookmarksFragment(false);
                                    }
                                    break;

                                case R.id.navigation_settings:
                                    if (currentTabId != R.id.navigation_settings) {
                                        openAccountScreen();
                                    }
                                    break;

                                case R.id.navigation_srz:
                                    if (currentTabId != R.id.navigation_srz) {
                                        showSmartReadingFragment();
                                    }
                                    break;
                            }
                            return true;
                        }
                    });

            // Runs after the listener is set because the extras are applied by performClick on the
            // menu items, which goes through that listener.
            handleIntentExtras();
        }
    }

    /**
     * Opens the account screen with request code 2000 without changing currentTabId, so
     * onActivityResult can bring back the home or collections tab that was showing.
     */
    private void openAccountScreen() {
        if (!isFinishing()) {
            noInternetText.setVisibility(View.GONE);
            HashMap<String, Object> myMap = new HashMap<String, Object>();
            myMap.put("OS", "Android");
            myMap.put("Action", "Home - Account");
            myMap.put("Page", "Home Page");
            AppUtils.logEvent(appContext, myMap);
            Intent accountIntent = new Intent(this, AccountActivity.class);
            startActivityForResult(accountIntent, 2000);

            // Drops the tab fragments so callbacks such as refreshHomeSections do nothing while
            // the account screen is on top.
            homeFragment = null;
            smartReadingFragment = null;
            myCollectionsFragment = null;
        }
    }

    /**
     * Runs the logout off the main thread; onLogoutComplete receives the callback and restarts at
     * the login screen.
     */
    private void startLogoutTask() {
        LogoutTask2 logoutTask = new LogoutTask2(this, this);
        logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openDailyNews() {
        Intent newsIntent = new Intent(this, DailyNewsActivity.class);
        startActivity(newsIntent);
    }

    /**
     * Chooses what to do with a sync response: status "Logout" or "Failure", in any case, starts a
     * logout, and otherwise a non-null favourites timestamp starts a full sync. For example,
     * status "failure" logs out, while a null status with fav_lud set starts the sync.
     */
    private void handleAuthResponse(AuthResponse authResponse, String lang) {
        if (authResponse != null && authResponse.getStatus() != null
                && authResponse.getStatus().equalsIgnoreCase("Logout")) {
            startLogoutTask();
        } else if (authResponse != null && authResponse.getStatus() != null
                && authResponse.getStatus().equalsIgnoreCase("Failure")) {
            startLogoutTask();
        } else if (authResponse != null && authResponse.getFav_lud() != null) {
            // userDetails is dereferenced without a check here; init() loads it before any sync
            // can return.
            String userId = userDetails.getUserID();
            String uuid = userDetails.getUuID();
            SyncTask syncTask = new SyncTask();
            // The favourites, bookmark and clip timestamps from the server are handed over
            // together so the sync task can compare each collection separately.
            syncTask.setupAndInitArgs(this, localDatabase, userDb, userId, uuid, lang, authResponse.getFav_lud(), authResponse.getBk_lud(), authResponse.getClip_lud());
            syncTask.startFullSync();
        }
    }

    /**
     * Finds the BannerFragment inside the first fragment the activity manager holds and asks it to
     * reload; an empty fragment list or a first fragment of another type throws, and the catch
     * only prints the trace.
     */
    private void refreshBannerFragment() {
        try {
            Fragment fragment = (Fragment) getSupportFragmentManager().getFragments().get(0);
            FragmentManager childFragManager = fragment.getChildFragmentManager();
            BannerFragment fragBanner = (BannerFragment) childFragManager.findFragmentById(R.id.bannerFragment);
            if (fragBanner != null) {
                fragBanner.refreshBanners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the banner lookup failed, so the "login" counter is always cleared after
        // a refresh.
        AppPreferences.getInstance(this).setInt("login", 0);
    }

    /**
     * Setting 0 means a following performClick on the smart-reading item is never skipped by the
     * listener's equality check.
     */
    private void resetCurrentTab() {
        this.currentTabId = 0;
    }

    /**
     * Builds a new collections fragment on every call; isBookmark reaches it as the "bookmarks"
     * argument.
     */
    private void showBookmarksFragment(boolean isBookmark) {

        if (!isFinishing()) {

            noInternetText.setVisibility(View.GONE);
            setStatusBarColor(R.color.colorPrimary);
            currentTabId = 1;
            myCollectionsFragment = CollectionsFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("bookmarks", isBookmark);
            myCollectionsFragment.setArguments(bundle);

            replaceFragment(myCollectionsFragment);

            homeFragment = null;
            smartReadingFragment = null;
        }
    }

    /**
     * Chooses the home content from the cached libraries: offline shows the list fragment with
     * whatever is cached, none or an empty list starts a sync, exactly one shows that library's
     * detail, and two or more show the list.
     */
    private void showHomeFragment() {

        if (!isFinishing()) {

            currentTabId = 0;

            // The offline branch returns early, so the status bar colour and the other tab
            // references are left as they were.
            if (!AppUtils.isNetworkAvailable(this)) {
                noInternetText.setVisibility(View.VISIBLE);
                replaceFragment(LibraryListFragment.newInstance(libraries, isUserExists));
                return;
            }
            // loadHomeData ends in onAuthResult, which replaces the fragment itself, so this
            // branch puts nothing into the container.
            if (this.libraries == null || this.libraries.size() == 0) {
                this.libraries = new ArrayList<>();
                loadHomeData();
            } else if (this.libraries.size() == 1) {

                // discoverAvailable defaults to "1" when the library's value is null or empty; for
                // example, "0" is passed through while "" becomes "1".
                if (this.libraries.get(0) != null && this.libraries.get(0).getDiscoverAvail() != null) {
                    if (!this.libraries.get(0).getDiscoverAvail().isEmpty()) {
                        discoverAvailable = this.libraries.get(0).getDiscoverAvail();
                    } else {
                        discoverAvailable = "1";
                    }
                } else {
                    discoverAvailable = "1";
                }

                replaceFragment(LibraryDetailFragment2.newInstance(libraries.get(0).libId, libraries.get(0).libName, libraries.get(0).logo1,
                        libraries.get(0).getLogo_banner2(), isUserExists, libraries.get(0).ageRate, discoverAvailable));
            } else {
                replaceFragment(LibraryListFragment.newInstance(libraries, isUserExists));
            }
            setStatusBarColor(R.color.colorPrimary);

            smartReadingFragment = null;
            myCollectionsFragment = null;
        }
    }

    /**
     * Shows the smart-reading fragment while a stored zone is still valid; otherwise it clears the
     * stored zone data and shows the geofence search fragment.
     */
    private void showSmartReadingFragment() {
        if (!isFinishing()) {

            noInternetText.setVisibility(View.GONE);
            setStatusBarColor(R.color.smart_read_statusbar);
            currentTabId = R.id.navigation_srz;

            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            AppPreferences.getInstance(this).getBoolean("smartReading", false);
            // Validity is stored in epoch seconds, so the current time is divided down from
            // milliseconds before comparing.
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            String name = AppPreferences.getInstance(this).getString("smartzone_name");
            long validity = AppPreferences.getInstance(this).getLong("smartzone_valdity");
            // A zone counts only with a non-empty name and a validity later than now; with
            // validity 1000 and now 999 the reading fragment opens, and with 999 and 1000 the zone
            // data is cleared.
            if (!name.equals("") && validity > currentTimeStamp) {

                Bundle bundle = new Bundle();
                // The reading fragment receives only the user's country code as an argument.
                bundle.putString("country", userDetails.getCountry_Code());
                smartReadingFragment = new SmartReadingFragment();
                smartReadingFragment.setArguments(bundle);
                replaceFragment(smartReadingFragment);
            } else {
                DatabaseHelper db = userDb;
                if (!db.getDatabase().isOpen()) {
                    db.open();
                }
                db.clearSmartZoneData();

                Bundle bundle = new Bundle();
                geoFenceFragment = GeoFenceFragment.newInstance(this);
                geoFenceFragment.setArguments(bundle);
                replaceFragment(geoFenceFragment);
            }
            homeFragment = null;
            myCollectionsFragment = null;
        }
    }

    /**
     * Applies the launch intent: the gold popup extra comes first, otherwise a pending magazine
     * selection schedules the referral check, and then each navigation extra clicks its tab.
     */
    private void handleIntentExtras() {
        // Resetting first means a click on the smart-reading item below is never skipped.
        resetCurrentTab();
        if (getIntent().hasExtra("showGoldPopup") && getIntent().getBooleanExtra("showGoldPopup", false)) {
            if (getIntent().hasExtra("uniqId")) {
                String uniqId = getIntent().getStringExtra("uniqId");
                if (uniqId != null && !uniqId.isEmpty()) {
                    // The unique id is saved before the popup opens, so the payment flow that
                    // follows can read it from the database.
                    userDb.saveUniqueId(uniqId);
                }
            }
            showGoldPopup(true);
        } else if (AppPreferences.getInstance(this).getString("mag_temp_selected").length() != 0) {
            scheduleReferralCheck();
        }

        // These checks are independent, so several can fire; the last click's transaction wins, so
        // isGeoFence together with fragment "magazines" ends on the home tab.
        if (getIntent().hasExtra("isGeoFence") && getIntent().getBooleanExtra("isGeoFence", false)) {
            bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
        }

        if (getIntent().hasExtra("magazineHomePage") && getIntent().getBooleanExtra("magazineHomePage", false)) {
            bottomNavigationView.findViewById(R.id.navigation_home).performClick();
        }

        if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("smartreadingzone")) {
            bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
        } else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("magazines")) {
            bottomNavigationView.findViewById(R.id.navigation_home).performClick();
        } else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("mycollections")) {
            bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
        }
    }

    /**
     * Runs after the delay from scheduleReferralCheck and opens the screen the stored referrer
     * asks for.
     */
    private void handleReferralLink() {
        resetCurrentTab();
        SharedPreferences referralSubscription = getSharedPreferences("referral",
                MODE_PRIVATE);
        String referral = referralSubscription.getString("referrer", "");

        if (referral.contains("splogin") && !referral.contains("vodafone")) {
            // A guest with a login referral goes to the login screen with request 111; result 111
            // later refreshes the tabs for the new user.
            if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                AppPreferences.getInstance(this).setBoolean("collection_store_instance", false);
                Intent loginInt = new Intent(this, LoginNewActivity.class);
                startActivityForResult(loginInt, 111);
            }

            // With the second marker also present, the smart-reading tab opens at once and gets
            // its own status bar colour.
            if (referral.contains("splogin") && referral.contains("tcs")) {

                setStatusBarColor(R.color.smart_readfab);

                bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
            }
        } else if (referral.contains("smartreadingzone")) {
            // A smart-reading referral opens that tab while the stored zone is valid; otherwise it
            // does so at most ten times, counted in preferences. For example, count 9 opens the
            // tab and stores 10, and count 10 does nothing.
            int count = AppPreferences.getInstance(this).getInt("smartzone_referral_count", 0);
            if (AppPreferences.getInstance(this).getLong("smartzone_valdity") > System.currentTimeMillis() / 1000) {
                bottomNavigationView.findViewById(R.id.navigation_srz).performClick();

            } else if (count < 10) {
                bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
                AppPreferences.getInstance(this).setInt("smartzone_referral_count", count + 1);
            }
        }
    }

    /**
     * Delays the referral handling by 1.5 seconds, or by none when the referrer carries the marker
     * tested below; the Handler posts to the looper of the calling main thread.
     */
    private void scheduleReferralCheck() {
        int millis = 1500;
        if (referrer.contains("tcs")) {
            millis = 0;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleReferralLink();
            }
        }, millis);
    }

    /**
     * Stores "Home Banner" as the purchase type so the later purchase analytics can read it, then
     * opens the payment screen with request 55, whose result 65 is handled in onActivityResult.
     */
    private void openGoldPayment() {
        setPurchaseType("Home Banner");
        Intent intent = new Intent(this, GoldPaymentActivity.class);
        intent.putExtra("isFromIssueActivity", "no");
        intent.putExtra("magazineId", "");
        intent.putExtra("magazineName", "");
        startActivityForResult(intent, 55);
    }

    /**
     * userType is "1", "2" or "3" from the one-month, lite purchase and lite trial callbacks
     * below; request 310 has no branch of its own, so only the result code matters on return.
     */
    private void openPaymentActivity(String userType) {
        Intent paymentIntent = new Intent(this, FortumoPaymentActivity.class);
        paymentIntent.putExtra("isGold", userType);
        startActivityForResult(paymentIntent, 310);
    }

    private void incrementLaunchCount() {
        int launchCount = AppPreferences.getInstance(this).getLaunchCount();
        AppPreferences.getInstance(this).setLaunchCount(launchCount + 1);
    }

    /**
     * Clears both first-run flags and loads the user before anything that reads userDetails, then
     * builds the progress dialog and helper that the purchase and sync paths share.
     */
    private void init() {
        AppPreferences.getInstance(this).setBoolean("APP_FIRST_TIME", false);
        AppPreferences.getInstance(this).setBoolean("APP_FIRST_TIME_V6", false);
        loadUserDetails();

        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isInAppBillingEnabled(this)) {
            // Attached only in the Google store build with in-app billing enabled; userDetails was
            // loaded just above.
            FirebaseCrashlytics.getInstance().setCustomKey("UserDetails", userDetails.toString());
        }

        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        appConfigs.clear();
        appConfigs = userDb.getAppConfigs();
        loginHelper = new ArticleHelper(this, progressDialog, userDb, localDatabase);
        // This helper holds the localDatabase value available now, which may still be null;
        // initDatabaseAsync replaces it once the database exists.
        loginHelper.setUserDetails(userDetails);
        checkFacebookSync(false);

    }

    /**
     * Initialises the Facebook SDK and logs any app-link target, then fetches friends for a
     * Facebook user: always when sync is true, otherwise only when never synced or the last sync
     * is too old.
     */
    private void checkFacebookSync(boolean sync) {
        com.facebook.FacebookSdk.sdkInitialize(this);
        Uri targetUrl = bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
            System.out.println("@@@ targetUrl " + targetUrl);
        }

        if (!AppPreferences.getInstance(this).getStringOrDefault("fbId", "").isEmpty()) {
            if (sync) {
                fetchFacebookFriends();
            } else {
                // Sync times are stored in seconds; resync after two days
                long val = AppPreferences.getInstance(this).getLong("fbsynctime");
                long now = System.currentTimeMillis() / 1000;
                // fbsynctime is only written after a successful friend upload; with a last sync at
                // 1000 and now 174000 the gap is 173000, more than 172800, so friends are fetched
                // again.
                if (val == 0 || (now - val) > 172800) {
                    fetchFacebookFriends();
                }
            }
        }
    }

    private void updateHeaderView() {

    }

    /**
     * Brings the screen up to date after a login: it reloads the user and the header, rebuilds the
     * selected tab, refreshes the banners on home, and then syncs again, which replaces the home
     * content once more in onAuthResult.
     */
    private void refreshAfterLogin() {
        // Reset so the clicks below are not skipped by the listener's equality check.
        resetCurrentTab();
        if (userDb == null) {
            userDb = new DatabaseHelper(this);
            if (!userDb.getDatabase().isOpen()) {
                userDb.open();
            }
        }

        loadUserDetails();
        updateNavigationHeader();
        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_home) {
            bottomNavigationView.findViewById(R.id.navigation_home).performClick();
            refreshBannerFragment();
        } else if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
            bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
        }

        loadHomeData();
    }

    /**
     * Inflates the drawer header and wires its profile, settings, help and news rows; the profile
     * and settings rows open settings with request 119, whose result 115 is handled in
     * onActivityResult.
     */
    private void setupNavigationDrawer() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navHeaderView = navigationView.inflateHeaderView(R.layout.navigation_header);
        LinearLayout headerLayout = (LinearLayout) navHeaderView.findViewById(R.id.navigation_header);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving from the collections tab clears "collection_store_instance" before
                // settings opens.
                if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
                    AppPreferences.getInstance(HomeActivity.this).setBoolean("collection_store_instance", false);
                }
                Intent settingsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivityForResult(settingsIntent.putExtra("toAccount", true), 119);
                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("OS", "Android");
                myMap.put("Page", "Settings");
                AppUtils.logPageView(appContext, myMap);

            }
        });

        LinearLayout settingsLayout = (LinearLayout) navHeaderView.findViewById(R.id.navigation_settings_layout);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("OS", "Android");
                myMap.put("Type", "My Account Page");
                myMap.put("Action", "HBP - Settings");
                myMap.put("Page", "Hamburger Page");
                AppUtils.logEvent(appContext, myMap);

                if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
                    AppPreferences.getInstance(HomeActivity.this).setBoolean("collection_store_instance", false);
                }
                Intent settingsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivityForResult(settingsIntent, 119);

                HashMap<String, Object> myMap1 = new HashMap<String, Object>();
                myMap1.put("OS", "Android");
                myMap1.put("Page", "Settings");
                AppUtils.logPageView(appContext, myMap1);

            }
        });
        helpLayout = (LinearLayout) navHeaderView.findViewById(R.id.navigation_help_layout);

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("OS", "Android");
                myMap.put("Page", "Help");
                AppUtils.logPageView(HomeActivity.this, myMap);
                // Reopens the database if needed because loadUserDetails reads from it.
                if (!userDb.getDatabase().isOpen()) {
                    userDb.open();
                }
                loadUserDetails();
                String langCode = AppPreferences.getInstance(appContext).getLanguageCode(appContext);
                if (langCode != null) {
                    langCode.isEmpty();
                }
                String lang = AppPreferences.getInstance(appContext).getStringOrDefault("lang_selected", "en");
                String uuid = "";
                String storeId = "";
                String deviceId = "";
                int st = 0;
                String userId = "";

                if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equals("0") && !userDetails.getUuID().isEmpty()) {
                    uuid = userDetails.getUuID();
                }

                if (userDetails != null && userDetails.getStoreID() != null) {
                    storeId = userDetails.getStoreID();
                }

                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                String screenType = getResources().getString(R.string.screen_type);
                if (screenType.equals("1")) {
                    st = 1;
                }
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                    userId = userDetails.getUserID();
                }
            }
        });
        LinearLayout freeMagLayout = (LinearLayout) navHeaderView.findViewById(R.id.navigation_freemag_zone_layout);
        // The news row stays visible only when the store id is "1" or unknown; for example, "2"
        // hides it and null leaves it shown.
        if (userDetails != null && userDetails.getStoreID() != null) {
            if (!userDetails.getStoreID().equalsIgnoreCase("1")) {
                freeMagLayout.setVisibility(View.GONE);
            }
        }
        freeMagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("OS", "Android");
                myMap.put("Type", "News Page");
                myMap.put("Action", "HBP - News");
                myMap.put("Page", "Hamburger Page");
                AppUtils.logEvent(appContext, myMap);
                openDailyNews();
            }
        });
        updateNavigationHeader();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                int id = menuItem.getItemId();

                return true;
            }
        });
    }

    /**
     * Reads the stored user and fills the drawer header; it also decides isGoldUser and
     * isVodafoneUser, and does nothing before the header is inflated.
     */
    private void updateNavigationHeader() {
        if (navHeaderView != null) {
            TextView userNameText = (TextView) navHeaderView.findViewById(R.id.username);
            TextView plStatusText = (TextView) navHeaderView.findViewById(R.id.profile);
            ImageView profileImageView = (ImageView) navHeaderView.findViewById(R.id.profile_image);

            loadUserDetails();
            plStatusText.setText(getResources().getString(R.string.profile));

            // A real user has an id that is non-null, non-empty and not "0"; any other value takes
            // the guest branch at the end.
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                    !userDetails.getUserID().equals("0")) {
                Log.v("ISGold User", "ISGold USer");
                // Type "1" is checked before "2", so a user holding both counts as gold only.
                if (userDb.hasSubscription(userDetails.getUuID(), "1")) {
                    Log.v("ISGold User Next", "ISGold USer Next");
                    isGoldUser = true;
                    isVodafoneUser = false;
                    plStatusText.setText(getResources().getString(R.string.profile));
                } else if (userDb.hasSubscription(userDetails.getUuID(), "2")) {
                    isGoldUser = false;
                    isVodafoneUser = true;
                    plStatusText.setText(getResources().getString(R.string.profile));
                } else {
                    isGoldUser = false;
                    isVodafoneUser = false;
                    plStatusText.setText(getResources().getString(R.string.profile));
                }

                String userName = userDetails.getUsrEmail();
                if (userName != null && !userName.isEmpty()) {
                    userNameText.setText(userName);
                } else {
                    userNameText.setText(getResources().getString(R.string.guest));
                }

                String fbLogin = AppPreferences.getInstance(this).getStringOrDefault("fbId", "");
                // The Facebook picture loads only when the user is marked as a Facebook user (not
                // "" or "0") and a stored Facebook id longer than one character exists; it asks
                // for a 128 by 128 pixel image.
                if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && !userDetails.getIsFBUser().equals("0") && fbLogin.length() > 1) {
                    int pixel = 128;
                    String imageUrl = "http://graph.facebook.com/" + userDetails.getFb_graphid() + "/picture?width=" + pixel + "&height=" + pixel;
                    imageLoader.displayImage(imageUrl, profileImageView);
                }


            } else {
                isGoldUser = false;
                isVodafoneUser = false;
                userNameText.setText(getResources().getString(R.string.guest));
                plStatusText.setText(getResources().getString(R.string.profile));

                // Guests get the default profile drawable and no background, which also replaces
                // any picture left over from a previous user.
                profileImageView.setImageResource(R.drawable.profile_circle);
                profileImageView.setBackgroundResource(0);
            }
            updateHeaderView();
        }
    }

    private void showSnackbar(String msg) {
        // The empty-string concatenation turns a null message into the text "null" instead of
        // failing.
        Snackbar snack = Snackbar.make(findViewById(R.id.parentFrameLayout), "" + msg, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.FILL_VERTICAL);
        tv.setTextColor(Color.YELLOW);
        snack.show();
    }

    /**
     * commitAllowingStateLoss lets callers such as onActivityResult and async callbacks replace
     * the fragment after the state is saved without an exception; a new fragment's tag is null, so
     * replacements are found only through the fields above.
     */
    private void replaceFragment(Fragment fr) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_main_new_layout, fr, fr.getTag());
        ft.commitAllowingStateLoss();
    }

    /**
     * Reads the last known location and, when the geofence task finds zones around it, opens the
     * smart-reading tab.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        resetCurrentTab();
        // Returns when neither fine nor coarse location permission is granted; either one is
        // enough to go on.
        if (androidx.core.content.ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if ((androidx.core.content.ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            // getLastLocation reads through locationClient, which this code calls only from
            // onConnected or after the location settings dialog returns OK, both after the client
            // has connected.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        }
        if (lastLocation != null) {
            lastLocation.getAltitude();
            // Opens the smart reading tab when the location falls inside a zone
            new GeoFenceTask(appContext, lastLocation, "Arrival") {
                @Override
                public void onGeoModelReceived(GeoModel model) {
                    if (model != null) {
                        if (model.getData().size() > 0) {
                            try {
                                bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
        }

    }

    /**
     * Asks Google Play services whether the device settings allow high-accuracy updates every 10
     * seconds, at most every 5; when they do not, it shows the system dialog with request 1007,
     * and RESULT_OK for that request calls requestLocationUpdates.
     */
    private void requestLocationSettings() {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // setAlwaysShow keeps the system dialog offering to turn location on instead of only
        // reporting the problem.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result1) {
                // The temporary client is disconnected as soon as the settings answer arrives,
                // because it is used only for this check.
                googleApiClient.disconnect();
                final Status status = result1.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        Log.i("@@@@", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            status.startResolutionForResult(HomeActivity.this, 1007);

                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }

    /**
     * Does the same work as the expired-zone branch of showSmartReadingFragment, but leaves
     * currentTabId and the other tab references unchanged.
     */
    @Override
    public void reloadGeoFenceFragment() {
        if (!isFinishing()) {
            DatabaseHelper db = userDb;
            if (!db.getDatabase().isOpen()) {
                db.open();
            }
            db.clearSmartZoneData();

            Bundle bundle = new Bundle();
            geoFenceFragment = GeoFenceFragment.newInstance(this);
            geoFenceFragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_main_new_layout, geoFenceFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Reads the stored passcode, icon and welcome text, each defaulting to an empty string, and
     * shows the passcode dialog with them.
     */
    @Override
    public void showSmartZonePasscode() {
        String passcode = AppPreferences.getInstance(appContext).getStringOrDefault("smartzone_passcode", "");
        String locationIcon = AppPreferences.getInstance(appContext).getStringOrDefault("smartzone_icon", "");
        String welcomeShort = AppPreferences.getInstance(appContext).getStringOrDefault("smartzone_welcome", "");
        showPasscodeDialog(passcode, welcomeShort, locationIcon);
    }

    /**
     * Creates the bookmark database off the main thread; onPostExecute runs on the main thread and
     * rebuilds the helper with it, so earlier helper calls used the first instance from init().
     */
    private void initDatabaseAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                localDatabase = new BookmarkWebService(HomeActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loginHelper = new ArticleHelper(HomeActivity.this, progressDialog, userDb, localDatabase);
                loginHelper.setUserDetails(userDetails);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSearchClicked() {
        openSearchActivity(0);
    }

    /**
     * Nulling the field after dispose means a second call does nothing.
     */
    private void disposeIabHelper() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    private void applyBannerMargins() {
        if (screenType.equalsIgnoreCase("3")) {
            int padding = (int) AppUtils.convertDpToPixel((float) 20, this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(padding, 0, padding, padding);

        }
    }

    /**
     * A logged-in user opens settings with request 119; a guest (null, empty or "0" id) opens
     * login with request 111. The database is reopened first so the check uses the stored user.
     */
    public void openUserSettings() {
        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
            AppPreferences.getInstance(HomeActivity.this).setBoolean("collection_store_instance", false);
        }
        if (userDb != null) {
            userDb.open();
            userDetails = userDb.getUserDetails();
        }
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("0") && !userDetails.getUserID().isEmpty()) {

            AppPreferences.getInstance(HomeActivity.this).setBoolean("collection_store_instance", false);
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingsIntent, 119);

        } else {

            AppPreferences.getInstance(HomeActivity.this).setBoolean("collection_store_instance", false);
            Intent settingsIntent = new Intent(this, LoginNewActivity.class);
            startActivityForResult(settingsIntent, 111);
        }
    }

    /**
     * Compares the entry with the passcode exactly, case included; on a match it marks the zone
     * verified, shows the arrival dialog through the platform fragment manager and closes itself,
     * and on a mismatch it keeps the dialog open and shows a toast.
     */
    public void showPasscodeDialog(final String passcode, final String welcome, final String icon) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));

        LayoutInflater layoutInflater = getLayoutInflater();
        View alertView = layoutInflater.inflate(R.layout.passcode_alert, null);
        dialog.setView(alertView);
        final EditText et = (EditText) alertView.findViewById(R.id.passcode_edit);
        Button oklayout = (Button) alertView.findViewById(R.id.oklayout);
        Button cancellayout = (Button) alertView.findViewById(R.id.cancellayout);
        TextView passcodeText = (TextView) alertView.findViewById(R.id.passcode_text);
        passcodeText.setText("Enter passcode to activate " + AppPreferences.getInstance(appContext).getString("smartzone_name") + " mag zone");
        // The dialog is shown before the button listeners are set; they only need the views, which
        // already exist.
        final AlertDialog ad = dialog.create();
        ad.show();
        oklayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String enteredCode = et.getText().toString();
                AppPreferences.getInstance(appContext).getStringOrDefault("smartzone_starttime", "");
                AppPreferences.getInstance(appContext).getLong("smartzone_valdity");
                AppPreferences.getInstance(appContext).getStringOrDefault("smartzone_libId", "");
                AppPreferences.getInstance(appContext).getStringOrDefault("smartzone_accesstype", "");
                if (enteredCode != null && enteredCode.equals(passcode)) {
                    AppPreferences.getInstance(appContext).setBoolean("smartzone_verified", true);
                    GeoFenceDialog directoryFragment = GeoFenceDialog.newInstance(welcome,
                            icon, "Arrival");
                    directoryFragment.show(getFragmentManager(), "");
                    ad.dismiss();
                } else {
                    Toast.makeText(appContext, "Wrong Passcode. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancellayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Makes the bar visible before sliding it back to its resting place over 300 ms, so the
     * animation can be seen.
     */
    private void animateBottomNavIn() {
        bottomNavigationView.setVisibility(View.VISIBLE);

        bottomNavigationView.animate()
                .translationY(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    @Override
    public void onShowBottomNavRequested() {
        animateBottomNavIn();
    }

    @Override
    public void onClick(View v) {

    }

    public void onClicked(View view) {
        Rect rect = new Rect();
        float exactCenterX = rect.exactCenterX();
        float exactCenterY = rect.exactCenterY();
        circleOverlayView.setCenter(true, exactCenterX, exactCenterY);
    }

    @Override
    public void onHideBottomNavRequested() {
        hideBottomNavigation();
    }

    /**
     * Slides the bar down by its own height over 300 ms and only then sets it GONE, so it stops
     * taking touches and layout space after the slide.
     */
    private void hideBottomNavigation() {
        bottomNavigationView.animate()
                .translationY(bottomNavigationView.getHeight())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bottomNavigationView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void openHelp() {

    }

    @Override
    public void openLibrary() {

    }

    @Override
    public void openArticles() {

    }

    /**
     * The toast is the fallback when the dialog cannot be built or shown.
     */
    private void showPaymentFailedDialog() {
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            alertDialog.setTitle("Sorry");
            alertDialog.setMessage("Payment Failed!");

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Most branches key on resultCode whatever the request was; some return at once and others
     * fall through to later checks, so their order decides which handler wins when codes overlap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is ignored entirely.
        if (requestCode == 0) {
        } else {
            // Back from the account screen, the tab recorded by currentTabId (0 home, 1
            // collections) is rebuilt and the bottom bar shown again; handling then goes on to the
            // result-code checks below.
            if (requestCode == 2000) {
                if (currentTabId == 0) {
                    bottomNavigationView.findViewById(R.id.navigation_home).performClick();
                    this.onShowBottomNavRequested();
                } else if (currentTabId == 1) {
                    bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
                    this.onShowBottomNavRequested();
                }
            }

            // Back from the gold payment screen opened by openGoldPayment with result 65: home is
            // rebuilt and the header refreshed, and onboarding runs for a user flagged as new with
            // "1".
            if (requestCode == 55 && resultCode == 65) {
                bottomNavigationView.findViewById(R.id.navigation_home).performClick();
                updateNavigationHeader();
                if (AppPreferences.getInstance(this).getString("isNewUser").equals("1")) {
                    AppUtils.showNewUserOnboarding(this);
                }
            }

            // Request 120 with result 101 reads its extras, so data is expected to be non-null
            // here; it logs the purchase with the user id and starts a gold sync.
            if (requestCode == braintreeRequestCode && resultCode == dialogRequestCode) {

                String subId = data.getExtras().getString("subscription");

                String issueId = data.getExtras().getString("issueId");

                logPurchaseEvent("Braintree: " + userDetails.getUserID());

                if (loginHelper != null) {
                    loginHelper.startGoldSync(AppPreferences.getInstance(this).getLanguageCode(this));
                }

                return;
            }

            // Back from search: each refresh flag set by other screens is cleared before its home
            // section reloads, and section numbers 1, 2 and 3 select continue reading, favourites
            // and recently visited.
            if (requestCode == searchRequestCode) {

                boolean isContinueReading = AppPreferences.getInstance(this).getBoolean("home_contimue_read_refresh", false);
                if (isContinueReading) {
                    AppPreferences.getInstance(this).setBoolean("home_contimue_read_refresh", false);
                    if (homeFragment != null) {
                        homeFragment.loadContinueReading();
                        homeFragment.onSectionChanged(1);
                    }
                }
                boolean isFavourite = AppPreferences.getInstance(this).getBoolean("home_favourite_refresh", false);
                if (isFavourite) {
                    AppPreferences.getInstance(this).setBoolean("home_favourite_refresh", false);
                    if (homeFragment != null) {
                        homeFragment.loadFavorites();
                        homeFragment.onSectionChanged(2);
                    }
                }
                refreshBookmarks();

                // Gold subscribers ("1") get type "1" and everyone else "2", for both the
                // on-device query and the related-magazine lookup.
                String type = "2";
                if (userDb.hasSubscription(userDetails.getUuID(), "1")) {
                    type = "1";
                }

                final ArrayList<OnMyDevice> onDevicemagazines = new ArrayList<>();
                onDevicemagazines.addAll(userDb.getOnDeviceMagazines(type, userDetails.getAgeRating()));
                // At most the first two on-device magazines get a "because you read" row; with
                // three magazines j runs 0 and 1, and the row for j = 1 takes the third magazine's
                // name as its next title.
                int val = onDevicemagazines.size();
                if (val > 2) {
                    val = 2;
                }

                if (onDevicemagazines.size() > 0 && isContinueReading) {
                    for (int j = 0; j < val; j++) {
                        String nextTitle = "";
                        // The last magazine has no successor, so its next title stays empty.
                        if (onDevicemagazines.size() > j + 1) {
                            nextTitle = onDevicemagazines.get(j + 1).getMn();

                        }

                        ArrayList libModels = new ArrayList<>();
                        // An empty placeholder section of type 8 is added first;
                        // onRelatedMagazines later adds the filled section of type 9 for the same
                        // magazine name.
                        final ArrayList<HomeSection> recommendedMagazines = new ArrayList<>();
                        recommendedMagazines
                                .add(new HomeSection("BECAUSE YOU READ "
                                        + onDevicemagazines.get(j).getMn(), "BECAUSE YOU READ " + nextTitle, 8, libModels, false));

                        if (homeFragment != null) {
                            homeFragment.updateSections(recommendedMagazines, onDevicemagazines.get(j).getMn());
                            homeFragment.refreshAdapter();
                        }

                        // The task receives this activity as its listener, and results come back
                        // through onRelatedMagazines with the magazine name.
                        RelatedMagazinesTask2 mRelatedTask = new RelatedMagazinesTask2(HomeActivity.this, onDevicemagazines
                                .get(j).getMid(), type, userDetails.getStoreID(), userDetails.getAgeRating(), onDevicemagazines
                                .get(j).getMn());

                    }
                } else {
                    // Without the continue-reading flag or any on-device magazines, only the
                    // recently visited section (3) is reloaded.
                    if (homeFragment != null) {
                        homeFragment.loadRecentlyVisited();
                        homeFragment.onSectionChanged(3);
                    }
                }
            }

            // Request 145 refreshes bookmarks only when the "bookmark_click" flag was set;
            // refreshBookmarks clears it again.
            if (requestCode == 145) {

                boolean clicked = AppPreferences.getInstance(this).getBoolean("bookmark_click", false);
                if (clicked) {
                    refreshBookmarks();
                }
            }

            // Result 420 rebuilds collections only while that tab is selected, and handling
            // continues.
            if (resultCode == 420) {

                if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
                    bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
                }
            }

            if (resultCode == dialogRequestCode) {
                Log.v("Publisher", "Gold Payment Sucess");
                loginHelper.startGoldSync(AppPreferences.getInstance(this).getLanguageCode(this));

                return;
            }

            // Result 111 on the smart-reading tab with coordinates passes them to the geofence
            // fragment; any other result 111 is treated as a completed login.
            if (resultCode == 111) {
                if (bottomNavigationView.getSelectedItemId() == R.id.navigation_srz && data != null && data.hasExtra("latitude")
                        && data.hasExtra("longitude")) {
                    if (geoFenceFragment != null) {
                        geoFenceFragment.updateLocation(data.getStringExtra("latitude"), data.getStringExtra("longitude"));
                    }
                } else {
                    refreshAfterLogin();
                }
                return;
            }

            // Results 421 and 422 stop all further handling.
            if (resultCode == 421) {
                return;
            }

            if (resultCode == 422) {
                return;
            }

            if (resultCode == dialogRequestCode) {
                loginHelper.startGoldSync(AppPreferences.getInstance(this).getLanguageCode(this));

                return;
            }
            // A cancelled location request or a cancelled payment (request 120 with result 102
            // further down) only reloads the cached user.
            if (requestCode == locationRequestCode && resultCode == RESULT_CANCELED) {
                userDetails = AppUtils.reloadUserDetails(this);
            }
            if (requestCode == 1007 && resultCode == RESULT_OK) {
                requestLocationUpdates();
            }

            // Result 115 from settings (119) or request 190 sets three refresh flags and rebuilds
            // home; any other request with 115 also stops here.
            if (resultCode == 115) {
                if (requestCode == 119 || requestCode == 190) {
                    AppPreferences.getInstance(this).setBoolean("communitychange", true);
                    AppPreferences.getInstance(this).setBoolean("topuser", true);
                    AppPreferences.getInstance(this).setBoolean("fbfriends", true);
                    bottomNavigationView.findViewById(R.id.navigation_home).performClick();
                }

                return;
            }

            // Result 118 finishes the activity when fewer than four comma-separated selections are
            // stored, except on screen type "1". For example, "a,b,c" gives 3 and finishes, and an
            // empty string splits to one item and also finishes.
            if (resultCode == 118) {
                if (!isFinishing()) {
                    String tagsStr = AppPreferences.getInstance(this).getString("mag_temp_selected");
                    String[] splitStr = tagsStr.split(",");
                    if (splitStr.length < 4) {
                        if (!screenType.equals("1")) {
                            finish();
                        }
                    }
                }
                return;
            }

            // Result 150 reads extras from data; a download value other than "0" rebuilds the
            // collections pager when that tab is showing.
            if (resultCode == 150) {

                if (data.hasExtra("download") && !data.getStringExtra("download").equals("0")) {
                    String articleID = data.getExtras().getString("editionId");
                    String receipt = data.getExtras().getString("download");
                    if (receipt.equals("0")) {
                        return;
                    } else {
                        if (myCollectionsFragment != null && bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
                            myCollectionsFragment.setupPager();
                        }
                    }
                }
                return;
            }

            // Result 140 rebuilds collections when that tab is selected or its fragment still
            // exists.
            if (resultCode == 140) {
                if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections || myCollectionsFragment != null) {
                    bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
                }
                return;
            }

            // Results 1 and 2 both mean the login state changed.
            if (resultCode == 1) {
                refreshAfterLogin();
                return;
            }

            if (resultCode == 2) {
                refreshAfterLogin();
                return;
            }


            // Result 781 opens the gold popup and, unlike the similar branches below, does not
            // stop handling.
            if (resultCode == 781) {
                showGoldPopup(true);
            }

            if (resultCode == paymentDialogRequestCode) {

                if (goldVodafoneDialog != null && goldVodafoneDialog.isVisible()) {
                    goldVodafoneDialog.dismiss();
                    goldVodafoneDialog = null;
                }

                loginHelper.startGoldSync(AppPreferences.getInstance(this).getLanguageCode(this));
                return;
            }

            if (resultCode == paymentFailedRequestCode) {
                showPaymentFailedDialog();
                return;
            }

            if (resultCode == goldPopupRequestCode) {
                showGoldPopup(true);
                return;
            }

            if (resultCode == goldOtherRequestCode) {
                return;
            }

            // When the reading fragment exists a click rebuilds the tab; otherwise the fragment is
            // shown first, and setSelectedItemId then only moves the highlight because
            // currentTabId already equals navigation_srz, so the listener skips a second rebuild.
            if (resultCode == smartZoneRequestCode) {

                if (smartReadingFragment != null) {
                    bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
                } else {
                    showSmartReadingFragment();
                    bottomNavigationView.setSelectedItemId(R.id.navigation_srz);
                }
                return;
            }

            if (requestCode == braintreeRequestCode && resultCode == braintreeCancelRequestCode) {
                userDetails = AppUtils.reloadUserDetails(this);
            }

            // Result 121 rebuilds the bottom bar, which also re-applies the launch intent's
            // navigation extras.
            if (resultCode == 121) {
                setupBottomNavigation();
            }
        }
    }

    /**
     * Lollipop and newer colour the status bar through the window; KitKat uses the tinter; older
     * versions keep the default colour.
     */
    private void setStatusBarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor((this.getResources().getColor(color)));
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            StatusBarTinter tint = new StatusBarTinter(this);
            tint.setTintEnabled(true);
            tint.setTintColor(getResources().getColor(color));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // Both outcomes call the helper the same way, so it gets no grant result from
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loginHelper.onPermissionResult();
                } else {
                    loginHelper.onPermissionResult();
                }
                return;
            }
        }
    }

    /**
     * Off the home tab, back returns to home; on home, a second press within 2000 ms exits. For
     * example, presses at 10000 and 11500 ms exit, since 12000 is later than 11500, while a second
     * press at 12500 shows the snackbar again and restarts the window.
     */
    @Override
    public void onBackPressed() {

        if (bottomNavigationView.getSelectedItemId() != R.id.navigation_home) {
            bottomNavigationView.findViewById(R.id.navigation_home).performClick();
            this.onShowBottomNavRequested();
        } else {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                showSnackbar(getResources().getString(R.string.press_onceagain_exit));
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on every pause, so it has to be set again for each visit.
        AppPreferences.getInstance(this).setBoolean("hasRefreshMyCollection", false);

    }

    /**
     * The header is refreshed because a subscription or login may have changed in another screen,
     * and a visible collections tab is rebuilt after a reset so its click is not skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateNavigationHeader();
        try {
            if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections) {
                resetCurrentTab();
                bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shouldReloadLibraries) {
            shouldReloadLibraries = false;
            loadHomeData();
        }

    }

    /**
     * Runs once locationClient connects and acts only for launches with the isGeoFence extra: with
     * GPS on it checks the last location, otherwise it asks the user to change the location
     * settings.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        boolean debugMode = DeviceUtils.isDevMode;

        if (getIntent().hasExtra("isGeoFence") && getIntent().getBooleanExtra("isGeoFence", false)) {
            LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                requestLocationUpdates();
            } else {

                requestLocationSettings();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onGeoFenceArrival(String welcome, String icon, String name) {
        showGeoFenceDialog(welcome, icon, name);
    }

    /**
     * Shows nothing when the last location name equals the stored zone name; otherwise a zone
     * without a passcode gets the arrival dialog and one with a passcode gets the passcode dialog
     * first.
     */
    public void showGeoFenceDialog(String welcome, String icon, String name) {

        String smartzoneName = AppPreferences.getInstance(appContext).getString("smartzone_name");
        String lastName = AppPreferences.getInstance(appContext).getString("smartzone_lastlocation_name");
        String passcode = AppPreferences.getInstance(appContext).
                getStringOrDefault("smartzone_passcode", "");
        if (!lastName.equals(smartzoneName) && passcode.equals("")) {
            GeoFenceDialog directoryFragment = GeoFenceDialog.newInstance(welcome, icon, name);
            directoryFragment.show(getFragmentManager(), "");
        } else if (!passcode.equals("") && !lastName.equals(smartzoneName)) {
            showPasscodeDialog(passcode, welcome, icon);
        }

    }

    /**
     * Reads from userDb, which must be open; the result also replaces the cached userDetails
     * field.
     */
    public UserDetails loadUserDetails() {
        userDetails = userDb.getUserDetails();
        return userDetails;
    }

    /**
     * Status "1" logs the purchase, clears the pending purchase info and starts a gold sync; "-2"
     * reports no internet and, unlike other failures, leaves the purchase info stored; any other
     * status reports a server validation failure and clears it.
     */
    @Override
    public void onPurchaseResult(String status, String orderId) {
        if (status.equalsIgnoreCase("1")) {
            logPurchaseEvent(orderId);

            AppPreferences.getInstance(this).setPurchaseInfo("");
            loginHelper.startGoldSync(AppPreferences.getInstance(this).getLanguageCode(this));

        } else if (status.equalsIgnoreCase("-2")) {
            userDetails = AppUtils.reloadUserDetails(this);
            logPurchaseFlurry(getResources().getString(R.
                    string.flurry_record_no_internet), orderId);
            showSnackbar(getResources().getString(R.
                    string.please_check_your_internet));
        } else {
            userDetails = AppUtils.reloadUserDetails(this);
            logPurchaseFlurry(getResources().getString(R.
                    string.flurry_record_server_validation_failed), orderId);
            showSnackbar(getResources().getString(R.
                    string.some_thing_went_wrong));
            AppPreferences.getInstance(this).setPurchaseInfo("");
        }
    }

    private void setPurchaseType(String type) {
        AppPreferences.getInstance(this).setString("purchase_type", type);
    }

    /**
     * Logs a failed purchase at most once per isPurchasing flag, which it clears; an empty stored
     * purchase type skips the log.
     */
    private void logPurchaseFlurry(String message, String orderID) {

        if (isPurchasing) {
            isPurchasing = false;
            AppPreferences preferences = AppPreferences.getInstance(this);
            String userId = userDetails.getUserID();
            if (userId == null) {
                userId = "";
            }
            String purchaseType = preferences.getStringOrDefault("purchase_type", "");
            if (purchaseType != null && !purchaseType.isEmpty()) {
                // Each event opens and closes its own Flurry session, and a failure is only
                // printed so the purchase flow goes on.
                try {
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    new AnalyticsTracker2(this).trackPurchaseFailure(purchaseType, message, userId, orderID);
                    FlurryAgent.onEndSession(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void logPurchaseEvent(String message) {
        String purchaseType = AppPreferences.getInstance(this).getStringOrDefault("purchase_type", "");
        if (purchaseType != null && !purchaseType.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                new AnalyticsTracker2(this).trackPurchaseSuccess(purchaseType, message);
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SystemUiConfigurator calls onReady when it is ready, and only then is search started with
     * request code 104 and the page view and event logged.
     */
    public void openSearchActivity(int id) {
        SystemUiConfigurator.getInstance().run(this, new SystemUiConfigurator.Callback() {
            @Override
            public void onReady() {
                Intent searchIntent = new Intent(HomeActivity.this, SearchNewActivity.class);
                // setFlags replaces any earlier flags and addFlags then adds CLEAR_TOP, so both
                // flags are set.
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(searchIntent, searchRequestCode);
                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("Page", "Search");
                myMap.put("OS", "Android");
                AppUtils.logPageView(HomeActivity.this, myMap);
                HashMap<String, Object> myMap2 = new HashMap<String, Object>();
                myMap2.put("OS", "Android");
                myMap2.put("Type", "Search Page");
                myMap2.put("Action", "HP - Search Top Bar");
                myMap2.put("Page", "Home Page");
                AppUtils.logEvent(HomeActivity.this, myMap2);
            }
        });
    }

    /**
     * Positions outside the list are ignored; the banner type decides the action: "2" issue screen
     * (request 505), "1" category list, "3" and "5" gold popup, "6" web page, "11" library screen,
     * and any other type does nothing.
     */
    @Override
    public void onBannerClicked(ArrayList<Banners> banners, int pos) {
        if (pos < banners.size()) {
            final Banners banner = banners.get(pos);

            String bannerType = banner.getType();
            String bannerUrl = banner.getUnit_id();
            String bannerCategoryName = banner.getName();
            if (bannerType.equals("2")) {
                final Intent intent = new Intent(HomeActivity.this, IssueActivityNew.class);
                intent.putExtra("magazine_id", bannerUrl);
                // Analytics errors are caught inside the try, while the screen opens outside it,
                // so a tracking failure never blocks navigation.
                try {
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    new AnalyticsTracker2(this).trackBanner("MagazineBanner");
                    FlurryAgent.onEndSession(this);
                    HashMap<String, Object> myMap = new HashMap<String, Object>();
                    myMap.put("Name", "MagazineBanner");
                    myMap.put("ID", bannerUrl);
                    myMap.put("Type", "Magazine");
                    myMap.put("OS", "Android");
                    AppUtils.logBannerEvent(this, myMap);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                startActivityForResult(intent, 505);
            } else if (bannerType.equals("1")) {
                final Intent intent = new Intent(HomeActivity.this, MagazineCategoryActivity.class);
                intent.putExtra("categoryname", bannerCategoryName);
                intent.putExtra("categoryid", bannerUrl);
                intent.putExtra("flag", 4);
                try {
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    new AnalyticsTracker2(this).trackBanner("MagazineCategoryBanner");
                    FlurryAgent.onEndSession(this);
                    HashMap<String, Object> myMap = new HashMap<String, Object>();
                    myMap.put("Name", "MagazineCategoryBanner");
                    myMap.put("ID", bannerUrl);
                    myMap.put("Type", "Category");
                    myMap.put("OS", "Android");
                    AppUtils.logBannerEvent(this, myMap);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                startActivity(intent);
            } else if (bannerType.equals("3")) {

                showGoldPopup(true);
                try {
                    HashMap<String, Object> myMap = new HashMap<String, Object>();
                    myMap.put("Name", "PublisherGold");
                    myMap.put("ID", bannerUrl);
                    myMap.put("Type", "Magazine");
                    myMap.put("OS", "Android");
                    AppUtils.logBannerEvent(this, myMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bannerType.equals("5")) {

                showGoldPopup(true);
                try {
                    HashMap<String, Object> myMap = new HashMap<String, Object>();
                    myMap.put("Name", "PublisherGold");
                    myMap.put("ID", bannerUrl);
                    myMap.put("Type", "Magazine");
                    myMap.put("OS", "Android");
                    AppUtils.logBannerEvent(this, myMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bannerType.equals("6")) {
                final Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url",
                        bannerUrl);
                try {
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    new AnalyticsTracker2(this).trackBanner("MagazineWebLinkBanner");
                    FlurryAgent.onEndSession(this);
                    HashMap<String, Object> myMap = new HashMap<String, Object>();
                    myMap.put("Name", "MagazineWebLinkBanner");
                    myMap.put("ID", bannerUrl);
                    myMap.put("Type", "Link");
                    myMap.put("OS", "Android");
                    AppUtils.logBannerEvent(this, myMap);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                startActivity(intent);
            } else if (bannerType.equals("11")) {

                final String libraryId = banner.getBan_id();
                final String libraryName = banner.getName();
                final String libraryType = banner.getType();
                startActivity(new Intent(this, LibraryMagazineActivity.class)
                        .putExtra("libraryId", libraryId)
                        .putExtra("libraryName", libraryName)
                        .putExtra("libraryType", libraryType));
                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("Name", libraryName);
                myMap.put("ID", libraryId);
                myMap.put("Type", "Library");
                myMap.put("OS", "Android");
                AppUtils.logBannerEvent(this, myMap);
            }
        }
    }

    /** Keeps the user's libraries from a sync or a redeemed coupon where the app reads them. */
    public static void storeLibraries(Context appContext, DatabaseHelper userDb, AuthResponse authResponse) {
        String libIdList = "";
        if (authResponse != null && authResponse.getUserlibdet() != null
                && authResponse.getUserlibdet().size() > 0) {

            // Each library is inserted as its own row, and its id is put in front of the list, so
            // libraries A, B, C are stored as "C,B,A"; a null or empty response stores an empty
            // string.
            for (int j = 0; j <= authResponse.getUserlibdet().size() - 1; j++) {
                ContentValues values = new ContentValues();
                values.put("lib_id", authResponse.getUserlibdet().get(j).libId);
                values.put("lib_name", authResponse.getUserlibdet().get(j).libName);
                values.put("lib_type", authResponse.getUserlibdet().get(j).libraryType);
                userDb.insertLibrary(values);

                if (libIdList.length() > 0) {
                    libIdList = authResponse.getUserlibdet().get(j).libId + "," + libIdList;
                } else {
                    libIdList = authResponse.getUserlibdet().get(j).libId;
                }
            }

            AppPreferences.getInstance(appContext).setString("libraryIdList", libIdList);
        } else {
            AppPreferences.getInstance(appContext).setString("libraryIdList", "");
        }
    }

    @Override
    public void onAuthResult(AuthResponse authResponse, String lang) {

        // A finishing activity ignores the response, which keeps fragment transactions off a
        // screen that is closing.
        if (isFinishing()) {
            return;
        }

        if (authResponse != null) {
            AppPreferences.getInstance(this).setBoolean("userHasLibrary", hasActiveLibrary(authResponse.getUserlibdet()));
        } else {
            AppPreferences.getInstance(this).setBoolean("userHasLibrary", false);
        }

        this.handleAuthResponse(authResponse, lang);

        storeLibraries(appContext, userDb, authResponse);

        if (authResponse != null) {
            // showAddLib is the inverse of userHasLibrary, and is true whenever there is no
            // response.
            AppPreferences.getInstance(this).putBoolean("showAddLib", !hasActiveLibrary(authResponse.getUserlibdet()));
        } else {
            AppPreferences.getInstance(this).putBoolean("showAddLib", true);
        }

        // Exactly one library shows its detail page; zero, several or a null response show the
        // list, which may then be empty.
        if (authResponse != null && authResponse.getUserlibdet() != null &&
                authResponse.getUserlibdet().size() == 1) {

            if (!isFinishing()) {
                if (libraries == null) {
                    libraries = new ArrayList<>();
                }
                libraries.clear();
                libraries.addAll(authResponse.getUserlibdet());

                replaceFragment(LibraryDetailFragment2.newInstance(libraries.get(0).libId, libraries.get(0).libName, libraries.get(0)
                        .logo3, libraries.get(0).getLogo_banner2(), isUserExists, libraries.get(0).ageRate, libraries
                        .get(0).discoverAvail));
            }
        } else {

            if (!isFinishing()) {
                if (libraries == null) {
                    libraries = new ArrayList<>();
                }
                ArrayList<LibUser> userLibraries = new ArrayList<>();
                if (authResponse != null && authResponse.getUserlibdet() != null) {
                    userLibraries.addAll(authResponse.getUserlibdet());
                }
                libraries.clear();
                libraries.addAll(userLibraries);
                replaceFragment(LibraryListFragment.newInstance(libraries, isUserExists));
            }
        }
        // Dismisses the loading dialog that loadHomeData showed before the sync.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void openStore() {

    }

    @Override
    public void clearRecentlyVisited() {
        if (homeFragment != null) {
            homeFragment.loadRecentlyVisited();
            homeFragment.refreshAdapter();
        }

    }

    @Override
    public void onGoldSyncCompleted(String status) {
        Log.v("Publisher", "Gold Sync completed");
        resetCurrentTab();
        updateNavigationHeader();
        bottomNavigationView.findViewById(R.id.navigation_home).performClick();
        if (status.equals("1") && AppPreferences.getInstance(this).getString("isNewUser").equals("1")) {
            AppUtils.showNewUserOnboarding(this);
        }
    }

    public void openSearchActivityWithOptions(int id, ActivityOptionsCompat options) {
        SystemUiConfigurator.getInstance().run(this, new SystemUiConfigurator.Callback() {
            @Override
            public void onReady() {
                Intent searchIntent = new Intent(HomeActivity.this, SearchNewActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // From API 16 the options bundle carries the transition; older devices start
                // search without it.
                if (Build.VERSION.SDK_INT >= 16) {
                    startActivityForResult(searchIntent, searchRequestCode, options.toBundle());
                } else {
                    startActivityForResult(searchIntent, searchRequestCode);
                }
                HashMap<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("Page", "Search");
                myMap.put("OS", "Android");
                AppUtils.logPageView(HomeActivity.this, myMap);
                HashMap<String, Object> myMap2 = new HashMap<String, Object>();
                myMap2.put("OS", "Android");
                myMap2.put("Type", "Search Page");
                myMap2.put("Action", "HP - Search Top Bar");
                myMap2.put("Page", "Home Page");
                AppUtils.logEvent(HomeActivity.this, myMap2);
            }
        });
    }

    @Override
    public void onAccountClick() {
        openUserSettings();
    }

    /**
     * Chooses the gold flow: direct purchase opens the payment screen, a carrier network shows the
     * price dialog, and the default path tracks the gold banner and then opens the payment screen.
     */
    public void showGoldPopup(boolean isBanner) {
        HashMap<String, Object> myMap = new HashMap<String, Object>();
        myMap.put("OS", "Android");
        myMap.put("Page", "Mag Subscription popup - Gold");
        AppUtils.logPageView(this, myMap);
        if (AppUtils.isGoldDirectPurchase(this)) {

            try {
                openGoldPayment();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (AppUtils.isVodafoneNetwork(this)) {
            FragmentManager fm = getSupportFragmentManager();
            goldVodafoneDialog = VodafoneGoldPriceFragment.newInstance(false);
            goldVodafoneDialog.show(fm, "gold_vodafone_subscription");

        } else {

            try {
                FlurryAgent.onStartSession(HomeActivity.this, DeviceUtils.getFlurryApiKey());
                new AnalyticsTracker2(HomeActivity.this).trackBanner("GoldBanner");
                FlurryAgent.onEndSession(HomeActivity.this);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            openGoldPayment();

        }
    }

    /**
     * Online, it shows the loading dialog and starts the user sync, which returns to onAuthResult;
     * offline it only shows the no-internet text, so the content does not change.
     */
    private void loadHomeData() {
        if (AppUtils.isNetworkAvailable(this)) {
            noInternetText.setVisibility(View.GONE);
            if (loadingDialog != null) {
                loadingDialog.show();
            }

            // With the "isSrzLogin" flag the sync waits for a location and sends latitude,
            // longitude and accuracy with it.
            if (AppPreferences.getInstance(this).getBoolean("isSrzLogin", false)) {
                LocationFinder finder = new LocationFinder(this, new LocationFinder.LocationCallbacks() {
                    @Override
                    public void onLocationFound(Location location) {
                        UserSyncTask2 task = new UserSyncTask2(HomeActivity.this, HomeActivity.this);
                        task.setLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onPermissionDenied() {

                    }

                    @Override
                    public void onGpsDisabled() {

                    }

                    @Override
                    public void onLocationError(String error) {
                        Toast.makeText(HomeActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                UserSyncTask2 task = new UserSyncTask2(HomeActivity.this, HomeActivity.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            noInternetText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three payment callbacks differ only in the type they pass: "1" one month, "2" lite
     * purchase, "3" lite trial.
     */
    @Override
    public void onOneMonthPurchaseRequested() {
        openPaymentActivity("1");
    }

    @Override
    public void onSmartZoneRequested() {
        // Reset so the smart-reading click is never skipped.
        resetCurrentTab();
        bottomNavigationView.findViewById(R.id.navigation_srz).performClick();
    }

    @Override
    public void openBookmarks() {
        AppPreferences.getInstance(this).setShowBookmarks(true);
        bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();
    }

    /**
     * Adds a filled type-9 "because you read" section only when the response has hits; the
     * recently visited section is reloaded whatever the response was.
     */
    @Override
    public void onRelatedMagazines(MagDataResponse body, String magazineName) {

        if (body != null && body.getHits().size() > 0) {
            final ArrayList<HomeSection> recommendedMagazines = new ArrayList<>();
            if (body.getHits().size() > 0) {
                recommendedMagazines.add(new HomeSection("BECAUSE YOU READ " + magazineName
                        , "", 9, (ArrayList) body.getHits(), true));
            } else {
                recommendedMagazines.add(new HomeSection("BECAUSE YOU READ ", "",
                        8, (ArrayList) body.getHits(), false));
            }
            if (homeFragment != null) {
                homeFragment.addBecauseYouRead(recommendedMagazines, magazineName);
            }
        }
        refreshHomeSections();
    }

    public void refreshHomeSections() {

        if (homeFragment != null) {
            homeFragment.loadRecentlyVisited();
            homeFragment.refreshAdapter();
        }
    }

    @Override
    public void openSmartReadingZone() {
        showSmartReadingFragment();
    }

    @Override
    public void openSmartReadingFromFragment() {
        showSmartReadingFragment();
    }

    @Override
    public void showDatePickerDialog() {
        showDialog(999);
    }


    /**
     * Dialog 999 is a date picker built from the values and listener held in AppUtils, with its
     * maximum date set to now so a future date cannot be picked.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:

                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        AppUtils.dateSetListener, AppUtils.year, AppUtils.month,
                        AppUtils.day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePickerDialog;
        }
        return null;
    }


    @Override
    public void onLiteTrialRequested() {
        openPaymentActivity("3");

    }

    @Override
    public void onLitePurchaseRequested() {
        openPaymentActivity("2");
    }

    @Override
    public void onSyncComplete() {
        // After a completed sync, the purchased magazines are loaded in the background.
        new PurchasedMagazinesTask(HomeActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen cannot return
     * here.
     */
    @Override
    public void onLogoutComplete() {
        Intent launchActivity = new Intent(this, LoginAuthActivity.class);
        launchActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchActivity);
        finish();
    }

    /**
     * Requests the current token's friends; the "data" array is sent to the server as JSON text,
     * and a missing array only prints the JSONException.
     */
    private void fetchFacebookFriends() {

        GraphRequest friendRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            if (response.getJSONObject() != null) {
                                JSONArray dataArray = response.getJSONObject().getJSONArray("data");
                                syncFacebookFriends(dataArray.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        friendRequest.executeAsync();

    }

    /**
     * Guests (null, empty or "0" uuid) are skipped; the friend list travels as params[0] and the
     * uuid as params[1], and the API call takes them in the opposite order.
     */
    private void syncFacebookFriends(final String friendList) {

        if (userDetails == null || userDetails.getUuID() == null || userDetails.getUuID().isEmpty()
                || userDetails.getUuID().equalsIgnoreCase("0")) {
            return;
        }
        final String uuid = userDetails.getUuID();

        AsyncTask<String, Void, Void> fbSyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                Call<UserFollow> call = ApiServiceFactory
                        .createDevMobileClApi().addFbFrnd(params[1], params[0]);
                try {
                    // The call runs synchronously on the worker thread; fbsynctime is saved
                    // whenever a body comes back, whatever its status, while any exception,
                    // including a null body, leaves it unchanged so the next check tries again.
                    Response<UserFollow> response = call.execute();
                    UserFollow result = response.body();
                    String status = result.getStatus();
                    long currentTime = System.currentTimeMillis() / 1000;
                    AppPreferences.getInstance(HomeActivity.this).setLong("fbsynctime", currentTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        fbSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friendList, uuid);
    }

    @Override
    public void onSearchResult(String category, String keyword) {

    }

    @Override
    public void onSearchClickedWithOptions(ActivityOptionsCompat options) {
        if (options == null) {
            openSearchActivity(0);
        } else {
            openSearchActivityWithOptions(0, options);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // An item with order 0 opens the news menu screen with the item id and request 1009;
        // returning false lets other handlers see every item.
        if (item.getOrder() == 0) {
            AppPreferences.getInstance(this).setBoolean("collection_store_instance", false);
            Intent intent = new Intent(this, NewsSideMenuActivity.class);
            intent.putExtra("fragmentid", item.getItemId());
            startActivityForResult(intent, 1009);
        } else if (item.getOrder() != 1) {
            item.getItemId();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing helper is disposed only in the Google store build with in-app billing
        // enabled.
        if (DeviceUtils.getStoreName().equals("Google")) {
            if (AppUtils.isInAppBillingEnabled(this)) {
                disposeIabHelper();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onRestart() {

        // When "news_download" is false, the flag is set and a visible collections pager is
        // rebuilt, once per reset of that flag.
        if (!AppPreferences.getInstance(this).getFlag("news_download")) {
            AppPreferences.getInstance(this).setBoolean("news_download", true);
            if (bottomNavigationView.getSelectedItemId() == R.id.navigation_my_collections && myCollectionsFragment != null) {
                myCollectionsFragment.setupPager();
            }
        }
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both clients connect here; the location client's onConnected runs the geofence check for
        // geofence launches.
        appIndexClient.connect();
        locationClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationClient != null) {
            locationClient.disconnect();
        }

        // Ends the home-page view action for app indexing before the client disconnects.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.evrorex.maglibrary/http/host/path")
        );
        AppIndex.AppIndexApi.end(appIndexClient, viewAction);
        appIndexClient.disconnect();
    }

    /**
     * True when any library has a non-empty expiry later than now in epoch seconds; for example,
     * expiry "100" with now at 99 counts as active, and an empty expiry is skipped.
     */
    private boolean hasActiveLibrary(List<LibUser> libraries) {
        if (libraries == null || libraries.size() <= 0) {
            return false;
        }
        for (int i = 0; i < libraries.size(); i++) {
            if (!TextUtils.isEmpty(libraries.get(i).expiry)) {
                long expiryTime = Long.parseLong(libraries.get(i).expiry);
                long currentTime = System.currentTimeMillis() / 1000;
                if (expiryTime > currentTime) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void openContinueReading() {
        // Reset first so the collections click goes through the listener.
        resetCurrentTab();
        bottomNavigationView.findViewById(R.id.navigation_my_collections).performClick();

    }


    /**
     * Reloads bookmarks only for a user with a non-empty id while the home fragment exists;
     * "bookmark_click" is cleared only in that case.
     */
    private void refreshBookmarks() {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
            if (homeFragment != null) {
                homeFragment.loadBookmarks(false);
                homeFragment.refreshAdapter();
                AppPreferences.getInstance(this).setBoolean("bookmark_click", false);
            }
        }
    }

}
