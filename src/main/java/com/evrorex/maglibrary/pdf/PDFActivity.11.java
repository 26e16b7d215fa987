package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import analytics.NewsTracker;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.ArticleActivity;
import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.models.PageLink;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.shockwave.pdfium.PdfiumCore;
import db.DatabaseHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import library.BillingCallbacks;
import library.GoldPriceFragment;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageAdapter;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements
        ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener,
        SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener,
        BillingCallbacks.PurchaseListener,
        SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

	// ==================== Constants ====================

	final Context context;
	private final int maxPage;
	private final int maxPages;
	private final int bookmarkRequestCode;
	private final int displayWidth;
	private final int displayHeight;
	private final int pageMarginRight;
	private final int cropRequestCode;
	private final int paymentRequestCode;

	// ==================== Analytics & Views ====================

	private NewsTracker analyticsLogger;
	private View rootView;
	private ViewSwitcher pageSwitcher;
	public Button actionButton;
	private ReaderView readerView;
	private RelativeLayout rootLayout;
	private TextView docNameText, pageIndicator, storiesCountText;
	private LinearLayout bottomBar2, clippingLayout, bottomToolbar;
	private LinearLayout navLayout;
	private LinearLayout pageLayout, landOptionsLayout, extraButtonsLayout;
	private ImageView coverImage, coverImage2;
	private int currentPage;
	private PdfiumCore pdfiumCore;
	private int pageIndex;
	private int lastDisplayedIndex;

	// ==================== Page Data ====================

	public ArrayList<PageItem> pageItems;
	private ArrayList<PageItem> pageItems2;
	private PageAdapter pageAdapter;
	public String[] pageFiles;
	public boolean hasXml;
	public int viewMode;
	public int pageCount;
	public int pageOffset;
	private DatabaseHelper apiService;

	// ==================== Content Info ====================

	public String magazineId, issueId, coverUrl, categoryType, storagePath, bookTitle, direction, cacheDir, referrer;
	private String magazineName, editionName, layoutMode, pageFrequency, isGold;
	private String action, deviceType, encryptedFlag, authorName, viewType;
	private String articleTitle, articleTitle2, articleTitle3, currentUrl, currentTitle, articleType;

	// ==================== State ====================

	public boolean isDoublePage, controlsVisible, isPreview;
	public boolean imageClicked, cancelled;
	private boolean isArticleMode;
	private boolean configChanging;
	private boolean showSubscription;
	public int currentPage2;
	private int initialPage;
	private int retryCount;
	private int currentIndex;
	private ArrayList<GetKinesis> kinesisList;
	private ArrayList<Articles> articles, articles2;
	private ArrayList<Bookmarks> bookmarks;
	private ArrayList<AdvertisementPage> adPages;
	private IabHelper billingHelper;

	@SuppressLint("DefaultLocale")
	public void setupReader(Bundle savedInstanceState) {
		encryptedFlag.equals("1");

		// Anonymous reader that ties page lifecycle events (move, detach, settle, unsettle, taps)
		// back to this activity's toolbars, tracking and zoom state.
		readerView = new ReaderView(this) {
			private int hitIndex;
			@Override
			@SuppressLint("NewApi")
			protected void onMoveToChild(int viewIndex) {
				Log.d("wwwwww", "onMoveToChild: " + viewIndex);
				
				readerView.resetState();
				updatePageIndicator(viewIndex- 1);
				currentIndex = viewIndex;
				if (readerView.getDisplayedView() instanceof SubscribeViewLayout) {
					hideControls();
				}
				try {
					// In landscape double-page mode the displayed view is pinned to the top edge;
					// a failure here is only logged so the page change still completes.
					if (viewMode == 2 && isDoublePage) {
						if (Build.VERSION.SDK_INT >= 11) {
							readerView.getDisplayedView().setTop(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// In preview, reaching view index 7 logs a page event for the purchase options.
				if (isPreview && viewIndex == 7) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Page", "Preview purchase options");
					map.put("OS", "Android");
					AppUtils.logPageEvent(context, map);
				}
				if (readerView.getDisplayedView() instanceof PageView) {
					zoomLocked = false;
					PageView pageView = (PageView) readerView.getDisplayedView();
					pageView.resetPageState();
					TextSelectionView tb = pageView.selectionView;
					if (tb != null) {
						tb.pages = null;
					}
					TextSelectionView tb2 = pageView.secondSelectionView;
					if (tb2 != null) {
						tb2.pages = null;
						resetDisplayedPage();
					}
				}
				updatePageControls();

			}
			@Override
			protected void onPageDetached(View v) {
				// Each view type frees its own resources on detach; ad and web pages end their
				// campaign tracking before being cleared.
				if (v instanceof PageView) {
					PageView pv = (PageView) v;
					pv.releasePage();
				}else if (v instanceof AdPageView) {
					endCampaignTrack(((AdPDFPageView) v).getCampaignTrack());
					((AdPageView)v).clearFullPage();

				}else if(v instanceof WebPageView) {
					WebPageView pv = (WebPageView) v;
					endCampaignTrack(pv.getCampaignTrack());
					pv.setPage("0", null);
				}
			}
			@Override
			protected void onChildLaidOut(int index, View v) {
			}
			@Override
			protected void onSettle(View view) {
				// Preview wraps pages in a FrameLayout, so the real page is its first child.
				if (isPreview && view instanceof FrameLayout) {
					view = ((FrameLayout) view).getChildAt(0);
				}

				if (view instanceof PageView) {
					if (hasXml) {
						if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
							((PageView) view).showSinglePageOverlay();

						}
						else {
							((PageView) view).showDoublePageOverlay();
						}
					}
					// Landscape double-page treats a scale of exactly 1 as the base zoom.
					if (viewMode == 2 && isDoublePage && zoomScale == 1) {
						zoomScale = baseZoom;
					}
					// Within 0.05 above baseZoom a double-page spread still counts as unzoomed;
					// e.g. baseZoom 1.2 and zoomScale 1.24 draws the base page rather than a
					// high-quality patch.
					if (zoomScale == baseZoom || (viewMode == 2 && isDoublePage && zoomScale < baseZoom + 0.05)) {
						((PageView) view).drawBasePage();
						if (viewMode == 2 && isDoublePage) {
							Log.d("@@@", "onSettle:addHq ");
							((PageView) view).addHq(false);
						}
						updateReaderState();
						actionButton.setVisibility(View.GONE);
						if (controlsVisible) {
							bottomBar2.setVisibility(View.VISIBLE);
							clippingLayout.setEnabled(true);
							clippingLayout.setClickable(true);
							navLayout.setClickable(true);
							navLayout.setEnabled(true);
							if (viewMode == 2) {
								landOptionsLayout.setVisibility(View.VISIBLE);
							} else {
								landOptionsLayout.setVisibility(View.GONE);
							}
						}
						if (configChanging) {
							((PageView) view).resetPageState();
							configChanging = false;
						}

					} else {
						Log.d("@@@", "onSettle:addHq1 ");
						((PageView) view).addHq(false);
						return;
					}
				} else if (view instanceof WebPageView) {
					// Web pages are shown at scale 1 only; the same index is set again so the view
					// is laid out at that scale.
					if (zoomScale != 1) {
						int currentPage = readerView.getDisplayedViewIndex();
						ReaderView.zoomScale = 1;
						readerView.setDisplayedViewIndex(currentPage);
					}
					WebPageView pageView = (WebPageView) view;
					pageView.resumeContent();
					pageView.settled();

					if (!controlsVisible) {
						actionButton
								.setBackgroundResource(com.evrorex.maglibrary.R.drawable.show);
					} else {
						actionButton
								.setBackgroundResource(com.evrorex.maglibrary.R.drawable.hide);
						bottomBar2.setVisibility(View.GONE);
						clippingLayout.setEnabled(false);
						clippingLayout.setClickable(false);
						navLayout.setClickable(false);
						navLayout.setEnabled(false);
						pageLayout.setOrientation(LinearLayout.HORIZONTAL);
						landOptionsLayout.setVisibility(View.GONE);
					}
					extraButtonsLayout.setVisibility(View.GONE);
					actionButton.setVisibility(View.VISIBLE);

				} else if (view instanceof AdPDFPageView) {
					if(zoomScale==baseZoom || (viewMode == 2 && isDoublePage && zoomScale < baseZoom + 0.05)) {
						((AdPDFPageView) view).showFullAd();
					}else {
						((AdPDFPageView) view).loadAdHighQuality(false);
						return;
					}
				}
				if (controlsVisible) {
					syncGallery();
				}
			}

			@Override
			protected void onUnsettle(View view) {
				if(view instanceof PageView) {
					PageView pv = (PageView) view;
					pv.clearHq();
				}else if(view instanceof AdPageView){
					AdPageView pv = (AdPageView) view;
					pv.clearRender();
				}else if(view instanceof WebPageView) {
					WebPageView pv = (WebPageView) view;
					pv.pauseContent();
				}
			}


			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				return super.onScaleBegin(d);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
									float distanceX, float distanceY) {
				// While controls are shown, scrolls are passed on with null events and zero
				// distance so the page does not pan.
				if (controlsVisible) {
					return super.onScroll(null, null, 0.0f, 0.0f);
				} else {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			}


			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// With controls visible a tap only hides them; links and articles are hit-tested
				// only when controls are hidden.
				if (controlsVisible) {
					hideControls();
				} else {
					if (readerView.getDisplayedView() instanceof AdPageView) {
						AdPDFPageView pageView = ((AdPDFPageView) readerView.getDisplayedView());
						if (pageView != null) {
							String url = "";
							PageLink pg = pageView.getLinkAt(e.getX(), e.getY());
							if(pg!=null){
								url = pg.getUrl();
								Interactive interactive = pg.getInteractive();
							if (url != null && !url.isEmpty()) {
								handleLink(url,interactive.getCampid(),true);

								// "mgevent" links are tracked as interactive events; PDF, market
								// and YouTube links are tracked as web links with a timestamp in
								// seconds.
								if (url.startsWith("mgevent")) {
									trackInteractive(url, true, interactive);
								} else if (url.endsWith(".pdf") || url.startsWith("market") || url.contains("youtube.com")) {
									analyticsLogger.trackEvent(magazineId, bookTitle, issueId, "1", "0", currentPage2 + "", deviceType, "Android", (System.currentTimeMillis() / 1000) + "", referrer, "WebLink", url);
								} else {
									trackInteractive(url, false, interactive);
								}
							} else {
								if (!controlsVisible) {
									showControls();
								} else {
									hideControls();
								}
							}
						} else {
							if (!controlsVisible) {
								showControls();
							} else {
								hideControls();
							}
						}
					}
					}else if(readerView.getDisplayedView() instanceof PageView){
						PDFPageView pageView = ((PDFPageView) readerView.getDisplayedView());

						// Maps the view index to a page item. In single-page or landscape
						// double-page mode each view is one page. Otherwise view 0 is the cover
						// alone and view n starts at item 2n-1, less hidden pages; e.g. view 3
						// with none hidden is item 5.
						if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
							hitIndex = readerView.getDisplayedViewIndex();
						} else {
							if (readerView.getDisplayedViewIndex() == 0) {
								hitIndex = readerView.getDisplayedViewIndex();
							} else {
								int viewIndex = readerView.getDisplayedViewIndex() * 2
										- 1 - countHiddenPagesBefore();
								hitIndex = viewIndex;
							}
						}
						// The last spread can point past the list, so the index is clamped to the
						// last item.
						if (hitIndex >= pageItems.size()) {
							hitIndex = pageItems.size() - 1;
						}
						// Only "pdf" items have a numeric title, which becomes the current page
						// number.
						if (pageItems.get(hitIndex).getType()
								.equals("pdf")) {
							currentPage2 = Integer.parseInt(pageItems.get(hitIndex).getTitle());

						}


						if (pageView != null) {
							boolean taped = false;
							String[] link = pageView.getLinkAt(e.getX(), e.getY());
							ArrayList<Articles> clickable = pdfiumCore.r(currentPage2, viewMode != 1);
						if (link != null && link.length > 0) {
							handleLink(link[0],link[1],false);
							taped = true;

						}
						if (clickable != null && clickable.size() > 0) {
								for (Articles article : clickable) {
									// The tap point is made relative to the page view, and both it
									// and the article rectangle are divided by zoomScale before
									// the hit test.
									float left = (e.getX() - pageView.getLeft()) / zoomScale;
									float top = (e.getY() - pageView.getTop()) / zoomScale;
									Log.e("click", left + "-" + top);
									Log.e("clickRect", article.getCoOrdinatesRect().toString());
									RectF rect = article.getCoOrdinatesRect();

									rect.left = rect.left / zoomScale;
									rect.top = rect.top / zoomScale;
									rect.right = rect.right / zoomScale;
									rect.bottom = rect.bottom / zoomScale;

									if (rect.contains(left, top)) {
										int position = -1;
										// Keeps the last matching article; position stays -1 when
										// no article id matches.
										for (int i = 0; i < articles2.size(); i++) {
											if (articles2.get(i).getArtid().equals(article.getArtid())) {
												position = i;
											}
										}

										Intent intentArt = new Intent(PDFActivity.this, ArticleActivity.class);
										intentArt.putExtra("articlemodel", articles2);
										intentArt.putExtra("position", position);
										intentArt.putExtra("pagemodel", pageItems2);
										// Article types "3" and "4" open in full-read mode.
										if (articleType.equalsIgnoreCase("3") || articleType.equalsIgnoreCase("4")) {
											intentArt.putExtra("isFullRead", true);
										}
										intentArt.putExtra("from", "pdf");
										intentArt.putExtra("magazineName", magazineName);
										intentArt.putExtra("magazineId", magazineId);
										intentArt.putExtra("editionName", articleTitle3);
										intentArt.putExtra("editionId", issueId);

										intentArt.putExtra("isHighlight", true);
										intentArt.putExtra("isFrom", "Reader Highlight");
										startActivity(intentArt);
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("OS", "Android");
										map.put("Action", "ezread+ highlighter");
										map.put("Page", "Magazine Reader Page");
										map.put("Type", "ezread+");
										AppUtils.logActionEvent(PDFActivity.this, map);
										taped = true;

									}
								}
							}
						// A tap that hit no link and no article toggles the controls.
						if (!taped) {
							if (!controlsVisible) {
								showControls();
							} else {
								hideControls();
							}
						}
					}
						updatePageControls();

				}
				}
				return super.onSingleTapConfirmed(e);
			}


		};

		// Set up page adapter based on view type
		if (viewType.equalsIgnoreCase("1")) {
			pageAdapter = new PageAdapter(this, pdfiumCore, storagePath,
					pageItems, pageOffset, layoutMode, direction, cacheDir,
					magazineId, issueId, "0", showSubscription, bookTitle,
					magazineName,isArticleMode);

		} else {
			pageAdapter = new PageAdapter(this, pdfiumCore, storagePath,
					pageItems, pageOffset, layoutMode, direction, cacheDir,
					magazineId, issueId, isGold, showSubscription, bookTitle,
					magazineName,isArticleMode);
		}
		readerView.setAdapter(pageAdapter);
		pageAdapter.notifyDataSetChanged();
		// The zoom values are static and shared, so they are reset to 1 before the first page is
		// laid out.
		ReaderView.baseZoom = 1;
		ReaderView.zoomScale = 1;
		initViews();
		// The magazine name is prefixed only when the issue differs from the magazine and the name
		// is non-empty.
		if (issueId != null && magazineId != null && magazineName != null && !magazineId.equals(issueId) && !magazineName.isEmpty()) {
			docNameText.setText(magazineName + ", " + editionName);
		}else {
			docNameText.setText(editionName);
		}

		if (getIntent().getAction() != null && getIntent().getAction().equals("ezReadthumbRedirection")) {
			
			try {
				// retryCount holds a 1-based page; zero or negative gives page 0.
				if (retryCount <= 0) {
					initialPage = 0;
				} else {
					initialPage = retryCount - 1;
				}
			} catch (Exception e) {
				initialPage = 0;
			}
			// In preview, pageFiles lists 1-based page numbers of the preview pages; the requested
			// page becomes its position in that list, or 0 if it is not a preview page.
			if (isPreview) {
				boolean pageFound = false;
				for (int i = 0; i < pageFiles.length; i++) {
					if (initialPage == (Integer.parseInt(pageFiles[i]) - 1)) {
						initialPage = i;
						pageFound = true;
						break;
					}
				}
				if (!pageFound) {
					initialPage = 0;
				}
			}
		} else {
			if (action.equalsIgnoreCase("bookmark")) {
				try {
					// The "page" extra is 1-based; a missing or non-numeric value gives page 0.
					initialPage = Integer.parseInt(getIntent()
							.getStringExtra("page")) - 1;
				} catch (Exception e) {
					initialPage = 0;
				}
				if (isPreview) {
					boolean pageFound = false;
					for (int i = 0; i < pageFiles.length; i++) {
						if (initialPage == (Integer.parseInt(pageFiles[i]) - 1)) {
							initialPage = i;
							pageFound = true;
							break;
						}
					}
					if (!pageFound) {
						initialPage = 0;
					}
				}
				// Page to view index: single-page mode uses the page itself; double-page uses
				// page/2 when even and page/2+1 when odd, plus the count from countEmptyThrough;
				// e.g. page 5 with a count of 0 is view 3.
				pageIndex = countEmptyThrough(initialPage);
				if (viewMode == 1) {
					readerView.setDisplayedViewIndex(initialPage + pageIndex);
				} else if (initialPage % 2 == 0) {
					readerView.setDisplayedViewIndex(initialPage / 2 + pageIndex);
				} else {
					readerView.setDisplayedViewIndex((initialPage / 2) + 1 + pageIndex);
				}
			} else {
				// The last orientation and page are saved per magazine and issue, keyed by
				// magazineId + issueId.
				SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
				int orientation = preferences.getInt("currentOrientation"
						+ magazineId + issueId, viewMode);

				if (pageOffset == 0) {
					pageIndex = 0;
				} else {
					// Items with an empty device path up to the saved position are counted so the
					// restored index skips them.
					int addPages = preferences.getInt("currentAddPageCount", 0);
					int checkPoint = 0;

					if (orientation == 1) {
						checkPoint = preferences.getInt("page" + magazineId + issueId, 0);
					} else {
						// A page saved in double-page mode is turned into a single-page position;
						// e.g. saved view 3 is position 5.
						checkPoint = preferences.getInt("page" + magazineId + issueId, 0) * 2 - 1;
					}
					for (int i = 0; i < checkPoint + addPages; i++) {
						if (i < pageItems.size()) {
							if (pageItems.get(i).getDevicePath().equals("")) {
								pageIndex++;
							}
						}
					}
				}

				// Direction "0" restores the saved page only when both the "0.pdf" and "0" entries
				// exist for the issue; otherwise reading starts at view 0.
				if (direction.equals("0")) {
					if (new File(EvrorexApp.rootPath + "/" + magazineId + "/"
							+ magazineId + "/" + issueId + "/0.pdf").exists() && new File(EvrorexApp.rootPath + "/" + magazineId + "/"
							+ magazineId + "/" + issueId + "/0").exists()) {
						initialPage = preferences.getInt("page" + magazineId
								+ issueId, 0);
						// After a configuration change or an orientation mismatch the saved index
						// is converted into the current mode; preview without a configuration
						// change starts at view 0.
						if (preferences.getBoolean("isConfigChanged", false) || orientation != viewMode) {
							if(!preferences.getBoolean("isConfigChanged", false) && isPreview){
								readerView.setDisplayedViewIndex(0);
							}else{
								if (viewMode == 1) {
									readerView.setDisplayedViewIndex(initialPage * 2 - 1 + pageIndex);
								} else if (initialPage % 2 == 0) {
									readerView.setDisplayedViewIndex(initialPage / 2 + pageIndex);
								} else {
									readerView.setDisplayedViewIndex((initialPage / 2) + 1 + pageIndex);
								}
							}
						} else {
							if (isPreview) {
								readerView.setDisplayedViewIndex(0);
							} else {
								readerView.setDisplayedViewIndex(initialPage + pageIndex);
							}
						}
					} else {
						initialPage = 0;
						readerView.setDisplayedViewIndex(0);
					}
				} else {
					// Any other direction opens at the end: the last item in single-page mode,
					// size/2 + 1 in double-page mode.
					if (viewMode == 1) {
						readerView.setDisplayedViewIndex(pageItems.size() - 1);
					} else {
						readerView.setDisplayedViewIndex((pageItems.size() / 2) + 1);
					}
				}
			}
		}


		// Builds a map from target position to ad page item. Each interactive is placed by, in
		// order of precedence: pread "1" (before reading), an explicit page, "adafter" N pages
		// after the current position, the issue's page frequency, or position 0.
		HashMap<Integer, PageItem> adPageMap = new HashMap<Integer, PageItem>();
		ArrayList<Interactive> listInteractives = apiService.getInteractives(magazineId, isPreview);
		if (listInteractives!=null && listInteractives.size() > 0) {
			int pageCreated = 3;
			int lastPageAdded = 0;
			boolean isAfter = false;
			int afterPage = 3;
			ArrayList<String> pageAdded = new ArrayList<>();
			for (int i = 0; i < listInteractives.size(); i++) {
				Interactive interactive = listInteractives.get(i);
				int index = 0;
				if (viewMode == 1) {
					index = readerView.getDisplayedViewIndex();
				} else {
					index = readerView.getDisplayedViewIndex() * 2 - 1;
				}

				if (interactive.getPread() != null && !interactive.getPread().isEmpty() && interactive.getPread().equals("1")) {
					isAfter = false;
					if (readerView.getDisplayedViewIndex() == 0) {
						index = 0;
					}
				} else if (interactive.getPage() != null && !interactive.getPage().isEmpty() && !interactive.getPage().equals("0")) {
					isAfter = false;
					int pageNo = Integer.parseInt(interactive.getPage());
					if (pageNo < index) {
						if (viewMode == 1 || isDoublePage) {
							readerView.setDisplayedViewIndex(readerView.getDisplayedViewIndex() + 1);
						} else {
							readerView.setDisplayedViewIndex(readerView.getDisplayedViewIndex() + 2);
						}

					}
					index = pageNo;
				} else if (interactive.getAdafter() != null && !interactive.getAdafter().isEmpty() && !interactive.getAdafter().equals("0")) {
					isAfter = true;
					afterPage = Integer.parseInt(interactive.getAdafter());
					if(index%2==0){
						index = index + lastPageAdded + afterPage + countEmptyBefore(index);
					}else{
						index = index + lastPageAdded + afterPage + 1 + countEmptyBefore(index);
					}
				} else if (pageFrequency != null && !pageFrequency.isEmpty() && !pageFrequency.equals("0")) {
					isAfter = true;
					afterPage = Integer.parseInt(pageFrequency);
					if(index%2==0){
						index = index + lastPageAdded + pageCreated + countEmptyBefore(index);
					}else{
						index = index + lastPageAdded + pageCreated + 1 + countEmptyBefore(index);
					}
				} else {
					isAfter = true;
					index = 0;
				}

				// A target equal to an existing ad page, to the page after it, or to an already
				// used index is pushed on by afterPage; going past pageCount + pageOffset restarts
				// from afterPage and rescans.
				if (adPages != null && adPages.size() != 0) {
					for (int j = 0; j < adPages.size(); j++) {
						if (Integer.parseInt(adPages.get(j).getPage()) == index ||
								Integer.parseInt(adPages.get(j).getPage()) + 1 == index || pageAdded.contains("" + index)) {
							index = index + afterPage;
							pageCreated = pageCreated + afterPage;
						}
						if(index>=pageCount+pageOffset){
							lastPageAdded = lastPageAdded + afterPage;
							index = pageCreated = afterPage;
							j = 0;
						}
					}


				} else {
					// With no ad pages, a target past the end restarts from afterPage and moves
					// away from used indexes within one page.
					if(index>=pageCount+pageOffset) {
						lastPageAdded = lastPageAdded + afterPage;
						if (pageAdded.size() > 0) {
							pageCreated = afterPage;
							index = afterPage;
							for (int j = 0; j < pageAdded.size(); j++) {
								int pageIndex = Integer.parseInt(pageAdded.get(j));
								if (pageIndex == index
										|| pageIndex + 1 == index
										|| pageIndex - 1 == index) {
									index = index + afterPage;
									pageCreated = pageCreated + afterPage;
									j = 0;
								}
							}
						} else {
							index = pageCreated = afterPage;
						}
					}
				}

				// The index is recorded as used even if the item is not placed below.
				pageAdded.add("" + index);

				PageItem adPageItem = null;
				// Type "5" becomes an "adpdf" page; every other type becomes a "zip" page.
				if (interactive.getType().equals("5")) {
					adPageItem = new PageItem(
							interactive.getTitle(),
							"adpdf", "",
							interactive.getPath(), interactive.getThumb(),
							"", "" + (index - 1), true,interactive,interactive.getCampid());
				} else {
					adPageItem = new PageItem(
							interactive.getTitle(),
							"zip", "",
							interactive.getPath(), interactive.getThumb(),
							"", "" + (index - 1), true,interactive,interactive.getCampid());
				}
				// An ad is placed only where the item at the target has a numeric device path; an
				// out-of-range index or a non-numeric path is logged and the ad is dropped.
				try {
					String devicePath = pageItems.get(index).getDevicePath();
					if (devicePath!=null&&!devicePath.isEmpty()) {
						int pageNo = Integer
								.parseInt(devicePath);
						if (interactive.getPread() != null && !interactive.getPread().isEmpty() && interactive.getPread().equals("1") && readerView.getDisplayedViewIndex() == 0) {
							adPageMap.put(0,adPageItem);
						} else {
							// An odd page number keeps the index; an even one moves the ad to
							// index + 1.
							if (pageNo % 2 == 1) {
								adPageMap.put(index,
										adPageItem);
							} else {
								adPageMap.put(index + 1,
										adPageItem);
							}
						}
						// pageOffset grows by one for every ad that is placed.
						pageOffset = pageOffset + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isAfter) {
					pageCreated = pageCreated + afterPage;
				}
			}
		}

		// Keys are visited in HashMap order, not sorted. Preview inserts at the list position;
		// otherwise the key is matched against each item's device path page number.
		if (adPageMap.size() > 0) {
			if(isPreview){
				for (Integer ind : adPageMap.keySet()) {
					if(ind == 0){
						pageItems.add(0, adPageMap.get(ind));
					}else {
						for (int i = 0; i < pageItems.size(); i++) {
							try {
								if (i == ind) {
									pageItems.add(i, adPageMap.get(ind));
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}else {
				for (Integer ind : adPageMap.keySet()) {
					if(ind == 0){
						pageItems.add(0, adPageMap.get(ind));
					}else {
						for (int i = 0; i < pageItems.size(); i++) {
							try {
								if(!pageItems.get(i).getDevicePath().isEmpty()) {
									int pageNo = Integer
											.parseInt(pageItems.get(i).getDevicePath());
									if (pageNo == ind) {
										pageItems.add(i, adPageMap.get(ind));
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// The list now includes ad pages, so the thumbnail target is positioned again using the
		// same page-to-view conversion as above.
		if (getIntent().getAction() != null && getIntent().getAction().equals("ezReadthumbRedirection")) {
			if (getIntent().hasExtra("pdfPos")) {
				pageIndex = countEmptyThrough(initialPage);
				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
					lastDisplayedIndex = initialPage;
					readerView.setDisplayedViewIndex(initialPage);
				} else if ((initialPage - pageIndex) % 2 == 0) {
					lastDisplayedIndex = ((initialPage - pageIndex) / 2) + pageIndex;
					readerView.setDisplayedViewIndex(lastDisplayedIndex);
				} else {
					lastDisplayedIndex = ((initialPage - pageIndex) / 2) + 1 + pageIndex;
					readerView.setDisplayedViewIndex(lastDisplayedIndex);
				}
			}
		}
		if (pageAdapter != null) {
			pageAdapter.setPageOffset(pageOffset);
		}
		// The adapter is refreshed at the current index so inserted ad pages take effect without
		// moving the reader.
		readerView.refreshAdapter(pageAdapter, readerView.getDisplayedViewIndex());
		pageAdapter.notifyDataSetChanged();

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundResource(com.evrorex.maglibrary.R.drawable.tiled_background);
		// The reader is added first so rootView is drawn above it as the control overlay.
		rootLayout.addView(readerView);
		rootLayout.addView(rootView);

		setContentView(rootLayout);
	}

}
