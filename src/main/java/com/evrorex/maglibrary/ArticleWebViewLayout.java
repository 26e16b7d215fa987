/*
 * Renders one article as a page inside a ViewPager2, by filling the HTML template asset and
 * loading it into a WebView. Each constructor runs setup with no article bound, which ends on the
 * no-internet view. setData binds the article and runs setup again: online it hands the URL to
 * ArticleLoadTask, offline it reads the stored copy and calls setupData. setupData copies the ids,
 * reports the cover and calls applyAccessAndRender, which decides full text or teaser
 * (checkFreeAccess) and builds the page in setDataNew. When the page finishes loading, story lists
 * fetched by loadStories are injected through page JavaScript, and custom link schemes in the page
 * come back to shouldOverrideUrlLoading. Access state is shared through the fields accessGranted,
 * unlocked and restricted and through the "article_count" and "free_article_id" preferences.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.magazine.tasks.AddFavouriteTask;
import app.magazine.tasks.ArticleLoadTask;
import app.network.ApiServiceFactory;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.models.ArticleKeyword;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.Prefimgshoppable;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.CustomWebView;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;

import database.DatabaseHelper;
import parsing.ArticleParser;
import images.ImageUrlResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;

/**
 * Implements FavouriteListener so that hideFavouriteLayout can be called back after a favourite
 * change, which hides the page's favourites block.
 */
public class ArticleWebViewLayout extends FrameLayout implements AddFavouriteTask.FavouriteListener {

    /**
     * Set only by setData. setupData and the scroll callback call it without a null check, so
     * setData must run before an article is rendered or the page is scrolled.
     */
    private ReaderCallback readerCallback;
    private PageChangeListener articleNavigator;

    /**
     * The full article being shown. setDataNew renders it, reloadIfCached and
     * unlockWithFreeArticle re-render it, and the shoppable link handler reads its image map.
     */
    public GetArticle article;
    /**
     * restricted is set by checkCovidRestriction and forces the full text. pageLoaded turns true
     * once the WebView reports 100% progress; onSwipe and the story injection in loadStories wait
     * for it.
     */
    public boolean restricted = false, pageLoaded = false;
    /**
     * setupData overwrites these from the article. startPage stays "0" unless the article has a
     * usable start page, and it is later parsed as an int, so it must hold digits. A magazineId of
     * "0" turns off the story lists and the favourite check.
     */
    public String magazineName = "", magazineId = "", issueId = "", startPage = "0", issueName, coverImage, langCode = "en", navTitle;
    /**
     * A boxed Boolean that starts false. Together with unlocked and restricted it decides whether
     * setDataNew renders the full text or the teaser.
     */
    public Boolean accessGranted = false;

    private AppCompatTextView noInternetText;
    /**
     * The last page setDataNew built. It is non-null only after a render succeeded, and
     * reloadIfCached uses that as its guard.
     */
    private String cachedHtml = null;

    /**
     * Access flags and teaser text set by checkFreeAccess. freeReadText goes into the teaser HTML
     * as it is. loginRequired makes unlockWithFreeArticle send a reader who has not signed in to
     * login.
     */
    private boolean showLoginPrompt;
    private String freeReadText, continueLabel = "Continue";
    private boolean loginRequired = false;
    private ProgressBar progressBar;
    private DatabaseHelper dataBase;
    private String shareText;
    private String shareTitle;
    private String shareUrl;
    private Articles currentArticle;
    private UserDetails userDetails;

    /**
     * Base image box in dp. setDataNew scales it by the font factor to get the size passed to the
     * template.
     */
    float imageWidthDp = 48f;
    float imageHeightDp = 60f;

    private String source;
    private boolean isCovid;
    private Context context;
    private ViewPager2 pager;
    private int position;
    /**
     * Bounds for fontStep. minFontStep is 0 by default, so steps run from 0 to 4, and these map to
     * stored font values 50 to 90.
     */
    public static int maxFontStep = 4, minFontStep;
    /**
     * The current step, read from preferences by setup through getFontSize and changed by
     * increaseFont and decreaseFont.
     */
    private int fontStep = 0;
    private CoordinatorLayout coordinatorLayout;
    private ArrayList<Articles> moreArticles;
    private ArrayList<Articles> relatedArticles;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set by checkFreeAccess when the free-story count has reached 10. The teaser then leaves out
     * the Continue link.
     */
    private boolean limitReached = false;
    public boolean unlocked = false;
    /**
     * articleCount mirrors the "article_count" preference. setup sets userType to 1, and every
     * access check treats 1 as a reader with full access.
     */
    private int articleCount, userType;
    /**
     * Resolves story thumbnail paths into img src values for the story blocks.
     */
    private ImageUrlResolver dataStore;
    private ImageLoader imageCache;
    /**
     * The WebView inflated by setup. Every page load and every javascript: call goes through it.
     */
    private CustomWebView webView;

    private boolean lastItem;
    /**
     * Either "yes" or "no", set by setDataNew and passed to the template as showFullArticle.
     */
    private String fullArticleFlag = "";
    /**
     * Dismissed in onDetachedFromWindow when it is still showing.
     */
    private Dialog dialog;

    /**
     * The article's topics as links that follow or unfollow them, or "no" when it has none.
     */
    private String getFollowingKeywords(GetArticle article) {
        if (article.getKeywords() == null || article.getKeywords().trim().isEmpty()) {
            return "no";
        }
        Element topics = new Element("section");
        topics.addClass("topics");
        for (ArticleKeyword keyword : parseKeywords(article.getKeywords().trim())) {
            Element link = topics.appendElement("a");
            link.attr("href", "followunfollow://" + keyword.getKeyWord());
            if (dataBase.isFollowed(keyword.getKeyWord())) {
                link.addClass("followed");
            }
            link.text(keyword.getKeyWord());
        }
        return topics.toString();
    }

    private String buildMoreStoriesHtml(ArrayList<Articles> articles) {

        Element root = new Element("section");
        root.addClass("stories_top_block");
        Element sSection, tSection, vSection, sContent, stSection, spSection, stoSection;

        // The magazine name, title, short description and thumbnail all link to the same index, so
        // tapping any of them opens the same story.
        for (int x = 0; x < articles.size(); x++) {
            Articles ma = articles.get(x);
            sSection = root.appendElement("section");
            sSection.addClass("stories_block");
            tSection = sSection.appendElement("section");
            tSection.addClass("stories_block__inner");
            vSection = tSection.appendElement("section");
            vSection.addClass("stories_description");
            stSection = vSection.appendElement("h2");
            stSection.addClass("stories_magname");
            sContent = stSection.appendElement("a");
            sContent.attr("href", "openmstories://" + x);
            sContent.text(ma.getMagname().toUpperCase(Locale.ENGLISH));
            spSection = vSection.appendElement("h3");
            spSection.addClass("stories_title");
            sContent = spSection.appendElement("a");
            sContent.attr("href", "openmstories://" + x);
            sContent.text(ma.getTitle());
            stoSection = vSection.appendElement("p");
            stoSection.addClass("stories_heading_shortdesc");
            sContent = stoSection.appendElement("a");
            sContent.addClass("stories_heading_shortdesc");
            sContent.attr("href", "openmstories://" + x);
            sContent.text(ma.getShort_desc());
            stoSection = vSection.appendElement("p");
            stoSection.addClass("stories_readtime");
            Element icon = stoSection.appendElement("i");
            icon.addClass("far fa-clock");
            stoSection.text(AppUtils.formatReadTime(ma.getTime_read()));
            stSection = tSection.appendElement("section");
            stSection.addClass("stories_img");
            spSection = stSection.appendElement("a");
            spSection.attr("href", "openmstories://" + x);
            sContent = spSection.appendElement("img");
            sContent.addClass("stories_thumb");
            // If the thumbnail fails to load, the script hides the image block and adds 25px of
            // bottom padding to the description, so the card still has room below the text.
            sContent.attr("onerror",
                    "this.parentNode.parentNode.style.display=\"none\"; this.parentNode.parentNode.parentNode.firstElementChild.style.paddingBottom=\"25px\"");
            // Before resolving, the path has " .jpg" collapsed to ".jpg" and newlines removed. For
            // example, "cover .jpg" becomes "cover.jpg".
            sContent.attr("src", dataStore.resolve(
                    ma.getBase_img().replaceAll(" .jpg", ".jpg").replaceAll("\n", "")));
        }

        return root.toString();
    }

    private String buildRelatedStoriesHtml(ArrayList<Articles> articles) {
        Element root = new Element("section");
        root.addClass("stories_top_block");
        Element sSection, tSection, vSection, sContent, stSection, spSection, stoSection;

        for (int x = 0; x < articles.size(); x++) {
            Articles articlesAr = articles.get(x);
            sSection = root.appendElement("section");
            sSection.addClass("stories_block");
            tSection = sSection.appendElement("section");
            tSection.addClass("stories_block__inner");
            vSection = tSection.appendElement("section");
            vSection.addClass("stories_description");
            stSection = vSection.appendElement("h2");
            stSection.addClass("stories_magname");
            sContent = stSection.appendElement("a");
            sContent.attr("href", "openrstories://" + x);
            sContent.text(articlesAr.getMagname()
                    .toUpperCase(Locale.ENGLISH));
            spSection = vSection.appendElement("h3");
            spSection.addClass("stories_title");
            sContent = spSection.appendElement("a");
            sContent.attr("href", "openrstories://" + x);
            sContent.text(articlesAr.getTitle());
            stoSection = vSection.appendElement("p");
            stoSection.addClass("stories_heading_shortdesc");
            sContent = stoSection.appendElement("a");
            sContent.addClass("stories_heading_shortdesc");
            sContent.attr("href", "openrstories://" + x);
            sContent.text(articlesAr.getShort_desc());
            stoSection = vSection.appendElement("p");
            stoSection.addClass("stories_readtime");
            Element icon = stoSection.appendElement("i");
            icon.addClass("far fa-clock");
            stoSection.text(AppUtils.formatReadTime(articlesAr.getTime_read()));
            stSection = tSection.appendElement("section");
            stSection.addClass("stories_img");
            spSection = stSection.appendElement("a");
            spSection.attr("href", "openrstories://" + x);
            sContent = spSection.appendElement("img");
            sContent.addClass("stories_thumb");
            sContent.attr("onerror",
                    "this.parentNode.parentNode.style.display=\"none\"; this.parentNode.parentNode.parentNode.firstElementChild.style.paddingBottom=\"25px\"");
            sContent.attr("src", dataStore.resolve(
                    articlesAr.getBase_img().replaceAll(" .jpg", ".jpg").replaceAll("\n", "")));
        }

        return root.toString();
    }

    /**
     * Parses the article HTML and keeps only its visible text. playAudio passes this text to
     * startSpeech.
     */
    public static String formatText(String text) {
        return ArticleParser.parse(text).text();
    }

    /**
     * Replaces & first, so the entities added afterwards are not escaped a second time. For
     * example, a"b&c becomes a&quot;b&amp;c. A null value passes through as null.
     */
    private static String escapeAttribute(String value) {
        if (value == null) return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Filters HTML through a jsoup Safelist, and null passes through. setDataNew uses the basic
     * list for the title and description and the relaxed list for the article body.
     */
    private static String cleanMarkup(String html, Safelist safelist) {
        return html == null ? null : Jsoup.clean(html, safelist);
    }

    /**
     * Every constructor comes here. At that point no article is bound, so setup ends by showing
     * the no-internet text.
     */
    private void init() {
        setup();
    }

    /**
     * Called from onPageFinished when the story lists are not both ready. It does nothing here,
     * and a subclass may override it.
     */
    public void onContentReady() {
    }

    /**
     * Flips the keyword between followed and unfollowed in the database and tracks the matching
     * event first. A follow stores the current time in epoch seconds and the current user's UuID.
     */
    private void toggleFollow(String keyWord) {
        if (dataBase.isFollowed(keyWord)) {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("OS", "Android");
            eventMap.put("Action", "SRP - Related Topics - UnFollow");
            eventMap.put("Page", "Stories Reader Page");
            AppUtils.trackEvent(context, eventMap);
            // The follow check uses the keyword as given, while the unfollow uses it trimmed.
            dataBase.unfollow(keyWord.trim());
        } else {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("OS", "Android");
            eventMap.put("Action", "SRP - Related Topics - Follow");
            eventMap.put("Page", "Stories Reader Page");
            AppUtils.trackEvent(context, eventMap);
            String Time = String.valueOf(System.currentTimeMillis() / 1000);
            dataBase.follow(keyWord, Time, dataBase.getCurrentUser().getUuID(), "");
        }
        // The spinner is shown only when online; the page reload below hides it when progress
        // passes 10%.
        if (AppUtils.isOnline(getContext())) {
            progressBar.setVisibility(VISIBLE);

        }
        // The page is built again to show the topic's new state; its load hides the spinner.
        reloadIfCached();
    }

    /**
     * Returns true when issId matches any entry in the followed list stored for magId, ignoring
     * case. A null or empty list gives false, and an exception thrown while scanning is logged and
     * also gives false.
     */
    private boolean isKeywordFollowed(String magId, String issId) {

        ArrayList<String> list = dataBase.getFollowedKeywords(magId);

        if (list != null && list.size() > 0) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equalsIgnoreCase(issId)) {

                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return false;
    }

    /**
     * Joins the header and the story cards, then passes them to the page script
     * articleReader.addMorestories. Double quotes become single quotes so the markup fits inside
     * the double-quoted JavaScript string; a title containing " therefore shows '.
     */
    private void addMoreStoriesToPage() {

        if (moreArticles != null && moreArticles.size() > 0) {

            String moreStoryFaveIssuesString = getMoreStoriesHeader() + buildMoreStoriesHtml(
                    moreArticles);
            moreStoryFaveIssuesString = moreStoryFaveIssuesString.replace("\"", "'");
            webView.loadUrl(
                    "javascript:articleReader.addMorestories(\"" + moreStoryFaveIssuesString
                            + "\")");
        }

        // This runs whether or not stories were added: when the magazine is already a favourite,
        // the page's add-to-favourites block is hidden.
        if (dataBase.isFavourite(this.magazineId)) {
            webView.loadUrl("javascript:articleReader.hideFavouriteLayout()");
        }
    }

    /**
     * Works like addMoreStoriesToPage, but calls articleReader.addRelatedstories and has no
     * favourite check.
     */
    private void addRelatedStoriesToPage() {

        if (relatedArticles != null && relatedArticles.size() > 0) {

            String RelatedStoryFaveIssuesString = getRelatedStoriesHeader() + buildRelatedStoriesHtml(
                    relatedArticles);
            RelatedStoryFaveIssuesString = RelatedStoryFaveIssuesString.replace("\"", "'");
            webView.loadUrl(
                    "javascript:articleReader.addRelatedstories(\"" + RelatedStoryFaveIssuesString
                            + "\")");
        }
    }

    /**
     * Concatenating with "" turns a null message into the text "null". The text is recoloured
     * white and given FILL_VERTICAL gravity before the snackbar shows.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Does the reverse of setFontSize: a stored 50, 60, 70, 80 or 90 maps to step 0, 1, 2, 3 or 4.
     * Any other stored value gives step 0.
     */
    private int getFontSize() {

        int value = 0;
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        if (appPreferences.getFontSizeValue() == 50) {

            value = 0;

        } else if (appPreferences.getFontSizeValue() == 60) {

            value = 1;

        } else if (appPreferences.getFontSizeValue() == 70) {

            value = 2;

        } else if (appPreferences.getFontSizeValue() == 80) {

            value = 3;

        } else if (appPreferences.getFontSizeValue() == 90) {

            value = 4;

        }
        return value;
    }

    /**
     * Returns the mags value of the first stored app config, or "8,000" when there are no configs.
     */
    private String getMagazineCount() {
        String mCount = "8,000";

        ArrayList<AppConfigModel> appConfigModels = dataBase.getAppConfigs();
        if (appConfigModels != null && appConfigModels.size() > 0) {
            mCount = appConfigModels.get(0).getMags();
        }

        return mCount;
    }

    private String getMoreStoriesHeader() {
        String moreStoriesHeader = "";
        Element sSection, tSection, sContent;
        Element moreStoriesFaves = new Element("section");
        moreStoriesFaves.addClass("favo__main");
        sSection = moreStoriesFaves.appendElement("section");
        sSection.addClass("favo__title__block");
        tSection = sSection.appendElement("h1");
        tSection.addClass("stories_main_block_h1");
        tSection.text("More Stories From");
        sContent = sSection.appendElement("h1");
        sContent.addClass("stories_magname__title");
        sContent.text(magazineName);

        sSection = moreStoriesFaves.appendElement("div");
        sSection.attr("id", "119");
        sSection.addClass("add__favorites");
        tSection = sSection.appendElement("span");
        sContent = tSection.appendElement("img");
        sContent.attr("src", "file:///android_res/drawable/art_star_outline.png");
        sContent = sSection.appendElement("a");
        sContent.attr("href", "addtofavorite://119");
        sContent.text(context.getResources().getString(R.string.faves));
        moreStoriesHeader = moreStoriesFaves.toString();
        return moreStoriesHeader;
    }

    private String getNonGoldHtml() {
        return getNonGoldHtmlContinue();
    }

    private String getNonGoldHtmlContinue() {
        String nonGoldPage = "<section class= \"continue__reading\">"
                + "    <ul class=\"continue__reading__ul\">"
                + "        <li class=\"continue__reading__ul__li\"><span><img src=\"file:///android_res/drawable/article_read_icon.png\"></span></li>"
                + "        <li class=\"continue__reading__ul__li\"><p id=\"articleFreeReadText\" >" + freeReadText
                + "</p></li>" + "        <li class=\"continue__reading__ul__li\">"
                + "<a class=\"contune__btn\" href=\"continuestories://ArtID\">Continue</a>"
                + "</li>" + "    </ul>" + "</section>";

        // Once the free limit is reached, the teaser is rebuilt without the Continue link, so the
        // page offers no way to unlock more.
        if (limitReached) {
            nonGoldPage = "<section class= \"continue__reading\">" + "    <ul class=\"continue__reading__ul\">"
                    + "        <li class=\"continue__reading__ul__li\"><span><img src=\"file:///android_res/drawable/article_read_icon.png\"></span></li>"
                    + "        <li class=\"continue__reading__ul__li\"><p>" + freeReadText + "</p></li>"
                    + "    </ul>" + "</section>";
        }
        return nonGoldPage;
    }

    /**
     * Builds only the "Related Stories" title block. The cards are added by
     * buildRelatedStoriesHtml.
     */
    private String getRelatedStoriesHeader() {
        String relatedStoryHeader = "";
        Element rSection, sSection, sContent;

        rSection = new Element("section");
        rSection.addClass("favo__main");
        sSection = rSection.appendElement("section");
        sSection.addClass("favo__title__block");
        sContent = sSection.appendElement("h1");
        sContent.addClass("stories_main_block_h1");
        sContent.text("Related Stories");

        relatedStoryHeader = rSection.toString();
        return relatedStoryHeader;
    }

    /**
     * The single place that builds and loads the page. Each of reloadIfCached,
     * unlockWithFreeArticle and applyAccessAndRender ends up here, and every call rebuilds the
     * whole page and fetches the story lists again.
     */
    private void setDataNew(GetArticle article) {


        String html = "";
        String title = article.getTitle();
        String shortDes = article.getShortDesc();
        String authName = article.getMagzByline();
        String imgSrc = article.getPrefImg();
        String contentHtml = article.getArticleContent();

        ((ArticlesAdapter) pager.getAdapter()).putArticle(article, position);

        // The template is read in one read() call into a buffer sized by available(), then decoded
        // with the platform's default charset.
        try {
            InputStream htmlTemplateInputStream = getContext().getAssets().open("articletemplate.html");
            int size = htmlTemplateInputStream.available();
            byte[] buffer = new byte[size];
            htmlTemplateInputStream.read(buffer);
            htmlTemplateInputStream.close();
            String htmlTemplate = new String(buffer);
            // When shoppable is "1", the host activity is asked to refresh its reader. The context
            // must be an ArticleActivity.
            if (article.getShoppable() != null && !article.getShoppable().equals("") && article.getShoppable().equals("1")) {
                ((ArticleActivity) context).refreshReader();
            }

            // The font factor is the stored font value divided by 100, then scaled by
            // scaledDensity band. Example: stored 70 gives 0.70, and at scaledDensity 2.75 it is
            // multiplied by 1.4 to give 0.98.
            float fontSize = AppPreferences.getInstance(context).getFontSizeValue() / 100f;
            float scale = getResources().getDisplayMetrics().scaledDensity;
            if (scale < 2) {
                fontSize *= .90;
            } else if (scale >= 2.0 && scale < 2.5) {
                fontSize *= 1.0;
            } else if (scale >= 2.5 && scale < 3.0) {
                fontSize *= 1.4;
            } else if (scale >= 3.0 && scale < 3.5) {
                fontSize *= 1.6;
            } else if (scale >= 3.5) {
                fontSize *= 1.9;
            }

            // Continuing that example: toDp(48) = (int)(48/2.75) = 17, and 17 × 0.98 truncates to
            // 16; the height gives (int)(60/2.75) = 21, and 21 × 0.98 truncates to 20.
            int imageWidth = (int) (toDp(imageWidthDp) * fontSize);
            int imageHeight = (int) (toDp(imageHeightDp) * fontSize);

            String isFavourite = "no";
            // The favourite flag is "yes" only when both ids are real (not "0") and the database
            // lists the magazine as a favourite.
            if (!magazineId.equals("0") && !issueId.equals("0")) {
                boolean fave = dataBase.isFavourite(magazineId);
                if (fave) {
                    isFavourite = "yes";
                }
            }

            // In night mode, all six accent colours switch together from the day value to a
            // lighter blue. This keeps quotes, lists, tables and highlights the same colour.
            int mode =
                    context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            String isDarkModeJava = "no";
            String highlightColor = "#1253b5";
            String quoteTextColor = "#1253b5";
            String questionTextColor = "#1253b5";
            String listCircleColor = "#1253b5";
            String shadedColor = "#1253b5";
            String tableBorderColor = "#1253b5";
            if (mode == Configuration.UI_MODE_NIGHT_YES) {
                isDarkModeJava = "yes";
                highlightColor = "#67B1FF";
                quoteTextColor = highlightColor;
                questionTextColor = highlightColor;
                listCircleColor = highlightColor;
                shadedColor = highlightColor;
                tableBorderColor = highlightColor;

            }

            String isLastPage = "";

            // This must run before the access decision below: it can set restricted, and that
            // makes the flagged article render in full.
            String canShowShoppingBag = checkCovidRestriction(article);

            if (article.getShoppable() != null && !article.getShoppable()
                    .equalsIgnoreCase("")) {
                article.getShoppable().equalsIgnoreCase("1");
            }

            Gson gson = new Gson();

            if (this.article.getPrefimgshoppable() != null) {
                gson.toJson(this.article.getPrefimgshoppable());
            }
            if (this.article.getOtherimgshoppable() != null) {
                gson.toJson(this.article.getOtherimgshoppable());
            }
            String nonGoldHtml;
            fullArticleFlag = "no";
            // The teaser replaces the full text only when none of unlocked, accessGranted or
            // restricted is set; otherwise showFullArticle is "yes" and the teaser is empty.
            if (!unlocked && !accessGranted && !restricted) {
                nonGoldHtml = getNonGoldHtml();
            } else {
                fullArticleFlag = "yes";
                nonGoldHtml = "";
            }
            // Reader state that the page script reads, passed as the template's last argument in
            // its JSON text form. Double quotes in the title and description become single quotes;
            // featuredInMagazine and followingKeywords carry either HTML or "no".
            JsonObject articleUserInfo = new JsonObject();
            articleUserInfo.addProperty("title", title.replace("\"", "'"));
            articleUserInfo.addProperty("shortDes", shortDes.replace("\"", "'"));
            articleUserInfo.addProperty("authorName", authName);
            articleUserInfo.addProperty("featuredInMagazine", buildFeaturedInMagazine(article));
            articleUserInfo.addProperty("followingKeywords", getFollowingKeywords(article));
            articleUserInfo.addProperty("isDarkMode", isDarkModeJava);
            articleUserInfo.addProperty("isFavourite", isFavourite);
            articleUserInfo.addProperty("isLastArticle", isLastPage);
            articleUserInfo.addProperty("rechable", "1");
            articleUserInfo.addProperty("canShowInfoBox", canShowShoppingBag);
            articleUserInfo.addProperty("showFullArticle", fullArticleFlag);
            articleUserInfo.addProperty("nonGoldHtml", nonGoldHtml);
            articleUserInfo.addProperty("isShopEnabled", false);
            articleUserInfo.addProperty("magName", this.article.getMagazineName());
            articleUserInfo.addProperty("issueName", this.article.getIssueName());

            // The arguments are matched to the template's placeholders by position, so adding or
            // reordering one means changing articletemplate.html too. The title and description go
            // through the basic safelist, the body through the relaxed one, and the image URL is
            // escaped for an attribute.
            html = String.format(htmlTemplate, imageWidth, imageHeight, navTitle,
                    "file:///android_res/drawable/previous_ovrly.png", imageHeight, listCircleColor,
                    shadedColor, tableBorderColor, quoteTextColor, highlightColor, questionTextColor,
                    quoteTextColor, cleanMarkup(title, Safelist.basic()),
                    cleanMarkup(shortDes, Safelist.basic()), escapeAttribute(imgSrc),
                    cleanMarkup(contentHtml, Safelist.relaxed()), "",
                    "", "", articleUserInfo);
            // If reading or formatting fails, the catch leaves html as "" and cachedHtml keeps its
            // previous value. The WebView then loads an empty document.
            if (html != null) {
                cachedHtml = html;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("@@@@@" + article.getMagzTitle(), "loading data" + System.currentTimeMillis());
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        loadStories();
    }

    /**
     * Fetches the stories shown under the article: more stories from its magazine (the others of
     * the magazine's article list) and related ones (the reader's recommended reads). The page
     * adds them when it has finished loading, or now if it already has.
     */
    private void loadStories() {
        // A "0" magazine id marks an article with no magazine, so neither list is fetched.
        if (magazineId.equals("0")) {
            return;
        }
        // The current article's URL is captured on the main thread so the loop below can leave it
        // out of "More Stories".
        final String currentUrl = currentArticle != null ? currentArticle.getUrl() : "";
        new AsyncTask<Void, Void, Void>() {
            ArrayList<Articles> more = new ArrayList<>(), related = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Both requests run one after the other on the pool thread. Any failure,
                    // including a null response body, is caught, and the lists keep whatever was
                    // added before it.
                    for (Articles story : ApiServiceFactory.createDevApi().getIssueArticles(magazineId, "0").execute().body().getmArticlesList()) {
                        if (!currentUrl.equals(story.getUrl())) {
                            more.add(story);
                        }
                    }
                    HashMap<String, String> params = new HashMap<>();
                    // Without a current user, the store id and uid are sent as empty strings.
                    params.put("storeID", userDetails != null ? userDetails.getStoreID() : "");
                    params.put("uid", userDetails != null ? userDetails.getUuID() : "");
                    related.addAll(ApiServiceFactory.createMaglistsCachedFallbackApi().getRecomonddedReads(params).execute().body().getmArticlesList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The fields are replaced on the main thread even with empty lists, so the click
                // handlers' indexes refer to the newest lists.
                moreArticles = more;
                relatedArticles = related;
                // If the page is already loaded, the stories are injected now. Otherwise
                // onPageFinished injects them, and it also requires both lists to be non-empty.
                if (pageLoaded && !more.isEmpty() && !related.isEmpty()) {
                    addMoreStoriesToPage();
                    addRelatedStoriesToPage();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores 50 + 10 × step for steps 0 to 4 (for example, step 3 stores 80) and re-renders if a
     * page exists. Any other value is ignored.
     */
    private void setFontSize(int fontVum) {

        if (fontVum == 0) {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setFontSizeValue(50);
            reloadIfCached();
        } else if (fontVum == 1) {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setFontSizeValue(60);
            reloadIfCached();
        } else if (fontVum == 2) {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setFontSizeValue(70);
            reloadIfCached();
        } else if (fontVum == 3) {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setFontSizeValue(80);
            reloadIfCached();
        } else if (fontVum == 4) {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setFontSizeValue(90);
            reloadIfCached();
        }
    }

    private void setupWebView(CustomWebView myWebView) {
        myWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_black_white));
        myWebView.setWebViewClient(new ReaderWebViewClient());
        myWebView.setWebChromeClient(new FullScreenChromeClient());
        final WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(-1);
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A fixed mobile Chrome user agent string is sent for every request this WebView makes.
        settings.setUserAgentString(
                "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 "
                        + "(KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        // An initial scale of 1 combined with wide viewport and overview mode makes the page's
        // viewport settings decide the zoom.
        myWebView.setInitialScale(1);
        myWebView.setLongClickable(false);
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.setScrollContainer(false);
        Log.e("WebViewActivity", "UA: " + settings.getUserAgentString());
        myWebView.setOnScrollChangedCallback(new CustomWebView.ScrollChangedCallback() {

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {

                // When y grows the content is moving up, and the host is told onScroll(false);
                // when y shrinks it is told onScroll(true). An equal y reports nothing.
                if (y > oldY) {
                    readerCallback.onScroll(false);

                } else if (y < oldY) {
                    readerCallback.onScroll(true);
                    System.out.println("Swipe Down");
                }
                Log.d("TAG", "We Scrolled etc...");
            }
        });
    }

    /**
     * Returns "yes" or "no" for the template's canShowInfoBox. The check runs only for magazine
     * and issue ids other than "0" and an article with keywords, and only when the first keyword
     * is longer than one character.
     * A keyword containing "covid-19" in any case, for a user other than userType 1, sets isCovid,
     * restricted and the activity flag.
     */
    private String checkCovidRestriction(GetArticle article) {
        if (!article.getMagazineID().equals("0") && !article.getIssueID().equals("0") && article.getKeywords() != null) {
            // Example: "a,covid-19" has a first keyword one character long, so the check is
            // skipped and "no" is returned.
            ArrayList<ArticleKeyword> arrayList = parseKeywords(article.getKeywords().trim());
            if (arrayList.size() > 0) {
                if (arrayList.get(0).getKeyWord().length() > 1) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The match is on the trimmed, lower-cased keyword, so "COVID-19 Update"
                        // matches. A userType of 1 is never flagged. The context must be an
                        // ArticleActivity.
                        if (arrayList.get(i).getKeyWord().trim().toLowerCase().contains("covid-19") && userType != 1) {
                            isCovid = true;
                            restricted = true;
                            ((ArticleActivity) context).isCovidArticle = true;
                            return "yes";
                        }
                    }
                }
            }
        }
        return "no";
    }

    /**
     * Re-renders only after a first page has been built, so font or follow changes made before
     * that do not start a render.
     */
    private void reloadIfCached() {
        if (cachedHtml != null) {
            setDataNew(article);
        }
    }

    /**
     * Returns false for every input, so purchases never grant access in checkFreeAccess.
     */
    private boolean isMagazinePurchased(String magazineid, Long time) {
        return false;
    }

    private boolean isIssuePurchased(String issueId, Long time) {
        return false;
    }

    /**
     * The branches are checked in order. A shoppable "1" article or a flagged article opens at
     * once. A non-full user with no "Article" subscription is split at a count of 10, and a
     * subscriber who has not signed in must log in. Anyone else, including userType 1, is
     * unlocked.
     */
    private void checkFreeAccess() {
        // articleCount is re-read from preferences here, because unlockWithFreeArticle may have
        // raised it since the last render.
        articleCount = AppPreferences.getInstance(
                getContext()).getInt("article_count", 0);

        if ((article != null && article.getShoppable() != null && article.getShoppable().equals("1")) || isCovid) {
            accessGranted = true;
            unlocked = true;

        } else if (userType != 1 && !dataBase.hasSubscription("Article")
                && articleCount < 10) {
            boolean isMagPurchased = isMagazinePurchased(magazineId, System.currentTimeMillis() / 1000);
            boolean isIssPurchased = isIssuePurchased(magazineId, System.currentTimeMillis() / 1000);

            boolean isKeyWordFollowed;

            isKeyWordFollowed = isKeywordFollowed(magazineId, issueId);

            if (isMagPurchased || isIssPurchased || isKeyWordFollowed) {
                accessGranted = true;
                unlocked = true;
            } else {
                // Example: count 5 with no signed-in user gives read text and a login label, and
                // returns before showLoginPrompt is set. Count 2 with a signed-in user only sets
                // the read text, so the teaser offers Continue.
                if (articleCount >= 4 && (this.userDetails == null || this.userDetails.getUserID() == null || this.userDetails.getUserID()
                        .isEmpty() || this.userDetails.getUserID().equals("0"))) {
                    freeReadText = context.getResources().getString(R.string.read);
                    continueLabel = getResources().getString(R.string.login);
                    return;
                }

                if (this.userDetails != null && this.userDetails.getUserID() != null && !this.userDetails.getUserID()
                        .isEmpty() && !this.userDetails.getUserID().equals("0")) {
                    freeReadText = context.getResources().getString(R.string.read);
                } else {
                    showLoginPrompt = true;
                    freeReadText = context.getResources().getString(R.string.read);
                }
            }
        } else if (userType != 1 && !dataBase.hasSubscription("Article")
                && articleCount >= 10) {
            boolean isMagPurchased = isMagazinePurchased(magazineId, System.currentTimeMillis() / 1000);
            boolean isIssPurchased = isIssuePurchased(magazineId, System.currentTimeMillis() / 1000);
            boolean isKeyWordFollowed;
            isKeyWordFollowed = isKeywordFollowed(magazineId, issueId);
            if (isMagPurchased || isIssPurchased || isKeyWordFollowed) {
                accessGranted = true;
                unlocked = true;
            } else {
                // From 10 free stories on, limitReached removes the Continue link. showLoginPrompt
                // records whether a user is signed in.
                limitReached = true;
                freeReadText = "You've reached your limit on free stories.";

                if (this.userDetails == null || this.userDetails.getUserID() == null || this.userDetails.getUserID()
                        .isEmpty() || this.userDetails.getUserID().equals("0")) {
                    showLoginPrompt = true;
                } else {
                    showLoginPrompt = false;
                }
            }

        } else if (userType != 1 && !isCovid) {
            if (dataBase.hasSubscription("Article")) {
                if (this.userDetails == null || this.userDetails.getUserID() == null || this.userDetails.getUserID()
                        .isEmpty() || this.userDetails.getUserID().equals("0")) {
                    loginRequired = true;
                    freeReadText = context.getResources().getString(R.string.you_read_srz);
                    continueLabel = getResources().getString(R.string.login);
                } else {
                    userType = 1;
                    unlocked = true;
                }
            }
        } else
            unlocked = true;
    }

    /**
     * Adds the magazine to the favourites the way the magazine page does; the reader then
     * refreshes its pages. A reader who has not signed in is asked to.
     */
    private void addToFavorites() {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0")) {
            progressBar.setVisibility(VISIBLE);
            // The device's ANDROID_ID is sent along with the user token and magazine name.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The callback hides the spinner and forwards the result to the host's
            // onFavouriteRefresh, so the context must implement FavouriteListener.
            new AddFavouriteTask().start(context, isFavourite -> {
                progressBar.setVisibility(GONE);
                ((AddFavouriteTask.FavouriteListener) context).onFavouriteRefresh(isFavourite);
            }, magazineId, AppPreferences.getInstance(context).getUserToken(context), magazineName, deviceId);
        } else {
            ((ArticleActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
        }
    }

    /**
     * Runs ArticleLoadTask on the thread pool rather than the serial executor, so pages in the
     * pager can load at the same time.
     */
    private void loadWebPage(String url) {
        new ArticleLoadTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private String buildFeaturedInMagazine(GetArticle article) {
        // "no" is what the template receives for an article with a "0" magazine or issue id;
        // otherwise it gets the featured block from buildFeaturedHtml.
        String featureInDiv = "no";
        String featuredHtml = "";

        if (!article.getMagazineID().equals("0") && !article.getIssueID().equals("0")) {

            ArrayList<ArticleKeyword> arrayList = parseKeywords(article.getKeywords() == null ? "" : article.getKeywords().trim());

            if (arrayList.size() > 0) {
                if (arrayList.get(0).getKeyWord().length() > 1) {
                    featuredHtml = buildFeaturedHtml(article);
                } else {
                    featuredHtml = buildFeaturedHtml(article);
                }
            } else {
                featuredHtml = buildFeaturedHtml(article);
            }

            featureInDiv = featuredHtml;
        }
        return featureInDiv;
    }

    /**
     * A plain comma split. An empty string gives one empty element, and trailing empty items are
     * dropped, so "a,b," gives ["a","b"].
     */
    public String[] splitCsv(String keyword) {
        return keyword.split(",");

    }

    /**
     * Each part is HTML-decoded before its followed state is checked. For example, "Food &amp;
     * Drink,Travel" gives the keywords "Food & Drink" and "Travel".
     */
    public ArrayList<ArticleKeyword> parseKeywords(String keyword) {
        ArrayList<ArticleKeyword> arrayList = new ArrayList<>();

        String[] array = splitCsv(keyword);
        for (String name : array) {
            ArticleKeyword modal = new ArticleKeyword();
            dataBase = new DatabaseHelper(getContext());
            // The database is reopened if it was closed, because isFollowed needs an open
            // connection.
            if (!dataBase.getDatabase().isOpen()) {
                dataBase.open();
            }
            Boolean isKeywordFollowed = dataBase.isFollowed(Html.fromHtml(name).toString());
            modal.setFollowed(isKeywordFollowed);
            modal.setKeyWord(Html.fromHtml(name).toString());
            arrayList.add(modal);
        }
        return arrayList;
    }

    public String buildFeaturedHtml(GetArticle article) {
        return String.format("<div class=\"imgSec\"><a href=\"readthismagazine://\"><img src=\"%s\"" +
                        " data-imgSrc=" +
                        "\"%s\"></a></div><div class=\"desDiv\"><div class=\"desDiv2\"><p>" +
                        getResources().getString(R.string.article_featured) +
                        "</p>" +
                        "<a href=\"readthismagazine://\">" + getResources().getString(R.string.read_this_magazine) + "</a>" +
                        "</div></div>", escapeAttribute(article.getCoverImage()),
                escapeAttribute(article.getCoverImage()), article.getIssueName(),
                article.getMagazineName());
    }

    /**
     * Implemented by the host. showCover receives the magazine cover, the article cover URL (or
     * ""), this page's position and the start page. onScroll receives true when the reader scrolls
     * up.
     */
    public interface ReaderCallback {

        void showCover(String coverUrl, String imgUrl, int articleCount, int currentPageNo);

        void onScroll(boolean scrollingUp);

    }

    /**
     * Sends action_pause to SpeechService.
     */
    public void pauseSpeech() {
        Intent serviceIntent = new Intent(context, SpeechService.class).setAction(
                "action_pause");
        context.startService(serviceIntent);
    }

    /**
     * A subscriber who has not signed in gets nothing. Speech starts when the article is free, the
     * user is type 1, the flag is "1" or the article is restricted. Under 10 free stories, the
     * method unlocks one and calls itself again; from 10 on, it shows a toast.
     */
    public void playAudio(String artUrl, String articleId, String flag) {
        if (dataBase.hasSubscription("Article")) {

            if (this.userDetails == null || this.userDetails.getUserID() == null || this.userDetails.getUserID()
                    .isEmpty() || this.userDetails.getUserID().equals("0")) {
                return;
            }
        }

        if (artUrl != null && (isFreeArticle(articleId) || userType == 1 || flag.equalsIgnoreCase(
                "1") || restricted))
            startSpeech(formatText(artUrl));
        else if (articleCount < 10) {
            // Example: with count 3, unlocking article 42 raises the count to 4 and adds 42 to
            // free_article_id. The second call then finds 42 free and speaks. A false return means
            // login was opened instead, and nothing more happens.
            if (unlockWithFreeArticle(articleId)) {
                playAudio(artUrl, articleId, flag);
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.audio_gold), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The text is checked only for null. The service fetches content from the article and URL list
     * it is given.
     */
    public void startSpeech(String text) {

        if (text != null) {
            // A running service is only told to resume. Otherwise it is started with the user
            // type, the current article, its position and every URL in the adapter, so it can move
            // on through the pager's articles.
            if (((ArticleActivity) context).ttsServiceRunning) {
                Intent serviceIntent = new Intent(context, SpeechService.class).setAction(
                        "action_play");
                context.startService(serviceIntent);
            } else {
                if (article != null) {
                    Intent serviceIntent = new Intent(context, SpeechService.class);
                    ArrayList<Articles> newArticles = ((ArticlesAdapter) pager.getAdapter()).getArticles();

                    ArrayList<String> articleUrls = new ArrayList<>();
                    for (int i = 0; i < newArticles.size(); i++) {
                        articleUrls.add(newArticles.get(i).getUrl());
                    }
                    serviceIntent.putExtra("user_type", userType);
                    serviceIntent.putExtra("current_article", article);
                    serviceIntent.putExtra("current_position", position);
                    serviceIntent.putStringArrayListExtra("article_url_list", articleUrls);
                    context.startService(serviceIntent);
                }
            }
        }

    }

    /**
     * Called back after a favourite is added. It clears the spinner and hides the page's
     * favourites block through the page script.
     */
    @Override
    public void hideFavouriteLayout(boolean isLoggedIn) {
        progressBar.setVisibility(GONE);
        webView.loadUrl("javascript:articleReader.hideFavouriteLayout()");
    }

    /**
     * fontStep is changed before it is stored, and a step past 4 is ignored; for example,
     * increaseFont at step 4 does nothing.
     */
    public void increaseFont() {
        if (fontStep + 1 <= maxFontStep) {
            setFontSize(++fontStep);
        }
    }

    public void decreaseFont() {
        if (fontStep - 1 >= minFontStep) {
            setFontSize(--fontStep);
        }
    }

    public Articles getCurrentArticle() {
        return currentArticle;

    }

    /**
     * The free list in "free_article_id" is comma-separated, and an empty list matches only an
     * empty id. This method also refreshes articleCount, which playAudio's next branch compares
     * with 10.
     */
    public boolean isFreeArticle(String articleId) {
        Boolean isFreeType = false;

        articleCount =
                AppPreferences.getInstance(getContext()).getInt("article_count", 0);
        String freeArtcile_id =
                AppPreferences.getInstance(getContext()).getString("free_article_id");

        String[] free_id_array = freeArtcile_id.split(",");
        for (int i = 0; i < free_id_array.length; i++) {
            if (free_id_array[i].equals(articleId)) {
                isFreeType = true;
            }
        }

        // A userType of 1 or an "Article" subscription makes every article free, whatever the list
        // holds.
        return userType == 1 || dataBase.hasSubscription("Article") || isFreeType;
    }

    public int getCurrentFontVal() {
        return fontStep;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A dialog still showing is closed when the view leaves its window, so it does not outlive
        // that window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class ReaderWebViewClient extends WebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The spinner goes once progress passes 10%, but pageLoaded is set only at 100%, the
            // point at which story injection and font swipes are allowed.
            if (webView.getProgress() > 10) progressBar.setVisibility(GONE);
            if (webView.getProgress() == 100) {
                Log.i("@@@@@", "onpagefinished" + System.currentTimeMillis());
                pageLoaded = true;
            }
            // If loadStories already finished with both lists non-empty, the stories are injected
            // now; otherwise loadStories injects them itself when it finishes after the load.
            if (moreArticles != null && moreArticles.size() > 0 && relatedArticles != null && relatedArticles.size() > 0) {
                addMoreStoriesToPage();
                addRelatedStoriesToPage();
            } else {
                onContentReady();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("@@@@", "onpagestarted" + System.currentTimeMillis());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Every URL is handled here, and each path returns true, so the WebView never navigates
         * away from the article page. The checks run in order; for example, an https link ending
         * in .pdf goes to an outside app, not the generic web branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // PDFs, store links and video links open in an outside app through ACTION_VIEW with
            // NEW_TASK. When no app can handle the link, the error is logged and the tap does
            // nothing.
            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google" +
                    ".com") || url.contains("youtube.com")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("shoppable://prefImg/")) {
                url.substring(20);
                return true;
            } else if (url.startsWith("shoppable://otherImg/")) {
                String otherArticleJson = url.substring(21);
                String[] arrSplit = otherArticleJson.split("/", 0);
                Prefimgshoppable[] arrayimgId;
                arrayimgId = article.getOtherimgshoppable().get(arrSplit[0]);
                if (arrayimgId != null) {
                    if (arrSplit.length > 1) {
                        Prefimgshoppable selected = arrayimgId[Integer.parseInt(arrSplit[1])];
                    } else {
                        Prefimgshoppable selected = arrayimgId[0];
                    }
                }
                return true;
            } else if (url.startsWith("mailto")) {
                return true;
            } else if (url.startsWith("itms-apps")) {
                return true;
            } else if (url.contains(
                    "https://www.publisher.example/share/")) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "SRP - Read Full story");
                eventMap.put("Page", "Stories Reader Page");
                eventMap.put("Type", "Magazine Reader Page");

                AppUtils.trackEvent(context, eventMap);


                ((ArticleActivity) context).stopSpeechIfRunning();
                Uri uri = Uri.parse(url);
                List<String> parts = uri.getPathSegments();

                uri.getQueryParameter("mid");
                uri.getQueryParameter("issueId");
                uri.getQueryParameter("pNo");

                // path ends with /<magazineId>/<editionId>/<page>
                Intent intent = new Intent(context, PDFActivity.class);
                // The path must have at least three segments. For example, segments ending
                // 12/345/7 give magazineId 12, editionId 345 and page 7.
                intent.putExtra("magazineId", parts.get(parts.size() - 3));
                intent.putExtra("editionId", parts.get(parts.size() - 2));
                intent.putExtra("page", parts.get(parts.size() - 1));
                intent.putExtra("user_selected", "bookmark");
                context.startActivity(intent);
                return true;
            } else if (url.startsWith("articlefacebook://")) {
                // Each share scheme calls share with the matching view id, and share's switch
                // picks the channel from that id.
                share(R.id.article_facebook);

                return true;
            } else if (url.startsWith("articletwiter://")) {
                share(R.id.article_twitter);

                return true;
            } else if (url.startsWith("articlemail://")) {
                share(R.id.article_mail);

                return true;
            } else if (url.startsWith("articlewhatsapp://")) {
                share(R.id.article_watsapp);
                return true;
            } else if (url.startsWith("articlemore://")) {
                share(R.id.article_more);

                return true;
            } else if (url.startsWith("followunfollow://")) {
                String[] hrefsplit = url.split("://");
                toggleFollow(Html.fromHtml(hrefsplit[1]).toString());
                return true;
            } else if (url.startsWith("addtofavorite://119")) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "SRP - More Stories From - Add to Favorites Click");
                eventMap.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(context, eventMap);

                addToFavorites();
                return true;
            } else if (url.startsWith("openmstories://")) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Stories Reader Page");
                eventMap.put("Action", "SRP -  More Stories From - Story Click");
                eventMap.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(context, eventMap);
                // Before switching stories, the static flag is cleared, and when preferences say
                // the speech service is running it is sent action_delete.
                ArticleActivity.ttsServiceRunning = false;
                if (AppPreferences.getInstance(context).getBoolean("tts_service_running", false)) {
                    Intent serviceIntent = new Intent(context, SpeechService.class).setAction(
                            "action_delete");
                    context.startService(serviceIntent);
                }
                // The number after "://" indexes moreArticles. The whole list goes to a new
                // ArticleActivity opened at that position, with request code 600.
                String arrayposition = url.split("://")[1];
                int positiono = Integer.parseInt(arrayposition);
                Intent articleIntent = new Intent(context, ArticleActivity.class);
                articleIntent.putExtra("articlemodel", moreArticles);
                articleIntent.putExtra("position", positiono);
                articleIntent.putExtra("from", "articles");
                articleIntent.putExtra("isFrom", "More Stories From");
                ((Activity) context).startActivityForResult(articleIntent, 600);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                return true;
            } else if (url.startsWith("openrstories://")) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Stories Reader Page");
                eventMap.put("Action", "SRP -  Related Stories - Story Click");
                eventMap.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(context, eventMap);

                ArticleActivity.ttsServiceRunning = false;
                if (AppPreferences.getInstance(context).getBoolean("tts_service_running", false)) {
                    Intent serviceIntent = new Intent(context, SpeechService.class).setAction(
                            "action_delete");
                    context.startService(serviceIntent);
                }
                // Same as the More Stories branch, but the index and the list come from
                // relatedArticles, and the isFrom label differs.
                String arrayposition = url.split("://")[1];
                int positiono = Integer.parseInt(arrayposition);
                Intent articleIntent = new Intent(context, ArticleActivity.class);
                articleIntent.putExtra("articlemodel", relatedArticles);
                articleIntent.putExtra("position", positiono);
                articleIntent.putExtra("from", "articles");
                articleIntent.putExtra("isFrom", "Related Stories");
                ((Activity) context).startActivityForResult(articleIntent, 600);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                return true;


            } else if (url.startsWith("nextarticle://")) {
                // articleNavigator is set only when the host implements PageChangeListener.
                articleNavigator.onPageReset();
                return true;
            } else if (url.startsWith("readthismagazine://")) { //open magazine
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "SRP - Read Magazine - Button Click");
                eventMap.put("Page", "Stories Reader Page");
                eventMap.put("Type", "Magazine Reader Page");

                AppUtils.trackEvent(context, eventMap);


                ((ArticleActivity) context).stopSpeechIfRunning();
                // Opens the magazine's issue at startPage, which setupData took from the article.
                Intent intent = new Intent(context, IssueActivityNew.class);
                intent.putExtra("magazine_id", magazineId);
                intent.putExtra("issueId", issueId);
                intent.putExtra("pNo", startPage);
                context.startActivity(intent);
                return true;
            } else if (url.startsWith("continuestories://ArtID")) { //unlock article with free read
                // The result is ignored. A false return means the login screen was opened, and a
                // true one has already re-rendered the page.
                unlockWithFreeArticle(currentArticle.getArtid());
                return true;
            } else if (url.startsWith("freetrial://ArtID")) {
                // Only tracks which offer was tapped, depending on the reader's gold status; no
                // screen is opened here.
                if (!AppUtils.isGoldUser(context)) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Type", "Gold Subscription Page");
                    eventMap.put("Action", "SRP - Try Free for 30 Days");
                    eventMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEvent(context, eventMap);
                } else {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Type", "Gold Subscription Page");
                    eventMap.put("Action", "SRP - Subscribe");
                    eventMap.put("Page", "Stories Reader Page");
                    AppUtils.trackEvent(context, eventMap);
                }
                return true;
            } else if (url.startsWith("login://")) { //login
                ((ArticleActivity) context).startActivityForResult(
                        new Intent(context, LoginNewActivity.class), 111);
            } else if (url.startsWith("https://") || url.startsWith("http://")) {
                Uri uri = Uri.parse(url);

                // A shop link's mg_id parameter is removed before the URL opens in an outside app.
                // For example, …?x=1&mg_id=99 becomes …?x=1. The removal matches only when mg_id
                // follows an "&".
                String uniqueid = uri.getQueryParameter("mg_id");

                if (uniqueid != null && !uniqueid.equals("")) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Name", "SRP - Shop Now");
                    eventMap.put("IssueId", issueId);
                    eventMap.put("Url", url);
                    eventMap.put("UniqId", uniqueid);
                    eventMap.put("Title", "");
                    eventMap.put("Page No", "");
                    eventMap.put("Page", "Stories Reader Page");
                    url = url.replace("&mg_id=" + uniqueid, "");
                }

                Intent imageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(imageIntent);

            } else {
                // Any other scheme opens inside the app, in WebPageActivity.
                Intent web = new Intent(context, WebPageActivity.class);
                web.putExtra("url", url);
                context.startActivity(web);
            }
            return true;
        }

    }

    /**
     * Page scripts can call this only once this object is registered with addJavascriptInterface.
     * It prints the HTML it receives.
     */
    @JavascriptInterface
    public void processHTML(String html) {
        if (html == null) return;
        System.out.println(html);
    }

    public boolean unlockWithFreeArticle(String articleId) {
        // Once login is required, or from 4 free stories on, a reader who has not signed in is
        // sent to login and nothing is unlocked. The host's loginInProgress flag is cleared first.
        if (loginRequired || articleCount >= 4) {

            if (this.userDetails == null || this.userDetails.getUserID() == null || this.userDetails.getUserID()
                    .isEmpty() || this.userDetails.getUserID().equals("0")) {
                ((ArticleActivity) context).loginInProgress = false;
                Intent intent = new Intent(context, LoginNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((ArticleActivity) context).startActivityForResult(intent, 111);
                return false;
            }
        }

        // The count is raised and saved before the id is recorded. For example, "42" becomes
        // "42,43", and an empty list becomes just the new id.
        ++articleCount;
        AppPreferences.getInstance(getContext()).putInt("article_count", articleCount);
        accessGranted = true;
        String freeArtcile_id =
                AppPreferences.getInstance(getContext()).getString("free_article_id");
        if (freeArtcile_id.length() > 1) freeArtcile_id += "," + articleId;
        else freeArtcile_id = articleId;
        AppPreferences.getInstance(getContext()).putString("free_article_id",
                freeArtcile_id);
        // The page is rebuilt with accessGranted set, so the full text replaces the teaser.
        if (article != null) setDataNew(article);
        return true;
    }

    /**
     * Binds this page to its article and pager, then runs setup again to rebuild the view and
     * start loading. It must be called after construction.
     */
    public void setData(Context context, Articles articles, int position, ViewPager2 articleViewPager, String articlArticleAddKeywordPage, boolean isCovid, String navTitle, ReaderCallback readerCallback) {
        this.currentArticle = articles;
        this.position = position;
        this.source = articlArticleAddKeywordPage;
        this.pager = articleViewPager;
        this.readerCallback = readerCallback;
        this.navTitle = navTitle;
        new TypedValue();
        this.isCovid = isCovid;
        setup();
    }

    /**
     * The database is opened before the current user is read. The view is inflated and added in
     * place of the one an earlier setup added, before anything is loaded. Online, the article is
     * fetched in the background. Offline, only a logged-in user gets the stored copy, keyed by
     * UuID and article id.
     */
    public void setup() {
        context = getContext();
        // An existing helper is reused, so the one set up by the constructor's call is kept when
        // setData runs setup again.
        if (dataBase == null) dataBase = new DatabaseHelper(this.context);
        if (!dataBase.getDatabase().isOpen()) {
            dataBase.open();
        }
        userDetails = dataBase.getCurrentUser();
        dataStore = new ImageUrlResolver(this.getContext());
        imageCache = new ImageLoader(context.getApplicationContext());
        if (getContext() instanceof PageChangeListener) {
            articleNavigator = (PageChangeListener) getContext();
        }


        LayoutInflater mInflater =
                (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the match-parent layout params are set by hand before the
        // view is added.
        View view = mInflater.inflate(R.layout.article_webview_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        noInternetText = view.findViewById(R.id.nointernet);
        progressBar = view.findViewById(R.id.progress);
        coordinatorLayout = view.findViewById(R.id.mainLayout);
        userDetails = dataBase.getCurrentUser();
        // Every setup starts the page as userType 1. checkFreeAccess's restricted branches, and
        // checkCovidRestriction's flag, need a different value.
        userType = 1;
        CustomWebView myWebView = view.findViewById(R.id.webView);
        webView = myWebView;
        setupWebView(myWebView);
        // Old children are removed first, so the constructor's setup and the later one from
        // setData leave a single content view.
        removeAllViews();
        addView(view);
        // The font step is read from preferences, so a font change on one page carries over to
        // pages set up after it.
        fontStep = getFontSize();
        if (currentArticle != null) {
            if (AppUtils.isOnline(getContext())) {
                loadWebPage(currentArticle.getUrl());
            } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

                GetArticle storedArticle =
                        dataBase.getArticle(userDetails.getUuID(), currentArticle.getArtid());
                this.article = storedArticle;
                if (storedArticle != null) {
                    setupData(storedArticle);
                    applyAccessAndRender();
                } else {
                    showNoInternet();
                }
            } else {
                showNoInternet();
            }
        } else {
            showNoInternet();
        }
    }

    public void refreshFullArticleFlag() {
        if (pageLoaded) {
            fullArticleFlag.equals("no");
        }
    }

    public void applyAccessAndRender() {
        // An article that AppUtils already reports as unlocked skips the free-read rules. Either
        // way, the page is built only when the full article is present. currentArticle must be
        // set.
        if (AppUtils.isArticleUnlocked(getContext(),
                currentArticle.getArtid())) {
            accessGranted = true;
            if (article != null) {
                setDataNew(article);
            }

        } else {
            checkFreeAccess();

            if (article != null) {
                setDataNew(article);
            }
        }


    }

    public void setupData(GetArticle article) {

        // Copies the ids and cover the page and its links use. A missing, empty or "-1" start page
        // leaves startPage unchanged.
        magazineId = article.getMagazineID();
        magazineName = article.getMagazineName();
        issueId = article.getIssueID();
        issueName = article.getIssueName();
        coverImage = article.getCoverImage();
        if (article.getStart() != null && !TextUtils.isEmpty(
                article.getStart()) && !article.getStart().equals("-1")) {
            startPage = article.getStart();
        }
        // With an article cover, the host gets a URL built from the magazine, issue and article
        // ids and the cover's file name; otherwise it gets "".
        if (article.getArtCover() != null && !TextUtils.isEmpty(article.getArtCover())) {
            readerCallback.showCover(article.getCoverImage(),
                    "https://articles.publisher.example/articles/" + article.getMagazineID() + "/" + article.getIssueID()
                            + "/" + article.getArticleID() + "/" + article.getArtCover(),
                    position, Integer.parseInt(startPage));

        } else {
            readerCallback.showCover(article.getCoverImage(), "", position,
                    Integer.parseInt(startPage));
        }
        langCode = article.getLangcode();
        // Access is decided and the page built only after the ids above are set, because the
        // favourite and covid-19 checks and the story fetch read them.
        applyAccessAndRender();
        invalidate();
    }


    public void share(int actionType) {
        if (currentArticle != null) {
            // The link is built from the current article's ids. Spaces become %20 and single
            // quotes are backslash-escaped, and a signed-in user's id is appended as utm_ID.
            shareUrl = ("http://www.publisher.example/stories/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid()
                    + "/" + currentArticle.getArtid() + "?mg_pf=android_publisher");
            shareUrl = shareUrl.replace(" ", "%20").replace("'", "\\'").trim();
            if (userDetails != null) {
                if (userDetails.getUserID() != null && !userDetails.getUserID()
                        .isEmpty()
                        && !userDetails.getUserID().equalsIgnoreCase("0")) {
                    shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();
                }

            }
            // Only "&amp;" is decoded in the title; the short description is HTML-decoded into
            // plain text for every channel.
            shareTitle = currentArticle.getTitle().replace("&amp;", "&").replace("'", "'");
            if (actionType == R.id.article_mail) {
                shareText = Html.fromHtml(currentArticle.getShort_desc()).toString();
            } else {
                shareText = Html.fromHtml(currentArticle.getShort_desc()).toString();
            }

            if (AppUtils.isOnline(getContext())) {

                // Online, the thumbnail is saved as a JPEG before the share sheet opens; offline,
                // a snackbar reports that there is no internet.
                new AsyncTask<Void, Void, File>() {

                    @Override
                    protected File doInBackground(Void[] params) {

                        ImageLoader imageCache = new ImageLoader(context);

                        try {
                            currentArticle.getThumb();
                            // The thumbnail is first put in the image cache, then downloaded again
                            // below to get a Bitmap.
                            imageCache.cacheImage(currentArticle.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        Bitmap bitmap = null;
                        FileOutputStream outputStream = null;

                        try {
                            String imgUrl = currentArticle.getThumb();
                            URL url = new URL(imgUrl);
                            InputStream inputStream = (InputStream) url.getContent();

                            // If the download fails, bitmap stays null. The compress call below
                            // then throws and is caught, and the File is still returned, though
                            // the file may not exist.
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        File sharingImage;
                        String folder = EvrorexApp.basePath + "/.PublisherShare";
                        sharingImage = new File(folder);
                        sharingImage.mkdirs();
                        // A single fixed file name under the app's base path is used, and any
                        // earlier file is deleted, so only the latest share image is kept.
                        sharingImage = new File(folder + "/" + "shareNews" + ".jpg");

                        if (sharingImage.exists()) sharingImage.delete();

                        try {
                            outputStream = new FileOutputStream(sharingImage);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                            outputStream.flush();
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        File tmpSharingImage = sharingImage;
                        return tmpSharingImage;
                    }

                    @Override
                    protected void onPostExecute(File tmpSharingImage) {
                        super.onPostExecute(tmpSharingImage);
                        if (context != null) {
                            // context is checked for null; the spinner shown in onPreExecute is
                            // hidden before sharing.
                            progressBar.setVisibility(GONE);
                            ShareHelper sharingDialog;
                            sharingDialog = new ShareHelper(context, "" + shareText,
                                    "" + shareTitle, "" + shareUrl, coordinatorLayout,
                                    tmpSharingImage, "Article Sharing");
                            // The view id passed to share picks the channel, and each channel
                            // tracks its own event; -1 shows a nothing-to-share message.
                            switch (actionType) {
                                case R.id.article_facebook:
                                    sharingDialog.shareOnFacebook();
                                    HashMap<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Action", "ARP \u2013 Share - Footer - Facebook");
                                    eventMap.put("Page", "Article Reader Page");
                                    AppUtils.trackEvent(context, eventMap);

                                    break;
                                case R.id.article_twitter:
                                    sharingDialog.shareOnTwitter();
                                    eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Action", "ARP \u2013 Share - Footer - Twitter");
                                    eventMap.put("Page", "Article Reader Page");
                                    AppUtils.trackEvent(context, eventMap);

                                    break;
                                case R.id.article_watsapp:
                                    sharingDialog.shareOnWhatsApp();
                                    eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Action", "ARP \u2013 Share - Footer - Whatsapp");
                                    eventMap.put("Page", "Article Reader Page");
                                    AppUtils.trackEvent(context, eventMap);

                                    break;
                                case R.id.article_mail:
                                    sharingDialog.shareByEmail("article");
                                    eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Action", "ARP \u2013 Share - Footer - Email");
                                    eventMap.put("Page", "Article Reader Page");
                                    AppUtils.trackEvent(context, eventMap);

                                    break;
                                case R.id.article_more:
                                    sharingDialog.shareMore();
                                    eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Action", "ARP \u2013 Share - Footer");
                                    eventMap.put("Page", "Article Reader Page");
                                    AppUtils.trackEvent(context, eventMap);

                                    break;
                                case -1:
                                    sharingDialog.showSnackbar(coordinatorLayout,
                                            "No Items found to share!.");
                                    break;
                                default:
                                    break;
                            }
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showSnackbar(getResources().getString(R.string.no_internet));
            }
        }

    }

    /**
     * Hides the WebView and spinner and shows the no-internet text. setup uses this when there is
     * no article, or when offline with no usable stored copy.
     */
    public void showNoInternet() {
        noInternetText.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }


    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }

    public ArticleWebViewLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Swipes are ignored until the page has loaded fully; right enlarges the text and left shrinks
     * it.
     */
    public void onSwipe(boolean right) {
        if (!pageLoaded)
            return;
        if (right)
            increaseFont();
        else
            decreaseFont();
    }

    public ArticleWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Divides by scaledDensity and truncates. For example, 48 at 3.0 gives 16, and 60 at 2.75
     * gives 21.
     */
    public int toDp(float dp) {
        return (int) (dp / getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * onHideCustomView calls the callback that onShowCustomView stored; if none was stored, the
     * exception is caught and logged.
     */
    private class FullScreenChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onHideCustomView() {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        @Override
        public void onShowCustomView(View view, final WebChromeClient.CustomViewCallback
                callback) {
            // If the hidden class or its fields are not found, the exception is caught before
            // customViewCallback is assigned, so a later hide has no callback to call.
            try {
                // reaches the media player behind the legacy HTML5 full-screen video surface
                Field ownerField = Class.forName("android.webkit" +
                        ".HTML5VideoFullScreen$VideoSurfaceView").getDeclaredField("this$0");
                ownerField.setAccessible(true);
                Field playerField = ownerField.getType().getSuperclass().getDeclaredField("mPlayer");
                playerField.setAccessible(true);
                Field uriField = ownerField.getType().getSuperclass().getDeclaredField("mUri");
                uriField.setAccessible(true);
                Object surfaceView = ((FrameLayout) view).getChildAt(0);
                Object fullScreenVideo = ownerField.get(surfaceView);
                MediaPlayer player = (MediaPlayer) playerField.get(fullScreenVideo);
                // A video that is still playing is stopped when it goes full screen.
                if (player.isPlaying()) {
                    player.stop();
                    player.getCurrentPosition();
                } else if (player.getCurrentPosition() != player.getDuration() && player.getCurrentPosition() > 0) {
                    player.getCurrentPosition();
                }
                Uri uri = (Uri) uriField.get(fullScreenVideo);
                customViewCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the name shown in the "More Stories From" header; setupData overwrites it from the
     * article.
     */
    public void setMagazineName(String mName) {
        this.magazineName = mName;

    }
}
