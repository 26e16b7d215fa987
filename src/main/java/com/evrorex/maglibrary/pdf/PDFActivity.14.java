package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import fragments.GoldSubscriptionDialog;
import app.library.SubscriptionPlanFragment;
import fragments.GoldPriceFragment;
import com.facebook.CallbackManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.AppConstants;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import db.DatabaseHelper;
import pdf.pages.PageAdapter;
import pdf.pages.PageItem;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reader screen for an issue. It takes the results of purchase, login, page-picker and crop
 * screens, and it rebuilds its reader controls itself when the orientation changes.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, GoldSubscriptionDialog.GoldSubscriptionListener, SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

    final Context context = PDFActivity.this;
    public int pageCount, pageOffset;
    public String magazineId;
    public String issueId;
    private String magazineName, editionName, planName;
    private boolean configChanging;
    private int currentIndex, currentPage;
    private String orientation;
    private DisplayMetrics displayMetrics;
    private Boolean bookmarkFlag;
    public int screenHeight;
    private String actionType, articleTitle;
    private DatabaseHelper apiService;
    private UserDetails userDetails;
    private IabHelper billingHelper;
    private String purchaseData, periodCode, productSku, convertedPrice, editionPriceValue, couponId;
    public int viewMode;
    public boolean isDoublePage;
    private ProgressDialog progressDialog;
    private ReaderView readerView;
    private PageAdapter pageAdapter;
    public ArrayList<PageItem> pageItems;
    private LinearLayout landOptionsLayout, adContainer, bottomBar2;
    private ArticleHelper accountManager;
    public int currentPage3;
    private CallbackManager callbackManager;
    private ImageView coverImage2;
    private GoldSubscriptionDialog goldSubscriptionDialog;
    private GoldPriceFragment goldPriceDialog;
    private View rootView;
    private ArrayList<Bookmarks> bookmarks;
    private ArrayList<Articles> articles;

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
            } else if (requestCode == 219 && resultCode == 220) {
                String pgNo = data.getExtras().getString("pageNo");
                // The pageNo extra must parse as an int. A non-numeric value throws
                // NumberFormatException, which is not caught here.
                readerView.setDisplayedViewIndex(Integer.parseInt(pgNo));
            } else if (resultCode == 6709) {
                // 6709 is the crop result. The clip dialog opens only for a crop action, but the
                // Done event is tracked for every such result while the screen is not finishing.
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
        // currentPage3 holds the screen width in pixels after rotation.
        currentPage3 = displayMetrics.widthPixels;

        View reader_options = null;
        int mContentView;

        boolean isWebView = false;

        if (readerView.getDisplayedView() instanceof WebPageView)
            isWebView = true;

        // Portrait (viewMode 1) shows one page per view. Landscape (viewMode 2) shows spreads and
        // uses the landscape options bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewMode = 1;
            landOptionsLayout.setVisibility(View.GONE);
            adContainer.removeAllViews();
            reader_options = LayoutInflater.from(context).inflate(R.layout.pdf_reader_options, null);
            adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            adContainer.addView(reader_options);
            initTopOptions(reader_options);
            bottomBar2.setOrientation(LinearLayout.VERTICAL);
            bottomBar2.findViewById(R.id.single_double_page_switch).setVisibility(View.GONE);
            mContentView = 2;
        } else {
            viewMode = 2;
            adContainer.removeAllViews();
            reader_options = LayoutInflater.from(context).inflate(R.layout.pdf_reader_options_land, null);
            adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            adContainer.addView(reader_options);
            initTopOptions(reader_options);
            landOptionsLayout.setVisibility(View.VISIBLE);
            mContentView = 1;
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
            if (mContentView == 2)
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
}
