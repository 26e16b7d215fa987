package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.FortumoPaymentActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import database.DatabaseHelper;

import library.CarrierGoldPriceFragment;
import library.GoldPurchaseFragment;
import app.library.SubscriptionPlanFragment;

import pdf.pages.PageItem;

import pdfparser.PdfDataStream;
import pdfparser.PdfDict;
import pdfparser.PdfFileReader;
import pdfparser.PdfKey;
import pdfparser.PdfList;
import pdfparser.PdfRef;
import pdfparser.PdfText;
import pdfparser.PdfValue;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
 public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, GoldPurchaseFragment.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, CarrierGoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

     public int displayWidth;
     public int displayHeight;
     public int pageCount;
     private TextView pageIndicator;
     private TextView userIdText;
     private double[] prices;
     public String storagePath;
     private UserDetails userDetails;
     private ForexPrice forexPrice;
     public int viewMode;
     private LinearLayout bottomBar2;
     public String currentUrl;
     public boolean isDoublePage;
     private RelativeLayout rootLayout;
     public String issueId;
     private String[] pageIds;
     private String orientation;
     private int selectedIndex;
     private String userAgent;
     private String coverUrl;
     ImageView bookmarkButton;
     private int currentIndex;
     private LinearLayout bottomBar3;
     private LoadingDialog loadingDialog;
     private ProgressDialog progressDialog;
     private DatabaseHelper apiService;
     private ReaderView readerView;
     private View rootView;
     private ImageView currentImage;
     private LinearLayout pageLayout;
     private Values appValues;
     private LinearLayout scrollSwitchLayout;
     public Button actionButton;
     private LinearLayout landOptionsLayout;
     private LinearLayout clippingLayout;
     private File clipFile;
     final Context context;
     private final int loginRequestCode;
     private final int goldPaymentRequestCode;
     private final int fortumoRequestCode;
     private final int bookmarkRequestCode;
     private final int cropRequestCode;
     private final int shareRequestCode;
     private final int articleRequestCode;
     public String magazineId;
     public int pageOffset;
     public int footerHeight;
     public ArrayList<PageItem> pageItems;
     public String direction;
     private String magazineName;
     private ArrayList<Bookmarks> bookmarks;
     private String encryptedFlag;
     private String issueCode;
     private boolean hasUserId;
     private ArrayList<GetKinesis> kinesisList;
     private Boolean bookmarkFlag;
     private boolean clipSaved;
     private ArrayList<String> priceIdentifierList;
     private ArrayList<String> identifierList;
     private String couponId;
     private String forexRate;
     private String exchangeRate;
     private String currencySymbol;
     private String magazineType;
     private String lastUrl;
     private ArrayList<Articles> articles;
     private boolean isPurchaseInProgress;
     private String actionType;
     private boolean isArticleMode;

    private void initTopOptions(View parentView){
        scrollSwitchLayout = (LinearLayout) parentView.findViewById(R.id.layout_switch_scroll);
        clippingLayout = (LinearLayout) parentView.findViewById(R.id.img_clipping);
        if (isArticleMode)
            clippingLayout.setVisibility(View.GONE);
        else
            clippingLayout.setVisibility(View.VISIBLE);
        bottomBar2 = (LinearLayout) parentView.findViewById(R.id.inner_share_layout);
        pageLayout = (LinearLayout) parentView.findViewById(R.id.top_options_layout);
        bottomBar3 = (LinearLayout) parentView.findViewById(R.id.bookmarklay);
        if(isArticleMode)
            bottomBar3.setVisibility(View.GONE);
        else
            bottomBar3.setVisibility(View.VISIBLE);
        // The watermark is looked up from rootView, not parentView, so rootView must be assigned
        // before this runs.
        userIdText = (TextView)this.rootView.findViewById(R.id.txt_water_mark);
        userIdText.setVisibility(View.GONE);
        bookmarkButton = (ImageView) parentView.findViewById(R.id.bookmarkButton);
        landOptionsLayout = (LinearLayout) parentView.findViewById(R.id.single_double_page_switch);
        ImageView scrollWay = (ImageView) scrollSwitchLayout.findViewById(R.id.scroll_switch_image);
        if (ReaderView.isVerticalScroll) {
            scrollWay.setImageResource(R.drawable.scroll_up_down);
        } else {
            scrollWay.setImageResource(R.drawable.scroll_left_right);
        }

        scrollSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                readerView.toggleScrollDirection();
                // Stored after toggling, so the preference holds the new direction.
                AppPreferences.getInstance(PDFActivity.this).putBoolean("pdf_vertical_scroll", ReaderView.isVerticalScroll);
                ImageView scrollWay = (ImageView) scrollSwitchLayout.findViewById(R.id.scroll_switch_image);
                if (ReaderView.isVerticalScroll) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Action", "MRP - Scroll - Vertical");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    scrollWay.setImageResource(R.drawable.scroll_up_down);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Action", "MRP - Scroll - Horizontal");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    scrollWay.setImageResource(R.drawable.scroll_left_right);
                }
            }
        });
        clippingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MRP - Crop");
                map.put("Page", "Magazine Reader Page");
                AppUtils.trackEvent(PDFActivity.this, map);

                if (AppUtils.isNetworkAvailable(PDFActivity.this)){
                    userDetails = apiService.getUserDetails();
                    // A null or empty user id sends the user to registration. The result returns
                    // to onActivityResult with request code 111.
                    if (userDetails.getUserID() == null || userDetails.getUserID().equals("")){
                        startActivityForResult(new Intent(PDFActivity.this, LoginNewActivity.class).putExtra("fromActivity","Register"), 111);
                    }else {
                        // The action is recorded even when no clip is saved yet. Clipping starts
                        // here only if clipSaved is true.
                        actionType = "crop";
                        if (clipSaved)
                            startClipping();
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.no_internet), rootView);
                }
            }
        });

        bottomBar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MRP - Bookmark");
                map.put("Page", "Magazine Reader Page");
                AppUtils.trackEvent(PDFActivity.this, map);

                // The flag is set before the page type is checked, so it is stored even when
                // bookmarking is refused.
                AppPreferences.getInstance(PDFActivity.this).putBoolean("bookmark_click",true);
                // Only PageView pages can be bookmarked; any other displayed view gets a message
                // instead.
                if(readerView.getDisplayedView() instanceof PageView){
                    if(hasUserId)
                        handleSignedInBookmark();
                    else
                        handleGuestBookmark();
                }else
                    showSnackbar(getResources().getString(R.string.this_page_cannot_be_bookmarked), rootView);
            }
        });

        landOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!isDoublePage) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "MRP - Toggle Single View");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    // In landscape (viewMode 2) the orientation code follows the mode: "3" for
                    // double and "2" for single.
                    isDoublePage = true;
                    if (viewMode == 2)
                        orientation = "3";

                    ReaderView.pageZoom = ReaderView.doublePageZoom;

                    ImageView doubleImage = (ImageView) landOptionsLayout.findViewById(R.id.single_double_page_image);
                    // The icon shows the mode the next tap switches to, not the current one.
                    doubleImage.setImageResource(R.drawable.single_page_mode);
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "MRP - Toggle Double View");
                    map.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(PDFActivity.this, map);
                    isDoublePage = false;
                    if (viewMode == 2)
                        orientation = "2";

                    // Single-page mode always resets zoom to 1, so double-page zoom is not carried
                    // over.
                    ReaderView.pageZoom = 1;

                    ImageView singleImage = (ImageView) landOptionsLayout.findViewById(R.id.single_double_page_image);
                    singleImage.setImageResource(R.drawable.double_page_mode);
                }

                // The displayed page is re-laid out before the other page views are refreshed.
                if(readerView.getDisplayedView() instanceof PageView)
                    ((PageView)readerView.getDisplayedView()).refreshLayout();

                refreshPageViews();

            }
        });
    }

     private void logPdfEvent(String eventType, String action, String value) {
         final String pdfActivity = "pdfActivity";
         // A Flurry session is opened and closed around each single event.
         FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
         AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
         analyticsTracker.logEvent(pdfActivity, eventType, action, value);
         FlurryAgent.onEndSession(this);
     }

     private void logPurchaseResult(String result, String magazineData) {
         // Clearing the flag first means only the first result after logPurchaseStart is logged. A
         // repeated callback logs nothing.
         if (isPurchaseInProgress) {
             isPurchaseInProgress = false;
             AppPreferences pref = AppPreferences.getInstance(this);
             String userId = userDetails.getUserID();
             // A guest purchase is logged with an empty user id.
             if (userId == null) {
                 userId = "";
             }
             String purchaseType = pref.getString("purchase_type", "");
             // With no stored purchase_type nothing is logged, but the flag is still cleared.
             if (purchaseType != null && !purchaseType.isEmpty()) {
                 try {
                     FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                     AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
                     analyticsTracker.logPurchase(purchaseType, result, userId, magazineData);
                     FlurryAgent.onEndSession(this);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
     }

     /**
      * Shows a progress dialog with the provided message.
      *
      * @param message The message to display in the progress dialog.
      */
     private void showProgressDialog(String message) {
         // A null dialog, or one already showing, is left untouched, and the new message is not
         // applied.
         if (progressDialog != null && !progressDialog.isShowing()) {
             progressDialog.setMessage(message);
             progressDialog.setCanceledOnTouchOutside(false);
             progressDialog.setIndeterminate(false);
             progressDialog.show();
         }
     }

     /**
      * Logs the start of a purchase flow and updates the purchase progress state.
      */
     private void logPurchaseStart() {
         // The flag is set even when purchase_type is empty, so the next result callback still
         // consumes it.
         isPurchaseInProgress = true;
         String purchaseType = AppPreferences.getInstance(this).getString("purchase_type", "");
         if (purchaseType != null && !purchaseType.isEmpty()) {
             try {
                 FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                 AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
                 analyticsTracker.logPurchaseStart(purchaseType);
                 FlurryAgent.onEndSession(this);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

     /**
      * Logs an error that occurred during the purchase flow.
      *
      * @param errorInfo The error details to log.
      */
     private void logPurchaseError(String errorInfo) {
         // Errors do not touch isPurchaseInProgress, so a result logged later is still reported
         // once.
         String purchaseType = AppPreferences.getInstance(this).getString("purchase_type", "");
         if (purchaseType != null && !purchaseType.isEmpty()) {
             try {
                 FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                 AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(this);
                 analyticsTracker.logPurchaseError(purchaseType, errorInfo);
                 FlurryAgent.onEndSession(this);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

    private void loadCurrencyPrices(){

        //----------------Identifying the currency rate
        String[] currency = getResources().getStringArray(R.array.identifier);
        String[] price = getResources().getStringArray(R.array.price);
        String[] code = getResources().getStringArray(R.array.currencycode);
        String[] symbol = getResources().getStringArray(R.array.currencysign);
        ArrayList<String> codeList = new ArrayList<>();
        ArrayList<String> signList = new ArrayList<>();
        // Each resource entry may hold several comma-separated values, and they are flattened in
        // order. identifierList and priceIdentifierList are fields and are appended to, so they
        // must be initialised before this runs.
        for (String length : currency) {
            String[] temp = length.split(",");
            for (String aTemp : temp) {
                identifierList.add(aTemp);
            }
        }
        for (String aPrice : price) {
            String[] temp1 = aPrice.split(",");
            for (String aTemp1 : temp1) {
                priceIdentifierList.add(aTemp1);
            }
        }
        for (String aCode : code) {
            String[] temp1 = aCode.split(",");
            for (String aTemp1 : temp1) {
                codeList.add(aTemp1);
            }
        }
        for (String aSign : symbol) {
            String[] temp1 = aSign.split(",");
            for (String aTemp1 : temp1) {
                signList.add(aTemp1);
            }
        }

        prices = new double[priceIdentifierList.size()];
        for (int i = 0; i < priceIdentifierList.size(); i++) {
            // A non-numeric entry throws NumberFormatException out of this method.
            prices[i] = Double.parseDouble(priceIdentifierList.get(i));
        }
        // Sorting puts prices in ascending order, so prices[i] no longer lines up with
        // priceIdentifierList.get(i).
        Arrays.sort(prices);
            // userDetails must already be loaded. Only the first forex entry for the country is
            // used.
            ArrayList<Forex> forex = apiService.getForexList(userDetails.getCountry_Code());
            if (forex != null && forex.size() != 0) {
                try {
                    if (forex.size() > 0) {
                        couponId = forex.get(0).getCurrencyCode();
                        forexRate = forex.get(0).getRate();
                        // VND uses a fixed value instead of the entry's Dcr.
                        if (couponId.equalsIgnoreCase("VND")){
                            exchangeRate = "0.000044";
                        }else {
                            exchangeRate = forex.get(0).getDcr();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    couponId = "USD";
                    forexRate = "1";
                    exchangeRate = "1";
                }
            }else {
                couponId = "USD";
                forexRate = "1";
                exchangeRate = "1";
            }

        // A currency with no sign in the resources falls back to USD as well.
        if (codeList.indexOf(couponId) < 0) {
            couponId = "USD";
            forexRate = "1";
            exchangeRate = "1";
        }
        // signList is read at codeList's index, so the currencycode and currencysign arrays must
        // have the same count and order.
        currencySymbol = signList.get(codeList.indexOf(couponId));

        forexPrice = new ForexPrice();
        forexPrice.setCurrencySymbol(currencySymbol);
        forexPrice.setCurrencyCodes(couponId);
        forexPrice.setForexDcr(exchangeRate);
        forexPrice.setForexPrice(forexRate);
    }

     private void openGoldPayment(){
         Intent intent = new Intent(this, GoldPaymentActivity.class);
         intent.putExtra("isFromIssueActivity", "no");
         intent.putExtra("magazineId",magazineId);
         intent.putExtra("magazineName",magazineName);
         // The result returns to onActivityResult with request code 55. isFromIssueActivity is
         // passed as the string "no", not a boolean.
         startActivityForResult(intent, 55);
     }

     private void openFortumoPayment(String isGold){
         Intent intent = new Intent(this, FortumoPaymentActivity.class);
         intent.putExtra("isGold", isGold);
         // The result returns to onActivityResult with request code 310. isGold is forwarded
         // unchanged as a string.
         startActivityForResult(intent, 310);
     }

    private String getFileNameFromUrl(String url) {
            String fileName;
            int index = url.lastIndexOf('?');
            if (index > 1)
                fileName = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('?'));
            else
                fileName = url.substring(url.lastIndexOf('/') + 1);

        return fileName;
    }

    /**
     * Updates the page indicator TextView based on the current page index and view mode.
     * <p>
     * Displays the page number and total page count, considering the view mode
     * and the reading direction.
     *
     * @param pageIndex The current page index.
     */
    private void updatePageIndicator(int pageIndex)
    {
        try{
            // Single-page mode, and double-page landscape, label pages by PageItem title. Other
            // cases use pageIds indexed by spread.
            if (viewMode == 1 || (viewMode == 2 && isDoublePage))
            {
                // Check if pageIndex is within bounds to prevent IndexOutOfBoundsException
                if (pageIndex < pageItems.size())
                    pageIndicator.setText(pageItems.get(pageIndex).getTitle() + "/" + pageCount);
            }
            else if (direction.equals("0"))
            {
                // Condition for left-to-right reading direction
                if (pageIndex == 0) {
                    pageIndicator.setText("1" + "/" + pageCount);
                } else if (pageIndex == pageCount / 2 + pageOffset) {
                    pageIndicator.setText(pageCount + "/" + pageCount);
                } else {
                    pageIndicator.setText(pageIds[pageIndex] + "/" + pageCount);
                }
            }
            else
            {
                // Condition for right-to-left reading direction
                if (pageIndex == 0)
                    pageIndicator.setText(pageCount + "/" + pageCount);
                else if (pageIndex == pageCount / 2 + pageOffset)
                    pageIndicator.setText("1" + "/" + pageCount);
                else
                    pageIndicator.setText(pageIds[pageIndex] + "/" + pageCount);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showSnackbar(String message, View parent) {
        try {
            // rootLayout must be set as well as parent. Nothing is shown while the activity is
            // finishing.
            if (!isFinishing() && parent != null && rootLayout != null) {

                // Concatenating with "" shows "null" for a null message instead of throwing.
                Snackbar snackbar = Snackbar.make(parent, ""
                        + message, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.WHITE);
                // The empty listener only adds an "OK" button; Snackbar dismisses itself when the
                // action is tapped.
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                View view = snackbar.getView();
                TextView tv = (TextView) view
                        .findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.FILL);
                tv.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     // Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     // keeps a sibling such as "/data/files2" from matching the base "/data/files". An empty
     // folder becomes the root, so every absolute path counts as inside. Throws IOException if
     // either path cannot be made canonical.
     private static boolean isInsideFolder(String folder, String path) throws IOException {
         File base = new File(folder.isEmpty() ? File.separator : folder).getCanonicalFile();
         File target = new File(path).getCanonicalFile();
         String basePath = base.getPath();
         if (!basePath.endsWith(File.separator))
             basePath += File.separator;
         return target.getPath().startsWith(basePath);
     }

     private void playEmbeddedVideo(final String videoFileName, final String datFileName) {
         new BackgroundTask<String, Void, String>() {
             @Override
             protected String doInBackground(String... params) {
                 String videoPath = "";
                 PdfFileReader document = null;
                 try {
                     String password;

                     // For encrypted issues ("1") the issue code is the PDF password; otherwise
                     // the shared default is used. getBytes() encodes with the platform default
                     // charset.
                     if (encryptedFlag.equals("1"))
                         password = issueCode;
                     else
                         password = appValues.getDefaultPassword();
                     byte[] pwd = password.getBytes();
                     // params[1] is datFileName and params[0] is videoFileName, matching the order
                     // passed to executeOnExecutor.
                     document = new PdfFileReader(storagePath + "/" + params[1] + ".pdf", pwd);
                     // Only the annotations of the dictionary returned by getPage(1) are searched
                     // for rich media.
                     PdfDict catalog = document.getPage(1);
                     if (catalog.containsKey(PdfKey.ANNOTS)) {
                         PdfList kids = catalog.getList(PdfKey.ANNOTS);
                         for (int i = 0; i < kids.size(); i++) {
                             PdfDict page = kids.getDict(i);
                             if (page.containsKey(PdfKey.RICH_MEDIA_CONTENT)) {
                                 PdfDict items = page.getDict(PdfKey.RICH_MEDIA_CONTENT);
                                 PdfDict appearanceDict = items.getDict(PdfKey.ASSETS);
                                 PdfList annotArray = (PdfList) appearanceDict.get(PdfKey.NAMES);
                                 ArrayList annotations = annotArray.toList();
                                 String annotName = "";
                                 // The Names array holds a string name followed by its dictionary
                                 // or reference. annotName keeps the last string seen, so each
                                 // dictionary is matched against the name just before it.
                                 for (int j = 0; j < annotations.size(); j++) {
                                     if (!((PdfValue) annotations.get(j)).isDictionary() && !((PdfValue) annotations.get(j)).isReference()) {
                                         if (((PdfValue) annotations.get(j)).isString()) {
                                             annotName = (((PdfText) annotations.get(j)).getText());
                                         }
                                     } else {
                                         if (annotName.equalsIgnoreCase(params[0])) {
                                             PdfDict dict = (PdfDict) PdfFileReader.resolve((PdfValue) annotations.get(j));
                                             PdfDict fileDict = dict.getDict(PdfKey.EMBEDDED_FILES);
                                             PdfDict file = (PdfDict) PdfFileReader.resolve((PdfRef) fileDict.getEntry(PdfKey.FILE));
                                             byte[] mediaArray = PdfFileReader.readStreamBytes((PdfDataStream) file);
                                             String targetPath = storagePath + "/" + annotName;
                                             // annotName is read from the PDF, so a name that
                                             // resolves outside storagePath writes no file. Empty
                                             // or null stream data also writes nothing, and
                                             // videoPath stays "" so playback is skipped.
                                             if (mediaArray != null && mediaArray.length > 0 && isInsideFolder(storagePath, targetPath)) {
                                                 videoPath = targetPath;
                                                 FileOutputStream fos = new FileOutputStream(videoPath);
                                                 fos.write(mediaArray);
                                                 fos.flush();
                                                 fos.close();
                                             }
                                             // This leaves only the names loop, even when nothing
                                             // was written. Later annotations are still scanned
                                             // and can set videoPath again.
                                             break;
                                         }
                                     }

                                 }
                             }
                         }
                     }

                 } catch (Exception e) {
                     e.printStackTrace();
                 } finally {
                     if (document != null) {
                         document.releaseResources();
                         document.releaseCache();
                         document.close();
                     }
                 }

                 return videoPath;
             }

             @Override
             protected void onPostExecute(String videoPath) {
                 super.onPostExecute(videoPath);
                 // An empty path means no matching asset, an empty stream, a rejected path or an
                 // exception. In those cases nothing opens and no message is shown.
                 if (videoPath != null && !videoPath.isEmpty()) {
                     Intent i = new Intent(PDFActivity.this, VideoPlayer.class);
                     i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     i.putExtra("path", videoPath);
                     i.putExtra("duration", 0);
                     i.putExtra("source", 0);
                     startActivity(i);
                 }
             }
         }.executeOnExecutor(new TaskExecutor(), videoFileName, datFileName);
     }

}
