/*
 * Lays out and draws the page images of one reader position. setPageInfo works out from the view
 * mode and position whether this is a cover, middle or last spread and sizes the view, and
 * loadImages then reads the cached images on a background task and hands them to the two
 * TextSelectionView children. The parent decides this view's size, so when it lays the view out
 * larger than pageSize the reader is zoomed, and addHq renders only the on-screen part into a
 * third child kept just below the overlay. Each kind of task has one slot, loadTask or hqTask, and
 * a new request cancels the previous one, so only the latest result is shown.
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
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrorex.maglibrary.models.Articles;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import pdf.pages.BitmapHolder;

/**
 * One position of the reader: a single page, or in the two-page layout (landscape, not double
 * page) a spread of two pages side by side. The cover stands alone in the right half and the last
 * page in the left half. The page images come from the rendered page cache; when the reader is
 * zoomed, a sharper render of the visible part is laid over them. An overlay shows the page's
 * XML links for a moment and the EzRead article areas.
 */
public abstract class PageView extends ViewGroup {

    /**
     * How long, in milliseconds, flashLinks keeps the link boxes visible.
     */
    private static final int LINK_FLASH_MS = 2000;

    /**
     * The constructor casts the context to PDFActivity, so creating a page view with any other
     * context throws ClassCastException.
     */
    protected final PDFActivity activity;
    protected final PdfiumCore pdfCore;
    /**
     * The parent size given at construction: fitSize scales pages to fit inside it, and each
     * progress bar is a third of its shorter side wide.
     */
    protected final Point viewSize;

    // Fitted size of what this view shows, one page or a whole spread, before any zoom.
    public Point pageSize;
    // File number of the first page shown.
    public int pageNumber;
    // In the two-page layout: 0 is the cover alone, 1 a pair of pages, 2 the last page alone.
    public int spreadPosition = 1;
    /**
     * The view's slot in the reader; setPageInfo compares it with pageCount / 2 + pageOffset to
     * find the last spread.
     */
    protected int position;
    protected int index;
    protected int pageOffset;

    /**
     * Shows the first page of this view, created lazily by firstImage; secondSelectionView shows
     * the second page, and zoomSelectionView shows the sharper patch that addHq adds.
     */
    public TextSelectionView selectionView;
    public TextSelectionView secondSelectionView;
    public TextSelectionView zoomSelectionView;
    // The first page's image as shown.
    public BitmapHolder bitmapHolder = new BitmapHolder();
    /**
     * The second page's image, filled only for middle spreads of the two-page layout.
     */
    private final BitmapHolder secondHolder = new BitmapHolder();
    /**
     * Replaced by a fresh holder on every addHq call; a finished render compares its own holder
     * with this one to tell whether a newer request has superseded it.
     */
    private BitmapHolder hqHolder = new BitmapHolder();

    private final ProgressBar firstProgress;
    private final ProgressBar secondProgress;
    private final View overlay;
    private final Paint linkPaint = new Paint();
    private final Paint articlePaint = new Paint();
    /**
     * Starts false and becomes true only for the LINK_FLASH_MS window after flashLinks.
     */
    private boolean showLinks;
    /**
     * Article areas are drawn by default until resetHighlights turns them off.
     */
    private boolean showArticles = true;
    /**
     * At most one task of each kind is kept; starting a new one cancels the old one. A cancelled
     * AsyncTask never runs onPostExecute, so a stale result cannot overwrite a newer one.
     */
    private AsyncTask<Void, Void, Bitmap[]> loadTask;
    private AsyncTask<Void, Void, Bitmap> hqTask;
    /**
     * Where the sharper patch sits, in this view's coordinates; null when no patch is shown.
     */
    private Rect hqBounds;

    public PageView(Context context, PdfiumCore pdfCore, Point parentSize) {
        super(context);
        this.activity = (PDFActivity) context;
        this.pdfCore = pdfCore;
        this.viewSize = parentSize;
        // Copied from the parent size, so changes to pageSize never alter viewSize; setPageInfo
        // replaces it once the page size is known.
        pageSize = new Point(parentSize);

        // Maximum 100, so updateProgress expects a percentage from 0 to 100.
        firstProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        firstProgress.setMax(100);
        addView(firstProgress);
        secondProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        secondProgress.setMax(100);
        // Hidden until setPageInfo finds a second page to show.
        secondProgress.setVisibility(GONE);
        addView(secondProgress);

        // The high byte of each colour is alpha, so link boxes are drawn about half opaque and
        // article boxes about a quarter, leaving the page readable underneath.
        linkPaint.setColor(0x802572FF);
        articlePaint.setColor(0x40FFD700);
        // A plain child view whose onDraw calls drawOverlay; invalidating it redraws links and
        // articles without touching the page images.
        overlay = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawOverlay(canvas);
            }
        };
        // Added after the progress bars. The images are later inserted at indexes 0 and 1 and the
        // zoom patch just before the overlay, so the drawing order runs: images, progress bars,
        // zoom patch, overlay.
        addView(overlay);
        // Any area the page images leave uncovered, such as the empty half of a cover spread,
        // shows white.
        setBackgroundColor(Color.WHITE);
        // Both page views exist from the start: the reader enables text selection on a spread
        // when it is moved to, which may come before its images are read.
        firstImage();
        secondImage();
    }

    // Reads the cached image of one page; null when it is not rendered yet.
    protected abstract Bitmap loadPageImage(int page);

    /**
     * True only when viewMode is 2 and the activity is not in double page mode; every spread
     * decision below depends on this check.
     */
    protected boolean isTwoPageLayout() {
        return activity.viewMode == 2 && !activity.isDoublePage;
    }

    /**
     * Only middle spreads hold two pages; the cover and the last page stand alone.
     */
    private boolean hasSecondPage() {
        return isTwoPageLayout() && spreadPosition == 1;
    }

    /**
     * Stores the position and works out spreadPosition. For example, with pageCount 20 and
     * pageOffset 0, position 0 gives 0 (cover alone), position 10 equals 20 / 2 + 0 and gives 2
     * (last page alone), and any other position gives 1. It recomputes pageSize and requests a
     * layout but does not load images.
     */
    public void setPageInfo(int pageNumber, int position, int index, int pageOffset) {
        this.pageNumber = pageNumber;
        this.position = position;
        this.index = index;
        this.pageOffset = pageOffset;
        if (!isTwoPageLayout()) {
            spreadPosition = 1;
        } else if (position == 0) {
            spreadPosition = 0;
        } else if (position == activity.pageCount / 2 + pageOffset) {
            spreadPosition = 2;
        } else {
            spreadPosition = 1;
        }
        secondProgress.setVisibility(hasSecondPage() ? VISIBLE : GONE);
        pageSize = fitSize();
        requestLayout();
    }

    // Loads the cached images of the pages this view shows.
    public void setPageTempImage(int pageNumber, int position, int index) {
        // Skips setPageInfo when the page and position are unchanged, so a different index passed
        // in that case is not stored, and the current pageOffset is always kept.
        if (this.pageNumber != pageNumber || this.position != position) {
            setPageInfo(pageNumber, position, index, pageOffset);
        }
        loadImages();
    }

    private void loadImages() {
        // cancel(true) interrupts the earlier read, and its onPostExecute will not run.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The page numbers are captured before the task starts, so changes to pageNumber or spread
        // while the task runs do not change which files it reads.
        final int first = firstPage();
        final int second = hasSecondPage() ? secondPage() : -1;
        loadTask = new AsyncTask<Void, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Void... voids) {
                // Both files are read on the background thread; a second page of -1 means no
                // second read.
                return new Bitmap[]{loadPageImage(first), second >= 0 ? loadPageImage(second) : null};
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                // Runs on the UI thread, where the views can be touched.
                loadTask = null;
                // When the first image is missing, the old bitmap is recycled and the progress bar
                // shown, so the slot stays blank until the page is cached and refreshImage reloads
                // it.
                if (bitmaps[0] != null) {
                    bitmapHolder.setBitmap(bitmaps[0]);
                    firstImage().setImageBitmap(bitmaps[0]);
                    firstProgress.setVisibility(GONE);
                } else {
                    recycle(selectionView, bitmapHolder);
                    firstProgress.setVisibility(VISIBLE);
                }
                if (bitmaps[1] != null) {
                    secondHolder.setBitmap(bitmaps[1]);
                    secondImage().setImageBitmap(bitmaps[1]);
                    secondProgress.setVisibility(GONE);
                } else {
                    recycle(secondSelectionView, secondHolder);
                    // A second progress bar appears only when a second page was actually
                    // requested.
                    secondProgress.setVisibility(second >= 0 ? VISIBLE : GONE);
                }
                // Recomputed here because fitSize can fall back to the loaded bitmap's size when
                // pdfium has no stored size for the page.
                pageSize = fitSize();
                requestLayout();
            }
        };
        // Runs on a fresh ThreadPerTaskExecutor rather than AsyncTask's default executor.
        loadTask.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    // Reading right to left swaps the two pages of a spread.
    private int firstPage() {
        // Example: with direction "1" and pageNumber 4 on a middle spread, the first (left) slot
        // shows file 5 and the second shows 4; in every other case the first slot is pageNumber
        // and the second is pageNumber + 1.
        return hasSecondPage() && "1".equals(activity.direction) ? pageNumber + 1 : pageNumber;
    }

    private int secondPage() {
        return hasSecondPage() && "1".equals(activity.direction) ? pageNumber : pageNumber + 1;
    }

    /**
     * Created once and inserted at index 0 so it draws beneath everything else. FIT_XY stretches
     * the bitmap to the laid-out rectangle, so the aspect ratio comes from pageSize, not from the
     * bitmap.
     */
    private TextSelectionView firstImage() {
        if (selectionView == null) {
            selectionView = new TextSelectionView(getContext(), true);
            selectionView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(selectionView, 0);
        }
        return selectionView;
    }

    private TextSelectionView secondImage() {
        if (secondSelectionView == null) {
            secondSelectionView = new TextSelectionView(getContext(), true);
            secondSelectionView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(secondSelectionView, 1);
        }
        return secondSelectionView;
    }

    // The size of one page: the pdfium size stored while rendering, else the cached image's.
    private PointF pageDimensions(int page, BitmapHolder holder) {
        // Tries pdfium's stored size first, then the loaded bitmap, and returns null when neither
        // is available.
        PointF size = pdfCore != null ? pdfCore.getPageSize(page) : null;
        if (size == null && holder.getBitmap() != null) {
            size = new PointF(holder.getBitmap().getWidth(), holder.getBitmap().getHeight());
        }
        return size;
    }

    /**
     * Only the first page's size is used, and in the two-page layout it is doubled for the spread.
     * Example: a 600x800 page on a 1920x1080 view gives a width of 1200, a scale of min(1.6, 1.35)
     * = 1.35 and a size of 1620x1080. An unknown or non-positive size falls back to the whole
     * view.
     */
    private Point fitSize() {
        PointF size = pageDimensions(firstPage(), bitmapHolder);
        if (size == null || size.x <= 0 || size.y <= 0) {
            return new Point(viewSize);
        }
        float width = isTwoPageLayout() ? size.x * 2 : size.x;
        float scale = Math.min(viewSize.x / width, viewSize.y / size.y);
        return new Point((int) (width * scale), (int) (size.y * scale));
    }

    // Where each page sits inside a view of the given size.
    private Rect firstRect(int w, int h) {
        // Single-page mode uses the whole view; a cover spread uses the right half, and both a
        // middle spread and the last page use the left half.
        if (!isTwoPageLayout()) {
            return new Rect(0, 0, w, h);
        }
        if (spreadPosition == 0) {
            return new Rect(w / 2, 0, w, h);
        }
        return new Rect(0, 0, w / 2, h);
    }

    /**
     * Always the right half; onLayout also uses it to centre the second progress bar even when
     * that bar is hidden.
     */
    private Rect secondRect(int w, int h) {
        return new Rect(w / 2, 0, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to pageSize only when the parent leaves the size unspecified; otherwise the
        // parent's size wins, which is how a zoomed layout makes the view larger than pageSize.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? pageSize.x
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? pageSize.y
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each bar is a third of the shorter side of the parent size. OR-ing EXACTLY with the size
        // builds the same spec as makeMeasureSpec, because the mode sits in the high bits.
        int bar = Math.min(viewSize.x, viewSize.y) / 3;
        firstProgress.measure(MeasureSpec.EXACTLY | bar, MeasureSpec.UNSPECIFIED);
        secondProgress.measure(MeasureSpec.EXACTLY | bar, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Page rectangles come from the actual laid-out size, so a zoomed layout scales the images
        // with it.
        int w = right - left;
        int h = bottom - top;
        Rect first = firstRect(w, h);
        if (selectionView != null) {
            selectionView.layout(first.left, first.top, first.right, first.bottom);
        }
        layoutProgress(firstProgress, first);
        Rect second = secondRect(w, h);
        if (secondSelectionView != null) {
            if (hasSecondPage()) {
                secondSelectionView.layout(second.left, second.top, second.right, second.bottom);
            } else {
                // Collapsed to zero size rather than removed, so the view stays in place for a
                // later spread that needs it.
                secondSelectionView.layout(0, 0, 0, 0);
            }
        }
        layoutProgress(secondProgress, second);
        overlay.layout(0, 0, w, h);
        // A sharper render only fits the size it was made for.
        if (zoomSelectionView != null) {
            // The patch is kept only when the view still has the exact size it was rendered for;
            // any change of size drops it through clearHq.
            if (hqBounds != null && w == hqSizeX && h == hqSizeY) {
                zoomSelectionView.layout(hqBounds.left, hqBounds.top, hqBounds.right, hqBounds.bottom);
            } else {
                clearHq();
            }
        }
    }

    /**
     * The view size the current patch was rendered at, compared in onLayout and addHq.
     */
    private int hqSizeX;
    private int hqSizeY;

    /**
     * Centres the bar inside the given page area using its measured size.
     */
    private void layoutProgress(ProgressBar bar, Rect area) {
        int bw = bar.getMeasuredWidth();
        int bh = bar.getMeasuredHeight();
        int l = area.left + (area.width() - bw) / 2;
        int t = area.top + (area.height() - bh) / 2;
        bar.layout(l, t, l + bw, t + bh);
    }

    // Shows the progress of a page still downloading; left picks the first page of a spread.
    public void updateProgress(int progress, int type, boolean left, int viewIndex) {
        // left, or a view without a second page, selects the first bar. The bar is shown only
        // while the matching image is missing, so progress updates after the image has loaded are
        // ignored.
        ProgressBar bar = left || !hasSecondPage() ? firstProgress : secondProgress;
        if ((left ? selectionView : secondSelectionView) == null
                || (left ? bitmapHolder : secondHolder).getBitmap() == null) {
            bar.setVisibility(VISIBLE);
            bar.setProgress(progress);
        }
    }

    // Shows the cached page images again, dropping any sharper render.
    public void drawBasePage() {
        // Drops any patch, and reloads from the cache only when an image this layout needs is
        // missing.
        clearHq();
        if (bitmapHolder.getBitmap() == null || (hasSecondPage() && secondHolder.getBitmap() == null)) {
            loadImages();
        }
    }

    // Renders the part of the zoomed view that is on screen at full sharpness.
    public void addHq(boolean update) {
        // Returns early when the view is no larger than its unzoomed size, since only a zoomed
        // page needs a sharper render.
        Rect viewBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
        if (viewBounds.width() <= pageSize.x && viewBounds.height() <= pageSize.y) {
            return;
        }
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // The on-screen part is the parent's rectangle clipped to this view, then shifted into
        // view coordinates. Example: a 3240x2160 view at (-500, -300) in a 1920x1080 parent gives
        // (0, 0, 1920, 1080), then (500, 300, 2420, 1380).
        final Rect visible = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        if (!visible.intersect(viewBounds)) {
            return;
        }
        visible.offset(-viewBounds.left, -viewBounds.top);
        // Skips the render when the same area at the same size is already shown, unless update
        // forces it.
        if (!update && visible.equals(hqBounds) && hqSizeX == viewBounds.width() && hqSizeY == viewBounds.height()) {
            return;
        }
        if (hqTask != null) {
            hqTask.cancel(true);
        }
        final int w = viewBounds.width();
        final int h = viewBounds.height();
        final Rect first = firstRect(w, h);
        final Rect second = hasSecondPage() ? secondRect(w, h) : null;
        final int firstPage = firstPage();
        final int secondPage = secondPage();
        // A new holder for each request acts as a token: the task compares it with hqHolder to
        // tell whether it is still the latest.
        final BitmapHolder holder = new BitmapHolder();
        hqHolder = holder;
        hqTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // RGB_565 keeps no alpha and uses two bytes per pixel; the white fill shows
                // wherever no page is drawn.
                Bitmap patch = Bitmap.createBitmap(visible.width(), visible.height(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(patch);
                canvas.drawColor(Color.WHITE);
                drawPart(canvas, firstPage, first, visible);
                if (second != null) {
                    drawPart(canvas, secondPage, second, visible);
                }
                return patch;
            }

            // Clips the page rectangle to the visible area and renders only that part. It passes
            // the page rectangle's size, the part's offset inside that rectangle and the part's
            // size, then draws the result at the part's position inside the patch. Example: page
            // rect (0, 0, 1620, 2160) and visible (500, 300, 2420, 1380) give part (500, 300,
            // 1620, 1380), offset (500, 300), size 1120x1080, drawn at (0, 0).
            private void drawPart(Canvas canvas, int page, Rect pageRect, Rect visibleRect) {
                Rect part = new Rect(pageRect);
                if (isCancelled() || !part.intersect(visibleRect)) {
                    return;
                }
                Bitmap bitmap = activity.renderPage(page, pageRect.width(), pageRect.height(),
                        part.left - pageRect.left, part.top - pageRect.top, part.width(), part.height(), "");
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, part.left - visibleRect.left, part.top - visibleRect.top, null);
                    // The rendered piece is recycled right away, since its pixels are already
                    // copied into the patch.
                    bitmap.recycle();
                }
            }

            @Override
            protected void onPostExecute(Bitmap patch) {
                // A newer addHq has replaced the holder, so this patch is out of date; it is
                // recycled and never shown.
                if (hqHolder != holder) {
                    patch.recycle();
                    return;
                }
                hqTask = null;
                holder.setBitmap(patch);
                hqBounds = visible;
                hqSizeX = w;
                hqSizeY = h;
                if (zoomSelectionView == null) {
                    zoomSelectionView = new TextSelectionView(getContext(), false);
                    zoomSelectionView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Inserted just below the overlay, so link and article boxes still draw on top
                    // of the sharper patch.
                    addView(zoomSelectionView, indexOfChild(overlay));
                }
                zoomSelectionView.setImageBitmap(patch);
                // Laid out at once, so the patch appears without waiting for the next layout pass.
                zoomSelectionView.layout(visible.left, visible.top, visible.right, visible.bottom);
            }
        };
        hqTask.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    /**
     * Cancels any pending render, collapses the zoom view and recycles the patch. The view is
     * cleared before the bitmap is recycled, so it never draws a recycled bitmap.
     */
    public void clearHq() {
        if (hqTask != null) {
            hqTask.cancel(true);
            hqTask = null;
        }
        hqBounds = null;
        if (zoomSelectionView != null) {
            zoomSelectionView.setImageBitmap(null);
            zoomSelectionView.layout(0, 0, 0, 0);
        }
        Bitmap old = hqHolder.getBitmap();
        hqHolder.setBitmap(null);
        if (old != null) {
            old.recycle();
        }
    }

    // Called when the view is taken off screen: stops its work and frees its images.
    public void releasePage() {
        // Stops work but keeps the base images; releaseBitmaps also recycles those.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        clearHq();
        clearSelection();
        // A link flash still pending will fire later and only sets this to false again.
        showLinks = false;
    }

    // Back to the unzoomed page with no selection.
    public void resetPageState() {
        clearHq();
        clearSelection();
        overlay.invalidate();
    }

    public void clearSelection() {
        if (selectionView != null) {
            selectionView.reset();
        }
        if (secondSelectionView != null) {
            secondSelectionView.reset();
        }
        if (zoomSelectionView != null) {
            zoomSelectionView.reset();
        }
    }

    /**
     * Turns off the article boxes until refreshHighlights turns them on again.
     */
    public void resetHighlights() {
        showArticles = false;
        overlay.invalidate();
    }

    public void refreshHighlights() {
        showArticles = true;
        overlay.invalidate();
    }

    // The single/double page mode changed: size and images follow the new layout.
    public void refreshLayout() {
        // Recomputes spread and size for the current mode, then reloads the images, because the
        // pages shown can change with the layout.
        setPageInfo(pageNumber, position, index, pageOffset);
        loadImages();
    }

    public void showSinglePageOverlay() {
        flashLinks();
    }

    public void showDoublePageOverlay() {
        flashLinks();
    }

    /**
     * Each call posts its own hide step. If called twice within LINK_FLASH_MS, the first hide step
     * turns the links off LINK_FLASH_MS after the first call.
     */
    private void flashLinks() {
        showLinks = true;
        overlay.invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showLinks = false;
                overlay.invalidate();
            }
        }, LINK_FLASH_MS);
    }

    public void releaseBitmaps() {
        // releasePage runs first, so an image load cannot finish and set a bitmap after the
        // recycling below.
        releasePage();
        recycle(selectionView, bitmapHolder);
        recycle(secondSelectionView, secondHolder);
    }

    /**
     * Clears the holder and the view before recycling, so nothing is left pointing at a recycled
     * bitmap; a null view or an empty holder is skipped.
     */
    private void recycle(ImageView view, BitmapHolder holder) {
        Bitmap bitmap = holder.getBitmap();
        holder.setBitmap(null);
        if (view != null) {
            view.setImageBitmap(null);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    // Reloads the cached images, for example once a page finished downloading.
    public void refreshImage() {
        loadImages();
    }

    private void drawOverlay(Canvas canvas) {
        // Draws the second page's overlay only on middle spreads, matching the images laid out by
        // onLayout.
        int w = getWidth();
        int h = getHeight();
        drawPageOverlay(canvas, firstPage(), firstRect(w, h));
        if (hasSecondPage()) {
            drawPageOverlay(canvas, secondPage(), secondRect(w, h));
        }
    }

    // Links are in the page's own coordinates, articles in unzoomed view coordinates.
    private void drawPageOverlay(Canvas canvas, int page, Rect area) {
        if (showLinks) {
            // Links are keyed by one-based page number, hence page + 1.
            MagFlyLinks[] links = activity.pageLinks2.get(page + 1);
            if (links != null) {
                for (MagFlyLinks link : links) {
                    if (link == null) {
                        continue;
                    }
                    // Scales link coordinates by the area width over the page width stored in
                    // version, and by the height over summary. Example: an area 810 wide and a
                    // page width of "600" give a scale of 1.35, so a link at left 100 is drawn at
                    // area.left + 135. A missing or invalid size gives a scale of 1.
                    float sx = area.width() / parseSize(link.getTarget().getVersion(), area.width());
                    float sy = area.height() / parseSize(link.getTarget().getSummary(), area.height());
                    canvas.drawRect(area.left + link.left * sx, area.top + link.top * sy,
                            area.left + link.right * sx, area.top + link.bottom * sy, linkPaint);
                }
            }
        }
        if (showArticles && pdfCore != null) {
            // Article rectangles are scaled by the view's width over pageSize.x and drawn from the
            // view origin, not from the page area. Example: a view laid out at 3240 wide with
            // pageSize.x 1620 doubles every rectangle.
            ArrayList<Articles> articles = pdfCore.getArticles(page + 1, activity.viewMode != 1);
            if (articles != null) {
                float zoom = pageSize.x > 0 ? (float) getWidth() / pageSize.x : 1;
                for (Articles article : articles) {
                    RectF rect = article.getCoOrdinatesRect();
                    if (rect != null) {
                        canvas.drawRect(rect.left * zoom, rect.top * zoom, rect.right * zoom, rect.bottom * zoom, articlePaint);
                    }
                }
            }
        }
    }

    /**
     * Returns the fallback for a null, unparsable, zero or negative value; Float.parseFloat throws
     * on null or bad text, and both exceptions are caught here.
     */
    private static float parseSize(String value, float fallback) {
        try {
            float size = Float.parseFloat(value);
            return size > 0 ? size : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    // Reads a cached page image: JPEG data behind a three byte prefix.
    protected static Bitmap decodeCachedPage(File file) {
        // Files of three bytes or fewer hold no image data and return null.
        if (!file.exists() || file.length() <= 3) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads the whole file into memory, looping because a single read may return fewer
            // bytes than asked; if the file turns out shorter, only the bytes actually read are
            // decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // BitmapFactory returns null for data it cannot decode, so a damaged cache file gives
            // null just like a missing one.
            return BitmapFactory.decodeByteArray(data, 3, read - 3);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
