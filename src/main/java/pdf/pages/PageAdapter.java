/*
 * Supplies the views for a page reader, turning each adapter position into a PageItem and then
 * into a view. The view is a rendered document page, an ad document page, a web or script ad page,
 * or a subscribe prompt in preview mode. getCount and getView both read the hosting PDFActivity's
 * viewMode, isDoublePage, isPreview, pageCount, direction and displayed page index, so those
 * values must be set before views are requested. getView first resolves the item into pageNumber
 * or into ad fields held on the instance, then picks a view type, reusing convertView when it has
 * the matching class. Because per-call results live in fields, getView relies on one call running
 * at a time.
 */
package pdf.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.pdf.AdPDFPageView;
import com.evrorex.maglibrary.pdf.AdPageView;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.PDFPageView;
import com.evrorex.maglibrary.pdf.PageView;
import com.evrorex.maglibrary.pdf.SubscribeViewLayout;
import com.evrorex.maglibrary.pdf.WebPageView;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {

	/**
	 * Public flag set from outside. The first zip ad page that finds an index.html clears it and
	 * loads the blank "0" page into a reset web view instead of the ad.
	 */
	public boolean reloadPending = false;
	private int pageOffset;
	private final Context context;
	private String pageUrl;
	private boolean isAdPage = false;
	private String pageType;
	private Interactive interactive;
	private PdfiumCore pdfium;
	private String pdfKey;
	private int currentPosition;
	private String pageNo;
	private ArrayList<PageItem> items;
	private String pdfPath;
	private boolean subscribeEnabled = false;
	private PDFActivity activity = null;
	private String layoutMode = "";
	private String subscribeTitle = "";
	private String subscribeText = "";
	private String userId = "";
	private String subscribeLabel = "";
	private String documentName = "";
	private int currentIndex;
	private int fitWidth = 0, fitHeight = 0;
	private String subscribeSuffix = "";
	private boolean fitToWidth;

	public PageAdapter(final Context context, final PdfiumCore pdfium,String pdfPath,final ArrayList<PageItem> items,int pageOffset,String pdfKey,String layoutMode,String document,String title,String message,String buttonLabel,boolean isSubscribeEnabled,String userId,String subscribeSuffix, boolean fitToWidth) {
		this.context = context;
		// The context must be a PDFActivity; any other Context makes this cast throw
		// ClassCastException.
		activity = (PDFActivity)context;
		this.pageOffset = pageOffset;
		this.pdfPath = pdfPath;
		this.items=items;
		this.pdfKey = pdfKey;
		this.layoutMode = layoutMode;
		this.documentName = document;
		this.subscribeSuffix = subscribeSuffix;
		subscribeTitle = title;
		subscribeText = message;
		subscribeLabel = buttonLabel;
		this.userId = userId;
		this.pdfium = pdfium;
		this.subscribeEnabled = isSubscribeEnabled;
		this.fitToWidth = fitToWidth;
	}

	/**
	 * The new value is read by getCount and by the spread index math on their next call.
	 */
	public void setPageOffset(int newOffset) {
		this.pageOffset = newOffset;
	}

	@Override
	public int getCount() {

		// Single-page mode gives one position per item. Spread mode gives cover plus spreads plus
		// last page: with pageCount 10 and pageOffset 0, that is 10/2+0+1 = 6 positions.
		if (activity.viewMode==1||(activity.viewMode==2&&activity.isDoublePage)) {


			if(activity.isPreview) {
				// Preview adds one slot past the items for the subscribe page.
				return items.size() + 1;
			}else{
				return items.size();
			}

		}else return (activity.pageCount/2)+pageOffset+1;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		int pageNumber = 0;
		int itemIndex = 0;
		
		// These fields carry results from earlier calls, so they are reset before the current
		// position is resolved.
		pageType = "";
		isAdPage = false;
        interactive = null;
        currentPosition = position;
		if (activity.viewMode==1||(activity.viewMode==2&&activity.isDoublePage)) {
			int index = position;
			// Only positions beyond items.size() are clamped. Position == items.size() is left as
			// is because in preview it is the subscribe slot.
			if(position>items.size()){
				index = items.size()-1;
			}
			if(layoutMode.equals("1")&&activity.isPreview){

				// Shifts every item one position later, so position p shows item p-1.
				index = position-1;
			}
			currentIndex = index;
			itemIndex = index;
				try{

                    // In preview the last slot is the subscribe page, so no item is read for it.
                    if(!activity.isPreview || position != (getCount()-1))
                    {
						if (!items.get(index).getDevicePath().equals(""))
						{
                        pageNumber = Integer.parseInt(items.get(index).getDevicePath());
						}else {
							isAdPage = true;
							pageUrl = items.get(index).getUrl();
							pageNo = items.get(index).getAdPageNo();
							pageType = items.get(index).getType();
						}

                            }

				}catch (Exception e){
					// An out-of-range index or an unparsable devicePath lands here. pageNumber
					// stays 0 and isAdPage stays false, so the PDF branch renders page 0.
					e.printStackTrace();
				}

		}else {
			// Spread mode: position 0 is the cover, shown alone. A cover item with an empty
			// devicePath is shown as an ad page.
			if (position == 0){

				if(items.get(0).getDevicePath().isEmpty()){
					//cover page is ad
					isAdPage = true;
					pageUrl = items.get(0).getUrl();
					pageType = items.get(0).getType();
					pageNo = items.get(0).getAdPageNo();
				}else {

					currentIndex = 0;
					pageNumber = Integer.parseInt(items.get(0).getDevicePath()); // cover page item path
				}


			} else if (position == (activity.pageCount / 2) + pageOffset) { // last page

				// Position pageCount/2+pageOffset is getCount()-1. It always shows the final
				// item's page, parsed without an ad check, so that item needs a numeric
				// devicePath.
				pageNumber = Integer.parseInt(items.get(items.size()-1) // last page item path
						.getDevicePath());

			} else {

				// count the ad items (no device path) before this spread
				int offset = 0;
				// The loop bound shrinks as ads are found, because each ad pulls the target index
				// back by one. Trace for position 2 with item 1 an ad: the bound starts at 3; i=0
				// is not an ad, i=1 is, so offset becomes 1 and the bound drops to 2; the loop
				// stops at i=2 with offset 1.
				if (pageOffset != 0) {
					for (int i = 0; i < (position * 2 - 1 - offset); i++) {
						try {

							if ((items.get(i).getDevicePath()).equals(""))
								offset++;
						} catch (ArrayIndexOutOfBoundsException exp) {

							exp.printStackTrace();

						} catch (Exception e) {

							e.printStackTrace();

						}
					}
				}
				int index = position,cAdIndex;

				// When the cover is an ad, the spread index is shifted down by one for
				// currentIndex.
				if(items.get(0).getDevicePath().isEmpty()){

					currentIndex = position-1;

				}else{
					currentIndex = position;

				}


				// Right after an ad cover, position 1 uses item 1 directly and skips the offset
				// formula.
				if(position==1&&items.get(0).getDevicePath().isEmpty()) {
					cAdIndex=index;
				}else {
					// Each spread after the cover maps to item position*2-1 minus the ads before
					// it. For example, position 3 with no ads gives index 5, and position 2 with
					// one ad gives 2. The clamp keeps the final spreads inside the list.
					cAdIndex = (position * 2) - 1 - offset;
					if (cAdIndex >= items.size()) {
						cAdIndex = items.size() - 1;
					}
				}
				itemIndex = cAdIndex;

				if (items.get(cAdIndex).getDevicePath().equals("")) {
					isAdPage = true;
					pageUrl = items.get(cAdIndex).getUrl();
					pageType = items.get(cAdIndex).getType();
					pageNo = items.get(cAdIndex).getAdPageNo();

				} else
					pageNumber = Integer.parseInt(items.get(cAdIndex)
							.getDevicePath());
			}
		}

		// Both points start at the parent's current size. They are separate objects, so a view
		// that changes one does not affect the other.
		final Point point = new Point(parent.getWidth(), parent.getHeight());
		final Point pdfPageSize = new Point(parent.getWidth(), parent.getHeight());
		if (isAdPage) {

			// "adpdf" ads are rendered with pdfium into an AdPDFPageView. The temp image is looked
			// up under the app's basePath /ads folder, keyed by the item's campaign id.
			if (pageType.equals("adpdf")) {
				final String url = EvrorexApp.basePath + "/ads";
				String campid = items.get(itemIndex).getCampaignId();
				Interactive adInt = items
						.get(itemIndex).getInteractive();
				final AdPageView pageView;
				if (convertView != null && convertView instanceof AdPDFPageView)
					pageView = (AdPDFPageView) convertView;
				else {

					pageView = new AdPDFPageView(context, pdfium, point,
							pdfKey, campid, adInt);
				}
				pageView.reset();
				// The temp image is set only for the displayed position and its two neighbours, so
				// views further away skip that work.
				if (currentPosition == activity.getDisplayedPageIndex()||currentPosition == activity.getDisplayedPageIndex()+1||currentPosition == activity.getDisplayedPageIndex()-1){
				pageView.setPageTempImage(url, campid);
				}
				return pageView;
			} else {
				final WebPageView pageView;
				if (convertView != null && convertView instanceof WebPageView)
					pageView = (WebPageView) convertView;
				else {

					pageView = new WebPageView(context, parent);
				}
				pageView.clearPage();
				// A reused web view is cleared and pointed at "0" first, so it never shows an
				// earlier page. A type not matched below stays on that blank page.
				pageView.setPage("0", null);
				if (pageType.equals("zip")) {
					File file;
					String pageURL = "";
					// Without an Interactive, the ad folder is pdfPath/ads/<adPageNo>. With one,
					// it is the app's basePath /ads/<campid>/<title>, and pageNo takes the title.
					if ((interactive = items.get(itemIndex)
							.getInteractive()) == null) {
						pageURL = pdfPath + "/ads/" + pageNo;
						file = new File(pageURL);
					} else {

						pageURL = EvrorexApp.basePath + "/ads/"
								+ interactive.getCampid() + "/"
								+ interactive.getTitle();
						file = new File(pageURL);
						pageNo = interactive.getTitle();
					}

					if (file.exists()) {
						File indexof = new File(pageURL + "/index.html");
						// An index.html at the folder root is used directly. Otherwise each
						// immediate subfolder is checked for its own index.html.
						if (indexof.exists()) {

							if (reloadPending) {
								reloadPending = false;
								pageView.resetWebView();
								pageView.setPage("0", null);
							} else {

								pageView.setPage("file://" + pageURL
										+ "/index.html", interactive);
							}

						} else {
							// Every subfolder that has an index.html calls setPage in turn, so
							// with several matches each later call follows the earlier one.
							// reloadPending is cleared at the first match only.
							for (int i = 0; i < file.list().length; i++) {
								File urlValid = new File(pageURL + "/"
										+ file.list()[i] + "/index.html");

								if (urlValid.exists()) {

									if (reloadPending) {
										reloadPending = false;
										pageView.resetWebView();
										pageView.setPage("0", null);
									} else {

										pageView.setPage(
												"file://" + pageURL + "/"
														+ file.list()[i]
														+ "/index.html",
												interactive);
									}
								}
							}

						}

					}
				} else if (pageType.equals("url") || pageType.equals("html")) {
					// An absent user id becomes "0", and that value stays in the field for later
					// calls.
					if (userId == null || userId.isEmpty())
						userId = "0";
					// Each MGZ_USR_ID token in the page URL is replaced with the user id before
					// loading.
					if (pageUrl.contains("MGZ_USR_ID")) {
						pageUrl = pageUrl.replace("MGZ_USR_ID", userId);
					}
					pageView.setPage(pageUrl, null);
				} else if (pageType.equals("script")) {
					pageView.runScript(pageUrl);
				}
			return pageView;
			}

		} else {



			// End-of-list subscribe page: the slot past the last item in single-page preview, when
			// direction is "0" or empty.
			if((position == items.size() && activity.isPreview && (activity.viewMode==1||(activity.viewMode==2&&activity.isDoublePage)))&&(((PDFActivity)context).direction.equalsIgnoreCase("0") || ((PDFActivity)context).direction.equalsIgnoreCase(""))){

				// subscribe page

				if(screenWidth==0){


					// Runs only while screenWidth is 0, so the screen size is measured once and
					// cached. On API 17 and above, width comes from getRealSize (the whole
					// display) and height from getSize (the app area). Below 17, both come from
					// getSize.
					Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

					Point size = new Point();

					Point actualSize = new Point();

					if(Build.VERSION.SDK_INT>=17){
						display.getRealSize(size);

						display.getSize(actualSize);

						screenWidth = size.x;
						screenHeight = actualSize.y;
					}else{
						display.getSize(actualSize);
						screenWidth = actualSize.x;
						screenHeight = actualSize.y;
					}

				}

				SubscribeViewLayout subLayout;

				if (convertView != null && convertView instanceof SubscribeViewLayout) {

					subLayout = (SubscribeViewLayout) convertView;


				} else {

					String afterStr = items.get(0)
							.getThumbNailURL();

					// The subscribe view gets the first item's thumbnail URL minus its last two
					// characters. That URL must therefore be at least two characters long, or
					// substring throws.
					String beforeStr = afterStr.substring(0,
							afterStr.length() - 2);

					subLayout = new SubscribeViewLayout(context,
							subscribeTitle,
							subscribeText,
							subscribeLabel,
							false, subscribeEnabled, screenWidth, screenHeight, beforeStr, subscribeSuffix);
				}



				return subLayout;


			}else {


				// Direction "1" puts the subscribe page at position 0 instead of after the last
				// item.
				if (((PDFActivity) context).direction.equalsIgnoreCase("1")) {
					if (position == 0 && activity.isPreview && (activity.viewMode==1||(activity.viewMode==2&&activity.isDoublePage))){

						// subscribe page first when reading right to left

						if(screenWidth==0){


							Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

							Point size = new Point();

							Point actualSize = new Point();

							if(Build.VERSION.SDK_INT>=17){
								display.getRealSize(size);

								display.getSize(actualSize);

								screenWidth = size.x;
								screenHeight = actualSize.y;
							}else{
								display.getSize(actualSize);
								screenWidth = actualSize.x;
								screenHeight = actualSize.y;
							}

						}

						SubscribeViewLayout subLayout;

						if (convertView != null && convertView instanceof SubscribeViewLayout) {

							subLayout = (SubscribeViewLayout) convertView;


						} else {

							String afterStr = items.get(0)
									.getThumbNailURL();

							String beforeStr = afterStr.substring(0,
									afterStr.length() - 2);

							subLayout = new SubscribeViewLayout(context,
									subscribeTitle,
									subscribeText,
									subscribeLabel,
									false, subscribeEnabled, screenWidth, screenHeight, beforeStr, subscribeSuffix);
						}



						return subLayout;

					}


				}


				// Spread-mode preview with direction "0": viewMode is 2 here, so the match is
				// position items.size()/2+pageOffset. That spread shows the page on the left half
				// and the subscribe prompt on the right.
				if ((position == items.size()/activity.viewMode + pageOffset) && activity.isPreview && activity.viewMode==2&&!activity.isDoublePage && ((PDFActivity) context).direction.equalsIgnoreCase("0")) {


					// A new FrameLayout is built on every call; convertView is not reused for this
					// composite spread.
					FrameLayout fp = new FrameLayout(context);
					PointF point1 = pdfium

							.getPageSize(pageNumber);

					final Point pdfPageSize1;
					// With no page size from pdfium, the whole spread takes the display size.
					if (point1 == null) {

						Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

						Point size = new Point();

						Point actualSize = new Point();

						int width;
						int height;
						if (Build.VERSION.SDK_INT >= 17) {
							display.getRealSize(size);

							display.getSize(actualSize);

							width = size.x;
							height = actualSize.y;
						} else {
							display.getSize(actualSize);
							width = actualSize.x;
							height = actualSize.y;
						}
						PointF pdfPageSizeF = new PointF(width, height);
						pdfPageSize1 = new Point((int) pdfPageSizeF.x, (int) pdfPageSizeF.y);
					} else {

						Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

						Point size = new Point();

						Point actualSize = new Point();

						if (Build.VERSION.SDK_INT >= 17) {
							display.getRealSize(size);

							display.getSize(actualSize);

							fitWidth = size.x;
							fitHeight = actualSize.y;
						} else {
							display.getSize(actualSize);
							fitWidth = actualSize.x;
							fitHeight = actualSize.y;
						}

						// The page width is doubled to make a two-page spread, which is then
						// scaled to fit the display. Example: page 600x800 on a 1920x1080 display
						// becomes 1200x800; ratio = min(1.6, 1.35) = 1.35, giving 1620x1080, and
						// each half is 810x1080.
						point1 = new PointF(point1.x * 2, point1.y);

						float ratio = Math.min(fitWidth / point1.x, fitHeight / point1.y);
						pdfPageSize1 = new Point((int) (point1.x * ratio), (int) (point1.y * ratio));


					}

					String afterStr = items.get(0)
							.getThumbNailURL();

					String beforeStr = afterStr.substring(0,
							afterStr.length() - 2);

					SubscribeViewLayout subscribeView;
					subscribeView = new SubscribeViewLayout(context,
							subscribeTitle,
							subscribeText,
							subscribeLabel,
							true, subscribeEnabled, pdfPageSize1.x, pdfPageSize1.y, beforeStr,subscribeSuffix);
					// The subscribe view fills the right half at full height; the PDF page view
					// beneath is sized to the left half.
					FrameLayout.LayoutParams subscribeLayoutParams = new FrameLayout.LayoutParams(
							pdfPageSize1.x / 2, pdfPageSize1.y);
					subscribeLayoutParams.gravity = Gravity.RIGHT;
					PageView pageView = new PDFPageView(context, pdfium,
							new Point(pdfPageSize1.x / 2, pdfPageSize1.y), pdfKey, pdfPath, documentName, layoutMode, pageOffset,fitToWidth);
					pageView.setPageInfo(pageNumber, position, currentIndex,
							pageOffset);
					if (currentPosition == activity.getDisplayedPageIndex()||currentPosition == activity.getDisplayedPageIndex()+1||currentPosition == activity.getDisplayedPageIndex()-1){
						pageView.setPageTempImage(pageNumber, position, currentIndex);
					}
					fp.addView(pageView);

					fp.addView(subscribeView,
							subscribeLayoutParams);
					ViewGroup.LayoutParams pageLayoutParams = new ViewGroup.LayoutParams(
							pdfPageSize1.x, pdfPageSize1.y);
					fp.setLayoutParams(pageLayoutParams);

					return fp;



				}


				if (((PDFActivity) context).direction.equalsIgnoreCase("1")) {
					// Right-to-left variant: the subscribe spread sits at position pageOffset, and
					// the prompt is placed on the left half.
					if (position == pageOffset && activity.isPreview && activity.viewMode==2&&!activity.isDoublePage){


						FrameLayout fp = new FrameLayout(context);
						PointF point1 = pdfium

								.getPageSize(pageNumber);

						final Point pdfPageSize1;
						if (point1 == null) {


							Display display = ((Activity) context).getWindowManager().getDefaultDisplay();


							Point size = new Point();

							Point actualSize = new Point();

							int width;
							int height;
							if (Build.VERSION.SDK_INT >= 17) {
								display.getRealSize(size);

								display.getSize(actualSize);

								width = size.x;
								height = actualSize.y;
							} else {
								display.getSize(actualSize);
								width = actualSize.x;
								height = actualSize.y;
							}
							PointF pdfPageSizeF = new PointF(width, height);
							pdfPageSize1 = new Point((int) pdfPageSizeF.x, (int) pdfPageSizeF.y);

						} else {
							Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

							Point size = new Point();

							Point actualSize = new Point();


							if (Build.VERSION.SDK_INT >= 17) {
								display.getRealSize(size);

								display.getSize(actualSize);

								fitWidth = size.x;
								fitHeight = actualSize.y;
							} else {
								display.getSize(actualSize);
								fitWidth = actualSize.x;
								fitHeight = actualSize.y;
							}

							point1 = new PointF(point1.x * 2, point1.y);

							float ratio = Math.min(fitWidth / point1.x, fitHeight / point1.y);
							pdfPageSize1 = new Point((int) (point1.x * ratio), (int) (point1.y * ratio));

						}

						String afterStr = items.get(0)
								.getThumbNailURL();

						String beforeStr = afterStr.substring(0,
								afterStr.length() - 2);
						SubscribeViewLayout subscribeView;
						subscribeView = new SubscribeViewLayout(context,
								subscribeTitle,
								subscribeText,
								subscribeLabel,
								true, subscribeEnabled, pdfPageSize1.x, pdfPageSize1.y, beforeStr,subscribeSuffix);
						FrameLayout.LayoutParams subscribeLayoutParams = new FrameLayout.LayoutParams(
								pdfPageSize1.x / 2, pdfPageSize1.y);
						subscribeLayoutParams.gravity = Gravity.LEFT;
						PageView pageView = new PDFPageView(context, pdfium,
								new Point(pdfPageSize1.x / 2, pdfPageSize1.y), pdfKey, pdfPath, documentName, layoutMode, pageOffset,fitToWidth);
						pageView.setPageInfo(pageNumber, position, currentIndex,
								pageOffset);
						if (currentPosition == activity.getDisplayedPageIndex()||currentPosition == activity.getDisplayedPageIndex()+1||currentPosition == activity.getDisplayedPageIndex()-1){
							pageView.setPageTempImage(pageNumber, position, currentIndex);
						}
						fp.addView(pageView);

						fp.addView(subscribeView,
								subscribeLayoutParams);
						ViewGroup.LayoutParams pageLayoutParams = new ViewGroup.LayoutParams(
								pdfPageSize1.x, pdfPageSize1.y);
						fp.setLayoutParams(pageLayoutParams);

						return fp;



					}


				}


				//normal scrolling


					final PDFPageView pageView;
					// Normal page: a PDFPageView from convertView is reused and retargeted with
					// setPage. Otherwise a new one is sized to the parent.
					if (convertView != null && convertView instanceof PDFPageView)
						pageView = (PDFPageView) convertView;
					else {


		                pageView = new PDFPageView(context, pdfium,
		                        pdfPageSize, pdfKey, pdfPath,
		                        documentName, layoutMode, pageOffset,fitToWidth);
					}

					pageView.setPage(pageNumber);

		                // Under layoutMode "1" the index passed on is currentIndex+1, matching the
		                // one-place shift applied to positions in preview.
		                if (!layoutMode.equals("1"))
		                    pageView.setPageInfo(pageNumber, position, currentIndex,
		                            pageOffset);
		                else
		                    pageView.setPageInfo(pageNumber, position, (currentIndex+1),
		                            pageOffset);

		                if (currentPosition == activity.getDisplayedPageIndex()||currentPosition == activity.getDisplayedPageIndex()+1||currentPosition == activity.getDisplayedPageIndex()-1){
		                    if (!layoutMode.equals("1"))
		                        pageView.setPageTempImage(pageNumber, position, currentIndex);
		                    else
		                        pageView.setPageTempImage(pageNumber, position, (currentIndex+1));
		                }
					return pageView;
			}
		}
	}

	/**
	 * Cached screen size for subscribe pages, filled on first need and reused by later calls.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

}
