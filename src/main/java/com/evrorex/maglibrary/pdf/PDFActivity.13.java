package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.IsIssuePurchased;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import crypto.CryptoHelper;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import retrofit2.Call;
import retrofit2.Response;
import subscription.GoldSubscriptionDialog;
import app.library.SubscriptionPlanFragment;
import app.library.VodafoneGoldPriceFragment;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener,
        SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, GoldSubscriptionDialog.GoldSubscriptionListener, SubscriptionPlanFragment.SubscriptionPlanListener,
        VodafoneGoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

    String currentSection;
    private String cdnVersion;
    private String magazineName;
    private ImageLoader imageLoader;
    private LoadingDialog loadingDialog;
    private boolean firstRun;
    private LinearLayout bottomBar3;
    private Gallery thumbnailGallery;
    private ViewSwitcher pageSwitcher;
    private RelativeLayout bottomBar;
    private String fingerprint;
    private int downloadedCount;
    private DatabaseHelper apiService;
    private LinearLayout bottomBar2;
    private GoldSubscriptionDialog goldSubscriptionDialog;
    private String authSecret;
    private View rootView;
    public boolean controlsVisible;
    private Values appValues;
    private PDFActivity selfActivity;
    private LinearLayout landOptionsLayout;
    private LinearLayout adContainer;
    private String currentDate;
    private DownloadTask downloadTask;
    private ThumbnailAdapter thumbnailAdapter;
    private LinearLayout pageLayout;
    private String goldPrice;
    private UserDetails userDetails;
    private VodafoneGoldPriceFragment goldVodafoneDialog;
    private CurrentIssue currentIssue;
    private String isGold;
    private LinearLayout bottomToolbar;
    private LinearLayout clippingLayout;
    private ForexPrice forexPrice;
    private int currentIndex;
    private String encryptedFlag;
    public final String baseUrl;
    public Button actionButton;
    public String magazineId;
    public String issueId;
    private String issueCode;
    public String storagePath;
    private String articleTitle;
    public String bookTitle;
    public int pageCount;
    public int currentPage3;
    private ReaderView readerView;
    public int viewMode;
    public boolean isPreview;
    public String direction;
    public boolean cancelled;
    public String userId;
    public String fallbackUserId;
    private final int displayWidth, displayHeight;
    private final int displayMode;
    final Context context;

    @Override
    public void onAuthResult(String result) {
        // Any result other than "0" restarts the issue activity.
        if (!result.equalsIgnoreCase("0"))
            restartIssueActivity();
    }

    // The is_gold argument chooses the gold purchase flow, while the isGold field chooses which
    // dialog offers a regular subscription. The purchase type is recorded before any dialog
    // appears.
    public void showSubscriptionDialog(String is_gold) {
        savePurchaseType("From PDF Page");
        if (is_gold.equalsIgnoreCase("1")) {
            // Eligible users get the Vodafone gold price dialog; everyone else goes straight to
            // gold payment.
            if (AppUtils.isVodafoneGoldEligible(this)) {
                FragmentManager fm = getSupportFragmentManager();
                goldVodafoneDialog = VodafoneGoldPriceFragment.newInstance(false);
                goldVodafoneDialog.show(fm, "gold_vodafone_subscription");
            } else {
                openGoldPayment();
            }
        } else {
            if (isGold.equals("1")) {
                FragmentManager fm = getSupportFragmentManager();
                goldSubscriptionDialog = GoldSubscriptionDialog.newInstance(magazineName, cdnVersion);
                goldSubscriptionDialog.show(fm, "gold_subscription");
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // The plan dialog receives the current forex price for local pricing.
                SubscriptionPlanFragment.newInstance(magazineName, magazineId, cdnVersion, forexPrice).show(fm, "subscription_prices");
            }
        }
    }

    void showControls() {
        // The guard keeps repeated taps from restarting the show animation while the controls are
        // already visible.
        if (!controlsVisible && readerView != null) {
            controlsVisible = true;
            int currentIndex = readerView.getDisplayedViewIndex();
            // In preview mode with direction "1", the indicator shows one less than the displayed
            // index. For example, a displayed index of 5 shows as 4.
            updatePageIndicator(direction.equals("1")&&isPreview?currentIndex-1:currentIndex);
            TranslateAnimation toolBarTranslate = null;
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.pump_top);
            adContainer.startAnimation(topAnimation);
            adContainer.setVisibility(View.VISIBLE);

            // Web and ad pages hide the second bar and disable clipping and the third bar.
            // Landscape options appear only for page views in view mode 2.
            if (readerView.getDisplayedView() instanceof WebPageView || readerView.getDisplayedView() instanceof AdPageView) {
                bottomBar2.setVisibility(View.GONE);
                clippingLayout.setEnabled(false);
                clippingLayout.setClickable(false);
                bottomBar3.setClickable(false);
                bottomBar3.setEnabled(false);
                pageLayout.setOrientation(LinearLayout.HORIZONTAL);
                landOptionsLayout.setVisibility(View.GONE);
            } else {
                bottomBar2.setVisibility(View.VISIBLE);
                clippingLayout.setEnabled(true);
                clippingLayout.setClickable(true);
                bottomBar3.setClickable(true);
                bottomBar3.setEnabled(true);
                if (viewMode == 2) {
                    landOptionsLayout.setVisibility(View.VISIBLE);
                } else {
                    landOptionsLayout.setVisibility(View.GONE);
                }
            }

            // The top switcher slides down from one height above its place over 200 ms. For
            // example, 120 px tall means it starts at -120.
            toolBarTranslate = new TranslateAnimation(0, 0, -pageSwitcher.getHeight(), 0);
            toolBarTranslate.setDuration(200);
            toolBarTranslate.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // It is made visible at the start so it is drawn while sliding.
                    pageSwitcher.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            pageSwitcher.startAnimation(toolBarTranslate);

            // The bottom bar starts below the screen by the gallery and toolbar heights combined.
            // For example, 80 + 56 gives 136 px.
            Animation bottomToollbarAnimation = new TranslateAnimation(0, 0, thumbnailGallery.getHeight() + bottomToolbar.getHeight(), 0);
            bottomToollbarAnimation.setDuration(200);
            bottomToollbarAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // The reader's button appears only after the slide finishes.
                    readerView.setButtonVisible(true);
                }

                public void onAnimationStart(Animation animation) {
                    // Thumbnails are refreshed and synced to the current page before the gallery
                    // becomes visible.
                    thumbnailAdapter.notifyDataSetChanged();
                    syncGallery();
                    actionButton.setBackgroundResource(R.drawable.hide);
                    thumbnailGallery.setVisibility(View.VISIBLE);
                    findViewById(R.id.docname_layout1).setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

            });
            bottomBar.startAnimation(bottomToollbarAnimation);
        }
    }

    public void onReadClicked() {
        // The new-user check comes first, then login. A user id that is null, empty or "0" counts
        // as not signed in.
        if (AppPreferences.getInstance(this).getString("isNewUser", "0").equals("1")) {
            AppUtils.handleNewUser(this);
        } else if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0")) {
            openLogin();

        } else if (goldPrice != null && !goldPrice.isEmpty()) {
            savePurchaseType("MGReader_SI");
            // Thousands separators are stripped from the price. For example, "1,299" becomes
            // "1299".
            openIssue(currentIssue, goldPrice.replace(",", ""),
                    userDetails, "0", "0", "0", "0",
                    "", false, 1, "");
        } else {
            showSnackbar(getResources().getString(R.string.login_to_read), rootView);
        }
    }

    // Asks the server whether the issue may be read. On success it loads the issue keys and starts
    // the reader. On refusal it stops the download, resets the issue and shows an error.
    public void checkPurchase(final String itemId, final String source, final String requestIssueId, final String isPublisher,
                              final String udid, final String deviceName, final String os, final String downloadType,
                              final String requestMagazineId, final String libId) {
        String goRegId = AppPreferences.getInstance(this).getString("reg_id", "0");
        final HashMap<String, String> params = new HashMap<String, String>();

        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionCode = String.valueOf(pInfo.versionCode);
            String language = Locale.getDefault().getLanguage();
            // Default to "en" when the locale reports no language.
            if (language == null || language.equalsIgnoreCase("")) {
                language = "en";
            }

            params.put("item_id", itemId);
            params.put("mid", requestMagazineId);
            params.put("issueid", requestIssueId);
            params.put("libid", libId);
            params.put("is_publisher", isPublisher);
            params.put("udid", udid);
            params.put("device_name", deviceName);
            params.put("os", os);
            params.put("downloadtype", downloadType);
            params.put("token", goRegId);
            params.put("v", versionCode);
            params.put("rv", "500");
            params.put("lang", language);

            // Prefer the signed-in user id, otherwise fall back to the other id
            if (userId != null && !userId.equals("") && !userId.equals("0")) {
                params.put("uid", CryptoHelper.getInstance().encrypt(userId, appValues.getCryptoKey()));
            } else {
                params.put("uid", CryptoHelper.getInstance().encrypt(fallbackUserId, appValues.getCryptoKey()));
            }

        } catch (Exception e) {
            // If anything above throws, the request is still sent with whatever entries were added
            // before the failure.
            e.printStackTrace();
        }

        BackgroundTask<String, Void, IsIssuePurchased> serverTask = new BackgroundTask<String, Void, IsIssuePurchased>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The whole screen is swapped for a progress layout before the network call.
                PDFActivity.this.setContentView(R.layout.activity_pdf_progress);
            }

            @Override
            protected IsIssuePurchased doInBackground(String... args) {
                Call<IsIssuePurchased> call;
                Response<IsIssuePurchased> response;
                // This local ApiServices shadows the DatabaseHelper field of the same name. The
                // field is the one used in the failure path and for saving keys.
                ApiServices apiService = ApiServiceFactory.getApiServices();
                try {
                    if (DeviceUtils.isLibraryBuild) {
                        call = apiService.getIsEvrorexLibUserPurchased(AppPreferences.getInstance(PDFActivity.this).getAuthToken(PDFActivity.this), params);
                    } else {
                        call = apiService.getIsEvrorexLibUserPurchased(AppPreferences.getInstance(PDFActivity.this).getAuthToken(PDFActivity.this), params);
                    }
                    response = call.execute();
                    return response.body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Null also results from a non-2xx response, whose Retrofit body is null. The
                // caller shows the no-internet screen for either case.
                return null;
            }

            @Override
            protected void onPostExecute(IsIssuePurchased payLoads) {
                super.onPostExecute(payLoads);
                // Skip all UI work if the activity is already closing.
                if (!PDFActivity.this.isFinishing()) {
                    if (payLoads != null) {
                        firstRun = false;

                        // Failure is tested before success, so a payload with result "1" but
                        // status "Failure" is still treated as not purchased. Any other result
                        // leaves the reader untouched.
                        if (payLoads.getResult().equals("0") || payLoads.getResult().equals("-1") || (payLoads.getStatus() != null && payLoads.getStatus().equalsIgnoreCase("Failure"))) {

                            // Purchase not confirmed: stop the download, reset the issue and show the message
                            new BackgroundTask<String, Void, String>() {

                                @Override
                                protected void onPreExecute() {
                                    // Cancel any running download before the background reset
                                    // touches its files.
                                    cancelled = true;
                                    if (downloadTask != null) {
                                        downloadTask.running = false;
                                        downloadTask.cancel(true);
                                        downloadTask = null;
                                    }
                                }

                                @Override
                                protected String doInBackground(String... params) {
                                    renameFileWithTimestamp(new File(storagePath));
                                    // The download progress count restarts from zero once the
                                    // files are moved aside.
                                    downloadedCount = 0;
                                    // The database is opened lazily here if it was not opened
                                    // earlier.
                                    if (apiService == null) {
                                        apiService = new DatabaseHelper(context);
                                        apiService.open();
                                    }
                                    apiService.updateIssueStatus(magazineId, issueId, "1", "0", "0");

                                    // This params is the varargs argument, not the request map: it
                                    // carries payLoads.getMessage(). It may be null, which falls
                                    // through to the generic message.
                                    return params[0];
                                }

                                @Override
                                protected void onPostExecute(String rs) {
                                    super.onPostExecute(rs);
                                    if (rs != null && !rs.isEmpty()) {
                                        showErrorScreen(rs);
                                    } else {
                                        showErrorScreen(getResources().getString(R.string.is_purchased_failed));

                                    }

                                }
                            }.executeOnExecutor(new ThreadPerTaskExecutor(), payLoads.getMessage());


                        } else if (payLoads.getResult().equals("1") || (payLoads.getStatus() != null && payLoads.getStatus().equalsIgnoreCase("Success"))) {
                            Log.v("PDF", "auth" + payLoads.getMessage());
                            // Keys are fetched only for encrypted issues that are still missing
                            // the fingerprint or the issue code. Otherwise the success branch only
                            // logs and does not start the reader here.
                            if (encryptedFlag.equals("1") && (fingerprint.equalsIgnoreCase("") || issueCode.equalsIgnoreCase(""))) {
                                try {
                                    fingerprint = CryptoHelper.getInstance().decrypt(payLoads.getFp(), appValues.getCryptoKey());
                                    issueCode = CryptoHelper.getInstance().decrypt(payLoads.getPw(), appValues.getCryptoKey());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This flag is set on the main thread when a purchase is refused,
                                // so a refused issue never opens the reader.
                                if (!cancelled) {
                                    // The stored keys are the encrypted values as received, not
                                    // the decrypted ones. They are saved even if decryption above
                                    // threw.
                                    apiService.saveIssueKeys(magazineId, issueId, payLoads.getFp(), payLoads.getPw());

                                    initializeReader(null);
                                    startLoading(currentSection, issueId);
                                }
                            }


                        }
                    } else {
                        showErrorScreen(getResources().getString(R.string.no_internet));
                    }
                }

            }
        };
        serverTask.executeOnExecutor(new ThreadPerTaskExecutor());
    }


}
