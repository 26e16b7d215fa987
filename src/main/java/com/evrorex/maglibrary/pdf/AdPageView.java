/*
 * Shows one advertising page as an abstract ViewGroup that stacks a centred progress bar and
 * status label, a highlight overlay for link rectangles, a preview ImageView and, when zoomed, a
 * detail ImageView covering only the visible region. setPageTempImage decodes a downsampled
 * preview and sets pageReady. loadCachedPage then loads the full-resolution bitmap in
 * CacheLoadTask and starts the link flash, or defers itself through renderPending until the
 * preview arrives. renderVisible renders the on-screen part at the current size, and reset,
 * clearFullPage and clearRender cancel tasks and recycle bitmaps. When activity.viewMode is 1, or
 * 2 with isDoublePage, files and links use the plain page name; otherwise "_land" files are read
 * and links are drawn shifted right by one page width.
 */
package com.evrorex.maglibrary.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.utils.AppUtils;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pdf.pages.BitmapHolder;

public abstract class AdPageView extends ViewGroup {

	private PDFActivity activity;
	/**
	 * Page size after fitting into viewSize, set by setPageSize; onMeasure falls back to the
	 * viewSize object itself until then, and the overlay uses its width to offset links in the
	 * second mode.
	 */
	protected Point pageSize;
	/**
	 * Display size in pixels, filled only by reset; it stays 0 x 0 until reset has run.
	 */
	private Point viewSize;
	public ImageView pageImage;
	private ImageView renderedImage;
	private View highlightOverlay;
	/**
	 * Together with renderedBounds, the full view size and visible rectangle of the last completed
	 * detail render, both null when none is shown; onLayout drops the render when the view size no
	 * longer matches.
	 */
	private Point renderedSize;
	private Rect renderedBounds;
	private TextView statusText;
	/**
	 * Set once the full bitmap is shown and cleared only in reset, so loadCachedPage does nothing
	 * again until reset, even after clearFullPage.
	 */
	private boolean cachedLoaded;
	/**
	 * Set when CacheLoadTask starts and cleared only in reset, so a load that finds no file still
	 * blocks later loads.
	 */
	private boolean loadingFull;
	/**
	 * Records a loadCachedPage call made before the preview was ready; the preview task replays it
	 * on success.
	 */
	private boolean renderPending;
	/**
	 * True only after a preview bitmap was decoded; gates both loadCachedPage and renderVisible.
	 */
	private boolean pageReady;
	private boolean flashing;
	private String quality;
	private PdfiumCore pdfCore;
	private BitmapHolder fullCache;
	/**
	 * Holder for the detail render; renderVisible swaps in a new holder so a finishing task can
	 * tell by identity that its result is stale.
	 */
	private BitmapHolder renderCache;
	/**
	 * Shared by preview decodes: RGB_565 uses two bytes per pixel, and inSampleSize is set before
	 * each decode.
	 */
	private BitmapFactory.Options decodeOptions;
	private ArrayList<com.shockwave.pdfium.PdfDocument.Link> annotations;
	private Paint highlightPaint;
	private FlashTimer flashTimer;
	private AsyncTask<PageTouchInfo, Void, PageTouchInfo> renderTask;
	private CacheLoadTask cacheTask;
	private AsyncTask<String, String, Bitmap> tempImageTask;
	protected float scale;
	private Interactive interactive;
	/**
	 * Cleared when a drawn link URI starts with "MEDIA" and contains "mgautoplay", or by
	 * clearFullPage; reset does not restore it.
	 */
	private boolean autoplayPending = true;
	/**
	 * Directory and page name from the last setPageTempImage call, read later by loadCachedPage
	 * and renderVisible.
	 */
	private String pageDir = "";
	private String pageName = "";
	private LinearLayout container;
	private ProgressBar leftProgressBar = null;
	private final Context context;
	/**
	 * 45 dp in pixels, the distance the status label sits below the progress bar's centre.
	 */
	private int labelOffset = 0;
	private Boolean showOnceFlag = true;

	public AdPageView(Context context, PdfiumCore pdfRenderCore, Point parentSize, String quality, Interactive interactiveData) {
		super(context);

		this.context = context;
		viewSize = new Point();
		// The cast throws ClassCastException unless the context is a PDFActivity, whose view mode,
		// rendering and cancel flag this view reads throughout.
		activity = (PDFActivity) context;
		this.quality = quality;
		this.pdfCore = pdfRenderCore;
		this.interactive = interactiveData;

		fullCache = new BitmapHolder();
		renderCache = new BitmapHolder();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inDither = true;

		container = new LinearLayout (context);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		
		labelOffset = (int) AppUtils.convertDpToPixel(45.0F, context);
		
		highlightPaint = new Paint();

		if (leftProgressBar == null) {
			leftProgressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			leftProgressBar.setMax(100);
			leftProgressBar.setProgress(0);

			// API 20 and below get one circular progress drawable, newer versions another.
			if (android.os.Build.VERSION.SDK_INT <= 20)
				leftProgressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.circular_progressbar_reader));
			else
				leftProgressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.circular_progressbar_reader_5));
			
			container.addView(leftProgressBar);
		}
		if (statusText == null) {
			statusText = new TextView(context);
			statusText
					.setText(context.getString(R.string.waitingtodownload));
			statusText.setTextSize(15);
			statusText.setTextColor(Color.WHITE);
			statusText.setSingleLine(true);
			statusText.setGravity(Gravity.CENTER);
			
			container.addView(statusText);
		}
		
		// The overlay is added before the container, and pageImage and renderedImage later, so it
		// is brought to the front when links flash and when the full bitmap appears.
		addHighlightView();
		addView(container);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Stops the full-load and detail-render tasks, recycles any detail bitmap and drops the link
	 * list; the preview task, fullCache and flash timer are left to the callers.
	 */
	private void cancelTasks() {
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (renderTask != null) {
			renderTask.cancel(true);
			renderTask = null;
		}
		if (renderedImage != null) {
			renderCache.setBitmap(null);
			recycleRenderedImage();
			renderedSize = null;
			renderedBounds = null;
		}
		if (annotations != null) {
			annotations.clear();
			annotations = null;
		}
	}

	private void addHighlightView() {
		if (highlightOverlay == null) {
			// Paints every link rectangle on each draw; while flashing the paint is
			// half-transparent, otherwise fully transparent, so the same loop runs but nothing
			// shows.
			highlightOverlay = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);

					if (flashing)
						highlightPaint.setColor(0x802572FF);
					else
						highlightPaint.setColor(0x00000000);

					if (activity.viewMode == 1
							|| (activity.viewMode == 2 && activity.isDoublePage)) {
						if (annotations != null && annotations.size() > 0) {
							for (com.shockwave.pdfium.PdfDocument.Link annotation : annotations) {
								if (annotation != null
										&& annotation.getBounds() != null
										&& annotation.getUri() != null) {
									RectF rect = annotation.getBounds();
									canvas.drawRect(rect.left, rect.top,
											rect.right, rect.bottom, highlightPaint);
									
									// The first drawn MEDIA link containing "mgautoplay" clears
									// autoplayPending; later ones leave it unchanged.
									if(autoplayPending) {
										if(annotation.getUri().startsWith("MEDIA")) { 
											if(annotation.getUri().contains("mgautoplay")) {
												autoplayPending = false;
											}
										}
									}
								}
							}
						}
					} else {
						if (annotations != null && annotations.size() > 0) {
							for (com.shockwave.pdfium.PdfDocument.Link annotation : annotations) {
								if (annotation != null
										&& annotation.getBounds() != null
										&& annotation.getUri() != null) {
									RectF rect = annotation.getBounds();
									// In the second mode each rectangle moves right by the scaled
									// page width, e.g. with pageSize.x 600 a link at left 10 is
									// drawn from x 610.
									canvas.drawRect(pageSize.x + rect.left,
											rect.top, pageSize.x + rect.right,
											rect.bottom, highlightPaint);
									
									if(autoplayPending) {
										if(annotation.getUri().startsWith("MEDIA")) { 
											if(annotation.getUri().contains("mgautoplay")) {
												autoplayPending = false;
											}
										}
									}
								}
							}
						}
					}
				}
			};
			addView(highlightOverlay);
		}
	}

	/**
	 * Copies the page's links into a new list, passing true in the first mode and false otherwise
	 * to getAdLinks, and starts a 2000 ms flash only when at least one link exists.
	 */
	private void loadAnnotations() {
		if (activity.viewMode == 1
				|| (activity.viewMode == 2 && activity.isDoublePage)) {
			List<com.shockwave.pdfium.PdfDocument.Link> adannots = pdfCore.getAdLinks(pageName, true);
			annotations = new ArrayList<com.shockwave.pdfium.PdfDocument.Link>(adannots);
			if(annotations.size() > 0) 
			 flashTimer = new FlashTimer(2000, 2000);
		} else {
			List<com.shockwave.pdfium.PdfDocument.Link> adannots = pdfCore.getAdLinks(pageName, false);
			annotations = new ArrayList<com.shockwave.pdfium.PdfDocument.Link>(adannots);
			if(annotations.size() > 0) 
			 flashTimer = new FlashTimer(2000, 2000);
		}
	}

	private void addPageImage() {
		pageImage = new TextSelectionView(context, true);
		pageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(pageImage);
	}

	/**
	 * Recycles whatever bitmap pageImage shows before detaching it, so callers must not keep using
	 * that bitmap; CacheLoadTask relies on this to free the preview before showing the full image.
	 */
	private void recycleFullImage() {
		Drawable drawable = pageImage.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null) {
				bmp.recycle();
			}
		}
		pageImage.setImageBitmap(null);
	}

	private void recycleRenderedImage() {
		Drawable drawable = renderedImage.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null) {
				bmp.recycle();
			}
		}
		renderedImage.setImageBitmap(null);
	}

	private void setPageSize(PointF size) {
		// Fits the page inside viewSize keeping its aspect ratio: for a 1080 x 1920 display and a
		// 600 x 800 page, scale is min(1.8, 2.4) = 1.8 and pageSize becomes 1080 x 1440.
		scale = Math.min(viewSize.x / size.x, viewSize.y / size.y);
		pageSize = new Point((int) (size.x * scale), (int) (size.y * scale));
		requestLayout();
	}

	abstract protected void onCacheLoading();

	/**
	 * Renders only the visible part of a zoomed page: it skips work at base size, when off-screen,
	 * or when the same region at the same size is already rendered unless forced, then starts a
	 * task whose result is placed exactly over that region.
	 */
	public void renderVisible(boolean forceNextRender) {
		Rect position = new Rect(getLeft(), getTop(), getRight(), getBottom());

		if (position.width() == pageSize.x && position.height() == pageSize.y) {
			// view is at base page size, no detail render needed
			return;
		}

		Point parentSize = new Point(position.width(), position.height());
		Rect parentBounds = new Rect(0, 0, viewSize.x, viewSize.y);

		// Clips the screen rectangle to the view, then the offset below moves it into view
		// coordinates: a 2160 x 2880 view at (-200, -100) on a 1080 x 1920 screen clips to (0, 0,
		// 1080, 1920) and becomes (200, 100, 1280, 2020).
		if (!parentBounds.intersect(position)) {
			// view doesn't intersect parent's bounds
			return;
		}

		// adjust bounds based on position of page view
		parentBounds.offset(-position.left, -position.top);

		boolean parentBoundsMatchRenderedBounds = (parentBounds
				.equals(renderedBounds) && parentSize.equals(renderedSize));
		if (parentBoundsMatchRenderedBounds && !forceNextRender) {
			// don't render if the visible part of the view matches currently
			// rendered part
			return;
		}

		// Only a forced render of the same region keeps the holder and passes false as the last
		// PageTouchInfo flag; any other case gets a new holder, which also marks older tasks'
		// results as stale.
		boolean reuseBitmap = parentBoundsMatchRenderedBounds
				&& forceNextRender;

		if (renderTask != null) {
			renderTask.cancel(true);
			renderTask = null;
		}

		if (!reuseBitmap) {
			renderCache.setBitmap(null);
			renderCache = new BitmapHolder();
		}

		if (renderedImage == null) {
			renderedImage = new TextSelectionView(context, false);
			renderedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(renderedImage);
		}

		renderTask = new AsyncTask<PageTouchInfo, Void, PageTouchInfo>() {
			@Override
			protected PageTouchInfo doInBackground(
					PageTouchInfo... renderParams) {

					// Passes the full view size and the visible rectangle, so only that region is
					// drawn at the zoomed resolution.
					Bitmap bitmap = activity.renderPage(-1, renderParams[0].anchorPoint.x,
							renderParams[0].anchorPoint.y,
							renderParams[0].bounds.left,
							renderParams[0].bounds.top,
							renderParams[0].bounds.width(),
							renderParams[0].bounds.height(), pageName);
					renderParams[0].listener.setBitmap(bitmap);

				return renderParams[0];
			}

			@Override
			protected void onPostExecute(PageTouchInfo param) {
				// Only renderVisible replaces renderCache, so a mismatch means a newer render
				// superseded this one.
				if (renderCache != param.listener) {
					return;
				}

				renderedSize = param.anchorPoint;
				renderedBounds = param.bounds;
				if (param.listener.getBitmap() != null) {
					renderedImage.setImageBitmap(param.listener.getBitmap());
				}
				renderedImage.layout(renderedBounds.left, renderedBounds.top,
						renderedBounds.right, renderedBounds.bottom);
			}
		};

		// Without a ready preview, or when the activity is cancelled, the task is created but
		// never run.
		if (!activity.cancelled && pageReady)
			renderTask.executeOnExecutor(
					new ThreadPerTaskExecutor(),
					new PageTouchInfo(parentSize, parentBounds, renderCache,
							!reuseBitmap));
	}

	/**
	 * Brings the view back to its waiting state: reads the display size, cancels all three tasks
	 * and the flash timer, recycles the preview, and clears the load flags so setPageTempImage and
	 * loadCachedPage can run again.
	 */
	public void reset() {
		viewSize.x = getResources().getDisplayMetrics().widthPixels;
		viewSize.y = getResources().getDisplayMetrics().heightPixels;

		cancelTasks();

		if (tempImageTask != null) {
			tempImageTask.cancel(true);
			tempImageTask = null;
		}
		fullCache.setBitmap(null);
		if (flashTimer != null)
			flashTimer.cancel();
		if (pageImage != null) {
			recycleFullImage();
		}
		statusText
				.setText(context.getString(R.string.waitingtodownload));
		leftProgressBar.setProgress(0);
		cachedLoaded = false;
		flashing = false;
		pageReady = false;
		renderPending = false;
		loadingFull = false;
		
		if (activity.viewMode == 1
				|| (activity.viewMode == 2 && activity.isDoublePage)) {
			statusText.setVisibility(View.VISIBLE);
			leftProgressBar.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.VISIBLE);
			leftProgressBar.setVisibility(View.VISIBLE);
		}
		
		highlightOverlay.invalidate();
	}

	/**
	 * Frees the preview, full bitmap and links without touching the status views or flags, so
	 * cachedLoaded and loadingFull stay set and loadCachedPage stays idle until reset.
	 */
	public void clearFullPage() {
		cancelTasks();
		autoplayPending = false;
		if (tempImageTask != null) {
			tempImageTask.cancel(true);
			tempImageTask = null;
		}
		if (flashTimer != null)
			flashTimer.cancel();
		if (pageImage != null) {
			recycleFullImage();
		}
		fullCache.setBitmap(null);
	}

	/**
	 * Drops only the detail render, leaving the preview or full image shown.
	 */
	public void clearRender() {
		if (renderTask != null) {
			renderTask.cancel(true);
			renderTask = null;
		}
		renderedSize = null;
		renderedBounds = null;
		if (renderedImage != null) {
			renderCache.setBitmap(null);
			recycleRenderedImage();
		}
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Before the preview is ready this only sets renderPending; when already loaded, loading or
	 * cancelled it does nothing; otherwise it clears earlier work, loads links, runs CacheLoadTask
	 * on pageDir and pageName and reports a page view.
	 */
	public void loadCachedPage() {
		if (!pageReady) {
			renderPending = true;
			if(showOnceFlag) {
				showOnceFlag = false;
			}
		} else if (cachedLoaded || loadingFull || activity.cancelled || !pageReady) {
			if(showOnceFlag) {
				showOnceFlag = false;
			}
		} else {
			cancelTasks();
			// cancelTasks clears annotations, so the links must be loaded after it.
			loadAnnotations();
			cacheTask = new CacheLoadTask();
			cacheTask.executeOnExecutor(new ThreadPerTaskExecutor(), pageDir,
					pageName);
			activity.trackPageView();
		}
	}

	public ProgressBar getLeftProgressBar() {
		return leftProgressBar;
	}

	public TextView gettxtProgressLft() {
		return statusText;
	}

	/**
	 * Lays the container, overlay and images across the whole view, centres the progress bar, and
	 * places the label labelOffset below centre.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int w = right - left;
		int h = bottom - top;

		if (container != null) {
			container.layout(0,0,w,h);
		}

		if (highlightOverlay != null) {
			highlightOverlay.layout(0, 0, w, h);
		}

		if (statusText != null) {
			final int sw = statusText.getMeasuredWidth();
			final int sh = statusText.getMeasuredHeight();
			
			final int lw = leftProgressBar.getMeasuredWidth();
			final int lh = leftProgressBar.getMeasuredHeight();

			if (activity.viewMode == 1
					|| (activity.viewMode == 2 && activity.isDoublePage)) {
				// Label x example: with w 1080 and label width 400, the first mode centres it at
				// 340, while the second uses w / 4 - sw / 2 = 70, over the left half.
				leftProgressBar.layout((w - lw) / 2, (h - lh) / 2, (lw + w)
						/ 2, (lh + h) / 2);
				statusText.layout((w - sw) / 2, (h - sh) / 2 + labelOffset, (sw + w) / 2, (sh + h) / 2 + labelOffset);
			} else {
				leftProgressBar.layout((w - lw) / 2, h / 2 - lh / 2, (lw + w) / 2,
						(lh + h) / 2);
				statusText.layout(w / 4 - sw / 2, h / 2 - sh / 2 + labelOffset, w
						/ 4 + sw / 2, h / 2 + sh / 2 + labelOffset);
			}
		}

		if (pageImage != null) {
			pageImage.layout(0, 0, w, h);
		}
		// The detail image keeps its place only while the view has the size it was rendered at;
		// after a resize it is recycled and renderVisible must run again.
		if (renderedSize != null) {
			if (renderedSize.x == w && renderedSize.y == h) {
				renderedImage.layout(renderedBounds.left, renderedBounds.top,
						renderedBounds.right, renderedBounds.bottom);
			} else {
				// layout dimensions have changed, drop current render
				renderedSize = null;
				renderedBounds = null;
				if (renderedImage != null) {
					renderCache.setBitmap(null);
					recycleRenderedImage();
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before setPageSize runs, pageSize refers to the viewSize object itself.
		if (pageSize == null) {
			pageSize = viewSize;
		}
		// Without a size limit the view asks for the scaled page size; otherwise it takes the size
		// it is given.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? pageSize.x
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? pageSize.y
				: MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (statusText != null) {
			// Status views get half the smaller display side, e.g. 540 on 1080 x 1920; the height
			// specs combine the mode bits with s.
			int s = Math.min(viewSize.x, viewSize.y) / 2;
			statusText
					.measure(s, MeasureSpec.AT_MOST | s);
			leftProgressBar.measure(s, MeasureSpec.EXACTLY | s);
		}
	}

	/**
	 * Decodes a downsampled preview from path/name/name (or name_land in the second mode) once the
	 * matching .pdf also exists, sizes the page from the cached or measured page size, and shows
	 * it; the task is stored so reset can cancel it.
	 */
	public void setPageTempImage(String path, String name) {
		tempImageTask = new AsyncTask<String, String, Bitmap>() {
			PointF size;

			@Override
			protected Bitmap doInBackground(String... params) {
				if (activity.viewMode == 1
						|| (activity.viewMode == 2 && activity.isDoublePage)) {
					File cachePath = new File(params[0] + "/" + params[1]);
					File tmpFile = new File(params[0] + "/" + params[1] + ".pdf");

					if (cachePath.exists() && tmpFile.exists()) {

						publishProgress();

						// A null cached size means the page has no stored size yet, so it is
						// measured through the activity.
						if (pdfCore.getAdPortraitSize(params[1]) == null) {
							size = activity.measurePage(-1, params[1], true);
						} else {
							size = pdfCore.getAdPortraitSize(params[1]);
						}

						// Sample size is 7 below API 11, 2 when quality is "1", and 3 otherwise.
						if (Build.VERSION.SDK_INT < 11)
							decodeOptions.inSampleSize = 7;
						else if (quality.equalsIgnoreCase("1"))
							decodeOptions.inSampleSize = 2;
						else
							decodeOptions.inSampleSize = 3;
						Bitmap bitmap = BitmapFactory.decodeFile(params[0]
								+ "/" + params[1], decodeOptions);
						return bitmap;
					}
				} else {
					File cachePathLand = new File(params[0] + "/" + params[1]
							+ "_land");
					File tmpFileLand = new File(params[0] + "/" + params[1]
							+ "_land.pdf");

					if (cachePathLand.exists() && tmpFileLand.exists()) {

						publishProgress();

						if (pdfCore.getAdLandscapeSize(params[1]) == null) {
							size = activity.measurePage(-1, params[1], false);
						} else {
							size = pdfCore.getAdLandscapeSize(params[1]);
						}

						if (Build.VERSION.SDK_INT < 11)
							decodeOptions.inSampleSize = 7;
						else if (quality.equalsIgnoreCase("1"))
							decodeOptions.inSampleSize = 2;
						else
							decodeOptions.inSampleSize = 3;
						Bitmap bitmap = BitmapFactory.decodeFile(params[0]
								+ "/" + params[1] + "_land", decodeOptions);
						return bitmap;
					}
					return null;
				}
				
				// Only the first mode reaches here, when its files are missing: the loading label
				// appears if the .pdf exists, but no bitmap is returned.
				File tmpFile = new File(params[0] + "/" + params[1] + ".pdf");

				if (tmpFile.exists()) {
					publishProgress();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				super.onPostExecute(bmp);
				if (bmp != null) {
					// size was set on the worker thread and is read here only when a bitmap was
					// decoded.
					setPageSize(size);
					pageImage.setImageBitmap(bmp);
					pageReady = true;
					// A loadCachedPage call made while the preview was loading is replayed now.
					if (renderPending)
						loadCachedPage();
				} else {
					// Without a preview the page is sized to the display and pageReady stays
					// false.
					setPageSize(new PointF(viewSize.x, viewSize.y));
				}
				tempImageTask = null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pageReady = false;

				if (pageImage == null) {
					addPageImage();
				}
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				if (activity.viewMode == 1
						|| (activity.viewMode == 2 && activity.isDoublePage)) {
					leftProgressBar.setVisibility(View.VISIBLE);
					leftProgressBar.setProgress(100);
					statusText.setText("             " + context.getString(R.string.com_facebook_loading) + "             ");
				} else {
					// publishProgress is called in this task without values, so this branch shows
					// nothing for those calls.
					if (values.length > 0 && values[0].equals("1")) {
						leftProgressBar.setVisibility(View.VISIBLE);
						leftProgressBar.setProgress(100);
						statusText.setText("             " + context.getString(R.string.com_facebook_loading) + "             ");
					}
				}
			}
		};
		// Stored before the task runs, so loadCachedPage and renderVisible use this page even when
		// the task is skipped because the activity is cancelled.
		pageDir = path;
		pageName = name;
		if (!activity.cancelled)
			tempImageTask.executeOnExecutor(new ThreadPerTaskExecutor(), path
					+ "/" + name, name);
	}

	/**
	 * Loads the full-resolution page from pageDir/name/name (or name_land) with default decode
	 * options; onPreExecute marks loading and calls onCacheLoading for subclasses, and
	 * onPostExecute swaps out the preview only when decoding succeeded.
	 */
	class CacheLoadTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String path;
			if (activity.viewMode == 1
					|| (activity.viewMode == 2 && activity.isDoublePage))
				path = params[0] + "/" + params[1] + "/" + params[1];
			else
				path = params[0] + "/" + params[1] + "/" + params[1] + "_land";
			
			if (new File(path).exists()) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					fullCache.setBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					fullCache.setBitmap(null);
					System.gc();
				}
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			if (fullCache.getBitmap() != null) {
				// Frees the preview bitmap first, then shows the full one and raises the overlay
				// above it.
				recycleFullImage();
				cachedLoaded = true;
				pageImage.setImageBitmap(fullCache.getBitmap());
				highlightOverlay.bringToFront();
			}
			cacheTask = null;
		}

		@Override
		protected void onPreExecute() {
			loadingFull = true;
			if (pageImage == null) {
				addPageImage();
			}
			fullCache.setBitmap(null);
			onCacheLoading();
		}
	}

	/**
	 * Runs one flash as soon as it is built: flashing is true for the timer's length, and onFinish
	 * clears it and redraws; with the interval equal to the length, onTick has nothing to do.
	 */
	class FlashTimer extends CountDownTimer {
		public FlashTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

			start();

			flashing = true;
			highlightOverlay.invalidate();
			highlightOverlay.bringToFront();
		}

		@Override
		public void onFinish() {
			flashing = false;
			highlightOverlay.invalidate();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
