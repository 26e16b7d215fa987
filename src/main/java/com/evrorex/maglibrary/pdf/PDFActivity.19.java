package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import archive.FileExtractor;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import library.GoldPriceFragment;
import library.PurchaseDialog;
import app.library.SubscriptionPlanFragment;
import offline.PageSource;
import pdf.pages.PageAdapter;
import pdf.pages.PageItem;
import pdf.pages.ReadingState;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "NewApi" })
public class PDFActivity extends AppCompatActivity
        implements
        ArticleHelper.SubscriptionCallback,
        PurchaseReporter.PurchaseListener,
        SingleIssuePurchaseTask.PurchaseListener,
        SubscriptionPurchaser.SubscriptionListener,
        PurchaseDialog.DialogListener,
        SubscriptionPlanFragment.SubscriptionPlanListener,
        GoldPriceFragment.GoldPriceListener,
        CommandListener,
        ReaderSettingsSheet.SheetDestroyListener {

    public int pageWidth;
    public int pageHeight;
    private ViewSwitcher pageSwitcher;
    public int pageCount;
    public int pageCount2;
    private TextView pageIndicator;
    private TextView downloadShowText;
    private PDFActivity selfActivity;
    public String storagePath;
    public String cacheDir;
    public int viewMode;
    public boolean cancelled;
    private float progressPercent;
    private PdfiumCore pdfiumCore;
    public String pdfUrl;
    public boolean isDoublePage;
    public String bookTitle;
    private Gallery thumbnailGallery;
    private String androidId;
    private int currentIndex;
    public boolean controlsVisible;
    private String articleTitle;
    private String authorName;
    private int pageOffset;
    private String coverUrl;
    private String currentUrl;
    private IabHelper billingHelper;
    private PageAdapter pageAdapter;
    private int pageIndex;
    private LinearLayout contentLayout;
    private LoadingDialog loadingDialog;
    private String currentTitle;
    private ProgressDialog progressDialog;
    private ReaderView readerView;
    private PageSource downloadHelper;
    private View rootView;
    public Button actionButton;
    private ImageView coverImage;
    public int currentPosition;
    private LinearLayout downloadPercentageLayout;
    public final String baseUrl;
    private final int cropRequestCode;
    private final int paymentRequestCode;
    private final int maxPage;
    private final int displayWidth;
    private final int displayHeight;
    private final int footerHeight;
    public boolean isPreview;
    public String magazineId;
    public String issueId;
    public int currentPage;
    public int lastPage;
    public ArrayList<PageItem> pageItems;
    private boolean internetAlertShown;
    private int displayedPercent;
    private int downloadedCount;
    public String direction;
    private ArrayList<Bookmarks> bookmarks;
    private String offlineFlag;
    private String bookmarkPath;
    private String extraInfo;
    private String articleSection;
    private PageLoadTask currentLoadTask;
    private String articleType;
    private ArrayList<GetKinesis> kinesisList;
    private Boolean bookmarkFlag;
    private String issueName;
    private String sectionName;
    private ArrayList<Articles> articles;
    private boolean isArticleMode;

    // Downloads issue files, renders the PDF pages into cached images and reports progress to the reader.
    @SuppressLint("NewApi")
    public class DownloadTask extends BackgroundTask<Void, String, Void> {
        /**
         * Checked once per buffer in downloadFile. Setting it false ends the copy, and the partial
         * file is discarded.
         */
        boolean running = true;

        private void createImageFromPdf() {
            // Rendering expects the issue as a single PDF named 0.pdf under storagePath. Without
            // it nothing is rendered.
            File file = new File(storagePath + "/0.pdf");

            if (file.exists()) {
                System.out.println("@@@ LoadPDFAsyncTask createImageFromPDF ");

                BackgroundTask<ReadingState, Void, Void> pdfRenderTask = new BackgroundTask<ReadingState, Void, Void>() {
                    @Override
                    protected Void doInBackground2(ReadingState... params) {
                        ReadingState readingState = params[0];

                        // cancelled is checked only once, before the document opens. Once the page
                        // loop starts, it runs to the end.
                        if (cancelled) {
                            return null;
                        }


                        try {
                            File pdfFile = new File(storagePath + "/0.pdf");


                            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
                            // Both counters get the real page count. pageCount is also the divisor
                            // in the progress math.
                            pageCount = pageCount2 = pdfiumCore.getPageCount(pdfDocument);
                            System.out.println("Total number of pages: " + pageCount);

                            pdfiumCore.openPage(pdfDocument, 0, pageCount - 1);

                            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                                int pageWidth = pdfiumCore.p(pdfDocument, pageIndex);
                                int pageHeight = pdfiumCore.l(pdfDocument, pageIndex);
                                System.out.println("Page " + pageIndex + " dimensions: " + pageWidth + "x" + pageHeight);

                                pdfiumCore.J(pageIndex, new PointF(pageWidth, pageHeight));


                                    // For each page, sizes are computed for both orientations:
                                    // true gives the portrait fit and false gives the landscape
                                    // fit.
                                    PointF portraitViewSize = computeFitSize(pageWidth, pageHeight, true);
                                    int portraitWidth = (int) portraitViewSize.x;
                                    int portraitHeight = (int) portraitViewSize.y;
                                    System.out.println("Calculated view size (portrait) for page " + pageIndex + ": " + portraitWidth + "x" + portraitHeight);
                                    List<PdfDocument.a_3> portraitLinks = pdfiumCore.n(pdfDocument, portraitWidth, portraitHeight);

                                    pdfiumCore.H(pageIndex, portraitLinks, 1);

                                    PointF landscapeViewSize = computeFitSize(pageWidth, pageHeight, false);
                                    int landscapeWidth = (int) landscapeViewSize.x;
                                    int landscapeHeight = (int) landscapeViewSize.y;
                                    System.out.println("Calculated view size (landscape) for page " + pageIndex + ": " + landscapeWidth + "x" + landscapeHeight);
                                    List<PdfDocument.a_3> landscapeLinks = pdfiumCore.n(pdfDocument, landscapeWidth, landscapeHeight);

                                    pdfiumCore.H(pageIndex, landscapeLinks, 2);


                                File page1 = new File(cacheDir, ""+pageIndex);
                                File page2 = new File(cacheDir + "/" + pageIndex + "_1");

                                // A page is rendered only if one of its two cache files, "<index>"
                                // and "<index>_1", is missing. A re-run skips finished pages.
                                if (page1.exists() && page2.exists()) {
                                } else {
                                    // RGB_565 has no alpha and takes 2 bytes per pixel, so a
                                    // 1080x1440 page takes about 3 MB.
                                    Bitmap bitmap = Bitmap.createBitmap(portraitWidth, portraitHeight, Bitmap.Config.RGB_565);

                                    System.out.println("Rendering page " + pageIndex + " to bitmap");

                                    // Only the portrait size is drawn into the bitmap.
                                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, portraitWidth, portraitHeight, false);


                                    savePageBitmap(bitmap, pageIndex,pageIndex,pageIndex);

                                    System.out.println("Image stored for page " + pageIndex);
                                }
                            }

                            if (pdfiumCore != null && pdfDocument != null) {
                                pdfiumCore.closeDocument(pdfDocument);
                                System.out.println("PDF document closed");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };

                // The render task gets storagePath as its title and starts from page 0.
                ReadingState readingState = new ReadingState();
                readingState.setTitle(storagePath);
                System.out.println("PDF document closed1" + storagePath);

                readingState.setPageNumber(0);
                pdfRenderTask.execute(new ReadingState[]{readingState});
            } else {
                System.out.println("File does not exist: " + file.getAbsolutePath());
            }
        }



        public void unpackFile(File zipFile) {
            FileExtractor fileExtractor = new FileExtractor(zipFile.getPath());
            fileExtractor.extract();
        }



        public String downloadFile(String urlPath, String fileName, int fileIndex, int fileType) {
            long totalSize = 0;
            InputStream inputStream = null;
            File tempFile = null;
            OutputStream outputStream = null;

            try {
                // An offlineFlag of "1" takes the stream and its length from the page source
                // instead of the network. If opening fails, totalSize is 0.
                if (offlineFlag.equals("1")) {
                    try {
                        inputStream = downloadHelper.openStream(bookmarkPath, urlPath);
                        totalSize = downloadHelper.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                        totalSize = 0;
                    }
                } else {
                    URL url = new URL(urlPath);
                    // The multi-argument URI constructor quotes characters illegal in a URL, such
                    // as spaces in the path or query, before the connection opens.
                    URL url1 = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
                    HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                    // HEAD with manual redirects fetches only headers for the length. A single 301
                    // hop is followed by reading Location.
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == 301) {
                        String newPath = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        url1 = new URL(newPath);
                        urlConnection = (HttpURLConnection) url1.openConnection();
                        urlConnection.setRequestMethod("HEAD");
                        urlConnection.setInstanceFollowRedirects(false);
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        urlConnection.connect();
                    }

                    // The body is read through a separate connection opened by openStream, and the
                    // HEAD connection is only used for the content length.
                    inputStream = new BufferedInputStream(url1.openStream());
                    totalSize = urlConnection.getContentLength();
                    urlConnection.disconnect();
                }

                // The data is written under a "temp" prefix, so a partial download never sits
                // under the final name.
                tempFile = new File(storagePath + "/temp" + fileName);
                tempFile.createNewFile();
                outputStream = new FileOutputStream(storagePath + "/temp" + fileName);

                byte[] buffer = new byte[8192];
                int byteCount;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    // Clearing running stops the copy at the next 8 KB chunk.
                    if (!running) break;
                    outputStream.write(buffer, 0, byteCount);
                    // Direction "0" reports the caller's fileIndex. Any other direction reports
                    // the last completed number from downloadedCount.
                    if (direction.equals("0")) {
                        publishProgress(String.valueOf(fileIndex), String.valueOf(tempFile.length()), String.valueOf(totalSize), String.valueOf(fileType));
                    } else {
                        publishProgress(String.valueOf(downloadedCount), String.valueOf(tempFile.length()), String.valueOf(totalSize), String.valueOf(fileType));
                    }
                }

                // Only a temp file whose size matches the reported length is promoted to its final
                // name. Any other size is deleted, including a copy cut short by running turning
                // false.
                if (tempFile.length() != totalSize) {
                    tempFile.delete();
                } else {
                    File mainFile = new File(storagePath + "/" + fileName);
                    tempFile.renameTo(mainFile);
                    if (!isPreview) {
                        if (fileType == 0) {
                            // On success the leading number of the file name becomes
                            // downloadedCount, so "12.pdf" gives 12. It is only updated for type-0
                            // files outside preview. With direction other than "0", that value is
                            // reported as the progress index.
                            downloadedCount = Integer.parseInt(fileName.split("\\.")[0]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
                // "-5" is the status code onProgressUpdate turns into the offline snackbar.
                publishProgress("-5");
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The page source is closed only after type-0 files.
                    if (offlineFlag.equals("1")) {
                        if (fileType == 0) {
                            downloadHelper.close();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // The return value is always empty. Results come only through files on disk and
            // published progress.
            return "";
        }



        // Values are either download progress (index, done, total, type) or a status code in the first entry.
        @Override
        protected void onProgressUpdate(String... progressValues) {
            super.onProgressUpdate(progressValues);
            // More than one entry means a progress tuple (index, bytes so far, total bytes, file
            // type). A single entry is a status code.
            if (progressValues != null && progressValues.length > 1) {
                if (currentLoadTask != null && currentLoadTask.alive) {
                    updatePageProgress(progressValues[0], progressValues[1], progressValues[2]);
                } else {
                    updatePageProgress(progressValues[0], progressValues[1], progressValues[2]);
                    // Overall percent treats each file as an equal slice of 100 / pageCount. The
                    // finished index fills whole slices and the current file's byte fraction fills
                    // part of the next one. With pageCount 50, index 10 and 512 of 1024 bytes,
                    // that is 10 * 2 + 0.5 * 2 = 21.
                    progressPercent = Float.parseFloat(progressValues[0]) * (100.0f / pageCount);
                    float tempProgress = (float) Integer.parseInt(progressValues[1]) / Integer.parseInt(progressValues[2]);
                    float downloadPercent = tempProgress * (100.0f / pageCount);
                    // The shown percent only rises, and only files of type "0" move it, so other
                    // file types and earlier indexes never pull the text back down.
                    if ((int) (progressPercent + downloadPercent) > displayedPercent) {
                        if (progressValues[progressValues.length - 1].equalsIgnoreCase("0")) {
                            displayedPercent = (int) (progressPercent + downloadPercent);
                            downloadShowText.setText(String.valueOf(displayedPercent) + " %");
                        }
                    }
                }
            } else if (progressValues != null && progressValues[0].startsWith("-1")) {
                // Status entries starting with "-1" carry "-1,page,clickedPage" in one string. A
                // clickedPage of -1 means the thumbnail to refresh is the page itself.
                int imageProgressPage = Integer.parseInt(progressValues[0].split(",")[1]);
                int clickedPage = Integer.parseInt(progressValues[0].split(",")[2]);
                // && binds tighter than ||, so this reads viewMode == 1 || (viewMode == 2 &&
                // isDoublePage). In that mode one view holds one page, and only the shown view and
                // its two neighbours are refreshed.
                if (viewMode == 1 || viewMode == 2 && isDoublePage) {
                    if (imageProgressPage == readerView.getDisplayedViewIndex()
                            || imageProgressPage == readerView.getDisplayedViewIndex() - 1
                            || imageProgressPage == readerView.getDisplayedViewIndex() + 1) {

                        readerView.refreshPage(pageAdapter, imageProgressPage);
                    }
                } else {
                    // In the other mode a view holds two pages, so an even page p lives in view p
                    // / 2. With 21 items the last page, index 20, is sent to view 21 / 2 + 1 = 11.
                    if (imageProgressPage == pageItems.size() - 1) {
                        readerView.refreshPage(pageAdapter, (pageItems.size() / 2) + 1);
                    } else if (imageProgressPage % 2 == 0) {
                        readerView.refreshPage(pageAdapter, imageProgressPage / 2);
                    }
                }
                if (viewMode == 1 || viewMode == 2 && isDoublePage) {
                    if (imageProgressPage == readerView.getDisplayedViewIndex()
                            && !(readerView.getDisplayedView() instanceof WebPageView)) {
                        if (readerView.getDisplayedView() instanceof PageView) {
                            ((PDFPageView) readerView.getDisplayedView()).refreshImage();
                        } else if (readerView.getDisplayedView() instanceof AdPageView) {
                            ((AdPDFPageView) readerView.getDisplayedView()).refreshImage();
                        }
                    }
                } else if (imageProgressPage == readerView.getDisplayedViewIndex() * 2
                        && !(readerView.getDisplayedView() instanceof WebPageView)) {
                    if (readerView.getDisplayedView() instanceof PageView) {
                        ((PDFPageView) readerView.getDisplayedView()).refreshImage();
                    } else if (readerView.getDisplayedView() instanceof AdPageView) {
                        ((AdPDFPageView) readerView.getDisplayedView()).refreshImage();
                    }
                } else if ((imageProgressPage == pageItems.size() - 1) && !(readerView.getDisplayedView() instanceof WebPageView)) {
                    if (readerView.getDisplayedView() instanceof PageView) {
                        ((PDFPageView) readerView.getDisplayedView()).refreshImage();
                    } else if (readerView.getDisplayedView() instanceof AdPageView) {
                        ((AdPDFPageView) readerView.getDisplayedView()).refreshImage();
                    }
                }
                if (controlsVisible) {
                    try {
                        if (clickedPage == -1) {
                            // Gallery children are indexed from the first visible position, so the
                            // page index is shifted. getChildAt returns null for a page scrolled
                            // out of view, which the null check skips.
                            View view = thumbnailGallery.getChildAt(imageProgressPage - thumbnailGallery.getFirstVisiblePosition());
                            if (view != null) {
                                ImageView imageView = (ImageView) view.findViewById(com.evrorex.maglibrary.R.id.thumb_image);
                                if (imageView != null) {
                                    imageView.setImageURI(Uri.parse(pageItems.get(imageProgressPage).getThumbNailURL()));
                                }
                            }
                        } else {
                            View view = thumbnailGallery.getChildAt(clickedPage - thumbnailGallery.getFirstVisiblePosition());
                            if (view != null) {
                                ImageView imageView = (ImageView) view.findViewById(com.evrorex.maglibrary.R.id.thumb_image);
                                if (imageView != null) {
                                    imageView.setImageURI(Uri.parse(pageItems.get(clickedPage).getThumbNailURL()));
                                }
                            }
                        }
                        // Posting defers the highlight until the gallery has handled the thumbnail
                        // change.
                        thumbnailGallery.post(new Runnable() {
                            @Override
                            public void run() {
                                highlightThumbnails(countHiddenPagesBefore());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (progressValues != null && progressValues[0].startsWith("-4")) {
                int webViewPage = Integer.parseInt(progressValues[0].split(",")[1]);
                if (viewMode == 1) {
                    // A "-4,page" status only redraws when that exact page is on screen and is a
                    // WebPageView. Otherwise it is dropped.
                    if (webViewPage != readerView.getDisplayedViewIndex() ||
                            !(readerView.getDisplayedView() instanceof WebPageView)) {
                        return;
                    }
                    readerView.refreshPage(pageAdapter, webViewPage);
                    pageAdapter.notifyDataSetChanged();
                    readerView.setDisplayedViewIndex(webViewPage);
                }
            } else if (progressValues[0].equals("-3")) {
                checkPurchase(articleSection, bookTitle, issueId, "0", androidId, "android", "android", articleType, magazineId, extraInfo);
            } else if (progressValues[0].equals("-5")) {
                // The offline snackbar shows at most once per 20 seconds. The timer below only
                // clears the flag, and onTick does nothing.
                if (!internetAlertShown && !AppUtils.isNetworkAvailable(selfActivity)) {
                    internetAlertShown = true;
                    if (rootView != null) {
                        showSnackbar(getResources().getString(com.evrorex.maglibrary.R.string.please_check_your_internet), rootView);
                    }
                    CountDownTimer downTimer = new CountDownTimer(20000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            internetAlertShown = false;
                        }
                    };
                    downTimer.start();
                }
            }
        }

        @Override
        protected void onPostExecute2(Void aVoid) {
            super.onPostExecute2(aVoid);

            downloadPercentageLayout.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.VISIBLE);
            // Only a preview read in direction "1" redraws the displayed view and the one before
            // it.
            if(direction.equals("1")) {
                if (isPreview) {
                    readerView.refreshPage(pageAdapter, readerView.getDisplayedViewIndex());
                    readerView.refreshPage(pageAdapter, readerView.getDisplayedViewIndex() - 1);

                }
            }

            // This runs on every completion, so the adapter picks up pages that finished while the
            // views were showing placeholders.
            pageAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Counters reset on every run, so the percentage starts again at 0 and only rises from
            // there.
            downloadedCount = 0;
            pageIndicator.setVisibility(View.GONE);
            downloadPercentageLayout.setVisibility(View.VISIBLE);
            displayedPercent = 0; // 0% downloaded
            downloadShowText.setText(displayedPercent + "%");
        }
    }



}
