/*
 * Runs the settings screen: seven icon-only tabs in a ViewPager (account, coupon, storage,
 * interests, family sharing, country, help), each backed by a fragment that reports back through
 * the callback interfaces this activity implements. The tab listener logs every page shown, the
 * interests page is wired up once its fragment reports itself, and purchase, storage-move and
 * store-selection requests come in from the fragments and are handled here. Preference
 * "mag_orderid" holds the comma-separated category selection and is shared by the interests flow
 * and finishWithResult. finishWithResult picks the result code handed back to the caller on exit.
 */
package com.evrorex.maglibrary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.magazine.tasks.FileCopier;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.StatusBarTinter;

import app.library.AccountFragment;
import app.library.CountrySelectionFragment;
import app.library.CouponFragment;
import app.library.FamilyShareFragment;
import app.library.HelpFragment;
import app.library.InterestsFragment;
import app.library.StorageSettingsFragment;
import app.library.VodafoneGoldPriceFragment;

import app.network.ApiServiceFactory;

import webservice.BookmarkWebService;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Each implemented interface is a callback channel from one of the hosted fragments, or from
 * FileCopier for storage moves, so most public methods below are called by those objects rather
 * than by the activity itself.
 */
public class SettingsActivity extends AppCompatActivity implements InterestsFragment.InterestsCallback,CountrySelectionFragment.StoreSelectionListener,ArticleHelper.SubscriptionCallback,FamilyShareFragment.FamilyShareListener,FileCopier.CopyCallback,StorageSettingsFragment.MoveListener,CouponFragment.CouponListener,VodafoneGoldPriceFragment.GoldPriceListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;
    private InterestsFragment interestsFragment;
    private FamilyShareFragment familyShareFragment;
    private CouponFragment couponFragment;
    private AccountFragment accountFragment;
    private TextView continueButton;
    private LinearLayout topLayout;
    private BookmarkWebService bookmarkWebService;
    private DatabaseHelper databaseHelper;
    /**
     * Pending category additions and removals collected from the interests page; both lists share
     * the lock on selectedCategories, because the continue task reads and clears them on a
     * background thread while the fragment updates them on the main thread.
     */
    private ArrayList<String> selectedCategories = new ArrayList<String>();
    private ArrayList<String> deselectedCategories = new ArrayList<String>();
    private Toolbar toolbar;
    private UserDetails userDetails;
    private ArticleHelper articleHelper;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Snapshot of the category selection taken at creation, used by finishWithResult to restore a
     * too-small selection or to detect whether it changed.
     */
    private String originalOrderId;
    private String screenType;
    /**
     * Set by the continue task's background step and read then cleared in its onPostExecute, which
     * decides whether the change snackbar and analytics run.
     */
    private boolean categoriesChanged = false;
    private DrawerLayout drawerLayout;
    /**
     * Request and result codes for the payment activity opened by openFortumoPayment;
     * onActivityResult only refreshes the session when both match.
     */
    private final int REQUEST_FORTUMO = 310;
    private final int RESULT_FORTUMO = 311;

    private IabHelper iabHelper;
    private String currentSku;
    private final int REQUEST_LOGIN = 10001;
    /**
     * Same value as Activity.RESULT_OK, so the in-app billing branch of onActivityResult compares
     * against the platform's success code.
     */
    private final int RESULT_OK = -1;
    private final int REQUEST_INAPP = 20001;
    private Purchase purchase;
    private String price;
    /**
     * Price fields filled in onActivityResult from the SKU price and the forex row, then passed on
     * to upgradeAccountAsync.
     */
    private Float priceValue;
    private String currencyCode;
    private String rate;
    private String dcr;
    private String formattedPrice;
    private boolean purchaseInProgress = false;
    /**
     * Forex rows for the user's country; an empty list makes onActivityResult fall back to USD
     * with rate and dcr of 1.
     */
    private ArrayList<Forex> forexRates = new ArrayList<Forex>();
    private StorageSettingsFragment storageFragment;
    private String pendingText = "";
    /**
     * Created lazily by moveMagazines; while it is showing, onBackPressed and onStoreSelected
     * refuse to finish so a file move is not cut off.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        applyStatusBarColor(R.color.settingsStatusColor);

        // A screen type of "1" locks the activity to portrait; any other value leaves orientation
        // free.
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = findViewById(R.id.toolbar);
        coordinatorLayout = findViewById(R.id.coordinateLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Clears the flag at entry so only a change saved during this visit sets it back to true.
        AppPreferences.getInstance(this).putBoolean("myinterest_changed", false);
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.open();

        bookmarkWebService = new BookmarkWebService(SettingsActivity.this);

        userDetails = databaseHelper.getCurrentUser();
        articleHelper = new ArticleHelper(this, null, databaseHelper, bookmarkWebService);
        articleHelper.loadUser(userDetails);

        // Taken before any tab can edit the selection, so it reflects the state the user arrived
        // with.
        originalOrderId = AppPreferences.getInstance(this).getString("mag_orderid");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: setupTabIcons assigns the tabLayout field that setupViewPager hands to
        // the page-change listener.
        setupTabIcons();
        setupViewPager();

    }

    private void setupViewPager() {

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager selects the matching tab, which in turn fires onTabSelected below, so
        // swipes and tab taps are both logged.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Moves the pager to the tapped tab and logs one analytics event whose Type and Action
        // name the page; positions follow getItem, for example position 2 is the storage page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("OS", "Android");
                if (tab.getPosition() == 0) {
                    params.put("Type", "My Account Page");
                    params.put("Action", "SP - My Account");
                } else if (tab.getPosition() == 1) {
                    params.put("Type", "Redeem Coupon Page");
                    params.put("Action", "SP - Redeem");
                } else if (tab.getPosition() == 2) {
                    params.put("Type", "Memory Page");
                    params.put("Action", "SP - Memory");
                } else if (tab.getPosition() == 3) {
                    params.put("Type", "My Interests Page");
                    params.put("Action", "SP - My Interests");
                } else if (tab.getPosition() == 4) {
                    params.put("Type", "Family Plan Page");
                    params.put("Action", "SP - Family Plan");
                } else if (tab.getPosition() == 5) {
                    params.put("Type", "Country Page");
                    params.put("Action", "SP - Country");
                } else if (tab.getPosition() == 6) {
                    params.put("Type", "Help Page");
                    params.put("Action", "SP - Help");
                }
                params.put("Page", "Settings Page");
                AppUtils.trackEvent(SettingsActivity.this, params);


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A "displayTab" extra opens a given page: "coupon" goes to position 1, "familyShare" to
        // 4, any other value to 0; moving off position 0 fires the tab listener, which logs that
        // page.
        if (getIntent().hasExtra("displayTab")) {
            String displayTab = getIntent().getStringExtra("displayTab");
            switch (displayTab) {
                case "coupon":
                    viewPager.setCurrentItem(1);
                    break;
                case "familyShare":
                    viewPager.setCurrentItem(4);
                    break;
                default:
                    viewPager.setCurrentItem(0);
                    break;
            }


        } else {
            // Tab 0 is already selected before the listener is attached, so staying on it fires no
            // selection event and the account page view is logged here directly.
            viewPager.setCurrentItem(0);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("OS", "Android");
            params.put("Type", "My Account Page");
            params.put("Action", "SP - My Account");
            params.put("Page", "Settings Page");
            AppUtils.trackEvent(SettingsActivity.this, params);
        }


    }

    /**
     * Builds the seven pages on demand and stores each created fragment in the activity's fields
     * so callbacks can reach it; those fields stay null until the pager has asked for that page,
     * hence the null checks elsewhere.
     */
    public class SettingsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private Context context;

        public SettingsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Called for every live page on notifyDataSetChanged; each known fragment type refreshes
         * its own content, and the inherited result keeps the fragment in place instead of
         * recreating it, which is how refreshPager, onCopyComplete and onConfigurationChanged
         * update pages.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof AccountFragment) {
                ((AccountFragment) object).refreshAccount();
            }
            if (object instanceof AccountFragment) {
                ((AccountFragment) object).refreshBalance();
            }
            if (object instanceof InterestsFragment) {
                ((InterestsFragment) object).refreshLayout();
            }
            if (object instanceof CouponFragment) {
                ((CouponFragment) object).refreshCoupons();
            }
            if (object instanceof StorageSettingsFragment) {
                ((StorageSettingsFragment) object).refresh();
            }
            return super.getItemPosition(object);
        }

        /**
         * Position order must match the tab order in setupTabIcons and the analytics mapping in
         * onTabSelected; the country page gets this activity as its store-selection listener.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new AccountFragment();
                    accountFragment = (AccountFragment) fragment;
                    break;
                case 1:
                    fragment = new CouponFragment();
                    couponFragment = (CouponFragment) fragment;
                    // A "couponCode" extra is passed both by setter and as an argument, so the
                    // coupon page receives the code whichever one it reads.
                    if (getIntent().hasExtra("couponCode")) {
                        couponFragment.setCouponCode(getIntent().getStringExtra("couponCode"));
                        Bundle bundle = new Bundle();
                        bundle.putString("couponCode", getIntent().getStringExtra("couponCode"));
                        couponFragment.setArguments(bundle);
                    }
                    break;
                case 2:
                    fragment = StorageSettingsFragment.newInstance();
                    storageFragment = (StorageSettingsFragment) fragment;
                    break;
                case 3:
                    fragment = new InterestsFragment();
                    interestsFragment = (InterestsFragment) fragment;
                    // Marks the interests page as opened from settings through its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("fromSettings", "settings");
                    fragment.setArguments(bundle);
                    break;
                case 4:
                    fragment = new FamilyShareFragment();
                    familyShareFragment = (FamilyShareFragment) fragment;
                    break;
                case 5:
                    fragment = new CountrySelectionFragment();
                    ((CountrySelectionFragment)fragment).setListener(SettingsActivity.this);
                    break;
                case 6:
                    fragment = new HelpFragment();
                    break;
                default:
                    fragment = new AccountFragment();
                    break;

            }
            return fragment;

        }


        @Override
        public int getCount() {
            // Must equal the seven tabs added in setupTabIcons, or the pager and tab strip fall
            // out of step.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because each tab shows an icon through a custom view instead.
            return "";


        }


    }

    /**
     * Adds seven blank tabs and gives each a custom view inflated from the same layout with its
     * own icon; index n here must be the page n built in getItem.
     */
    private void setupTabIcons() {

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        View view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.settings_account);
        tabLayout.getTabAt(0).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.settings_set_redeem);
        tabLayout.getTabAt(1).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_storage);
        tabLayout.getTabAt(2).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.settings_my_interest);
        tabLayout.getTabAt(3).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.settings_family_sharing);
        tabLayout.getTabAt(4).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.settings_location);
        tabLayout.getTabAt(5).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        image = view.findViewById(R.id.image);
        image.setImageResource(R.drawable.settings_help);
        tabLayout.getTabAt(6).setCustomView(view);

    }

    /**
     * Runs only when the interests fragment reports itself and has been created by the pager; it
     * looks up views inside the fragment's layout, so the fragment's view must already exist.
     */
    @Override
    public void onFragmentNameReported(String fragmentName) {
        if (!fragmentName.equalsIgnoreCase(InterestsFragment.class.getName())) return;
        if (interestsFragment == null) return;
        // The top layout is hidden and the continue button recolored right after its click handler
        // is set, at the end of this method.
        topLayout = interestsFragment.getView().findViewById(R.id.topLayout);
        continueButton = interestsFragment.getView().findViewById(R.id.continueBtn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click only shows a snackbar and leaves all preferences
                // untouched.
                if (AppUtils.isNetworkAvailable(SettingsActivity.this)) {
                    AppPreferences.getInstance(SettingsActivity.this).putBoolean("myinterest_selected", false);
                    AppPreferences.getInstance(SettingsActivity.this).putBoolean("refresh_myinterest", false);

                    // The selection is a comma-separated id list; "3,7,12,20" splits into four ids
                    // and passes the check below, while an empty string splits into a single empty
                    // entry and fails it.
                    final String[] orders = AppPreferences.getInstance(SettingsActivity.this).getString("mag_orderid").split(",");
                    final String magOrderId = AppPreferences.getInstance(SettingsActivity.this).getString("mag_orderid");
                    // Copies the current selection into "mag_temp_selected" before the count
                    // check, so the copy is made even when fewer than four ids are chosen.
                    AppPreferences.getInstance(SettingsActivity.this).putString("mag_temp_selected", AppPreferences.getInstance(SettingsActivity.this).getString("mag_orderid"));
                    final String lastUpdateDate = String.valueOf(System.currentTimeMillis() / 1000);
                    // At least four categories are required; fewer only shows the
                    // choose-at-least-four snackbar.
                    if (orders != null && orders.length >= 4) {
                        final String uuId = databaseHelper.getCurrentUser().getUuID();
                        String userId = databaseHelper.getCurrentUser().getUserID();
                        if (userId != null) {
                            AppUtils.setUserId(SettingsActivity.this, databaseHelper.getCurrentUser().getUserID());
                        }

                        // The arguments arrive as infos[0] = uuId and infos[1] = magOrderId;
                        // lastUpdateDate is passed in third position.
                        new AsyncTask<String, Void, Void>() {

                            @Override
                            protected Void doInBackground(String... infos) {
                                // Held while reading and clearing the pending lists so
                                // onCategorySelectionChanged cannot change them mid-step; nothing
                                // happens unless at least one addition or removal is pending.
                                synchronized (selectedCategories) {
                                if (selectedCategories.size() > 0 || deselectedCategories.size() > 0) {
                                    // With no uuId the selection is written back to "mag_orderid";
                                    // otherwise the pending lists are cleared. Both branches set
                                    // result 115 and raise the changed flags.
                                    if (infos[0] == null || infos[0].equalsIgnoreCase("")) {
                                        categoriesChanged = true;
                                        AppPreferences.getInstance(SettingsActivity.this).putString("mag_orderid", infos[1]);
                                        AppPreferences.getInstance(SettingsActivity.this).putBoolean("myinterest_changed", true);
                                        SettingsActivity.this.setResult(115, new Intent());
                                    } else {
                                        try {
                                            deselectedCategories.clear();
                                            selectedCategories.clear();
                                            categoriesChanged = true;
                                            AppPreferences.getInstance(SettingsActivity.this).putBoolean("myinterest_changed", true);
                                            SettingsActivity.this.setResult(115, new Intent());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ErrorLogger.log(e);
                                        }
                                    }
                                }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void category) {
                                super.onPostExecute(category);
                                // Runs on the main thread after the background step; it shows the
                                // change snackbar and reports the selection by name, resetting the
                                // flag first so a later task starts clean.
                                if (categoriesChanged) {
                                    categoriesChanged = false;
                                    showSnackbar(getResources().getString(R.string.interest_changed));
                                    // Turns the id list into a name list in the same order: ids
                                    // "3,7" give getCategoryName("3") + "," +
                                    // getCategoryName("7").
                                    String[] orderIds = magOrderId.split(",");
                                    String orderNames = "";
                                    for (int i = 0; i < orderIds.length; i++) {
                                        if (i != 0) {
                                            orderNames = orderNames + "," + databaseHelper.getCategoryName(orderIds[i]);
                                        } else {
                                            orderNames = databaseHelper.getCategoryName(orderIds[i]);
                                        }
                                    }
                                    String flurryApiKey = DeviceUtils.getFlurryApiKey();
                                    try {
                                        // The analytics session is opened and closed around the
                                        // single tracking call; any failure is logged and
                                        // swallowed so the snackbar already shown stands.
                                        FlurryAgent.onStartSession(SettingsActivity.this, flurryApiKey);
                                        new AnalyticsTracker2(SettingsActivity.this)
                                                .trackInterestChange(uuId, orderNames);
                                        FlurryAgent.onEndSession(SettingsActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ErrorLogger.log(e);
                                    }

                                }

                            }
                        }.execute(uuId, magOrderId, lastUpdateDate);
                    } else {
                        showSnackbar(getResources().getString(R.string.choose_atleast_4category));
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_your_internet_connection));
                }
            }
        });

        hideTopLayout();
        updateContinueButton();
    }

    /**
     * Four or more stored ids give the button the magazine color, fewer give the interest color;
     * the button is made visible in both cases.
     */
    private void updateContinueButton() {
        String[] orders = AppPreferences.getInstance(SettingsActivity.this).getString("mag_orderid").split(",");
        if (orders != null && orders.length > 3) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
        } else {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
        }
    }

    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Moves a category id from one pending list to the other depending on toAdd; in the shown code
     * the lists are only checked for size and cleared, so what matters is whether any change is
     * pending.
     */
    @Override
    public void onCategorySelectionChanged(String catId, boolean toAdd) {
        synchronized (selectedCategories) {
        if (toAdd) {
            if (deselectedCategories.contains(catId)) {
                deselectedCategories.remove(catId);
            }
            selectedCategories.add(catId);
        } else {
            if (selectedCategories.contains(catId)) {
                selectedCategories.remove(catId);
            }
            deselectedCategories.add(catId);
        }
        }
    }

    @Override
    public void onSelectionCountChanged(int selectionCount) {
        // More than three selected categories gives the enabled color; otherwise, or when the
        // button is not wired yet, execution falls through to the interest color.
        if (selectionCount > 3) {
            if (continueButton != null) {
                continueButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                return;
            }
        }
        continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 55 is the gold payment activity started by openGoldPayment; result 65 from it
        // reloads the family member list.
        if (requestCode == 55) {
            if (resultCode == 65) {
                if (familyShareFragment != null) {
                    familyShareFragment.refreshFamilyMembers();
                }
            }
        }

        // Result 0 is the platform's cancel code; a cancelled login is tracked as a user
        // cancellation and the family page gets the saved user details.
        if (requestCode == REQUEST_LOGIN && resultCode == 0) {
            String id = databaseHelper.getCurrentUser().getUserID();
            String message = getResources().getString(R.string.flurry_record_user_cancelled);
            trackPurchaseEvent(message, id, "");
            UserDetails newDetails = AppUtils.getSavedUserDetails(SettingsActivity.this);
            familyShareFragment.setUserDetails(newDetails);

        }

        // After a completed payment the gold price dialog is closed if it is still visible and the
        // session is reloaded through ArticleHelper.
        if (requestCode == REQUEST_FORTUMO && resultCode == RESULT_FORTUMO) {
            if (vodafoneFragment != null) {
                if (vodafoneFragment.isVisible()) {
                    vodafoneFragment.dismiss();
                    vodafoneFragment = null;
                }
            }
            refreshSubscriptionState();
        }

        // A successful in-app purchase converts the store price with the country's forex row,
        // consumes the purchase and reports it to the server.
        if (REQUEST_INAPP == requestCode) {
            if (RESULT_OK == resultCode) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");

                UserDetails userDetails = databaseHelper.getCurrentUser();
                String userId = userDetails.getUserID();
                String userCurrentSKU = currentSku;
                String countryCode = userDetails.getCountry_Code();
                // The list is replaced by a fresh query for the user's country code, so the rate
                // used is the current one from the database.
                forexRates.clear();
                forexRates = databaseHelper.getForexRates(userDetails.getCountry_Code());
                // No forex row for the country falls back to USD with rate and dcr of "1", which
                // leaves the price unchanged in the multiplication below.
                if (forexRates.size() == 0) {
                    currencyCode = "USD";
                    rate = "1";
                    dcr = "1";

                } else {
                    currencyCode = forexRates.get(0).getCurrencyCode();
                    rate = forexRates.get(0).getRate();
                    dcr = forexRates.get(0).getDcr();
                }

                if (iabHelper != null) {
                    SkuDetails skuDetails = iabHelper.getSKUDetails(AppConstants.GOLD_SKU, false);
                    if (skuDetails != null) {
                        price = skuDetails.getPrice();
                        // The store price string is split on whitespace and its second token is
                        // taken as the number: "EUR 4.99" gives tempPrice[1] = "4.99", and with
                        // dcr "1.1" priceValue is 5.489.
                        String[] tempPrice = price.split("\\s");
                        int objSize = tempPrice.length;
                        if (tempPrice != null && objSize > 0) {
                            priceValue = Float.parseFloat(dcr) * Float.parseFloat(tempPrice[1]);
                        } else {
                            priceValue = Float.parseFloat(price);
                        }

                        // Round to two decimal places
                        double convertVal = Math.round(priceValue.floatValue() * 100.0) / 100.0;
                        // Continuing the example, 5.489 becomes 548.9 after multiplying by 100,
                        // rounds to 549 and yields "5.49" as formattedPrice.
                        formattedPrice = String.valueOf(convertVal);

                        // The raw second price token goes to the server as the price and the
                        // converted, rounded value as the USD price.
                        iabHelper.consumeAsync(purchase, null);
                        upgradeAccountAsync(userId, userCurrentSKU, purchaseData, currencyCode, tempPrice[1], formattedPrice, countryCode);
                    }
                }
            }

        }

    }

    private void releaseIabHelper() {
        return;
    }

    private void showInsufficientSpaceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage("Oops! You don't have sufficient free space on your to move all the magazines");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Picks the result code on exit, first match wins: the splash screen is restarted if
     * requested; fewer than four selected ids restores the snapshot from onCreate and returns 118;
     * a login value of 1 returns 1 or 2 depending on "fblogout"; an unchanged selection returns 1;
     * anything else returns 115.
     */
    private void finishWithResult() {
        if (getIntent().hasExtra("hasToStartPreviousActivity")
                && getIntent().getBooleanExtra("hasToStartPreviousActivity", false)) {
            Intent splash = new Intent(SettingsActivity.this, SplashActivity.class);
            startActivity(splash);
        } else if (AppPreferences.getInstance(SettingsActivity.this).getString("mag_orderid").split(",").length < 4) {
            AppPreferences.getInstance(SettingsActivity.this).remove("mag_orderid");
            AppPreferences.getInstance(SettingsActivity.this).putString("mag_orderid", originalOrderId);
            AppPreferences.getInstance(SettingsActivity.this).putString("mag_temp_selected", originalOrderId);
            SettingsActivity.this.setResult(118, new Intent());
        } else if (AppPreferences.getInstance(SettingsActivity.this).getInt("login") == 1) {
            if (AppPreferences.getInstance(SettingsActivity.this).getInt("fblogout") == 2) {
                SettingsActivity.this.setResult(1, new Intent());
            } else {
                SettingsActivity.this.setResult(2, new Intent());
            }
        } else if (originalOrderId.equals(AppPreferences.getInstance(SettingsActivity.this).getString("mag_orderid"))) {
            SettingsActivity.this.setResult(1, new Intent());
        } else {
            SettingsActivity.this.setResult(115, new Intent());
        }

        SettingsActivity.this.finish();
    }

    /**
     * Reports at most once per purchase: the in-progress flag is cleared on the first call, and
     * nothing is sent unless savePurchaseType stored a non-empty source for the purchase.
     */
    private void trackPurchaseEvent(String status, String userId, String message) {

        if (purchaseInProgress) {
            purchaseInProgress = false;
            String purchaseType = AppPreferences.getInstance(SettingsActivity.this).getString("purchase_type", "");
            if (purchaseType != null && !purchaseType.isEmpty()) {
                try {
                    String flurryApiKey = DeviceUtils.getFlurryApiKey();
                    FlurryAgent.onStartSession(SettingsActivity.this, flurryApiKey);
                    new AnalyticsTracker2(SettingsActivity.this)
                            .trackPurchase(purchaseType, status, userId, message);
                    FlurryAgent.onEndSession(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * While the move progress dialog is showing, back is ignored; otherwise finishWithResult sets
     * the result and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog == null) {
            finishWithResult();
        } else if (progressDialog != null && !progressDialog.isShowing()){
            finishWithResult();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SettingsActivity.this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFamilyShareRefreshed(String email) {
        if (familyShareFragment != null) {
            familyShareFragment.refreshFamilyMembers();
        }
    }

    @Override
    public void onFamilyShareUpdated(String members, String email) {
        if (familyShareFragment != null) {
            familyShareFragment.updateShareSettings(members, email);
        }
    }

    /**
     * Returns result 121 and closes unless a file move is in progress, in which case the result is
     * set but the activity stays open.
     */
    @Override
    public void onStoreSelected(String storeName) {
        SettingsActivity.this.setResult(121, new Intent());
        if (progressDialog == null) {
            finish();
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            finish();
        }

    }

    private void savePurchaseType(String type) {
        AppPreferences.getInstance(SettingsActivity.this).putString("purchase_type", type);
    }

    /**
     * From Lollipop the window colors the status bar directly; on KitKat a translucent bar is
     * tinted through StatusBarTinter; older versions keep the default bar.
     */
    private void applyStatusBarColor(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(SettingsActivity.this.getResources().getColor(statusColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTinter tinter = new StatusBarTinter(SettingsActivity.this);
            tinter.setTranslucent(true);
            tinter.setTintColor(getResources().getColor(statusColor));
        }
    }

    @Override
    public void onDatePickerRequested() {
        showDialog(999);
    }

    /**
     * Dialog 999 is the date picker requested by onDatePickerRequested; it starts from AppUtils'
     * stored date, reports through AppUtils' listener, and cannot pick a day after today.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                DatePickerDialog datePicker = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.day);
                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePicker;
        }
        return null;
    }

    /**
     * releaseIabHelper is called only for the Google store build with in-app billing enabled.
     */
    @Override
    protected void onDestroy() {
        if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isIabEnabled(this)) {
            releaseIabHelper();
        }
        super.onDestroy();
    }

    /**
     * The three purchase callbacks differ only in the type string passed to the payment activity:
     * lite "2", one month "1", lite trial "3".
     */
    @Override
    public void onLitePurchaseRequested() {
        openFortumoPayment("2");
    }

    @Override
    public void onOneMonthPurchaseRequested() {
        openFortumoPayment("1");
    }

    @Override
    public void onLiteTrialRequested() {
        openFortumoPayment("3");
    }

    @Override
    public void onGoldPaymentRequested() {
        openGoldPayment();
    }

    /**
     * Needs a billing helper; without one only an error snackbar is shown.
     */
    @Override
    public void onInAppPurchaseRequested() {
        if (iabHelper != null) {
            currentSku = AppConstants.GOLD_SKU;
            String userId = databaseHelper.getCurrentUser().getUserID();
            try {
                iabHelper.launchPurchaseFlow(SettingsActivity.this, currentSku, REQUEST_INAPP, "inapp", purchaseFinishedListener, userId);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed launch clears the helper's async-operation flag and tries once more; a
                // second failure asks the user to retry in a few seconds.
                iabHelper.flagEndAsync();
                try {
                    iabHelper.launchPurchaseFlow(SettingsActivity.this, currentSku, REQUEST_INAPP, "inapp", purchaseFinishedListener, userId);
                } catch (Exception e1) {
                    showSnackbar(getResources().getString(R.string.plz_try_few_seconds));
                    iabHelper.flagEndAsync();
                    e1.printStackTrace();
                }

            }

        } else {
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    /**
     * Reports a completed purchase to the server and shows the outcome on the family sharing page;
     * it runs on the thread pool so it is not queued behind other AsyncTasks. Note that the API
     * takes price before currencyCode.
     */
    private void upgradeAccountAsync(final String userId, final String purchaseId, final String purchaseData,
                                     final String currencyCode, final String price, final String priceInUsd, final String countryCode) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                ApiServices api = ApiServiceFactory.createServicesApi();
                Call<Flag> call = api.upgradeAccount(userId, purchaseId, purchaseData, price, currencyCode, priceInUsd, countryCode);
                try {
                    Flag response = call.execute().body();
                    return response.getFlag();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        call = api.upgradeAccount(userId, purchaseId, purchaseData, price, currencyCode, priceInUsd, countryCode);
                        Flag response = call.execute().body();

                        return response.getFlag();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return "";
            }


            @Override
            protected void onPostExecute(String flag) {
                super.onPostExecute(flag);
                // A null, empty, "0" or "0.0" flag means failure; only "1" counts as success and
                // any other value is also a failure.
                if (flag == null || flag.equalsIgnoreCase("") || flag.equalsIgnoreCase("0") || flag.equalsIgnoreCase("0.0")) {
                    showSnackbar("Purchase Failure Try Again");
                    if (familyShareFragment != null && familyShareFragment.isAdded()) {
                        familyShareFragment.dismissLoading();
                    }
                } else if (flag.equalsIgnoreCase("1")) {
                    if (familyShareFragment != null && familyShareFragment.isAdded()) {
                        familyShareFragment.resetShareState();
                        if (familyShareFragment != null && familyShareFragment.isAdded()) {
                            familyShareFragment.dismissLoading();
                        }
                    } else {
                        showSnackbar("Try Again Later");
                        if (familyShareFragment != null && familyShareFragment.isAdded()) {
                            familyShareFragment.dismissLoading();
                        }
                    }

                    showSnackbar("Purchase Successful! Now You Can Share With Your Family And Friends");
                    if (familyShareFragment != null && familyShareFragment.isAdded()) {
                        familyShareFragment.dismissLoading();
                    }
                } else {
                    showSnackbar("Purchase Failure Try Again");
                    if (familyShareFragment != null && familyShareFragment.isAdded()) {
                        familyShareFragment.dismissLoading();
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (familyShareFragment != null && familyShareFragment.isAdded()) {
                    familyShareFragment.showLoading();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;

    /**
     * Records the purchase source as the settings page before opening the gold payment screen with
     * request 55, which onActivityResult checks.
     */
    private void openGoldPayment() {
        savePurchaseType("Settings Page");

        Intent activity = new Intent(SettingsActivity.this, GoldPaymentActivity.class);
        activity.putExtra("isFromIssueActivity", "no");
        activity.putExtra("magazineId", "");
        activity.putExtra("magazineName", "");
        startActivityForResult(activity, 55);

    }

    /**
     * Starts the payment activity under REQUEST_FORTUMO, passing the purchase type string given by
     * the caller.
     */
    private void openFortumoPayment(String isGold) {
        Intent intent = new Intent(SettingsActivity.this, FortumoPaymentActivity.class);
        intent.putExtra("isGold", isGold);
        startActivityForResult(intent, REQUEST_FORTUMO);
    }

    /**
     * The message is concatenated with an empty string, so a null message is shown as "null"; the
     * OK action has no handler of its own.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();

    }

    /**
     * Keeps the shown dialog in vodafoneFragment so onActivityResult can close it after a payment.
     */
    @Override
    public void onSubscriptionDialogRequested() {
        FragmentManager supportFragmentManager = SettingsActivity.this.getSupportFragmentManager();
        vodafoneFragment = VodafoneGoldPriceFragment.newInstance(false);
        vodafoneFragment.show(supportFragmentManager, "gold_vodafone_subscription");
    }

    /**
     * Reuses one progress dialog across moves, resets it to 0 of 100 and makes it non-cancelable,
     * then starts a FileCopier that reports through onCopyProgress, onCopyComplete and onNoSpace.
     */
    @Override
    public void moveMagazines(String from, String to) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(" ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
        }
        progressDialog.setProgress(0);

        progressDialog.show();

        new FileCopier(this, from, to);
    }

    /**
     * Updates happen only while the dialog is still showing and the activity is not finishing;
     * progress values are on the 0 to 100 scale set in moveMagazines.
     */
    @Override
    public void onCopyProgress(String name, int progress) {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage("Moving files of " + name);
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * The new directory is stored in preferences and in EvrorexApp. Refreshing the pager lets the
     * storage page pick it up through getItemPosition.
     */
    @Override
    public void onCopyComplete(String newDir) {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppPreferences.getInstance(this).putString("user_storage", newDir);
            EvrorexApp.setUserStorage(newDir);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Closes the progress dialog before showing the out-of-space message, since both are modal.
     */
    @Override
    public void onNoSpace() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showInsufficientSpaceDialog();
        }
    }

    /**
     * Result 119 survives only when finishWithResult takes the splash branch, since its other
     * branches set their own code; while a move is running the result is set but the screen stays
     * open.
     */
    @Override
    public void onBackRequested() {
        SettingsActivity.this.setResult(119, new Intent());
        onBackPressed();
    }

    /**
     * Refreshes every live page through getItemPosition, but only once the coupon or account page
     * has been created.
     */
    public void refreshPager() {
        if (couponFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        } else if (accountFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the gold price dialog shown by onSubscriptionDialogRequested; it is cleared after
     * being dismissed in onActivityResult.
     */
    private VodafoneGoldPriceFragment vodafoneFragment;

    /**
     * Reloads the stored user session into ArticleHelper so subscription state reflects a payment
     * just made.
     */
    private void refreshSubscriptionState() {
        articleHelper.updateSession(AppPreferences.getInstance(this).getUserSession(this));
    }

    /**
     * Notifying the adapter runs getItemPosition on each live page, so their content is refreshed
     * before the configuration change is passed on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }
}
