package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.GetMagazineSeiSample;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppLogger;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.PreferenceStore;
import com.evrorex.maglibrary.utils.Values;
import crypto.CryptoHelper;
import crypto.StringHelper;
import database.DatabaseHelper;
import library.GoldPriceFragment;
import library.OptionsDialog;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import webservice.BookmarkWebService;
import java.io.File;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "NewApi" })
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback,
        PurchaseReporter.PurchaseListener,SingleIssuePurchaseTask.PurchaseListener,
		SubscriptionPurchaser.SubscriptionListener,OptionsDialog.OptionsListener,
		SubscriptionPlanFragment.SubscriptionPlanListener,
		GoldPriceFragment.GoldPriceListener,CommandListener,
		EzReadSettingsSheet.SheetDestroyListener {

	public int pageCount, pageCount2;
	private TextView storiesCountText;
	private Handler handler;
	private Runnable autoHideTask;
	public String storagePath;
	private UserDetails userDetails;
	public String cacheDir;
	public int viewMode;
	public boolean cancelled;
	private String previewPath;
	public boolean isDoublePage;
	public String issueId2;
	public String bookTitle;
	private String androidId;
	private String editionName;
	private int currentProgress;
	public boolean controlsVisible;
	private String articleTitle;
	private String deepLink;
	private IabHelper billingHelper;
	private int totalPage;
	private int loadAdd;
	private LinearLayout bottomBar;
	private String schemaUrl;
	private LinearLayout bookmarkContainer;
	private String articleTitle3;
	private CurrentIssue currentIssue;
	private ProgressDialog progressDialog;
	private ArticleHelper accountManager;
	private DatabaseHelper apiService;
	private ReaderView readerView;
	private ArrayList<AdvertisementPage> adPages;
	private LinearLayout extraButtonsLayout;
	private Values appValues;
	private LinearLayout ezreadLayout;
	private Runnable hideToolsTask;
	private Runnable autoHideRunnable;
	public boolean isPreview;
	public String[] pageFiles;
	public String magazineId;
	public String issueId;
	String currentSection;
	private ArrayList<PageItem> pageItems2;
	private String magazineName;
	private String accessFlag;
	private boolean articlesAvailable;
	private ArrayList<Bookmarks> bookmarks;
	private int resetIndex;
	private String encryptedFlag;
	private String readTypeName;
	private String extraInfo;
	private String fingerprint;
	private String issueCode;
	private String articleSection;
	private String articleType;
	private ArrayList<GetKinesis>  kinesisList;
	private Boolean isGoldIssue;
	private String forexRate;
	private String currencySymbol;
	private String purchasePrice;
	private String productCode;
	private String amazonSku;
	private String convertedPrice;
	private String editionPriceValue;
	private String periodCode;
	private String selectedProductCode;
	private String editionPriceValue2;
	private String currentUrl2;
	private String currentTitle;
	private String goldPrice;
	private ArrayList<Articles> articles2;
	private boolean hasStorePrice;

	private void prepareIssue(Bundle savedInstanceState){
		accountManager = new ArticleHelper(this,progressDialog,apiService,new BookmarkWebService(this));
		accountManager.setUserDetails(userDetails);


		// Type "2" always opens in full. Type "7" or an empty type is decided by resolveAccess.
		if (articleType.equals("2")) {
			isPreview = false;
		} else if (articleType.equals("7") || articleType.equals("")) {
			resolveAccess();
		}

		// When both ids match, content lives under the Books folder.
		if (magazineId.equals(issueId)) {
			storagePath = EvrorexApp.storageRoot + "/Books/" + magazineId
					+ "/"+magazineId+"/" + issueId;
		} else if (isPreview && encryptedFlag.equals("1")) {
			storagePath = EvrorexApp.storageRoot + "/" + magazineId
					+ "/"+magazineId+"/" + issueId + "/preview";
			cacheDir = EvrorexApp.storageRoot + "/" + magazineId
					+ "/"+magazineId+"/" + issueId;
		} else {
			storagePath = EvrorexApp.storageRoot + "/" + magazineId
					+ "/"+magazineId+"/" + issueId;
		}
		// Only the encrypted preview keeps cacheDir apart from storagePath. Every other layout
		// uses one folder for both.
		if(cacheDir==null || cacheDir.isEmpty()) cacheDir = storagePath;
		loadBookmarks();
		progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.verfying_your_purchase));
		cancelled = false;

		// Outside preview, articleTitle holds the page count as a number. Any text that is not an
		// integer throws NumberFormatException.
		if (!isPreview && articleTitle !=null) { // if not preview mode, read total pages from article title
			pageCount = Integer.parseInt(articleTitle.trim());
		}else {
			if(previewPath==null || previewPath.isEmpty()){
				previewPath = "1";
			}
			isPreview = true;
			// Spaces and dots are stripped before splitting. For example, " 1, 2 ,3" becomes
			// ["1","2","3"], giving 3 pages. A null or empty list defaults to "1", a single page.
			pageFiles = previewPath.trim().replace(" ", "").replace( ".", "").split(",");
			pageCount = pageFiles.length;
		}


		if(adPages !=null && adPages.size()>0){
			// Ad pages are added to the total. For example, 20 pages plus 2 ads gives pageCount2 =
			// 22.
			pageCount2 = pageCount +adPages.size();
		}else{
			pageCount2 = pageCount;
		}

		File storageFile = new File(storagePath);
		if (!storageFile.exists()) {
			storageFile.mkdirs(); // create folder structure if not exist
		}
		// If a plain file occupies the path, it is renamed aside so the directory can be created
		// in its place.
		if (!storageFile.isDirectory()) {
			renameFileWithTimestamp(storageFile);
			storageFile.mkdirs();
		}
		initControls();

		encryptedFlag.equals("1");
		// An encrypted full read needs fp and pw. These come from a stored edition sample, from a
		// decrypted magazine sample, or failing both, from a server purchase check.
		if (!isPreview && encryptedFlag.equals("1")) {
			if (apiService.hasEditionSample(issueId)) {
				ArrayList<GetMagazineSeiSample> userData2 = apiService
						.getEditionSample(issueId);
				fingerprint = userData2.get(0).getFp();
				issueCode = userData2.get(0).getPw();

				initReader(null);
				startLoading(currentSection, issueId);
			} else if (apiService.hasMagazineSample(magazineId, issueId)) {
				ArrayList<GetMagazineSeiSample> userData2 = apiService
						.getMagazineSample(magazineId, issueId);
				// Key-based decryption is tried first. BadPaddingException leads to the
				// issueId-keyed scheme. Other failures only log, leaving fp and pw as they were,
				// and the reader still starts.
				try {
					fingerprint = CryptoHelper.getInstance()
							.decrypt(userData2.get(0).getFp(), appValues.getEncryptionKey());

					issueCode = CryptoHelper.getInstance().decrypt(
							userData2.get(0).getPw(), appValues.getEncryptionKey());

				} catch (BadPaddingException e) {
					// fall back to the edition based decryption
					try {
						fingerprint = StringHelper.decrypt(
								userData2.get(0).getFp(), issueId,
								"YOUR_FP_KEY");
						issueCode = StringHelper.decrypt(
								userData2.get(0).getPw(), issueId,
								"YOUR_PW_KEY");
					} catch (Exception de) {
						de.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				initReader(null);
				startLoading(currentSection, issueId);

			} else {
				String androidDevice = Build.MANUFACTURER + " "
						+ Build.MODEL;
				checkPurchase(articleSection, bookTitle, issueId, "0",
						androidId, androidDevice, "android", articleType,
						magazineId, extraInfo);
			}
		} else {

			initReader(savedInstanceState);


			// A matching magazine and issue id loads by magazineId.
			if (magazineId.equalsIgnoreCase(issueId)) {
				startLoading(currentSection, magazineId);
			} else {
				startLoading(currentSection, issueId);
			}
		}
		// Only types 1 to 7 get a label. Any other type leaves readTypeName unchanged.
		if (articleType.equals("1")) {
			readTypeName = "Zinely Gold";
		} else if (articleType.equals("2")) {
			readTypeName = "Zinely Lite";
		} else if (articleType.equals("3")) {
			readTypeName = "Subscription";
		} else if (articleType.equals("4")) {
			readTypeName = "Single Issue";
		} else if (articleType.equals("5")) {
			readTypeName = "Free Issue";
		} else if (articleType.equals("6")) {
			readTypeName = "Public Library";
		} else if (articleType.equals("7")) {
			readTypeName = "Preview";
		}
		if (isPreview) {
			new AnalyticsTracker2(PDFActivity.this).trackPreview(magazineName, editionName);
		} else {
			new AnalyticsTracker2(PDFActivity.this).trackRead(magazineName, editionName);
		}

		currentTitle = magazineName + "-" + articleTitle3;
		schemaUrl = "http://schema.org/Magazine";
		currentUrl2 = "http://www.zinely.example/share/mag/" + magazineId
				+ "/" + issueId + "/" + "1";


		//Crashlytics
		FirebaseCrashlytics.getInstance().setCustomKey("MagazineId",magazineId);
		FirebaseCrashlytics.getInstance().setCustomKey("EditionID",issueId);
		FirebaseCrashlytics.getInstance().setCustomKey("CountryCode",userDetails.getCountry_Code());
		// An empty user id or "0" means no signed-in user, so none is attached to crash reports.
		if(userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty()
		&&!userDetails.getUserID().equals("0"))
			FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());


		loadGoldPrice(); // gold issue price
	}

	private void handlePurchase(String currentIssue_price, String currency_Code,
					String handlingType, String currencyValue_Code, boolean isEasyRead,
					int screenType) {

		// Only the Google store opens the issue directly with the price. The other store path
		// first records the SKU, price and period.
		if(DeviceUtils.getStoreName().equals("Google")) {
			purchasePrice = currentIssue_price;
			openIssue(null, currency_Code, userDetails, "1", handlingType,
					currencyValue_Code, "", currentIssue_price, isEasyRead, screenType, "");
		} else {
			purchasePrice = currentIssue_price;
			selectZoomLevel(currentIssue_price);
			amazonSku  ="com.example.zinely."+ productCode;
			AppLogger.d("Amazon SKU", ""+amazonSku);
			convertedPrice = purchasePrice;
			editionPriceValue = currency_Code;
			// The period is matched against localized labels. An unmatched label keeps the
			// previous periodCode.
			if(handlingType.equals(""+getResources().getString(R.string.one_year))){
				periodCode = "6";
			} else if(handlingType.equals(""+getResources().getString(R.string.six_months))){
				periodCode = "5";
			} else if(handlingType.equals(""+getResources().getString(R.string.three_months))){
				periodCode = "4";
			} else if(handlingType.equals(""+getResources().getString(R.string.one_month))){
				periodCode = "2";
			}
			selectedProductCode = productCode;
			// The price must parse as a float, or NumberFormatException is thrown. Below 99.99
			// only the payment mode is stored. At 99.99 or more, the issue opens with an empty
			// price.
			if(Float.parseFloat(currentIssue_price)<99.99){
				PreferenceStore.getInstance(PDFActivity.this).putString("PAYMENT_MODE","Amazon InApp");
			} else {
				openIssue(null, currency_Code, userDetails, "1", handlingType,
						currencyValue_Code, "", "", isEasyRead, screenType, "");
			}
		}
	}

	// This method is to get the Gold Price
	private void loadGoldPrice() {

		// Prices containing "FREE", "Free" or "free" give an empty gold price. Other casings are
		// not matched.
		if(currentIssue !=null && currentIssue.getEditionPrice() !=null && !currentIssue.getEditionPrice().contains("FREE")
				&& !currentIssue.getEditionPrice().contains("Free") && !currentIssue.getEditionPrice().contains("free")){
			if(billingHelper!=null) {
				String editionkey=currentIssue.getEditionPriceIdentifier();
				SkuDetails skuDetails = billingHelper
						.getSKUDetails(editionkey,false);
				// hasStorePrice is true only when the billing store returns the SKU. Without
				// billingHelper it is left untouched.
				if (skuDetails != null)	{
					goldPrice = skuDetails.getPrice();
					hasStorePrice = true;
				} else {
					float rate = Float.parseFloat(forexRate);
					String roundedPrice = String.valueOf(
							Math.round(Float.parseFloat(currentIssue.getEditionPrice())*rate*100.0) / 100.0);
					goldPrice = currencySymbol +" "+roundedPrice;
					hasStorePrice = false;
				}
			} else {
				float rate = Float.parseFloat(forexRate);
				String roundedPrice = String.valueOf(
						Math.round(Float.parseFloat(currentIssue.getEditionPrice())*rate*100.0) / 100.0);
				goldPrice = currencySymbol +" "+roundedPrice;
			}
		} else {
			goldPrice = "";
		}
	}

	// Shows the ezread / stories labels for the displayed page
	private void updateStoryLabels() {

		if(articles2 ==null || articles2.size() <=0  || readerView ==null) return;

		ArrayList<Integer> pageNumbers = new ArrayList<>();
		String storiesCount ;
		boolean isEzreadPage = true;
		boolean isPairHandled = false;
		int pageNumber;

		// Update current page tracking
		int currentIndex = readerView.getDisplayedViewIndex()-countHiddenPagesBefore();

         // For double-page view in single-page mode
		if (viewMode == 2 && !isDoublePage && currentIndex != 0) {
			int leftPage = currentIndex * 2;
			int rightPage = leftPage + 1;

			boolean isValidRightPage = rightPage < pageItems2.size();
			boolean isOddTotalPages  = (pageItems2.size() % 2 != 0);
			// The last spread of an odd-length issue also counts as a pair. With 7 pages, index 3
			// gives right page 7, which equals the size. With 8 pages, index 4 gives right page 9,
			// so it falls through to the single-page path and shows page 8.
			boolean isLastPage       = rightPage == pageItems2.size();

			// Check if the pages are valid for double-page display
			if (isValidRightPage || (isOddTotalPages && isLastPage)) {
				isPairHandled = true;

				if (currentIndex < pageItems2.size()) {
					pageNumbers.add(leftPage);
					pageNumbers.add(rightPage);

					// Check if any page in this range has easy read
					isEzreadPage = pageItems2.get(leftPage-1).isEasyRead()
							|| pageItems2.get(leftPage).isEasyRead();
				} else {
					isEzreadPage = false;
				}
			}
		}

		if (!isPairHandled) {

			if(viewMode == 2 && currentIndex != 0 && !isDoublePage){
				// This is only a range probe on page 2i-1. The page actually shown is set below:
				// 2i in paired mode, otherwise index + 1.
				pageNumber = ((currentIndex *2) -1);
			}else{
				pageNumber = currentIndex;
			}

			// Handle single pages
			if (pageNumber < pageItems2.size()) {
				if(viewMode == 2 && currentIndex != 0 && !isDoublePage){
					pageNumber =  currentIndex *2;
				}else{
					pageNumber = currentIndex+1;
				}
				pageNumbers.add(pageNumber);

				isEzreadPage = pageItems2.get(pageNumber-1).isEasyRead();
			} else {
				isEzreadPage = false;
			}
		}

		// Call filter with computed page numbers
		storiesCount = String.valueOf(filterArticlesByPages(articles2, pageNumbers));

		// On the first page, or the page saved in resetIndex, the easy-read buttons stay up for 4
		// s and then give way to the story count for 3 s. resetIndex is cleared so this happens
		// once per reset.
		if ((currentIndex == 0 || currentIndex == resetIndex)) {
			// First page - show ezread button layout, hide extra buttons
			if (resetIndex != 0)	resetIndex = 0;

			ezreadLayout.setVisibility(View.VISIBLE);
			extraButtonsLayout.setVisibility(View.GONE);

			// Pending runnables from the previous page are removed first, so old timers cannot
			// toggle these layouts after the page changes.
			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}

			hideToolsTask = new Runnable() {
				@Override
				public void run() {
					if (!controlsVisible) {
						extraButtonsLayout.setVisibility(View.GONE);
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			autoHideRunnable = new Runnable() {
				@Override
				public void run() {
		        /* First page , shows ezread buttons for delay of 3sec.
		        then hides the buts and storiesview is shown and hides again after 3sec
		        if there is contents avaliable*/

					if (!storiesCount.isEmpty() && !storiesCount.equals("0")) {
						extraButtonsLayout.setVisibility(View.VISIBLE);
						ezreadLayout.setVisibility(View.GONE);
						storiesCountText.setText(storiesCount);
						handler.postDelayed(hideToolsTask, 3000);
					} else {
						extraButtonsLayout.setVisibility(View.GONE);
					}

					if (!controlsVisible) {
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			handler.postDelayed(autoHideRunnable, 4000);

		} else if (!storiesCount.isEmpty() && !storiesCount.equals("0")) {
			// Show stories count
			ezreadLayout.setVisibility(View.GONE);
			extraButtonsLayout.setVisibility(View.VISIBLE);
			storiesCountText.setText(storiesCount);

			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}

			hideToolsTask = new Runnable() {
				@Override
				public void run() {
					if (!controlsVisible) {
						extraButtonsLayout.setVisibility(View.GONE);
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			autoHideRunnable = new Runnable() {
				@Override
				public void run() {
					if (!storiesCount.isEmpty() && !storiesCount.equals("0")) {
						extraButtonsLayout.setVisibility(View.VISIBLE);
						ezreadLayout.setVisibility(View.GONE);
						storiesCountText.setText(storiesCount);
						handler.postDelayed(hideToolsTask, 3000);
					} else {
						extraButtonsLayout.setVisibility(View.GONE);
					}

					if (!controlsVisible) {
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			handler.postDelayed(autoHideRunnable, 4000);

		}else if(isEzreadPage){ // show only ezread button when page has easyread only
			ezreadLayout.setVisibility(View.GONE);
			extraButtonsLayout.setVisibility(View.VISIBLE);
			storiesCountText.setText("1");

			if (handler != null) {
				handler.removeCallbacks(autoHideTask);
				handler.removeCallbacks(autoHideRunnable);
				handler.removeCallbacks(hideToolsTask);
			}

			// Auto-hide after 3 seconds if controls not visible
			hideToolsTask = new Runnable() {
				@Override
				public void run() {
					if (!controlsVisible) {
						extraButtonsLayout.setVisibility(View.GONE);
						ezreadLayout.setVisibility(View.GONE);
					}
				}
			};

			handler.postDelayed(hideToolsTask, 3000);

		}

	}


	private void incrementFullImageCount() {
		SharedPreferences sharedPreferences = PDFActivity.this.getSharedPreferences("Crop_Restrict_Preference", Context.MODE_PRIVATE);
		boolean isChecked = sharedPreferences.getBoolean("isFullImageSelected", false);

		if(isChecked){
			// The count is kept per issue, keyed by issueId2. The flag is then cleared so each
			// full-image selection counts once.
			int count = sharedPreferences.getInt(issueId2,0) + 1;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(issueId2, count).apply();
			editor.putBoolean("isFullImageSelected",false).apply();
		}
	}

	private void checkLibraryAccess() {
		// This applies only to access flag "0" for a library magazine. The library id comes from
		// the tcs key when the referrer has both "splogin" and "tcs", and otherwise from the
		// smartzone key.
		if(accessFlag.equalsIgnoreCase("0")){
			if(apiService.isLibraryMagazine(magazineId)){
				String referrer = getSharedPreferences("referral",Context.MODE_PRIVATE).getString("referrer","");
				if(referrer.contains("splogin")&&referrer.contains("tcs")){
					extraInfo = PreferenceStore.getInstance(PDFActivity.this).getString("tcs_lib_id", "");
				}else {
					extraInfo = PreferenceStore.getInstance(PDFActivity.this).getString("smartzone_libId", "");
				}
				// An empty library id or "0" forces preview. Any other id allows a full read as
				// type "16".
				if(extraInfo.isEmpty()||extraInfo.equals("0")) {
					isPreview = true;
				}else{
					isPreview =false;
					articleType ="16";
				}

			}
		}
	}

}
