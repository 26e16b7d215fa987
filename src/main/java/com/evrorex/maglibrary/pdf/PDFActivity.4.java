package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.articles.ArticlesDialogFragment;
import com.flurry.android.FlurryAgent;
import com.evrorex.maglibrary.ArticleActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.AddClipMark;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Clippings;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppLogger;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.ClipImageSaver;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import library.GoldPriceFragment;
import library.SubscriptionDialogFragment;
import app.library.SubscriptionPlanFragment;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import webservice.BookmarkWebService;

/**
 * Reader screen for an issue. It also takes the callbacks for purchases, subscriptions, commands
 * and the ezRead settings sheet, so many flows end back in this activity.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "NewApi" })
public class PDFActivity extends AppCompatActivity implements
        ArticleHelper.SubscriptionCallback,
        PurchaseReporter.Callback,
        SingleIssuePurchaseTask.PurchaseListener,
        SubscriptionPurchaser.SubscriptionListener,
        SubscriptionDialogFragment.Listener, SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener,
        CommandListener, EzReadSettingsSheet.SheetDestroyListener {

    final Context context;
    public String magazineId, issueId, issueId2;
    public String pageUrl;
    private DisplayMetrics displayMetrics;
    public int pageOffset;
    public ArrayList<PageItem> pageItems;
    private ArrayList<PageItem> pageItems2;
    private ArrayList<GetKinesis> kinesisList;
    public boolean singlePageMode;
    private final int displayWidth;
    private final int displayHeight;
    private Dialog clippingDialog;
    private DatabaseHelper apiService;
    private UserDetails userDetails;
    public int currentPage2;
    private String magazineName, editionName, articleTitle, articleTitle2, articleTitle3;
    private String articleType;
    private String articleSection;
    private ArrayList<Articles> articles2;
    private ArrayList<Articles> matchingArticles;
    private File clipFile;
    public int currentPage3;
    private LoadingDialog loadingDialog;
    private String clipNotes, currentTitle;
    private String layoutMode;
    private ReaderView readerView;
    private boolean articlesAvailable;
    private Gallery thumbnailGallery;
    private int currentIndex;
    public int viewMode;
    public boolean imageClicked;
    private int pageIndex;
    private String pageLabel;
    private boolean articleOffset;
    public boolean controlsVisible;
    private String offlineFlag;
    private LinearLayout bottomBar2;
    private boolean clipSaved;
    private String clipFileName;
    public final String baseUrl;

    // Routes a tapped page link by its prefix: media, web or PDF URL, email, or in-issue page
    // jump. PageNo is only used for event recording.
    private void handleLink(String link, String PageNo, boolean single) {

        if (!link.equalsIgnoreCase("")) {
            if (link.startsWith("MEDIA:")) {
                openVideo(link, PageNo, false);
            } else if (link.startsWith("https://") || link.startsWith("http://") || link.startsWith("www") || link.startsWith("Http://") || link.startsWith("Https://")) {
                if (link.startsWith("www")) {
                    link = "http://" + link;
                } else if (link.startsWith("Http://") || link.startsWith("Https://")) {
                    // replace rewrites every "Http" in the string, not only the scheme.
                    String final_link = link.replace("Http", "http");
                    link = final_link;
                }

                // PDF links go to an external viewer through ACTION_VIEW and are never recorded as
                // link events.
                if (link.endsWith(".pdf")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } else {
                    // When single is true, the link event is not recorded for any link type.
                    if (!single) {
                        recordLinkEvent(link, PageNo, false);
                    }
                    Intent webPage = new Intent(PDFActivity.this, WebPageActivity.class);
                    webPage.putExtra("url", link);
                    startActivity(webPage);
                    overridePendingTransition(R.anim.bottom_totop, R.anim.bottom_totop);

                }
            } else if (link.startsWith("pageto") || link.startsWith("mailto") || isValidEmail(link)) {
                // Splits on every colon. Element 1 is the text after the first colon, either an
                // address or a page number. Anything after a second colon is dropped.
                String[] final_link = link.split(":");
                if (isValidEmail(final_link[1])) {
                    if (!single) {
                        recordLinkEvent(link, PageNo, false);
                    }
                    sendEmail(final_link[1]);
                } else {
                    try {
                        // Set before parsing, so it stays true even when the page number fails to
                        // parse.
                        imageClicked = true;
                        int pageto = Integer.parseInt(final_link[1].trim());
                        int c = 0;

                        // With pageOffset 0, c stays 0 and the target page number maps straight to
                        // a view index.
                        if (pageOffset != 0) {
                            // find the item whose title is the target page, then count the empty pages up to it
                            int pageNumber;
                            for (pageNumber = 0; pageNumber < pageItems.size(); pageNumber++) {
                                try {
                                    // Titles that are not numbers are skipped, so only numbered
                                    // pages can match the target.
                                    int currentpageNumberTitle = Integer.parseInt(pageItems.get(pageNumber).getTitle());
                                    if (currentpageNumberTitle == pageto) {
                                        break;
                                    }
                                } catch (NumberFormatException ignored) {

                                }

                            }
                            // Counts items with an empty device path from index 0 up to and
                            // including the matched page. If no title matched, pageNumber equals
                            // the list size and every item is counted. Example: items 0 and 2
                            // empty, target at index 4, so c = 2.
                            for (int j = 0; j <= pageNumber && j < pageItems.size(); j++) {
                                if (pageItems.get(j).getDevicePath().equals("")) {
                                    c++;
                                }
                            }
                        }

                        // && binds before ||, so this reads as portrait, or landscape in
                        // single-page mode. That matches the grouping used in the other methods.
                        if (viewMode == Configuration.ORIENTATION_PORTRAIT
                                || viewMode == Configuration.ORIENTATION_LANDSCAPE
                                && singlePageMode) {

                            if (!single) {
                                recordLinkEvent(link, ((pageto - 1) + c) + "", false);
                            }
                            // One page per view. Example: pageto 5 with c 1 gives index 5.
                            readerView.setDisplayedViewIndex((pageto - 1) + c);
                            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() + c);

                        } else {

                            if (!single) {
                                recordLinkEvent(link, ((pageto / 2) + c) + "", false);
                            }
                            // Two pages per view, using integer division. Pages 4 and 5 both land
                            // on index 2, plus c.
                            readerView.setDisplayedViewIndex((pageto / 2) + c);
                            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() + c);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        } else {
            // An empty link means a tap that hit no link, and it toggles the reader controls.
            if (!controlsVisible) {
                showControls();
            } else {
                hideControls();
            }

        }
    }

    private View rootView;

    // Builds and shows the clip dialog for the image in clipFile. It carries a share URL for the
    // visible page and the save and share actions.
    private void showClipDialog() {
        String shareUrl;
        String pageForShare = "";
        if (viewMode == Configuration.ORIENTATION_PORTRAIT
                || (viewMode == Configuration.ORIENTATION_LANDSCAPE
                && singlePageMode)) {

            if (pageOffset != 0) {
                // Example: view index 4 gives p = 5, and with one empty page before it the shared
                // page is 4.
                int p = readerView.getDisplayedViewIndex() + 1;
                pageForShare = (p - countEmptyBefore(p)) + "";

            } else {
                pageForShare = readerView.getDisplayedViewIndex() + 1 + "";

            }

        } else {

            if (pageOffset != 0) {
                // Spread mode shares the left page. Example: view index 3 gives p = 5.
                int p = readerView.getDisplayedViewIndex() * 2 - 1;
                pageForShare = (p - countEmptyBefore(p)) + "";

            } else {
                pageForShare = readerView.getDisplayedViewIndex() * 2 - 1 + "";
            }
        }

        String t = "";
        // A user with no id still gets a URL, with an empty utm_ID.
        if (userDetails.getUserID() != null) {
            t = userDetails.getUserID();
        }
        shareUrl = "http://www.magazines.example/share/mag/" + magazineId + "/" + issueId + "/" + pageForShare
                + "?mg_pf=android_reader&utm_ID=" + t;


        clippingDialog = new Dialog(this);
        clippingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On a landscape screen heightPixels is the shorter side, so the dialog width follows the
        // shorter dimension in both orientations.
        if (viewMode == Configuration.ORIENTATION_PORTRAIT) {
            currentPage3 = displayMetrics.widthPixels;
        } else {
            currentPage3 = displayMetrics.heightPixels;
        }

        AppLogger.debug("Clipping Dialog1", "screen orientation = " + viewMode + ", screen type = " + layoutMode );
        clippingDialog.setContentView(R.layout.pdf_clipping_new);


        // Example with currentPage3 = 1200: mode "1" gives 1190, mode "2" gives 1180, any other
        // mode gives 900.
        if (layoutMode.equals("1")) {
            clippingDialog.getWindow().setLayout(currentPage3 - 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else if (layoutMode.equals("2")) {
            clippingDialog.getWindow().setLayout(currentPage3 - 20, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            clippingDialog.getWindow().setLayout(currentPage3 - (currentPage3 / 4), WindowManager.LayoutParams.WRAP_CONTENT);
        }


        ImageView closeIcon = (ImageView) clippingDialog.findViewById(R.id.close_icon);
        Button saveClips = (Button) clippingDialog.findViewById(R.id.save_clips);
        final ImageView croppedImage = (ImageView) clippingDialog.findViewById(R.id.cropped_image);
        final EditText description = (EditText) clippingDialog.findViewById(R.id.description);
        Button shareClips = (Button) clippingDialog.findViewById(R.id.share_clips);

        // Keeps only the last path segment, with spaces encoded. Example: "/c/my clip.png" becomes
        // "my%20clip.png".
        String filePath = clipFile.toString().replace(" ", "%20");
        int i = filePath.lastIndexOf('/');
        clipFileName = filePath.substring(i + 1);

        if (clipFile.getPath() != null) {
            croppedImage.setImageBitmap(BitmapFactory.decodeFile(clipFile.getPath()));
        }
        description.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> description = new HashMap<String, Object>();
                description.put("OS", "Android");
                description.put("Action", "MRP - Description");
                description.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, description);
            }
        });

        closeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, Object> close = new HashMap<String, Object>();
                close.put("OS", "Android");
                close.put("Action", "MRP - Close Click");
                close.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, close);

                if (clippingDialog != null) {
                    clippingDialog.dismiss();

                }


            }
        });
        shareClips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                prepareClipFile();
                HashMap<String, Object> clipShare = new HashMap<String, Object>();
                clipShare.put("OS", "Android");
                clipShare.put("Action", "MRP - Clip Share");
                clipShare.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, clipShare);

                // Overwrites clipFile with the composed image, which carries the magazine name and
                // article title. A later save uploads that composed file.
                Bitmap image = BitmapFactory.decodeFile(clipFile
                        .getPath());
                ClipImageSaver saver = new ClipImageSaver(PDFActivity.this);
                saver.store(saver.compose(image, magazineName, articleTitle3), clipFile);

                if (clipFile.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The authority must equal the FileProvider authority declared in the
                    // manifest, or getUriForFile throws.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PDFActivity.this, PDFActivity.this.getPackageName() + ".provider",
                            clipFile));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, magazineName + " - " + editionName);
                    startActivity(Intent.createChooser(shareIntent, "Share with..."));

                    HashMap<String, Object> share = new HashMap<String, Object>();
                    share.put("Action", "Share");
                    share.put("Share Platform", "More");
                    share.put("OS", "Android");

                    AppUtils.logShareEvent(context, share);
                }
                // The dialog closes whether or not the file existed to share.
                if (clippingDialog != null) {
                    if (clippingDialog.isShowing()) {
                        clippingDialog.dismiss();
                    }

                }

            }
        });
        saveClips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, Object> close = new HashMap<String, Object>();
                close.put("OS", "Android");
                close.put("Action", "MRP - Save to Clips");
                close.put("Page", "Magazine Reader Page");

                AppUtils.logEvent(PDFActivity.this, close);
                // Re-reads the user from the database, since a login may have finished after the
                // dialog opened.
                userDetails = apiService.getUserDetails();
                if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                    Intent startIssuePim = new Intent(PDFActivity.this, LoginNewActivity.class);
                    // Returns without saving, and the dialog stays open. The user has to tap save
                    // again after logging in.
                    startActivityForResult(startIssuePim, 111);
                    return;
                }

                if (AppUtils.isOnline(PDFActivity.this)) {
                    // Section "1" labels the clip with the edition name. Any other value uses
                    // pageLabel.
                    if (articleSection.equals("1")) {
                        // Descriptions shorter than 2 characters are left out of the notes.
                        if (description != null && description.getText().toString().length() >= 2) {
                            clipNotes = magazineName + " "
                                    + editionName + " : "
                                    + description.getText().toString();
                        } else {
                            clipNotes = magazineName + " "
                                    + editionName;
                        }
                    } else {
                        if (description != null && description.getText().toString().length() >= 2) {
                            clipNotes = magazineName + " "
                                    + pageLabel + " : "
                                    + description.getText().toString();
                        } else {
                            clipNotes = magazineName + " "
                                    + pageLabel;
                        }
                    }

                    new BackgroundTask<Void, Void, AddClipMark>() {
                        String timeStamp;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            // Timestamp in seconds, taken when the upload starts. It becomes the
                            // local clip's "ad" value.
                            timeStamp = (System.currentTimeMillis() / 1000) + "";
                        }

                        @Override
                        protected AddClipMark doInBackground2(Void... voids) {
                            AddClipMark mAddClipMark = null;
                            try {
                                String finalMagId = magazineId;
                                String finalIssueId = issueId;
                                String urlStr = clipFileName;

                                File image = new File(Uri.fromFile(clipFile).getPath());

                                RequestBody requestFile =
                                        RequestBody.create(MediaType.parse("image/*"), image);

                                // MultipartBody.Part is used to send also the actual file name
                                MultipartBody.Part body =
                                        MultipartBody.Part.createFormData("image", image.getName(), requestFile);

                                RequestBody finaluid =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                userDetails.getUuID());

                                RequestBody finalmag_id =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                magazineId);

                                // The server receives issueId2, while the local clip record stores
                                // issueId.
                                RequestBody finalIssueId_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                issueId2);

                                RequestBody finalTitle_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                currentTitle);

                                RequestBody finalPage_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                String.valueOf(currentPage2));

                                RequestBody platform_req =
                                        RequestBody.create(
                                                MediaType.parse("text/plain"),
                                                "android");

                                // The device's ANDROID_ID is sent as the customer id.
                                final String unique_id = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                                RequestBody customer_id_req = RequestBody.create(
                                        MediaType.parse("text/plain"), unique_id);

                                MultipartBody.Part part1 =
                                        MultipartBody.Part.createFormData("multipart/form-data", userDetails.getUuID());

                                MultipartBody.Part part2 =
                                        MultipartBody.Part.createFormData("multipart/form-data", magazineId);

                                MultipartBody.Part part3 =
                                        MultipartBody.Part.createFormData("multipart/form-data", issueId2);

                                MultipartBody.Part part4 =
                                        MultipartBody.Part.createFormData("multipart/form-data", "1");


                                BookmarkWebService mBookmarkWebService = new BookmarkWebService(PDFActivity.this);
                                mAddClipMark = mBookmarkWebService.addClip(finaluid, finalmag_id, finalIssueId_req, body, finalPage_req, platform_req, finalTitle_req, customer_id_req);
                                if (mAddClipMark != null) {
                                    if (mAddClipMark.getStatus().equals("Success")) {
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure yields null, so onPostExecute2 only dismisses the
                                // loading dialog.
                                ex.printStackTrace();
                            }
                            return mAddClipMark;
                        }

                        @Override
                        protected void onPostExecute2(AddClipMark mAddClipMark) {
                            super.onPostExecute2(mAddClipMark);
                            // Skips the local save and the dialogs if the activity is finishing or
                            // the server did not answer "Success".
                            if (!isFinishing() && mAddClipMark != null && mAddClipMark.getStatus().equals("Success")) {
                                ArrayList<Clippings> clipList = new ArrayList<Clippings>();
                                final Clippings editionClip = new Clippings();
                                editionClip.setAd(timeStamp);
                                editionClip.setMid(magazineId);
                                editionClip.setNotes(clipNotes);
                                editionClip.setPage(currentPage2 + "");
                                editionClip.setStatus("1");
                                editionClip.setUid(userDetails.getUuID());
                                // The server-assigned clip id links the local record to the
                                // uploaded clip.
                                editionClip.setCid(mAddClipMark.getClip_id());
                                editionClip.setIid(issueId);

                                clipList.add(editionClip);
                                if (apiService != null) {
                                    apiService.saveClippings(false, clipList);
                                }
                                if (clippingDialog != null && clippingDialog.isShowing()) {
                                    clippingDialog.dismiss();
                                }

                                // The tracker call is wrapped in its own Flurry session start and
                                // end.
                                FlurryAgent.onStartSession(context);
                                AnalyticsTracker2 tracker2=new AnalyticsTracker2(context);
                                tracker2.trackIssue(magazineName, editionName);
                                FlurryAgent.onEndSession(context);

                                clipSaved = true;
                                showClipSuccessDialog();

                                HashMap<String, Object> saveClip = new HashMap<String, Object>();
                                saveClip.put("Action", "Page");
                                saveClip.put("Share Platform", "Save");
                                saveClip.put("OS", "Android");

                                AppUtils.logShareEvent(context, saveClip);
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);


                } else {
                    // Offline saves show a snackbar and leave the dialog open.
                    showSnackbar(getResources().getString(R.string.no_internet), rootView);
                }


            }
        });


        if (clippingDialog != null && !clippingDialog.isShowing()) {
            clippingDialog.show();

        }
    }

    // Opens the article reader at the article that covers the visible page. If more than one
    // article matches, it shows a picker instead.
    private void openArticleReader() {
        HashMap<String, Object> ezRead = new HashMap<String, Object>();
        ezRead.put("OS", "Android");
        ezRead.put("Type", "Article Reader Page");
        ezRead.put("Action", "MRP - ezRead");
        ezRead.put("Page", "Magazine Reader Page");

        AppUtils.logEvent(this, ezRead);

        int position = 0;
        int page = 0;
        if (viewMode == Configuration.ORIENTATION_PORTRAIT
                || (viewMode == Configuration.ORIENTATION_LANDSCAPE
                && singlePageMode)) {
            // Example: view index 4 with one hidden page before it gives page 4.
            page = readerView.getDisplayedViewIndex() + 1 - countHiddenPagesBefore();
        } else {
            // Spread mode. Example: view index 3 with no hidden pages gives page 6, or 7 when
            // articleOffset is set.
            page = ((2 * readerView.getDisplayedViewIndex()) - countHiddenPagesBefore());
            if (articleOffset) {
                page = page + 1;
            }
        }
        // Takes the first article whose range [pgno, pgno + totalPages) contains the page. If none
        // does, position stays 0. Both fields must parse as integers, or parseInt throws.
        for (int i = 0; i < articles2.size(); i++) {
            Articles favoriteDetail = articles2.get(i);
            int startPage = Integer.parseInt(favoriteDetail.getPgno());
            int articleLength = Integer.parseInt(favoriteDetail.getTotalPages());
            if (page >= startPage && page < startPage + articleLength) {
                position = i;
                break;
            }
        }

        FlurryAgent.onStartSession(context);
        AnalyticsTracker2 tracker2=new AnalyticsTracker2(context);
        tracker2.trackReader();
        FlurryAgent.onEndSession(context);

        // With several matches the user picks from a dialog, and no activity is started here.
        if (matchingArticles.size() > 1) {
            ArticlesDialogFragment articlesDialogFragment = ArticlesDialogFragment.newInstance(matchingArticles, articles2, magazineName, articleTitle3,pageItems2);
            articlesDialogFragment.show(getSupportFragmentManager(), null);
            return;
        } else {
            if (matchingArticles.size() > 0) {
                if (articles2 != null && articles2.size() > 0) {
                    Articles articles = matchingArticles.get(0);
                    // A single match replaces the page-range result with that article's index in
                    // articles2, found through equals.
                    position = articles2.indexOf(articles);
                }
            }

            Intent startPDFReader = new Intent(
                    getApplicationContext(), ArticleActivity.class);
            startPDFReader.putExtra("articlemodel", articles2);
            startPDFReader.putExtra("pagemodel", pageItems2);
            startPDFReader.putExtra("position", position);
            // Types "3" and "4" open the article in full-read mode.
            if (articleType.equalsIgnoreCase("3") || articleType.equalsIgnoreCase("4")) {
                startPDFReader.putExtra("isFullRead", true);
            }

            startPDFReader.putExtra("from", "pdf");
            startPDFReader.putExtra("magazineName", magazineName);
            startPDFReader.putExtra("magazineId", magazineId);
            // The edition name extra carries articleTitle3, not editionName.
            startPDFReader.putExtra("editionName", articleTitle3);
            startPDFReader.putExtra("editionId", issueId);
            startPDFReader.putExtra("isFrom", "Reader");
            startActivity(startPDFReader);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }


    }

    // Confirms a saved clip. Width is a share of the screen width, by orientation and layout mode.
    private void showClipSuccessDialog() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Point screenSize = AppUtils.getScreenSize(this);

        int width;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutMode.equals("1")) {
                // Example: a 1080 px wide portrait screen in mode "1" gives 810, and any other
                // mode gives 540.
                width = (screenSize.x * 75) / 100;
            } else {
                width = (screenSize.x * 50) / 100;
            }
        } else {
            if (layoutMode.equals("1")) {
                width = (screenSize.x * 50) / 100;
            } else {
                width = (screenSize.x * 30) / 100;
            }
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.clip_success_dialog);
        // The dialog is shown before its views are sized. The views already exist once
        // setContentView has run.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        TextView mBtnSuccessOK = (TextView) dialog
                .findViewById(R.id.mBtnSuccessok);
        TextView mTxtClipSuccess = (TextView) dialog
                .findViewById(R.id.mTxtClipSuccess);
        TextView mTxtClipSuccessDesc = (TextView) dialog
                .findViewById(R.id.mTxtClipSuccessDesc);
        LinearLayout mLinearSuccessPopUP = (LinearLayout) dialog
                .findViewById(R.id.mLinearClipSuucessfull);

        mTxtClipSuccess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        mTxtClipSuccessDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        mBtnSuccessOK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                width,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        mLinearSuccessPopUP.setLayoutParams(frameParams);

        mBtnSuccessOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });


    }

    // Moves the file to a name with the current milliseconds appended, then deletes that copy. The
    // original path is free as soon as the rename succeeds.
    private void renameFileWithTimestamp(File clipFile) {
        File toBeDeleted = new File(clipFile.getAbsolutePath()+System.currentTimeMillis());
        clipFile.renameTo(toBeDeleted);
        deleteRecursively(toBeDeleted);
    }

}
