package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Purchase;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfiumCore;
import java.util.ArrayList;
import java.util.HashMap;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import retrofit2.Call;
import subscription.GoldPriceFragment;
import subscription.OtpDialog;
import app.library.SubscriptionPlanFragment;

/**
 * Reader screen for one issue. It loads the issue details, toggles bookmarks and handles the
 * purchase, subscription and EzRead sheet callbacks.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements
        ArticleHelper.SubscriptionCallback,
        PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener,
        SubscriptionPlanFragment.PlanListener, GoldPriceFragment.GoldPriceListener,
        OtpDialog.OtpListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

    private BackgroundTask<Void, Void, Void> cleanupTask;
    private PDFActivity selfActivity;
    private Purchase pendingPurchase;
    private UserDetails userDetails;
    public int viewMode;
    private PdfiumCore pdfiumCore;
    public String formatType;
    private String previewPath;
    public boolean isDoublePage;
    private String priceIdentifier;
    public String issueId2;
    private String subsProductId;
    private String subsPlanName;
    private String subsPeriod;
    private String subsCurrency;
    private boolean subsFlag;
    private String editionName;
    private int currentIndex;
    private String editionImage;
    private String articleTitle;
    private String authorName;
    private IabHelper billingHelper;
    private int currentPageIndex;
    private LoadingDialog loadingDialog;
    private String articleTitle3;
    private CurrentIssue currentCIssue;
    private long readStartMillis;
    private ProgressDialog progressDialog;
    private DatabaseHelper apiService;
    private ReaderView readerView;
    private String magflyFlag;
    private View rootView;
    private ArrayList<AdvertisementPage> adPages;
    public Button actionButton;
    public int currentPage;
    private final int displayWidth;
    private final int displayHeight;
    public boolean isPreview;
    public String magazineId;
    public String issueId;
    private String currentIssueId;
    public int pageOffset;
    public int currentPage2;
    public String categoryType;
    public boolean hasXml;
    private final int requestCode;
    String currentSection;
    public ArrayList<PageItem> pageItems;
    private boolean configChanging;
    private boolean firstRun;
    private int lastPageIndex;
    public String direction;
    private String specialIssueFlag;
    private ArrayList<Bookmarks> bookmarks;
    private String offlineFlag;
    private String encryptedFlag;
    private String bookmarkPath;
    private String currentDate;
    private ArrayList<Bookmarks> pendingBookmarks;
    private boolean hasToUpdate;
    private String actionTag;
    private ArrayList<GetKinesis> kinesisList;
    private ArrayList<String> bookmarkedPages;
    private Boolean bookmarkFlag;
    private String linkedArticleTag;
    private String editionDescription;
    private String comingFrom;

    // Fetches issue details on the thread pool, fills the reader fields, then loads the magazine.
    // If that fails and comingFrom is "onmydevice", the stored edition in the local database is
    // used instead; otherwise an error screen is shown.
    private void loadIssueDetails(final Bundle savedInstanceState) {
        actionTag = "1";

        new BackgroundTask<Void, Void, CurrentIssue>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            protected CurrentIssue doInBackground(Void... theParams) {
                // Without a network the task returns null at once, which sends onPostExecute to
                // the local fallback or to the offline message.
                if (AppUtils.isNetworkAvailable(PDFActivity.this)) {
                    try {
                        ApiServices apiServices = ApiServiceFactory.createMagServicesDefaultApi();

                        HashMap<String, String> data = new HashMap<>();
                        data.put("issid", issueId);

                        Call<CurrentIssue> call;
                        call = apiServices.getIssueDetails(data);

                        CurrentIssue issue = call.execute().body();

                        // Fields are set only when the server returned an issue with no error, and
                        // every format field comes from the first format.
                        if (issue != null && issue.getError() == null) {

                            editionName = issue.getEditionName();
                            priceIdentifier = issue.getEditionPriceIdentifier();
                            // Any exception here, such as an issue with an empty format list, is
                            // caught below and reported as null.
                            previewPath = issue.getFormats().get(0).getPreview();
                            authorName = String.valueOf(issue.getEditionPublished());
                            offlineFlag = String.valueOf(issue.getFormats().get(0).getIssthree());
                            editionImage = issue.getEditionImage();
                            encryptedFlag = String.valueOf(issue.getFormats().get(0).getIsSei());
                            bookmarkPath = issue.getFormats().get(0).getBucketname();
                            currentSection = issue.getFormats().get(0).getPath();
                            articleTitle = String.valueOf(issue.getFormats().get(0).getNumberPages());
                            formatType = issue.getFormats().get(0).getFormatType();
                            categoryType = issue.getEditionPrice();
                            if (issue.getAdvPages() != null && issue.getAdvPages().size() > 0) {
                                adPages = issue.getAdvPages();
                            }
                            specialIssueFlag = issue.getIsSpecialIssue();
                            direction = issue.getFormats().get(0).getIsRhtLft();
                            editionDescription = issue.getEditionDescription();
                            issueId2 = issueId;
                            articleTitle3 = editionName;
                            magflyFlag = "" + issue.getIsmagfly();
                            // Only a magfly value of exactly "1" sets hasXml. It is never cleared
                            // here, so an earlier true stays.
                            if (magflyFlag.equals("1")) {
                                hasXml = true;
                            }

                            currentCIssue = issue;
                            apiService.saveIssue(issue, magazineId, issueId);
                        }
                        return issue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(CurrentIssue result) {
                super.onPostExecute(result);

                if (result != null && result.getError() == null) {
                    loadMagazineData(savedInstanceState);

                } else if (comingFrom != null && !comingFrom.equalsIgnoreCase("") && comingFrom.equalsIgnoreCase("onmydevice")) {

                    // The database helper may not exist yet on this path, so it is created and
                    // opened before reading.
                    if (apiService == null) {
                        apiService = new DatabaseHelper(PDFActivity.this);
                        apiService.open();
                    }
                    final ArrayList<Issues> local_editions = apiService.getLocalIssues(magazineId, "0", issueId);

                    // An edition is used only when it has at least one format. With none, nothing
                    // loads and no error screen is shown.
                    if (local_editions != null && local_editions.size() > 0 && local_editions.get(0).getFormats() != null
                            && local_editions.get(0).getFormats().size() > 0) {
                        editionName = local_editions.get(0).getEditionName();
                        editionImage = local_editions.get(0).getEditionImage();
                        priceIdentifier = local_editions.get(0).getEditionPriceIdentifier();
                        previewPath = local_editions.get(0).getFormats().get(0).getPreview();
                        authorName = local_editions.get(0).getEditionPublished();
                        offlineFlag = local_editions.get(0).getFormats().get(0).getIssthree();
                        // A missing or empty value keeps the previous encryptedFlag.
                        if (local_editions.get(0).getFormats().get(0).getIs_sei() != null && !local_editions.get(0).getFormats().get(0).getIs_sei().equalsIgnoreCase("")) {
                            encryptedFlag = local_editions.get(0).getFormats().get(0).getIs_sei();
                        }
                        bookmarkPath = local_editions.get(0).getFormats().get(0).getBucketname();
                        currentSection = local_editions.get(0).getFormats().get(0).getPath();
                        articleTitle = local_editions.get(0).getFormats().get(0).getNumber_pages();
                        formatType = local_editions.get(0).getFormats().get(0).getFormat_type();
                        categoryType = local_editions.get(0).getEditionPrice();
                        if (local_editions.get(0).getAdvPages() != null && local_editions.get(0).getAdvPages().size() > 0) {
                            adPages = local_editions.get(0).getAdvPages();
                        }
                        specialIssueFlag = local_editions.get(0).getIsSpecialIssue();
                        direction = local_editions.get(0).getFormats().get(0).getIs_rht_lft();
                        editionDescription = local_editions.get(0).getEditionDescription();
                        issueId2 = local_editions.get(0).getEditionId();
                        articleTitle3 = editionName;
                        // A stored download percentage of "0" marks this as the first run.
                        if (local_editions.get(0).getDownloadPercentage().equals("0")) {
                            firstRun = true;
                        }
                        magflyFlag = "" + local_editions.get(0).getIsmagfly();
                        if (magflyFlag.equals("1")) {
                            hasXml = true;
                        }
                        Issues current_edition = local_editions.get(0);
                        // The stored Issues record is copied into a CurrentIssue so the reader
                        // continues the same way as after a network load.
                        currentCIssue = new CurrentIssue();
                        currentCIssue.setEditionId(current_edition.getEditionId());
                        currentCIssue.setEditionName(current_edition.getEditionName());
                        currentCIssue.setEditionDescription(current_edition.getEditionDescription());
                        currentCIssue.setEditionImage(current_edition.getEditionImage());
                        // These numeric fields are stored as strings. They are parsed only when
                        // non-empty and left unset otherwise.
                        if (current_edition.getEditionPublished() != null && !current_edition.getEditionPublished().equalsIgnoreCase("")) {
                            currentCIssue.setEditionPublished(Integer.parseInt(current_edition.getEditionPublished()));
                        }
                        if (current_edition.getNumberofSupplements() != null && !current_edition.getNumberofSupplements().equalsIgnoreCase(""))
                            currentCIssue.setNumberofSupplements(Integer.parseInt(current_edition.getNumberofSupplements()));
                        if (current_edition.getIs_portrait() != null && !current_edition.getIs_portrait().equalsIgnoreCase("")) {
                            currentCIssue.setIsPortrait(Integer.parseInt(current_edition.getIs_portrait()));
                        }
                        if (current_edition.getIs_lndscape() != null && !current_edition.getIs_lndscape().equalsIgnoreCase("")) {
                            currentCIssue.setIsLndscape(Integer.parseInt(current_edition.getIs_lndscape()));
                        }
                        currentCIssue.setIsSharing(current_edition.getIs_sharing());
                        currentCIssue.setIsPreviewAvailable(current_edition.getIsPreviewAvailable());
                        if (current_edition.getIsmagfly() != null && !current_edition.getIsmagfly().equalsIgnoreCase("")) {
                            currentCIssue.setIsmagfly(Integer.parseInt(current_edition.getIsmagfly()));
                        }
                        currentCIssue.setEditionPriceIdentifier(current_edition.getEditionPriceIdentifier());
                        currentCIssue.setEditionPrice(current_edition.getEditionPrice());
                        currentCIssue.setDownnloadPercentage(current_edition.getDownnloadPercentage());
                        currentCIssue.setIsSpecialIssue(current_edition.getIsSpecialIssue());
                        currentCIssue.setIsEzreadAvailable(current_edition.getIs_ezreadAvailable());
                        currentCIssue.setNewsIdentifier(current_edition.getNewsIdentifier());
                        loadMagazineData(savedInstanceState);
                    }
                } else {
                    // The offline message takes priority. A server error text is shown as it is,
                    // and anything else gets the generic message.
                    if (!AppUtils.isNetworkAvailable(PDFActivity.this)) {
                        if (!isFinishing()) {
                            showErrorScreen("Please Connect Internet To Continue.");
                        }
                    } else {
                        if (!isFinishing()) {
                            if (result != null && result.getError() != null) {
                                showErrorScreen(result.getError());
                            } else {
                                showErrorScreen("Error While Fetching Details. Please Try Again.");
                            }
                        }
                    }
                }
                // The loading dialog is dismissed on every path, but not while the activity is
                // finishing.
                if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private String elapsedSeconds() {
        // Integer division on longs gives whole seconds, e.g. 12,999 ms gives "12".
        String duration = "" + (System.currentTimeMillis() - readStartMillis) / 1000L;
        return duration.contains(".") ? duration.substring(0, duration.indexOf(".") + 2) : duration;
    }

    // get current displayed page index
    public int getDisplayedPageIndex() {
        return readerView.getDisplayedViewIndex();
    }

    @Override
    public void showValidationDialog() {
        showDialog(999);
    }

    @Override
    public void onPurchaseFinished(Flag validation, String requestId, String progressMessage) {
        if (!isFinishing()) {
            if (validation != null) {
                if (validation.getFlag().equalsIgnoreCase("1")) {
                    new PurchaseNotifyTask().executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, new String[]{requestId});
                    logPurchaseError(progressMessage);
                } else {
                    logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), progressMessage);
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // With any non-null validation, passed or failed, the pending purchase is consumed
                // so the same product can be bought again.
                if (pendingPurchase != null) {
                    billingHelper.consumeAsync(pendingPurchase, null);
                }
            } else {
                logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), progressMessage);
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onPlanSelected(String subsProductId, String subsPlanName, String subsPeriod, String subsCurrency, boolean subsFlag, int subsIndex) {

        this.subsProductId = subsProductId;
        this.subsPlanName = subsPlanName;
        this.subsPeriod = subsPeriod;
        this.subsCurrency = subsCurrency;
        this.subsFlag = subsFlag;
        this.currentIndex = subsIndex;

        if (AppPreferences.getInstance(this).getString("isNewUser", "0").equals("1")) {
            AppUtils.showNewUserPrompt(this);
        } else if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            if (subsFlag && AppUtils.canPurchase(this) && subsIndex == 1) {
                // If billingHelper is null here, nothing happens.
                if (subsFlag && billingHelper != null) {
                    new BackgroundTask<Void, Void, UserDetails>() {
                        @Override
                        protected UserDetails doInBackground(Void... theParams) {
                            // The guest account is created off the main thread from the device
                            // ANDROID_ID and the current country code, and it replaces
                            // userDetails.
                            String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            userDetails = AppUtils.createGuestUser(PDFActivity.this, uuid, userDetails.getCountry_Code());
                            return userDetails;
                        }

                        @Override
                        protected void onPostExecute(UserDetails result) {
                            if (result != null) {
                                String userId = result.getUserID();
                                result.getUuID();
                                // A guest id that is missing, empty or "0" counts as a failure.
                                if (userId != null && !userId.isEmpty() && !userId.equals("0")) {

                                    savePurchaseType("MagReader_SubsPop_MGSub");
                                    purchaseSubscription(subsProductId, subsPlanName, subsPeriod, subsCurrency, subsFlag, subsIndex);
                                } else {
                                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                                }
                            } else {
                                showSnackbar(getResources().getString(R.string.some_thing_went_wrong), rootView);
                            }
                        }
                    }.executeOnExecutor(new ThreadPerTaskExecutor());
                }
            } else {
                openLogin();
            }
        } else {
            savePurchaseType("MagReader_SubsPop_MGSub");
            purchaseSubscription(subsProductId, subsPlanName, subsPeriod, subsCurrency, subsFlag, subsIndex);
        }
    }

    // counts the pages without a device path that come before the displayed page
    protected int countHiddenPagesBefore() {
        int hidden = 0;
        // With pageOffset 0 nothing is counted and 0 is returned.
        if (pageOffset != 0) {
            // In mode 1, or mode 2 with isDoublePage, the view index equals the pageItems index,
            // so every index before the displayed one is checked directly.
            if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                for (int i = 0; (i < readerView.getDisplayedViewIndex()); i++) {
                    // The size guard stops views past the end of pageItems from throwing.
                    if (i < pageItems.size() && pageItems.get(i).getDevicePath().equals("")) {
                        hidden++;
                    }
                }
            } else {
                // In a two-page spread, view n starts at page 2n-1, so the pages before it are
                // scanned up to that bound. The bound is recomputed on each pass and drops by one
                // for every hidden page already counted. View 3 with no hidden pages checks
                // indices 0 to 4; if index 1 is hidden, the bound falls to 4 and only 0 to 3 are
                // checked.
                for (int i = 0; i < ((readerView.getDisplayedViewIndex() * 2) - 1) - hidden && i < pageItems.size(); i++) {
                    if (pageItems.get(i).getDevicePath().equals("")) hidden++;
                }
            }
        }

        return hidden;
    }

    @Override
    public void onAlternatePaymentSelected() {
        openFortumoPayment("1");
    }

    // Toggles the bookmark for the displayed page and its facing page. Any failure is caught and
    // printed, so the call never throws.
    public void updateBookmarkState() {
        try {
            // pendingBookmarks is emptied first so an earlier toggle never carries into this one.
            pendingBookmarks.clear();
            if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                currentPage2 = readerView.getDisplayedViewIndex();
            } else {
                // View 0 maps to index 0, because the 2n-1 rule would give -1.
                if (readerView.getDisplayedViewIndex() == 0) {
                    currentPage2 = readerView.getDisplayedViewIndex() * 2;
                } else {
                    // View n of a spread starts at page 2n-1, and subtracting the hidden pages
                    // before it gives its pageItems index. View 2 with one hidden page before it
                    // maps to index 2.
                    currentPage2 = ((readerView.getDisplayedViewIndex() * 2) - 1) - countHiddenPagesBefore();
                }
            }

            String currentIndex = "";
            // The index becomes the printed page number: PDF pages carry it in the title, ad pages
            // in their ad page number. A non-numeric value throws, and the outer catch swallows
            // it, so no bookmark changes.
            if (pageItems.get(currentPage2).getType().equals("pdf")) {
                currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getTitle());
            } else {
                currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getAdPageNo());
            }
            String currentString = Integer.toString(currentPage2);
            // A bookmark covers a facing pair. An even page pairs with the next page and an odd
            // page with the previous one, so page 4 pairs with 5 and page 7 with 6.
            if (currentPage2 % 2 == 0) {
                currentIndex = Integer.toString(currentPage2 + 1);
            } else {
                currentIndex = Integer.toString(currentPage2 - 1);
            }
            // A bookmark is added only when neither page of the pair is bookmarked; otherwise the
            // existing one is deleted, so each call toggles.
            if (!bookmarkedPages.contains(currentString) && !bookmarkedPages.contains(currentIndex)) {
                new AddBookmarkTask(currentString).executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
            } else {
                bookmarkFlag = false;
                int position = 0;
                // If both pages of a pair have entries, the last match in the list wins.
                // pendingBookmarks is cleared on each match, so it ends up holding just that one.
                for (int i = 0; i < bookmarks.size(); i++) {
                    String currentPage = bookmarks.get(i).getPi();
                    if (currentPage != null) {
                        if (currentString.equals(currentPage) || currentIndex.equalsIgnoreCase(currentPage)) {
                            position = i;
                            pendingBookmarks.clear();
                            Bookmarks bookmark = bookmarks.get(i);
                            pendingBookmarks.add(bookmark);
                            bookmarkFlag = true;

                        }
                    }
                }
                if (bookmarkFlag) {
                    try {
                        new DeleteBookmarkTask(String.valueOf(position), currentString, bookmarks.get(position).getId()).executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSheetDestroy() {

        // The preference defaults to 1, so EzRead highlighting stays on unless it was turned off.
        if (AppPreferences.getInstance(this).getInt("is_ezread_enabled", 1) == 1) {
            highlightArticles();
            if (readerView != null && readerView.getDisplayedView() instanceof PageView) {
                ((PageView) readerView.getDisplayedView()).refreshHighlights();
            }
        } else {
            // With EzRead off, the displayed page is only invalidated so it redraws without
            // highlights being refreshed.
            pdfiumCore.a();
            if (readerView != null && readerView.getDisplayedView() instanceof PageView) {
                ((PageView) readerView.getDisplayedView()).invalidate();
            }
        }
    }

}
