package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.pdf.newimageview.TextChar;
import com.evrorex.maglibrary.pdf.newimageview.TextWord;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.NumberFormatter;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import database.DatabaseHelper;
import library.GoldPriceFragment;
import library.PurchaseHelper;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageAdapter;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, PurchaseHelper.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {
    private int currentPage;
    public int currentPage2;
    private String coverUrl;
    private String currentUrl2;
    ArrayList<String> pageLinks, eventLinks;
    SparseArray<MagFlyLinks[]> pageLinks2;
    private int maxPage;
    private String articleTitle;
    private String authorName;
    public String eventName, interactiveFlag;
    private String orientation;
    public boolean isPreview;
    private boolean hasPendingEvents, isArticleMode;
    public String storagePath;
    public String issueName;
    private Gallery thumbnailGallery;

    private Values appValues;
    private DatabaseHelper apiService;
    public final String issueId;
    public int pageCount;
    public ArrayList<PageItem> pageItems;
    public int viewMode;
    public boolean isDoublePage;

    public MagFlyLinks[] flyLinks;
    private int displayWidth;
    private int retryCount;
    private LinearLayout downloadButtonLayout, landOptionsLayout, bottomBar3;
    private String mediaBaseUrl, title, encryptedFlag, bookKey, issueCode, currentTitle;
    private PageAdapter pageAdapter;
    private int currentIndex;
    private LoadingDialog loadingDialog;
    private ReaderView readerView;
    private PdfiumCore pdfiumCore;
    public int pageIndex, pageOffset, currentPosition;
    private final int currentPage3;
    private PDFActivity selfActivity;
    private ProgressDialog progressDialog;
    private ArrayList<Bookmarks> bookmarks;
    private ArrayList<GetKinesis> kinesisList;
    private final int screenHeight;
    private final int screenWidth;
    private final int pageGap;
    private ArrayList<GetKinesis> pendingEvents;

    public void resetDisplayedPage() {
        if (readerView.getDisplayedView() instanceof PageView) {
            PageView pageView = (PageView) readerView.getDisplayedView();
            if (pageView != null) {
                pageView.clearSelection();
                pageView.resetHighlights();
                // Handles are re-enabled after the selection is cleared so the next selection can
                // be dragged.
                if (pageView.selectionView != null)
                    pageView.selectionView.handlesEnabled = true;
            }
        }
    }

    public Button actionButton;
    private String articleTitle3;

    public void recordLinkEvent(String url, String data, boolean isDownload) {
        // The call is ignored only when both are null. A null url with isDownload false throws
        // inside the try, and the event is dropped after hasPendingEvents was already set.
        if (url == null && data == null) {
            return;
        }

        try {
            hasPendingEvents = true;
            if (isDownload) {
                eventName = url;
                coverUrl = "0";
                eventLinks.add("0");
            } else {
                // Media taps pick the event name from whether the url mentions mp3 and add nothing
                // to eventLinks. Every other branch adds a "0" entry.
                if (url.startsWith("MEDIA:")) {
                    if (url.contains("mp3"))
                        eventName = "AudioTapped";
                    else
                        eventName = "VideoTapped";

                    coverUrl = url;
                } else {
                    if (url.startsWith("pageto")) {
                        eventName = "PageLink";
                        coverUrl = data;
                    } else if (url.startsWith("mailto")) {
                        eventName = "Mail";
                        coverUrl = "" + url;
                    } else {
                        eventName = "WebLink";
                        coverUrl = "" + url;
                    }
                    eventLinks.add("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Events raised on web or ad pages are flagged as interactive.
        if (readerView.getDisplayedView() instanceof WebPageView || readerView.getDisplayedView() instanceof AdPageView)
            interactiveFlag = "1";
        else
            interactiveFlag = "0";

        GetKinesis getKinesis = new GetKinesis();
        getKinesis.setOrientation(orientation);
        getKinesis.setIsInteractive(interactiveFlag);
        getKinesis.setPageNo("" + currentPage2);
        // The timestamp is in whole seconds since the epoch.
        getKinesis.setDateTime("" + System.currentTimeMillis() / 1000);
        if (!coverUrl.equals("") && !coverUrl.equals(null))
            getKinesis.setValue(coverUrl);
        else
            getKinesis.setValue("0");

        getKinesis.setEventName(eventName);
        pendingEvents.add(getKinesis);
    }

    public void recordReadingTime(String oldTimeStr) {
        // oldTimeStr must use this exact pattern, including the two spaces. The current time is
        // formatted and parsed back so both sides carry the same millisecond precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");

        String newTimeStr = format.format(new Date());
        Date oldTime = null;
        Date newTime = null;
        float diff;

        try {
            oldTime = format.parse(oldTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            newTime = format.parse(newTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        diff = (newTime.getTime() - oldTime.getTime()) / 1000.0F;
        // A negative gap or one over 100 seconds is recorded as 100. For example, 3.456 s is
        // passed on as 3.456 with two places requested.
        if (diff < 0 || diff > 100) {
            diff = 100;
        }

        pageLinks.add("" + NumberFormatter.round(diff, 2));
    }

    public void openLogin() {
        // Request code 500 and the "pdf" extra identify this screen when the login result comes
        // back.
        startActivityForResult(new Intent(this, LoginNewActivity.class).putExtra("fromActivity", "pdf"), 500);
    }

    public void loadCurrentPageText() {
        if (viewMode == 1) {
            loadPageText(currentPage, 0, 0);
        } else {
            if (readerView.getDisplayedView() instanceof PDFPageView) {
                PageView pageView = (PDFPageView) readerView.getDisplayedView();
                int spreadMode = pageView.spreadPosition;
                // Spread position 0 reads only the first page at the given half-width offset. Any
                // other position passes -1, which makes loadSpreadText read both pages side by
                // side.
                if (spreadMode == 0) {
                    loadSpreadText(
                            pageView.pageNumber,
                            pageView.pageSize.x / 2,
                            0,
                            pageView.pageSize.x,
                            pageView.pageSize.y,
                            spreadMode);
                } else {
                    loadSpreadText(
                            pageView.pageNumber,
                            pageView.pageSize.x / 2,
                            0,
                            pageView.pageSize.x,
                            pageView.pageSize.y,
                            -1);
                }
            }
        }
    }

    public void setFlyLinks(MagFlyLinks[] flyLinks) {
        this.flyLinks = flyLinks;
    }

    @Override
    public void onActionSelected(int visibility, String iconUrl, String action, String fileUrl, String packageName, boolean flag) {
        handleAction(iconUrl, action, fileUrl, packageName, flag, visibility);
    }

    public void loadPageText(final int pageIndex, final int region, final int x) {
        new BackgroundTask<Void, Void, ArrayList<TextWord[]>>() {
            @Override
            protected ArrayList<TextWord[]> doInBackground(Void... voids) {
                PdfDocument doc = null;
                ArrayList<TextWord[]> textArray = null;

                try {
                    // The page file name is the device path parsed as an integer. A non-numeric
                    // path throws, the exception is caught below, and the selection view is then
                    // given null.
                    int pageNumber = Integer.parseInt(pageItems.get(pageIndex).getDevicePath());
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(storagePath + "/" + pageNumber + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY);

                    // Article-mode files are opened without a password. Otherwise encryptedFlag
                    // "1" selects issueCode and anything else selects the app's document password.
                    if (isArticleMode)
                        doc = pdfiumCore.newDocument(pfd);
                    else {
                        String password;
                        if (encryptedFlag.equals("1"))
                            password = issueCode;
                        else
                            password = appValues.getDocumentPassword();


                        // v2 files carry an extra byte at index 1 that is dropped before opening
                        if(password.contains("_v2_")){
                            File file = new File(storagePath + "/" + pageNumber + ".pdf");
                            byte[] encrytedData  = readFileBytes(file);
                            // Byte 0 is kept, byte 1 is skipped and the rest shift down by one, so
                            // a 10-byte file becomes 9 bytes: output 0 is input 0 and outputs 1 to
                            // 8 are inputs 2 to 9.
                            byte[] decryptedData = new byte[encrytedData.length - 1];
                            for(int i = 0; i < decryptedData.length; i++){
                                if(i >= 1)
                                    decryptedData[i] = encrytedData[i + 1];
                                else if (i < 1)
                                    decryptedData[i] = encrytedData[i];
                            }
                            // The password gets the one-based page number appended, so file 4.pdf
                            // opens with the password followed by "5".
                            doc = pdfiumCore.newDocument(decryptedData, password + (pageNumber + 1));
                        }else {
                            doc = pdfiumCore.newDocument(pfd, password);
                        }
                    }
                    pdfiumCore.openPage(doc, 0);
                    int origWidth = pdfiumCore.p(doc, 0);
                    int origHeight = pdfiumCore.l(doc, 0);

                    PointF micropage = computeFitSize(origWidth, origHeight, true);

                    int width = (int) micropage.x;
                    int height = (int) micropage.y;

                    int charCt = pdfiumCore.c(doc, 0);
                    String text = null;
                    if (charCt > 0) {
                        text = pdfiumCore.e(doc, 0, 0, charCt);
                        textArray = extractWords(doc, 0, text, region, x, width, height);
                    }


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pdfiumCore != null && doc != null)
                        pdfiumCore.closeDocument(doc);
                }

                return textArray;
            }

            @Override
            protected void onPostExecute(ArrayList<TextWord[]> textWords) {
                super.onPostExecute(textWords);

                if (readerView == null) return;
                if (readerView.getDisplayedView() instanceof PageView) {
                    PageView pdfView = (PageView) readerView.getDisplayedView();
                    if (pdfView.selectionView != null) {
                        if (textWords != null) {
                            // When a zoom overlay exists, it and the base selection view both
                            // receive the words. Otherwise the base view gets them and selection
                            // starts at once.
                            if (pdfView.zoomSelectionView != null) {
                                pdfView.zoomSelectionView.setPagesWithZoom(textWords, true, pdfView.selectionView.zoomScale);
                                pdfView.selectionView.setPages(textWords);
                            } else {
                                pdfView.selectionView.setPagesAndStart(textWords, true);
                            }
                        } else {
                            pdfView.selectionView.setPages(null);
                        }
                    }
                }
            }
        }.execute();
    }

    protected void syncGallery() {
        final int offset = countHiddenPagesBefore();
        if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() - offset);
        } else if (readerView.getDisplayedViewIndex() < pageCount / 2) {
            thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() * 2 - offset);
        } else {
            try {
                thumbnailGallery.setSelection(readerView.getDisplayedViewIndex() * 2 - 1 - pageOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posting defers the highlight until the gallery has processed the new selection.
        thumbnailGallery.post(new Runnable() {
            @Override
            public void run() {
                highlightThumbnails(offset);
            }
        });
    }

    public void loadSpreadText(int pageIndex, final int region, final int x, final int wWidth, final int height, final int from) {
        new BackgroundTask<Void, Void, ArrayList<TextWord[]>>() {

            @Override
            protected ArrayList<TextWord[]> doInBackground(Void... voids) {
                PdfDocument doc = null;
                // Starting with an empty list lets the second page append its words even when the
                // first page has no text. It also means a spread with no text returns an empty
                // list rather than null.
                ArrayList<TextWord[]> textArray = new ArrayList<>();

                try {

                    for (int i = 0; i < 2; i++) {
                        int pageNumber = pageIndex + i;
                        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(storagePath + "/" + pageNumber + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY);

                        String password;
                        if (encryptedFlag.equals("1"))
                            password = issueCode;
                        else
                            password = appValues.getDocumentPassword();

                        // v2 files carry an extra byte at index 1 that is dropped before opening
                        if(password.contains("_v2_")){
                            File file = new File(storagePath + "/" + pageNumber + ".pdf");
                            byte[] encrytedData  = readFileBytes(file);
                            byte[] decryptedData = new byte[encrytedData.length - 1];
                            for(int j = 0; j < decryptedData.length; j++){
                                if(j >= 1)
                                    decryptedData[j] = encrytedData[j + 1];
                                else if (j < 1)
                                    decryptedData[j] = encrytedData[j];
                            }
                            // Same one-based suffix as in loadPageText: file 4.pdf is opened with
                            // the password followed by "5".
                            doc = pdfiumCore.newDocument(decryptedData, password + (pageNumber + 1));
                        }else {
                            doc = pdfiumCore.newDocument(pfd, password);
                        }

                        pdfiumCore.openPage(doc, 0);
                        int charCt = pdfiumCore.c(doc, 0);
                        String text;

                        if (charCt > 0) {
                            text = pdfiumCore.e(doc, 0, 0, charCt);
                            if (from == 0) {
                                // extractWords receives region as startX and x as startY, so x is
                                // a vertical offset despite its name. With from == 0, only the
                                // first file that has text is read before the loop breaks.
                                textArray = extractWords(doc, 0, text, region, x, wWidth / 2, height);
                                break;
                            } else {
                                if (i == 0) {
                                    textArray = new ArrayList<>();
                                    // In the two-page case each page gets half the width: with
                                    // wWidth 1200, the first page maps to x 0..600 and the second,
                                    // below, to x 600..1200.
                                    textArray = extractWords(doc, 0, text, 0, x, wWidth / 2, height);
                                } else if (i == 1) {
                                    textArray.addAll(extractWords(doc, 0, text, wWidth / 2, x, wWidth / 2, height));
                                }
                            }
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pdfiumCore != null && doc != null)
                        pdfiumCore.closeDocument(doc);
                }
                return textArray;
            }

            @Override
            protected void onPostExecute(ArrayList<TextWord[]> textWords) {
                super.onPostExecute(textWords);
                if (textWords != null) {
                    if (readerView.getDisplayedView() instanceof PageView) {
                        PageView pdfView = (PageView) readerView.getDisplayedView();
                        if (pdfView.selectionView != null) {
                            if (pdfView.zoomSelectionView != null) {
                                pdfView.zoomSelectionView.setPagesWithZoom(textWords, true, pdfView.selectionView.zoomScale);
                                pdfView.selectionView.setPages(textWords);
                            } else {
                                pdfView.selectionView.setPagesAndStart(textWords, true);
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    byte[] readFileBytes(File file){
        byte[] fileContent = new byte[0];
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized from available() and filled with a single read. On an
            // IOException the empty array is returned instead of throwing.
            fileContent = new byte[fis.available()];
            fis.read(fileContent);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileContent;
    }

    public ArrayList<TextWord[]> extractWords(PdfDocument doc, int pageIndex, String pageText, int startX, int startY, int size, int optimalH) {


        ArrayList<TextWord[]> lineArray = new ArrayList<>();
        ArrayList<TextWord> wordArray = new ArrayList<>();
        TextWord word = new TextWord();

        RectF bound = null;

        TextWord[] wordArr;

        int max = pageText.length();
        char c;

        for (int i = 0; i < max; i++) {
            c = pageText.charAt(i);
            switch (c) {
                case '\r':
                case '\n':
                case '\uFFFE':
                    if (word.text.length() > 0) {
                        wordArray.add(word);
                        word = new TextWord();
                    }

                    if (wordArray.size() > 0) {
                        wordArr = wordArray.toArray(new TextWord[wordArray.size()]);

                        alignWordBounds(wordArr);

                        lineArray.add(wordArr);
                    }

                    wordArray.clear();
                    break;
                default:
                    // The character index in pageText is used as the index for the bound lookup,
                    // so pageText must start at character 0 of the page.
                    bound = pdfiumCore.v(doc, pageIndex, i);

                    // a space spans up to the start of the following character
                    if(c == ' '){
                        if(i + 1 < max){
                            if(pageText.charAt(i + 1) != '\r'){
                                RectF nextBound = pdfiumCore.v(doc, pageIndex, i + 1);
                                bound.top = nextBound.top;
                                bound.right = nextBound.left;
                            }
                        }
                    }

                    // The box is mapped into the target area at startX, startY with size by
                    // optimalH and no rotation.
                    bound = pdfiumCore.mapRectToDevice(doc, pageIndex, startX, startY, size, optimalH, 0, bound);

                    TextChar t = new TextChar(bound.left, bound.top, bound.right, bound.bottom, c);

                    // Spaces end the current word and are then stored as single-character words of
                    // their own, so a line keeps its gaps as separate entries.
                    if (t.character != ' ')
                        word.add(t);
                    else {
                        if (word.text.length() > 0) {
                            wordArray.add(word);
                            word = new TextWord();
                        }
                    }

                    if (t.character == ' ') {
                        word = new TextWord();
                        word.add(t);
                        wordArray.add(word);
                        word = new TextWord();
                    }

            }
        }
        // The last word and line are flushed here because the text need not end with a line break.
        if (word.text.length() > 0) {
            wordArray.add(word);
        }

        if (wordArray.size() > 0) {
            wordArr = wordArray.toArray(new TextWord[wordArray.size()]);
            alignWordBounds(wordArr);

            lineArray.add(wordArr);
        }
        return lineArray;
    }

    @Override
    public void onPaymentMethodSelected() {
        openFortumoPayment("3");
    }
}
