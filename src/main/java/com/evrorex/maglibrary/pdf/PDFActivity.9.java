package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import library.PaymentHandler;
import app.library.SubscriptionPlanFragment;
import com.flurry.android.FlurryAgent;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import library.GoldPriceFragment;

import pdf.pages.PageAdapter;
import pdf.pages.PageItem;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "NewApi" })
public class PDFActivity extends AppCompatActivity implements
		ArticleHelper.SubscriptionCallback,
		PurchaseReporter.PurchaseListener,
		SingleIssuePurchaseTask.PurchaseListener,
		SubscriptionPurchaser.SubscriptionListener,
		PaymentHandler.PaymentListener,
		SubscriptionPlanFragment.SubscriptionPlanListener,
		GoldPriceFragment.GoldPriceListener,
		CommandListener,
		EzReadSettingsSheet.SheetDestroyListener {

	private final int displayWidth;
	private final int maxPages;
	public boolean isPreview;
	public final String baseUrl;

	public String magazineId;
	public String issueId;
	private String bookKey;
	private ReaderView readerView;
	private ArrayList<Articles> articlesCache;
	private ArrayList<Articles> articles;
	private ArrayList<Articles> articles2;
	private String action;
	private UserDetails userDetails;
	public int pageOffset;
	public String direction;
	public int currentPage2;
	public ArrayList<PageItem> pageItems;
	private ArrayList<PageItem> pageItems2;
	private boolean articleOffset;
	
	private DownloadTask downloadTask;
	public String storagePath;
	private ArrayList<GetKinesis> kinesisList;
	private ArrayList<String> bookmarkedPages;
	private Boolean bookmarkFlag;
	private boolean isIssueScreen;
	private String currentTitle;
	private String authorName;
	private String layoutMode;
	private String articleSection;
	private String coverUrl;
	private int currentIndex;
	private int pageIndex;
	private TextView pageIndicator;
	private TextView docNameText;
	private TextView userIdText;
	private TextView storiesCountText;
	private TextView downloadShowText;
	private ImageView coverImage;
	private ImageView coverImage2;
	ImageView bookmarkButton;
	public Button actionButton;
	private ProgressBar loadingBar;
	ProgressBar progressBar;
	private ThumbnailAdapter thumbnailAdapter;
	final Context context;
	private LinearLayout articlesLayout;
	private LinearLayout ezreadLayout;
	private LinearLayout bottomToolbar;
	private LinearLayout extraButtonsLayout;
	private View rootView;
	private LinearLayout landOptionsLayout;
	private LinearLayout bottomBar2;
	private LinearLayout adContainer;
	private Gallery thumbnailGallery;
	public int viewMode;
	private RelativeLayout bottomBar;
	private LinearLayout downloadButtonLayout;
	private LinearLayout downloadPercentageLayout;
	public String sourcePath;
	public int currentPage;
	public boolean isDoublePage;
	private ViewSwitcher pageSwitcher;
	public boolean imageClicked;
	public boolean controlsVisible;
	private Handler handler;
	private Runnable autoHideTask;
	public String issueId2;
	public int pageCount;
	private int firstPageOffset;
	private PageAdapter pageAdapter;

	private ArrayList<AdvertisementPage> adPages;

	private EzReadSettingsSheet settingsFragment;

	void initViews() {
		// The current static value is the default, so an unset preference leaves it unchanged.
		ReaderView.verticalScroll = AppPreferences.getInstance(this).getValue("pdf_vertical_scroll", ReaderView.verticalScroll);

		// Layout mode "1" selects the mobile button layout.
		if (layoutMode.equalsIgnoreCase("1")) {
			rootView = getLayoutInflater().inflate(R.layout.pdfactivity_buttons_mobile, null);
			docNameText = rootView.findViewById(R.id.docNameText);
		} else {
			rootView = getLayoutInflater().inflate(R.layout.pdfactivity_buttons, null);
			docNameText = rootView.findViewById(R.id.docNameText);
		}
		loadingBar = rootView.findViewById(R.id.pdf_progress);
		// Progress is measured in pages, from 0 to pageCount.
		loadingBar.setMax(pageCount);

		extraButtonsLayout = rootView.findViewById(R.id.buttonextra);
		ezreadLayout = rootView.findViewById(R.id.button_ezread_full);
		storiesCountText = rootView.findViewById(R.id.storiesCount);
		adContainer = rootView.findViewById(R.id.shareLayout);
		bottomBar2 = rootView.findViewById(R.id.inner_share_layout);
		pageIndicator = rootView.findViewById(R.id.pageNumber1);
		pageSwitcher = rootView.findViewById(R.id.switcher);
		pageSwitcher.setVisibility(View.INVISIBLE);

		downloadShowText = rootView.findViewById(R.id.downloadShow);
		bottomToolbar = rootView.findViewById(R.id.docname_layout);
		extraButtonsLayout = rootView.findViewById(R.id.buttonextra);
		LinearLayout closeLayout = rootView.findViewById(R.id.closeButton_layout);
		progressBar = rootView.findViewById(R.id.progress);
		thumbnailGallery = rootView.findViewById(R.id.gallery_thumbnails);
		thumbnailAdapter = new ThumbnailAdapter(this);
		downloadButtonLayout = rootView.findViewById(R.id.downloadButton);
		thumbnailGallery.setAdapter(thumbnailAdapter);
		bottomBar = rootView.findViewById(R.id.lowerButtons);
		actionButton = rootView.findViewById(R.id.interactive_button);
		actionButton.setVisibility(View.GONE);

		downloadPercentageLayout = rootView.findViewById(R.id.downloadPercentage_layout);
		articlesLayout = rootView.findViewById(R.id.table_of_contents);
		// The article list is offered only outside preview and only when articles2 has entries.
		if (!isPreview) {
			if (articles2 != null) {
				if (articles2.size() > 0 && articlesLayout != null) {
					articlesLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		coverImage = rootView.findViewById(R.id.img_settings);
		
		articlesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each analytics call is wrapped in its own Flurry session start and end.
				FlurryAgent.onStartSession(context);
				new AnalyticsTracker2(context).trackTableOfContents();
				FlurryAgent.onEndSession(context);

                openArticleList();
			}
		});
		extraButtonsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("OS", "Android");
				params.put("Action", "MRP - ezRead");
				params.put("Type", "Article Reader Page");
				params.put("Page", "Magazine Reader Page");

                AppUtils.trackEvent(PDFActivity.this, params);


				FlurryAgent.onStartSession(context);
				new AnalyticsTracker2(context).trackEzRead();
				FlurryAgent.onEndSession(context);

                openArticleReader();
			}
		});
		coverImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("OS", "Android");
				params.put("Type", "Magazine Reader Page");
				params.put("Action", "MRP - Settings");
				params.put("Page", "Magazine Reader Page");

                AppUtils.trackEvent(PDFActivity.this, params);

                settingsFragment =
						EzReadSettingsSheet.newInstance(ReaderView.verticalScroll, issueId2);
				settingsFragment.show(getSupportFragmentManager(), "pdf_settings");
			}
		});
		ezreadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps act only while the ezRead button is visible.
				if (ezreadLayout.getVisibility() == View.VISIBLE) {

					 openArticleList();

					 HashMap<String, Object> params = new HashMap<>();
					 params.put("OS", "Android");
					 params.put("Action", "ezread+ listing");
					 params.put("Page", "Magazine Reader Page");
					 params.put("Type", "ezread+");

                     AppUtils.trackEvent(PDFActivity.this, params);
				}

			}
		});

		View v3;
		// View mode 2 gets the landscape options panel and horizontal centring.
		if (viewMode == 2) {

			v3 = LayoutInflater.from(context).inflate(
					R.layout.pdf_reader_options_land, null);
			adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {

			v3 = LayoutInflater.from(context).inflate(
					R.layout.pdf_reader_options, null);
			adContainer.setGravity(Gravity.CENTER);
		}
		adContainer.addView(v3);
		initTopOptions(v3);
		if (viewMode == 2) {

			landOptionsLayout.setVisibility(View.VISIBLE);
		} else {
			landOptionsLayout.setVisibility(View.GONE);
		}



		// A tap (finger moved at most 10px in both directions) hides the controls
		adContainer.setOnTouchListener(new View.OnTouchListener() {
			float x1,x2;
			float y1, y2;
			@Override
			public boolean onTouch(View v, MotionEvent event){
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					x1 = event.getX();
					y1 = event.getY();
				}
				else if(event.getActionMasked() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					y2 = event.getY();
					float minlimit = -10, maxlimit = 10;
					if(((x2 - x1) >=  minlimit && (x2 - x1) <= maxlimit) && ((y2 - y1) >=  minlimit && (y2 - y1) <= maxlimit)) {
						hideControls();
					}
				}
				// Returning true consumes every event, so touches on this container never reach
				// views beneath it.
				return true;
			}
		});

		thumbnailGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("OS", "Android");
				params.put("Action", "MRP - Image Click");
				params.put("Page", "Magazine Reader Page");

                AppUtils.trackEvent(PDFActivity.this, params);

                imageClicked = true;
				ReaderView.navigationMode = ReaderView.MODE_THUMBNAIL;
				// Count the blank placeholder pages up to the tapped thumbnail
				int pageOffset2 = 0;
				if (pageOffset != 0) {
					// The bound grows by one for each blank placeholder found, so the scan keeps
					// going until it has passed `position` real pages. It only runs when
					// pageOffset is nonzero.
					for (int i = 0; i < position + pageOffset2; i++) {
						if (pageItems.get(i).getDevicePath().equals("")) {
							pageOffset2++;

							if (pageOffset2 % 2 == 0) {
							}
						}
					}
				}

				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {

					readerView.resetPosition();
					readerView.setDisplayedViewIndex(
							position + pageOffset2);

				} else {

					readerView.resetPosition();
					// In the other modes the first view holds page 0 alone and each later view
					// holds two pages. Odd position p maps to view p/2+1 and even p to p/2, e.g.
					// 0→0, 1→1, 2→1, 3→2, 4→2.
					if (position % 2 != 0) {
						readerView.setDisplayedViewIndex((position/ 2) + 1
								+ pageOffset2);
					} else {
						readerView.setDisplayedViewIndex((position/ 2)
								+ pageOffset2);
					}
				}

				// Extra buttons show when an article's page number equals the tapped thumbnail
				// position.
				for (int i = 0; i < articlesCache.size(); i++) {
					if (articlesCache.get(i).getPgno().equals(String.valueOf(position))) {
						extraButtonsLayout.setVisibility(View.VISIBLE);
						break;
					} else if (extraButtonsLayout != null && extraButtonsLayout.getVisibility() == View.VISIBLE) {
						extraButtonsLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the orientation saved for this magazine+issue
				// is on disk before finish().
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isConfigChanged", false);
				editor.putInt("currentOrientation" + magazineId + issueId, viewMode);
				editor.commit();


					// A bookmark action outside the issue screen returns 104 with an empty Intent.
					// Every other close returns 150 with the built result.
					if (action.equalsIgnoreCase("bookmark")&&!isIssueScreen) {
						buildResultIntent();
						setResult(104, new Intent());
						finish();
					} else {
						Intent data = buildResultIntent();
						setResult(150, data);
						finish();
					}
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!controlsVisible) {
					actionButton
							.setBackgroundResource(R.drawable.show);
					showControls();
				} else {
					actionButton
							.setBackgroundResource(R.drawable.hide);
					hideControls();
				}
			}
		});
		rootView.findViewById(R.id.pdf_headerText)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (action.equalsIgnoreCase("bookmark")&&!isIssueScreen) {
							buildResultIntent();
							setResult(104, new Intent());
							finish();
						} else {
							Intent data = buildResultIntent();
							setResult(150, data);
							finish();
						}
					}
				});
		downloadButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {

					final int pCount = readerView.getDisplayedViewIndex();
					// The view index minus the empty placeholders before it gives the page number
					// used in file names.
					final int page = readerView.getDisplayedViewIndex()
							- countEmptyBefore(readerView.getDisplayedViewIndex());
					// Refresh only when both the .pdf and its rendered file exist. The rendered
					// files "<page>" and "<page>_1" are deleted and the .pdf is kept.
					if (new File(storagePath + "/" + page + ".pdf").exists()
							&& new File(storagePath + "/" + page).exists()) {
						if (downloadTask == null) {
							downloadTask = new DownloadTask();
						}
						new BackgroundTask<Integer, Void, Void>() {
							@Override
							protected Void doInBackground(Integer... params) {
								// params[1] is page, because the arguments are passed as (pCount,
								// page).
								File file = new File(storagePath + "/" + params[1]);
								if (file.exists())
									file.delete();
								File file1 = new File(storagePath + "/" + params[1] + "_1");
								if (file1.exists())
									file1.delete();
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// Reloading waits for onPostExecute, so it starts only after the
								// deletions have finished on the background thread.
								startLinkLoad(page, pCount, true);
							}
						}.executeOnExecutor(new ThreadPerTaskExecutor(), pCount, page);
					}
				} else {
					final int page = ((PDFPageView) readerView.getDisplayedView())
							.getPageNumber();
					final int pCount = ((PDFPageView) readerView.getDisplayedView())
							.getPagePosition();
					// Arguments arrive as (page, pCount), the reverse of the other branch.
					new BackgroundTask<Integer, Void, Void>() {
						@Override
						protected Void doInBackground(Integer... params) {
							int page = params[0];
							if (page != -1) {
								File file = new File(storagePath + "/" + page + ".pdf");
								if(file.exists()) {
									File file6 = new File(storagePath + "/" + page);
									if (file6.exists())
										file6.delete();
									File file7 = new File(storagePath + "/" + page + "_1");
									if (file7.exists())
										file7.delete();
								}
							}

							// The second page is skipped for page 0 and when pCount*2 equals
							// pageCount+pageOffset. For example, 19 pages with offset 1 skip it at
							// position 10.
							if (page != 0 && params[1]*2 != pageCount+pageOffset) {
								File file2 = new File(storagePath + "/" + (page + 1) + ".pdf");
								if(file2.exists()) {
									File file3 = new File(storagePath + "/" + (page + 1));
									if (file3.exists())
										file3.delete();
									File file4 = new File(storagePath + "/" + (page + 1) + "_1");
									if (file4.exists())
										file4.delete();
								}
							}

							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							startLinkLoad(page, pCount, true);
						}
					}.executeOnExecutor(new ThreadPerTaskExecutor(), page, pCount);
				}

			}
		});
		// Section "2" hides clipping and bookmarking.
		if (articleSection.equalsIgnoreCase("2")) {
			((LinearLayout) rootView.findViewById(R.id.img_clipping))
					.setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.bookmarklay))
					.setVisibility(View.GONE);
		}
        releaseAds();
	}
	public void updateReaderState() {
		if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
			currentPage2 = readerView.getDisplayedViewIndex();
		} else {
			// This is the inverse of the thumbnail mapping: view 0 is page 0, and view n starts at
			// page 2n-1 less the hidden pages before it, e.g. view 3 with none hidden gives page
			// 5.
			if(readerView.getDisplayedViewIndex()==0)
				currentPage2 = readerView.getDisplayedViewIndex() * 2;
			else
				currentPage2 = readerView.getDisplayedViewIndex() * 2 - 1 - countHiddenPagesBefore();
		}
		if (direction != null && direction.equalsIgnoreCase("1")) {
			loadingBar.setRotation(180);

			// When direction is "1" the bar is mirrored and filled from the end. For example, with
			// pageCount 20 and page 5 the progress is 16, against 6 otherwise.
			loadingBar.setProgress(pageCount - (currentPage2 - 1));
		} else {
			loadingBar.setProgress(currentPage2+ 1);
		}
		// An empty id or "0" counts as no signed-in user.
		if (userDetails != null && userDetails.getUserID() != null
				&& !userDetails.getUserID().isEmpty()
				&& !userDetails.getUserID().equalsIgnoreCase("0")) {
			userIdText.setText("" + userDetails.getUserID());
		} else {
			userIdText.setText("Pagebound");
		}

		// The user id is shown only on the second-to-last index and never in preview.
		if (currentPage2==(pageItems.size()-2) && !isPreview == true) {

				userIdText.setVisibility(View.VISIBLE);
		} else {
			userIdText.setVisibility(View.GONE);
		}
		int i2;


		// Guards the lookup when currentPage2 is past the last page item.
		if (pageItems.size() > currentPage2) {
			if (pageItems.get(currentPage2).getType().equals("pdf")) {
				// From here currentPage2 holds the printed page number rather than an index.
				// parseInt throws if the title or ad page number is not numeric.
				currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getTitle());
			} else {
				currentPage2 = Integer.parseInt(pageItems.get(currentPage2).getAdPageNo());
			}
			for (i2 = 0; i2 < articles.size(); i2++) {
				String pageNum = articles.get(i2).getPgno();
				if (pageNum.equals(String.valueOf(currentPage2))) {
					if (handler != null) {
						handler.removeCallbacks(autoHideTask);
					}
					// Any pending hide is cancelled first so only one is queued. It hides the
					// extras after 3 s unless the thumbnail strip is open.
					autoHideTask = new Runnable() {
						@Override
						public void run() {
							if (thumbnailGallery.getVisibility() == View.GONE) {
								extraButtonsLayout.setVisibility(View.GONE);
							}
						}
					};
					handler.postDelayed(autoHideTask, 3000); // 3 seconds
					break;
				} else if (pageNum.equals(String.valueOf(currentPage2)) || pageNum.equals(String.valueOf(currentPage2 + 1))) {
					if (pageNum.equals(String.valueOf(currentPage2 + 1))) {
						articleOffset = true;
					} else {
						articleOffset = false;
					}
					if (handler != null) {
						handler.removeCallbacks(autoHideTask);
					}
					autoHideTask = new Runnable() {
						@Override
						public void run() {
							if (thumbnailGallery.getVisibility() == View.GONE) {
								coverImage2.setVisibility(View.GONE);
							}
						}
					};
					handler.postDelayed(autoHideTask, 3000); // 3 seconds
					break;
				} else if (extraButtonsLayout != null) {
					coverImage2.setVisibility(View.GONE);
				}
			}
			// The partner page of a spread is the odd/even neighbour, e.g. 4→5 and 5→4. Past
			// pageItems.size() - pageOffset it falls back to 0.
			if (currentPage2 < pageItems.size() - pageOffset) {
				if (currentPage2 % 2 == 0) {
					i2 = currentPage2 + 1;
				} else {
					i2 = currentPage2 - 1;
				}
			} else {
				i2 = 0;
			}
			String j2 = Integer.toString(i2);
			// The bookmark icon is filled when either page of the spread is in bookmarkedPages,
			// which holds page numbers as strings.
			if (bookmarkedPages.contains("" + currentPage2)
					|| bookmarkedPages.contains(j2)) {
				if (currentPage2 <= pageItems.size() && i2 <= pageItems.size()) {
					if (currentPage2 < pageItems.size()) {
						if (pageItems.get(currentPage2).getType().equals("pdf")) {
							bookmarkButton.setImageResource(R.drawable.bookmark_done);
						}
					}
					if (i2 < pageItems.size()) {
						if (pageItems.get(i2).getType().equals("pdf")) {
							bookmarkButton
									.setImageResource(R.drawable.bookmark_done);
						}

					}
				}else {
					bookmarkButton
							.setImageResource(R.drawable.bookmark_done);
				}
			} else {
				bookmarkButton.setImageResource(R.drawable.bookmark);
			}
		}
	}

}
