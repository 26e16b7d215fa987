package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import library.GoldPriceFragment;
import library.OfferFragment;
import app.library.SubscriptionPlanFragment;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.CommandListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import pdf.pages.BookInfo;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.ArticleListener,
        GoldPriceFragment.GoldPriceListener, SubscriptionPlanFragment.PlanSelectionListener,
        OfferFragment.OfferListener, SingleIssuePurchaseTask.SingleIssueListener,
        SubscriptionPurchaser.SubscriptionListener, PurchaseReporter.ReportListener, CommandListener,
        PurchaseTask.PurchaseListener {

    public String storagePath;
    public MagFlyLinks[] flyLinks;
    private int currentIndex;
    private String pdfPath;
    private ReaderView readerView;
    private ImageView coverImage2;
    public final String clientKey;
    SparseArray<MagFlyLinks[]> pageLinks2;
    List<BookInfo> parsedEntries;
    private DownloadTask downloadTask2;
    private PageLoadTask currentLoadTask;
    private ArrayList<GetKinesis> kinesisList;
    private ArrayList<Articles> matchingArticles;

    // Empties matchingArticles first, so after the call it holds only this call's matches, and the
    // return value equals its size.
    public int filterArticlesByPages(ArrayList<Articles> allArticles, ArrayList<Integer> rightLinks) {
        matchingArticles.clear();
        int count = 0;
        // A missing left or right page becomes -1, so only a page or pgno of "-1" can match that
        // side.
        int leftPage = rightLinks.size() > 0 ? rightLinks.get(0) : -1;
        int rightPage = rightLinks.size() > 1 ? rightLinks.get(1) : -1;

        for (Articles ar : allArticles) {
            // Pages is split on commas and compared as whole tokens. For example, "3,4" matches
            // page 4 but "13" does not match page 3. Spaces around commas stop a match.
            if ((ar.getPages() != null && !TextUtils.isEmpty(ar.getPages()) && (Arrays.asList(ar.getPages().split(",")).contains(String.valueOf(leftPage)) || Arrays.asList(ar.getPages().split(",")).contains(String.valueOf(rightPage))))) {
                matchingArticles.add(ar);
                count++;
            } else if (((ar.getPages() == null || TextUtils.isEmpty(ar.getPages())) && ar.getPgno().equals(String.valueOf(leftPage))) || ar.getPgno().equals(String.valueOf(rightPage))) {
                matchingArticles.add(ar);
                count++;
            }
        }
        return count;
    }

    public void startLinkLoad(final int myPage, final int primaryPage, boolean overRideFileExistsCheck) {
        if (!overRideFileExistsCheck && downloadTask2 != null && !(readerView.getDisplayedView() instanceof WebPageView)
                && !(readerView.getDisplayedView() instanceof WebPageView)) {
            // cancel the previous link load before starting a new one
            if (currentLoadTask != null) {
                // Clears alive and cancels, so that only one link load task stays current.
                currentLoadTask.alive = false;
                currentLoadTask.cancel(true);
                currentLoadTask = null;
            }
            currentLoadTask = new PageLoadTask();
            currentLoadTask.alive = true;
            // Page numbers are passed to the task as strings.
            currentLoadTask.executeOnExecutor(new ThreadPerTaskExecutor(), myPage + "", primaryPage + "");
        } else if (overRideFileExistsCheck) {
            // Creating downloadTask2 here lets later calls without the override take the first
            // branch.
            if (downloadTask2 == null) {
                downloadTask2 = new DownloadTask();
            }
            currentLoadTask = new PageLoadTask();
            currentLoadTask.alive = true;
            currentLoadTask.executeOnExecutor(new ThreadPerTaskExecutor(), myPage + "", primaryPage + "");
        }
    }

    public void parseLinksXml(String name, int myPage) {
        try {
            // Link XML files are read from the magflyxml folder under storagePath.
            File files = new File(storagePath + "/magflyxml/" + name);
            FileInputStream files1 = new FileInputStream(files);
            InputSource is = new InputSource(files1);
            MagFlyXmlHandler magFlyXmlHandler = new MagFlyXmlHandler();
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            SAXParser parser = saxFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(magFlyXmlHandler);
            reader.parse(is);
            parsedEntries = magFlyXmlHandler.bookInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parsedEntries != null) {
            // One slot per parsed entry. A null entry leaves its slot null.
            flyLinks = new MagFlyLinks[parsedEntries.size()];
            for (int i = 0; i < parsedEntries.size(); i++) {
                BookInfo entry = parsedEntries.get(i);
                if (entry != null) {
                    float left = Float.parseFloat(entry.getCategory());
                    float top = Float.parseFloat(entry.getDescription());
                    float width = Float.parseFloat(entry.getCoverUrl());
                    float height = Float.parseFloat(entry.getReleaseDate());
                    Float.parseFloat(entry.getPageWidth());
                    Float.parseFloat(entry.getPageHeight());
                    // Width and height become right and bottom edges. For example, left 10, top
                    // 20, width 100 and height 50 give (10, 20, 110, 70).
                    flyLinks[i] = new MagFlyLinks(left, top, left + width, top + height, entry);
                }
            }
            // The entries now live inside the MagFlyLinks objects, so the parsed list is emptied.
            parsedEntries.clear();
            setFlyLinks(flyLinks);
            // Caches this page's links by page number.
            pageLinks2.put(myPage, flyLinks);
        }
    }

}
