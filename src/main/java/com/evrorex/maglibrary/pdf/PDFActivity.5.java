package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import analytics.NewsTracker;
import analytics.PageSource;
import data.DatabaseHelper;
import library.AuthHelper;
import library.GoldPriceFragment;
import app.library.SubscriptionPlanFragment;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.newimageview.TextWord;
import pdf.pages.PageAdapter;
import pdf.pages.PageItem;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback,
		PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener,
		SubscriptionPurchaser.SubscriptionListener, AuthHelper.AuthListener,
		SubscriptionPlanFragment.SubscriptionPlanListener,
		GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

	public ArrayList<PageItem> pageItems;
	public String direction;
	public String issueId;
	public String magazineId;
	public String sourceUrl;
	public int currentPage2;
	public int pageOffset;
	public int currentPage3;
	public int viewMode;
	public boolean isDoublePage;
	Bitmap clipBitmap;
	private int currentIndex, retryCount;
	private int selectedIndex;
	private int currentPage;
	private String bookmarkPath, zoomValue, offlineFlag, periodCode;
	private String isGold;
	private String magazineOrigin;
	private String primaryCategory, secondaryCategory, ageRating, language, pageFrequency;
	private String articleTitle;
	private String articleTitle3;
	private boolean showSubscription, shareFailed;
	private UserDetails userDetails;
	private CurrentIssue currentIssue;
	private ArrayList<Bookmarks> bookmarks;
	private ArrayList<String> bookmarkedPages;
	private DatabaseHelper apiService;
	private ReaderView readerView;
	private IabHelper billingHelper;
	private Boolean bookmarkFlag;
	private LinearLayout bottomBar3;
	private ArrayList<Articles> articles;
	private ArrayList<Articles> articles2;
	private String currentUrl, currentUrl2, articleSection;
	private ArrayList<GetKinesis> kinesisList;
	private LoadingDialog loadingDialog;
	private String articleAvailable;
	private ClipImageTask shareTask;
	private PageSource downloadHelper;
	private NewsTracker analyticsLogger;
	private PageAdapter pageAdapter;
	private ArrayList<GetMagazineData> magazineDataList;
	private PdfiumCore pdfiumCore;
	private double[] prices;
	private String cdnVersion;
	private View rootView;

	private void openIssue(CurrentIssue currentIssue, String articleAvailable, UserDetails userDetails,
						   String title, String magazineUrl, String issueUrl, String zoom, String pdfUrl,
						   boolean inReading, int currentPage, String posInfo) {
		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int orientation = resources.getConfiguration().orientation;

		// Maps the selected period label to a period code. A label that matches none of these
		// leaves the previous periodCode unchanged.
		if (magazineUrl.equals("0")) {
			periodCode = "0";
		} else if (magazineUrl.equals(getResources().getString(R.string.one_year) + "")) {
			periodCode = "6";
		} else if (magazineUrl.equals(getResources().getString(R.string.six_months) + "")) {
			periodCode = "5";
		} else if (magazineUrl.equals(getResources().getString(R.string.three_months) + "")) {
			periodCode = "4";
		} else if (magazineUrl.equals(getResources().getString(R.string.one_month) + "")) {
			periodCode = "2";
		}

		startPurchase(title, currentIssue, articleAvailable, issueUrl, userDetails.getUserID(),
				userDetails.getUsrEmail(), "", pdfUrl, inReading, currentPage, posInfo);

	}

	private void sharePage() {
		if (readerView.getDisplayedView() instanceof PageView) {
			PDFPageView pdfPageView = (PDFPageView) readerView.getDisplayedView();
			clipBitmap = pdfPageView.imageHolder.getBitmap();
			if (clipBitmap != null) {
				recordLinkEvent("PageShared", currentPage2 + "", true);
				// A running share task is cancelled first, so only one clip is in progress at a
				// time.
				if (shareTask != null) {
					shareTask.cancel(true);
					shareTask = null;
				}
				showProgressDialog(getResources().getString(R.string.com_facebook_loading));
				shareTask = new ClipImageTask();
				shareTask.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);
			} else {
				// shareFailed is set when there is no bitmap yet or the displayed view is not a
				// page.
				shareFailed = true;
				showSnackbar(getResources().getString(R.string.page_not_yet_downloaded), rootView);
			}
		} else {
			shareFailed = true;
			showSnackbar(getResources().getString(R.string.this_page_cannot_be_shared), rootView);
		}
	}

	private void selectZoomLevel(String bestZoomLevel) {
		// Takes the first price that is at least the requested level. For example, prices {1.0,
		// 1.5, 2.0} with "1.2" give "1.5". If none matches, zoomValue keeps its old value. A
		// non-numeric argument throws NumberFormatException.
		for (int i = 0; i < prices.length; i++) {
			if (prices[i] >= Double.parseDouble(bestZoomLevel)) {
				zoomValue = prices[i] + "";
				break;
			}
		}
	}

	// Children are removed first because a directory is deleted only once it is empty. If the
	// listing returns null the method returns early and leaves the directory in place. A path that
	// does not exist still gets a delete call, which just returns false.
	private void deleteRecursively(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		directory.delete();
	}

	private void trackInteractive(String data, boolean isFb, Interactive interactive) {
		String deviceType = "";
		// A screen_type of "1" reports "android"; any other value reports "androidtab".
		if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
			deviceType = "android";
		} else {
			deviceType = "androidtab";
		}
		// The timestamp is in seconds. MONTH is zero-based, so 1 is added, and March is sent as
		// "3".
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String day = cal.get(Calendar.DATE) + "";
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String year = cal.get(Calendar.YEAR) + "";

		if (isFb) {
			// data is split on ':', and fields 1 to 5 are passed on. The event is logged only when
			// field 1 is non-empty and not "0".
			String links[] = data.split(":");
			if (links != null) {
				if (links.length > 0) {
					if (links[1] != null && !links[1].isEmpty() && !links[1].equals("0"))
						analyticsLogger.logInteractiveEvent(generateSessionId(),
								interactive.getCampid(), interactive.getInterid(),
								magazineId, links[1], links[2], links[3], links[4],
								links[5], deviceType, "Android", timeStamp, day,
								month, year);
				}
			}
		} else {
			analyticsLogger.logInteractiveEvent(generateSessionId(),
					interactive.getCampid(), interactive.getInterid(),
					magazineId, "WebLink", data, "0", "0",
					"0", deviceType, "Android", timeStamp, day, month,
					year);
		}
	}

	private void showErrorScreen(String errTxt) {
		// Replaces the whole content view with a header and a centred message. Both the back arrow
		// and the logo close the activity.
		final LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView txt = new TextView(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;
		txt.setLayoutParams(lp);
		txt.setGravity(Gravity.CENTER);
		txt.setText(errTxt);
		txt.setTextSize(16);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.home_titlebar, (ViewGroup) findViewById(R.id.header));
		root.setLayoutParams(new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) AppUtils.dpToPx(60, this)));
		ImageView backArrow = (ImageView) root.findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		root.findViewById(R.id.EvrorexLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Search, login and menu are hidden so the header offers only a way back.
		root.findViewById(R.id.searchLinear).setVisibility(View.GONE);
		root.findViewById(R.id.btnSearchButton).setVisibility(View.GONE);
		root.findViewById(R.id.btnLogin).setVisibility(View.GONE);
		root.findViewById(R.id.menuButton).setVisibility(View.GONE);
		ll.addView(root);
		ll.addView(txt);
		setContentView(ll);
	}

	private void restartIssueActivity() {
		Intent intent = new Intent(this, IssueActivityNew.class);
		intent.putExtra("magazine_id", magazineId);
		intent.putExtra("issueId", issueId + "");
		intent.putExtra("pNo", "0");
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The refresh flag is cleared before the issue screen is relaunched. CLEAR_TOP reuses an
		// existing instance of that screen.
		AppPreferences.getInstance(this).putBoolean("hasToRefreshIssueActivity", false);
		finish();
		startActivity(intent);
	}

	private void disposeIabHelper() {
		// The helper is set to null after dispose, so calling this again does nothing.
		if (billingHelper != null)
			billingHelper.dispose();

		billingHelper = null;
	}

	private void refreshPageViews() {
		ReaderView.currentMode = ReaderView.defaultMode;
		viewMode = 2;
		// diff counts pages before the displayed index whose device path is empty. It stays 0 when
		// pageOffset is 0, and indexes past the end of pageItems are skipped.
		int diff = 0;
		if (pageOffset == 0) {
			diff = 0;
		} else {
			for (int i = 0; i < (isDoublePage ? readerView.getDisplayedViewIndex() * 2 - 1
					: readerView.getDisplayedViewIndex()); i++) {
				if (i < pageItems.size()) {
					if (pageItems.get(i).getDevicePath().equals("")) {
						diff++;
					}
				}
			}
		}

		// The displayed view is refreshed together with its neighbours, and the adapter is
		// notified after each one. At index 0 only the current view and the next view exist.
		if (isDoublePage) {
			if (readerView.getDisplayedViewIndex() == 0) {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			} else {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() - 1);
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			}
		} else {
			if (readerView.getDisplayedViewIndex() == 0) {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			} else {
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex());
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() - 1);
				pageAdapter.notifyDataSetChanged();
				readerView.refreshView(pageAdapter, readerView.getDisplayedViewIndex() + 1);
				pageAdapter.notifyDataSetChanged();
			}
		}

		if (isDoublePage) {
			// Worked example in double-page mode: currentPage 3 with diff 1 gives 3 * 2 - 1 - 1 =
			// 4. A negative result, such as currentPage 0, is clamped to index 0.
			int firstPage = ((currentPage * 2) - 1) - diff;
			if (firstPage < 0)
				firstPage = 0;
			readerView.setDisplayedViewIndex(firstPage);
		} else {
			// In single-page mode an even firstPage maps to firstPage / 2 and an odd one to
			// firstPage / 2 + 1. For example, currentPage 5 with diff 0 gives 5 / 2 + 1 = 3, and
			// diff is then added back.
			int firstPage = currentPage - diff;
			readerView
					.setDisplayedViewIndex(((firstPage % 2 == 0) ? (firstPage / 2)
							: ((firstPage / 2) + 1)) + diff);
		}
	}

	private void downloadPdf(String url) {
		int buffer = 8192;
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		String destinationDirectory = EvrorexApp.rootPath + "/" + magazineId + "/" + magazineId
				+ "/" + issueId;
		File destinationDir = new File(destinationDirectory);
		if (!destinationDir.exists())
			destinationDir.mkdirs();
		File publicationFile = new File(destinationDir.getPath() + "/"
				+ getFileNameFromUrl(url));
		long actualSize = 0;
		try {
			URL remoteUrl = null;
			if (offlineFlag.equals("1")) {
				// A failure here is only logged; the copy below still runs
				try {
					input = downloadHelper.openStream(bookmarkPath, url);
					actualSize = downloadHelper.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				URL validUrl = new URL(url);
				// The multi-argument URI constructor quotes characters that are illegal in each
				// component, so paths with spaces still open.
				remoteUrl = new URI(validUrl.getProtocol(), validUrl.getUserInfo(),
						validUrl.getHost(), validUrl.getPort(), validUrl.getPath(),
						validUrl.getQuery(), validUrl.getRef()).toURL();

				connection = (HttpURLConnection) remoteUrl.openConnection();
				connection.setRequestMethod("HEAD");
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();

				// Only a single 301 is followed by hand, because automatic redirects are off for
				// this connection. The HEAD request is used only to read the content length.
				if (connection.getResponseCode() == 301) {
					String location = connection.getHeaderField("Location");
					connection.disconnect();

					remoteUrl = new URL(location);
					connection = (HttpURLConnection) remoteUrl.openConnection();
					connection.setRequestMethod("HEAD");
					connection.setInstanceFollowRedirects(false);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.connect();
				}
				input = new BufferedInputStream(remoteUrl.openStream());
				actualSize = connection.getContentLength();
			}
			publicationFile.createNewFile();
			output = new FileOutputStream(publicationFile);
			byte data[] = new byte[buffer];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// The copy is kept only if its length equals the reported content length.
			if (publicationFile.length() != actualSize) {
				publicationFile.delete();
			}
			unpackArchive(publicationFile);
		} catch (Exception e) {
			e.printStackTrace();
			publicationFile.delete();
		} finally {
			publicationFile.delete();
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadBookmarks() {
		// Both lists are rebuilt from the database, and bookmarkedPages holds the page ids in the
		// same order as bookmarks.
		bookmarks.clear();
		bookmarkedPages.clear();
		userDetails = apiService.getUserDetails();

		bookmarks = apiService.getBookmarks(apiService.getUserDetails().getUuID(),
				articleSection, issueId, userDetails.getAgeRating());
		for (int i = 0; i < bookmarks.size(); i++) {
			bookmarkedPages.add(bookmarks.get(i).getPi());
		}
	}

	private void alignWordBounds(TextWord[] wordColl) {
		// Find the smallest bottom and top across the words
		// so we can then set all words to them
		float minBottom = 0;
		float maxTop = 0;
		for (RectF word : wordColl) {
			if (minBottom == 0) {
				minBottom = word.bottom;
				maxTop = word.top;
			} else {
				minBottom = Math.min(word.bottom, minBottom);
				maxTop = Math.min(word.top, maxTop);
			}
		}

		// After this loop every word shares the same top and bottom. An empty array leaves nothing
		// to change.
		for (RectF word : wordColl) {
			word.top = maxTop;
			word.bottom = minBottom;
		}
	}

	private void savePurchaseType(String pt) {
		AppPreferences.getInstance(this).putString("purchase_type", pt);
	}

	private void loadMagazineData(Bundle savedInstanceState) {

		// The database is opened on every call, whether or not the helper already exists.
		if (apiService == null) {
			apiService = new DatabaseHelper(this);
			apiService.open();
		} else {
			apiService.open();
		}

		magazineDataList = apiService.getMagazineData(magazineId);

		if (magazineDataList != null && magazineDataList.size() > 0) {
			GetMagazineData gmd = magazineDataList.get(0);
			isGold = magazineDataList.get(0).getMag_gold();
			cdnVersion = magazineDataList.get(0).getMag_cdn_ver();
			pageFrequency = magazineDataList.get(0).getPageFrequency();
			articleAvailable = magazineDataList.get(0).getIsArticleAvailable();
			primaryCategory = magazineDataList.get(0).getPcat();
			secondaryCategory = magazineDataList.get(0).getScat();
			ageRating = magazineDataList.get(0).getAge_rate();
			language = magazineDataList.get(0).getMagLanguage();
			magazineOrigin = magazineDataList.get(0).getOriginCode();
			// This method only ever turns showSubscription off; it never sets it to true.
			if (magazineDataList.get(0).getIsSubAvailable()
					.equalsIgnoreCase("0"))
				showSubscription = false;

			// A null or empty direction defaults to "0".
			if (direction == null || direction.equals("")) {
				direction = "0";
			}

			String libAgeRating = AppPreferences.getInstance(this).getString(
					"libAgeRating");

			// Checks run in order: status "2" or "0", then the age rating, then the geo block. The
			// first one that fails shows an error screen and skips loading the issue.
			if (gmd.getStatus() != null
					&& ((!gmd.getStatus().equalsIgnoreCase("") && gmd
					.getStatus().equalsIgnoreCase("2"))
					|| gmd.getStatus().equalsIgnoreCase("0"))) {
				showErrorScreen("This magazine is not available");
			} else if (libAgeRating != null
					&& !AppUtils.isAgeRatingAllowed(libAgeRating,
					gmd.getAge_rate())) {
				showErrorScreen("This title is not available based on your account");
			} else if (gmd.getGeoBlock() != null
					&& !gmd.getGeoBlock().equals(
					"")
					&& gmd.getGeoBlock().contains(AppPreferences.getInstance(this)
					.getString("defaultStore"))) {
				showErrorScreen(getResources().getString(
						R.string.geo_block_text));
			} else {
				loadIssueData(savedInstanceState);
			}
		} else {
			// With no magazine row, none of the availability checks apply.
			loadIssueData(savedInstanceState);

		}
	}

	private void applyArticleTitleCoords() {
		for (Articles article : articles2) {
			if (!TextUtils.isEmpty(article.getTitleCoords())) {
				ArrayList<String> coords = new ArrayList<>(Arrays.asList(article.getTitleCoords().split(",")));
				// Only articles with all six title coordinates set are passed on
				if (coords.size() == 6) {
					boolean complete = true;
					for (String coord : coords) {
						if (TextUtils.isEmpty(coord)) {
							complete = false;
						}
					}
					if (complete) {
						pdfiumCore.K(article);
					}
				}
			}
		}
		// The displayed page is redrawn only if it is a PageView, so the updated articles show
		// without a page change.
		if (readerView != null && readerView.getDisplayedView() instanceof PageView) {
			((PageView) readerView.getDisplayedView()).invalidate();
		}
	}

}
