/*
 * Fetches one article's details in the background, turns its HTML into an ordered map of keyed
 * blocks, and simulates laying out those blocks on tablet pages to find where each page starts.
 * getArticles starts the request, and its onPostExecute calls applyArticle, which calls
 * setTextList, which runs buildPages and then layoutPages before filling in the header views.
 * buildPages fills contentMap and galleryValues. layoutPages walks contentMap in insertion order,
 * measuring each word with Paint objects, and appends page-start points to pageStarts and page
 * image records to pageImages. The cursor state is shared through fields: currentPaint, the style
 * flags, columnMode, pendingImages and the keyword flags.
 */
package com.evrorex.maglibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.ImageModel;
import com.evrorex.maglibrary.models.Images;
import com.evrorex.maglibrary.models.PhotoGalleryValues;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.ArticleParentViewPager;
import com.evrorex.maglibrary.views.MProgress;

import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.network.ApiServiceFactory;
import parsing.ArticleParser;

public class ArticleFragmentTablet extends FrameLayout {
    /**
     * Supplies the URL, ids, title, short description and flag used for fetching, share links and
     * counter visibility.
     */
    public Articles article;
    /**
     * Page size used to scale and place images in computeImageSize and computeImageRect; text
     * wrapping uses the display metrics instead.
     */
    private int pageWidth, pageHeight;
    /**
     * Insertion order matters here: layoutPages reads entry i by its position in keySet(), and
     * each key's prefix (title_, sub_title_, author_, paragraph_, image_, share_article_,
     * next_article_) chooses how that entry is laid out.
     */
    public LinkedHashMap<String, Object> contentMap;
    public String nextArticleTitle;
    /**
     * Static, so the flag is shared by every instance. When true, headers span the full width and
     * body text flows through two half-width columns.
     */
    public static boolean useSplitLayout = false;
    private TextView pageCounterView;
    private TextView magazineNameView;
    private AppCompatTextView goldLabelView;
    private AppCompatTextView goldValueView;
    private ImageView goldIconView;
    private String articleContent;
    private String author;
    /**
     * Receives a reference to contentMap at the end of buildPages, not a copy of its entries.
     */
    private ArrayList<LinkedHashMap<String, Object>> allPages;
    private ArticleParentViewPager articlePager;
    private String layoutType;
    private ViewPager articlePager2;
    private int bottomOffset;
    private int topOffset;
    private int edgePadding;
    private boolean isLastItem;
    private int edgePaddingEnd;
    private LinearLayout goldBottomLayout;
    private Paint titlePaint;
    private Paint subTitlePaint;
    private Paint authorPaint;
    private Paint textPaint;

    private Paint strongPaint;
    private Paint emPaint;
    private Paint keywordPaint;
    /**
     * Extra gap added between wrapped lines. Twice this value is also kept free above the bottom
     * of every page-full test.
     */
    private int lineSpacing;
    /**
     * Paint used to measure the current word. layoutPages sets it per entry, and parseStyleTags
     * may override it per word.
     */
    private Paint currentPaint;
    /**
     * Position in contentMap where layoutPages begins measuring.
     */
    private int startIndex;
    /**
     * Word index inside the first entry measured. It is reset to 0 after each entry, so only a
     * resumed entry starts partway through.
     */
    private int startWord;
    private Paint bodyPaint;
    private int articleIndex;
    private String magazineName;
    /**
     * Index in pageStarts of the page that received the keywords block.
     */
    private int keywordsPageIndex;
    /**
     * Keeps the keywords block to at most one reservation per layout run.
     */
    private boolean keywordsShown;

    private int freeArticlesLeft;
    private LinearLayout articleCountLayout;
    private MProgress progressView;
    private AppCompatTextView emptyMessageView;
    private GetArticle articleDetails;
    /**
     * Each Point holds x = contentMap position and y = word index where a page begins.
     * computeImageRect can also add (-1,-1) for a tall portrait image.
     */
    private ArrayList<Point> pageStarts;
    /**
     * 1 means the cursor is in the left column and 2 means the right column. It matters only when
     * useSplitLayout is set.
     */
    private int columnMode = 1;
    /**
     * Post-incremented by addImagePage, so image pages are numbered 0, 1, 2 in the order they are
     * added.
     */
    private int imageCounter;
    /**
     * Page image records in the order pages are opened. Pages without an image carry index -1.
     */
    private ArrayList<Images> pageImages;
    /**
     * Images that follow the lead image wait here until the next page break, where
     * layoutFirstBlock puts the first one at the top of the new page.
     */
    List<ImageModel> pendingImages;
    private float keywordsHeight;
    private int rightMargin;
    private Context mContext;
    /**
     * The style flags persist across words, so a tag opened in one word keeps styling the
     * following words until a matching closing tag is seen.
     */
    private boolean inHeading;
    private boolean inStrong;
    private boolean inEm;
    private boolean inLink;
    private PageActionListener listener;
    String pageLabel;
    private UserDetails userDetails;
    private String magazineTitle;
    private String articleTitle;
    private String shortDescription;
    private String imageUrl;
    public ArrayList<PhotoGalleryValues> galleryValues;
    /**
     * Shows the no-internet message right away when offline. When online but the article URL is
     * null or empty, nothing is fetched and no message is shown.
     */
    private void getArticles() {
        if(AppUtils.isNetworkConnected(mContext)){
            emptyMessageView.setVisibility(View.GONE);
            if (article.getUrl() != null && !article.getUrl().equals("")) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        ApiServices apiServices = ApiServiceFactory.createArticlesBaseApi();
                        try {
                            // The first character of the URL is dropped before it is used as the
                            // request path, so "/abc" becomes "abc". On any exception the trace is
                            // printed and articleDetails is left unchanged.
                            articleDetails = apiServices.getDetailedArticle(strings[0].substring(1,strings[0].length())).execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The result is ignored when there is no Context; in that case the
                        // progress view is also left as it was.
                        if(mContext!=null) {
                            if (articleDetails != null) {
                                applyArticle();
                            } else {
                                emptyMessageView.setVisibility(View.VISIBLE);
                                // Connectivity is checked again, so a failed or empty response
                                // shows "not found" while online and "no internet" while offline.
                                if (AppUtils.isNetworkConnected(mContext)) {
                                    emptyMessageView.setText("" + getResources().getString(R.string.no_article_found));
                                } else {
                                    emptyMessageView.setText("" + getResources().getString(R.string.no_internet));
                                }
                            }
                            // Runs after both outcomes, so the progress view fades out whether or
                            // not the article loaded.
                            hideProgress();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"" + article.getUrl());
            }
        }else{
            emptyMessageView.setVisibility(View.VISIBLE);
            emptyMessageView.setText("" + getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Uses the screen's pixel height from display metrics, not this view's measured height.
     * Returns 0 when mContext is null.
     */
    private int getDisplayHeight() {
        if(mContext!=null) {
            return getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }

    /**
     * Total vertical space reserved above and below the text. Every page-full test subtracts it
     * from the display height.
     */
    private int getHeightOffset() {
        return topOffset + bottomOffset;
    }

    /**
     * Bottom and right padding both come from edgePaddingEnd; top and left padding both come from
     * edgePadding.
     */
    private int getTextPaddingBottom() {
        return edgePaddingEnd;
    }

    private int getTextPaddingLeft() {
        return edgePadding;
    }

    private int getTextPaddingRight() {
        return edgePaddingEnd;
    }

    private int getTextPaddingTop() {
        return edgePadding;
    }

    private int getDisplayWidth() {
        if(mContext!=null) {
            return getResources().getDisplayMetrics().widthPixels;
        }
        return 0;
    }


    /**
     * Strips inline tag markers from one space-separated word and updates the persistent style
     * flags. Exactly one branch of the else-if chain runs per word, in the order written. After
     * that, em takes priority over strong, and strong over heading, when choosing the paint. If no
     * flag is set, currentPaint keeps its previous value: the entry paint from layoutPages, or
     * textPaint after a closing tag. Example: "<strong>Hello" sets inStrong and returns "Hello"
     * measured with strongPaint. The later token "</strong>" clears inStrong and returns "",
     * measured with textPaint. inLink is tracked but never chooses a paint.
     */
    private String parseStyleTags(String word) {
        if(word.contains("<strong><em>")){
            inStrong = true;
            inEm = true;
            word = word.replace("<strong><em>", "");
            if(word.contains("</em>")) {
                inEm = false;
                word = word.replace("</em>", "");
            }
            if(word.contains("<em>")) {
                inStrong = true;
                word = word.replace("<em>", "");
            }
            if(word.contains("</strong>")) {
                inStrong = false;
                word = word.replace("</strong>", "");
            }
        }else if(word.contains("</em></strong>")) {
            inStrong = false;
            word = word.replace("</em></strong>", "");
            currentPaint = textPaint;
        }
        else if(word.contains("<em><strong>")) {
            inEm = true;
            word = word.replace("<em><strong>", "");
            if(word.contains("<strong>")) {
                inStrong = true;
                word = word.replace("<strong>", "");
            }else if(word.contains("<em>")) {
                inEm = true;
                word = word.replace("<em>", "");
            }
        }else if(word.contains("<a>")) {
            inLink = true;
            word = word.replace("<a>", "");
        }
        else if(word.contains("</a>")) {
            inLink = false;
            word = word.replace("</a>", "");
            currentPaint = textPaint;
        }
        else if(word.contains("</em>")) {
            inEm = false;
            word = word.replace("</em>", "");
            word = word.replace("<em>", "");
            currentPaint = textPaint;
            if(word.contains("</strong>")) {
                inStrong = false;
                word = word.replace("</strong>", "");
            }
            if(word.contains("<strong>")) {
                inStrong = true;
                word = word.replace("<strong>", "");
            }
        }
        else if(word.contains("</strong>")) {
            inStrong = false;
            word = word.replace("</strong>", "");
            word = word.replace("<em>", "");
            currentPaint = textPaint;
            if(word.contains("</em>")) {
                inEm = false;
                word = word.replace("</em>", "");
            }
            if(word.contains("<strong>")) {
                inStrong = true;
                word = word.replace("<strong>", "");
            }
        }else if(word.contains("<strong>")) {
            inStrong = true;
            word = word.replace("<strong>", "");
            if(word.contains("<em>")) {
                inEm = true;
                word = word.replace("<em>", "");
            }
        }else if(word.contains("<em>")) {
            inEm = true;
            word = word.replace("<em>", "");
            if(word.contains("<strong>")) {
                inEm = true;
                word = word.replace("<strong>", "");
            }
        }
        else if(word.contains("</strong></em>")) {
            inEm = false;
            word = word.replace("</strong></em>", "");
            currentPaint = textPaint;
        }

        // Runs after every branch, so a word with no tags still gets the paint implied by flags
        // left over from earlier words.
        if (inEm) {
            currentPaint = emPaint;
        }else if(inStrong){
            currentPaint = strongPaint;
        }else if(inHeading){
            currentPaint = strongPaint;
        }

        return word;
    }

    /**
     * True unless split layout is on and the cursor is in the left column. In that case the share
     * and next-article checks in layoutPages neither add a page nor stop.
     */
    private boolean isPageVisible(int columnMode) {
        return !useSplitLayout || columnMode == 2;
    }

    /**
     * Places the first pending image at the top of a new page and returns where text resumes. x is
     * the left padding and y is the image's bottom plus the height of its caption lines. Requires
     * pendingImages to be non-empty, and removes that image on both return paths. computeImageRect
     * runs first, so for a tall portrait image its (-1,-1) marker is already in pageStarts before
     * this returns.
     */
    private Point layoutFirstBlock(int x, int y) {
        float x1 = getTextPaddingLeft();
        Rect imageRect = computeImageRect(pendingImages.get(0));
        int y1 = imageRect.bottom;
        addImagePage(pendingImages.get(0).getSrc(), pendingImages.get(0).getText(), imageRect);
        // Tall portrait images take a page of their own
        if(!(pendingImages.get(0).getOwidth()>pendingImages.get(0).getOheight()) && pendingImages.get(0).getOheight()>pageHeight){
            // Returning -1 for both coordinates is the signal layoutPages checks on x to open
            // another empty page and restart text at the top padding.
            pendingImages.remove(0);
            x1 = -1;
            y1 = -1;
            return new Point((int) x1, (int) y1);
        }
        // With an empty caption, text resumes directly below the image's bottom edge.
        if (!pendingImages.get(0).getText().equals("")) {
            TextPaint paint = new TextPaint(bodyPaint);
            // The caption is wrapped to the display width minus the left padding on both sides,
            // using a copy of bodyPaint.
            StaticLayout blockLayout = new StaticLayout(pendingImages.get(0).getText(), paint, getDisplayWidth() - getTextPaddingLeft() * 2,
                    Layout.Alignment.ALIGN_NORMAL,
                    0.0F, 0.0F, true);
            int lineCount = blockLayout.getLineCount();
            for(int lineIndex = 0; lineIndex < lineCount ;lineIndex++) {
                // Each caption line adds one line height, -ascent + descent, since ascent is
                // negative. Example: ascent -20 and descent 5 give 25 px, so a 3-line caption
                // under an image ending at 400 moves y to 475.
                y1 += -paint.getFontMetrics().ascent + paint.descent();
                int lineStart = blockLayout.getLineStart(lineIndex);
                int lineEnd = blockLayout.getLineEnd(lineIndex);
            }
        }
        pendingImages.remove(0);
        return new Point((int) x1, (int) y1);
    }

    /**
     * Fades the progress view to transparent over the system's long animation time and sets it
     * GONE when the fade ends. setListener replaces any listener left by showProgress.
     */
    private void hideProgress() {
        if (progressView != null) {
            final MProgress progress = progressView;
            progress.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Converts the article HTML into contentMap entries numbered by blockCounter, and collects
     * gallery entries for the lead image and each kept inline image. galleryValues is cleared
     * first; contentMap is only added to.
     */
    private void buildPages() {
        galleryValues.clear();
        // getAllElements visits every element, nested ones included. jsoup's getElementsByTag also
        // matches the element itself, so the checks below look at the element and its descendants.
        ArrayList<Element> tagContent = ArticleParser.parse(articleContent).body().getAllElements();
        float widthf;
        float heightf = 0;
        // If either value fails to parse, widthf is forced to 0. heightf is then 0 too unless it
        // parsed. Example: width "800" and height "x" give widthf 0 and heightf 0, so the lead
        // image is skipped in the else branch.
        try {
            widthf = Float.parseFloat(articleDetails.getPrefimgwidth());
            heightf = Float.parseFloat(articleDetails.getPrefimgheight());
        } catch (Exception e) {
            widthf = 0;
        }

        // A landscape lead image is keyed first, so layoutPages reaches it at position 0 and
        // places it as the page-wide lead. In the else branch, image_0 is inserted after the
        // title. At that later position layoutPages treats it as a pending image for the next
        // page.
        if(widthf>heightf){
            contentMap.put("image_" + 0, new ImageModel(imageUrl, "", widthf, heightf, false));
            contentMap.put("title_" + 0, Html.fromHtml(articleTitle));
            // The subtitle is stored as a plain String after <p> tags and entities are stripped.
            // The title stays a Spanned from Html.fromHtml, and layoutPages splits its toString().
            contentMap.put("sub_title_" + 0, Html.fromHtml("" + cleanText(shortDescription).replace("<p>", "").replace("</p>", "")).toString());
            // The check on the literal "null" matters because applyArticle builds author as "" +
            // byline, which gives the text "null" when the byline is missing.
            if(author!=null && !author.equals("null"))
                contentMap.put("author_" + 0, "" + author);
            pageStarts.clear();
            // The first page always starts at entry 0, word 0.
            pageStarts.add(new Point(0, 0));
        }else {
            contentMap.put("title_" + 0, Html.fromHtml(articleTitle));
            contentMap.put("sub_title_" + 0, Html.fromHtml("" + cleanText(shortDescription).replace("<p>", "").replace("</p>", "")).toString());
            if(author!=null && !author.equals("null"))
                contentMap.put("author_" + 0, "" + author);

            if (widthf != 0 && heightf != 0)
                contentMap.put("image_" + 0, new ImageModel(imageUrl, "", widthf, heightf, false));
            pageStarts.clear();
            pageStarts.add(new Point(0, 0));
            // In this branch the first page is registered with no image, since any lead image is
            // only placed later.
            addEmptyPage();
        }

        // Add Article for photo gallery
        PhotoGalleryValues galleryValue = new PhotoGalleryValues();
        galleryValue.setShareTitle(article.getTitle().replace("&amp;", "&").replace("'","'"));
        galleryValue.setShareShortDesc(article.getShort_desc().replace("&nbsp;", " "));
        String url = "http://www.magazines.example/articles/" + article.getMagid() + "/" + article.getIssueid() + "/" + article.getArtid() + "?mg_pf=android_reader";
        // Spaces in the share link are percent-encoded and apostrophes are backslash-escaped.
        url = url.replace(" ", "%20")
                .replace("'", "\\'")
                .trim();
        // The user id is appended only when it is present, non-empty and not "0".
        if (userDetails!=null &&userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID ().equalsIgnoreCase("0")){
            url = url+"&utm_ID="+userDetails.getUserID();
        }
        galleryValue.setShareUrl(url);
        galleryValue.setmUrl(imageUrl);
        galleryValue.setmTitle("Blah Blah");
        galleryValues.add(galleryValue);

        // Paragraphs, images and lists share one counter, so each key number is unique across
        // blocks. An image dropped for being too small has already taken a number, which leaves
        // gaps such as paragraph_1, paragraph_3.
        int blockCounter = 0;
        for (Element element : tagContent) {
            // Skips the body root and any element whose HTML contains escaped angle brackets.
            if (element.nodeName().contains("body") || element.html().contains("&lt;") || element.html().contains("&gt;")) {
                continue;
            }
            if ((element.getElementsByTag("p").size()) > 0 && element.getElementsByTag("p").text().length() > 0) {
                blockCounter++;
                String text;
                // Paragraphs containing a span keep only their plain text, so inline style tags
                // inside them are lost.
                if (element.getElementsByTag("p").select("span").size() > 0)
                    text = "" + element.getElementsByTag("p").text();
                else if (element.getElementsByTag("p").select("a").size() > 0) {
                    String p = element.getElementsByTag("p").text();

                    // The anchor text is wrapped in "<a>" and "</a>" markers with surrounding
                    // spaces, so the markers split into separate words for parseStyleTags.
                    String a = "<a> " + element.getElementsByTag("a").text() + " </a>";
                    // Every occurrence of the anchor text inside the paragraph text gets wrapped,
                    // not only the linked one.
                    text = p.replace(element.getElementsByTag("a").text(), a);
                } else if (element.getElementsByTag("p").select("img").size() > 0) {
                    // A paragraph that holds only an image and no text is skipped without using a
                    // counter number.
                    if(element.getElementsByTag("p").text().trim().length()>0){
                        text = "" + element.getElementsByTag("p").text();
                    }else{
                        continue;
                    }

                } else if (element.getElementsByTag("p").select("strong").size() > 0) {
                    if (element.getElementsByTag("strong").size() > 0)
                        element.getElementsByTag("strong").removeAttr("style");
                    // A space is inserted before each closing em or strong tag, so splitting on
                    // spaces puts them in their own tokens. parseStyleTags then sees them apart
                    // from the preceding word.
                    text = "" + element.getElementsByTag("p").html().replace("&nbsp;", " ").replace("</em>", " </em>").replace("</strong>", " </strong>").replace("&amp;", "&").replace("<br>", "").replace("</br>", "");
                } else {
                    if (element.getElementsByTag("strong").size() > 0)
                        element.removeAttr("style");
                    text = "" + element.getElementsByTag("p").html().replace("&nbsp;", " ").replace("</em>", " </em>").replace("</strong>", " </strong>").replace("&amp;", "&").replace("<br>", "").replace("</br>", "").replace("<b>", "").replace("</b>", "");
                }
                contentMap.put("paragraph_" + blockCounter, text);
            } else if (element.getElementsByTag("p").size() > 0 && element.getElementsByTag("p").text().length() == 0) {
                continue;
            }
            else if (element.nodeName().equalsIgnoreCase("a")) {
                continue;
            }
            else if (element.getElementsByTag("img").size() > 0) {
                blockCounter++;
                ImageModel imageModel = new ImageModel();


                // The alt text becomes the caption that layoutFirstBlock measures below the image.
                imageModel.setText(element.attr("alt"));
                try {
                    // A missing owidth or oheight attribute, or one that still fails to parse
                    // after stripImageAttributes, is stored as 0.
                    if(element.attr("owidth").equalsIgnoreCase(""))
                        imageModel.setOwidth(0.0f);
                    else
                        imageModel.setOwidth(Float.parseFloat(stripImageAttributes(element.attr("owidth"))));
                }catch (Exception e){
                    e.printStackTrace();
                    imageModel.setOwidth(0.0f);
                }


                try {
                    if (element.attr("oheight").equalsIgnoreCase(""))
                        imageModel.setOheight(0.0f);
                    else
                        imageModel.setOheight(Float.parseFloat(stripImageAttributes(element.attr("oheight"))));
                }catch (Exception e){
                    e.printStackTrace();
                    imageModel.setOheight(0.0f);
                }

                imageModel.setSrc(element.attr("src"));
                // Images under 20 px in either dimension, including those whose size could not be
                // read, are left out of both the gallery and contentMap.
                if(imageModel.getOwidth()<20 || imageModel.getOheight()<20 ) {
                    continue;
                }else {
                    PhotoGalleryValues values = new PhotoGalleryValues();
                    values.setmUrl(imageModel.getSrc());
                    values.setmTitle("Blah Blah");
                    galleryValues.add(values);
                    contentMap.put("image_" + blockCounter, imageModel);
                }
            }
            else if (element.getElementsByTag("ol").size() > 0 && element.getElementsByTag("ol").text().length() > 0 ) {
                blockCounter++;
                String text = "" + element.getElementsByTag("ol").text();
                contentMap.put("paragraph_" + blockCounter, text);
            }

        }
        // These tail markers reuse the final counter value; their distinct prefixes keep the keys
        // apart. The next-article entry is added only when setLastItem(false) left isLastItem
        // unset.
        contentMap.put("share_article_" + blockCounter, "");
        if(!isLastItem)
            contentMap.put("next_article_" + blockCounter, nextArticleTitle);
        allPages.add(contentMap);
    }

    /**
     * Simulates drawing contentMap word by word to decide where pages break, without drawing
     * anything. x and y are the cursor. width holds the y at which the right column may start,
     * which is the bottom of a page-wide image or header. Every page-full test compares y with
     * display height minus top and bottom padding, minus the height offset, minus two
     * lineSpacings. Example: height 1600, paddings 40 and 30, offset 100 and lineSpacing 10 give a
     * limit of 1410. The method returns early at the share or next-article tail when a page fills.
     */
    private void layoutPages() {
        float x = getTextPaddingLeft();
        float y = getTextPaddingTop();
        float width = 0;

        int pageCounter = startIndex;
        for (int i = pageCounter; i < contentMap.size(); i++) {
            // The entry is looked up by its position in insertion order, so i matches the x values
            // stored in pageStarts.
            Object key = contentMap.keySet().toArray()[i];
            if (contentMap.get(key) instanceof ImageModel) {
                ImageModel imageModel = (ImageModel) contentMap.get(key);

                // Only an image at position 0 is placed immediately, centred horizontally at the
                // top of the page. width becomes 0 if it fits in half the display width and its
                // height otherwise, so column 2 starts below a wide image.
                if (i == 0) {
                    Point point = computeImageSize(imageModel, x, y);

                    if (point.x <= getDisplayWidth() / 2) {
                        addImagePage(imageModel.getSrc(), imageModel.getText(), new Rect(pageWidth / 2 - point.x / 2, 0, pageWidth / 2 + point.x / 2, point.y));

                        width = 0;
                    } else {
                        addImagePage(imageModel.getSrc(), imageModel.getText(), new Rect(pageWidth / 2 - point.x / 2, 0, pageWidth / 2 + point.x / 2, point.y));

                        width = point.y;
                    }
                    y += point.y;
                } else {
                    // Later images wait for the next page break, where layoutFirstBlock puts them
                    // at the top of that page.
                    pendingImages.add(imageModel);
                    int currentPage = pageStarts.size() - 1;
                    // Records the page after the current one under a per-article key while the
                    // stored value, default 1, is below 2. Example: an image met on page 0 stores
                    // 1, and one met on page 1 stores 2, after which no further updates are made.
                    if (AppPreferences.getInstance(getContext()).getInt("articleKeywordPage_" + articleDetails.getArticleID(), 1) < 2 && !keywordsShown) {
                        AppPreferences.getInstance(getContext()).putInt("articleKeywordPage_" + articleDetails.getArticleID(), currentPage + 1);
                    }

                }
            } else if (key.toString().contains("share_article")) {
                float wordWidth = currentPaint.measureText("Share Article ");
                y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        addEmptyPage();
                        pageStarts.add(new Point(i, 0));

                        return;
                    }
                }

                y += getTextPaddingTop();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        addEmptyPage();
                        pageStarts.add(new Point(i, 0));

                        return;
                    }
                }

                y += AppUtils.dpToPx(40.0f, mContext);

                y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        addEmptyPage();
                        pageStarts.add(new Point(i, 0));

                        return;
                    }
                }
                y += getTextPaddingTop();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        addEmptyPage();
                        pageStarts.add(new Point(i, 0));

                        return;
                    }
                }

            } else if (key.toString().contains("next_article")) {
                float wordWidth = currentPaint.measureText("Next Article ");
                y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        return;
                    }
                }

                y += getTextPaddingTop();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        return;
                    }
                }

                // Estimated line count is the width of the title before any "!@#" separator,
                // divided by the usable page width, plus one. Example: 900 px of text over 400 px
                // gives (int)2.25 + 1 = 3 lines.
                int count = (int) (currentPaint.measureText(nextArticleTitle.toString().split("!@#")[0] + " ") / (pageWidth - getTextPaddingLeft() * 2)) + 1;
                y += count * (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        return;
                    }
                }
                y += getTextPaddingTop();
                if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                    if (isPageVisible(columnMode)) {
                        return;
                    }
                }
            } else {
                // "sub_title" is tested before "title" because sub_title keys also contain
                // "title". Every other non-image key, paragraphs included, uses textPaint.
                if (key.toString().contains("sub_title")) {
                    currentPaint = subTitlePaint;
                } else if (key.toString().contains("title")) {
                    currentPaint = titlePaint;
                    // A title first moves y down by one subtitle line height, leaving a gap above
                    // the heading.
                    y += (-subTitlePaint.getFontMetrics().ascent + subTitlePaint.descent());
                } else if (key.toString().contains("author")) {
                    currentPaint = authorPaint;
                } else {
                    currentPaint = textPaint;
                }
                // Words are split on single spaces. A resumed entry starts at startWord instead of
                // its first word.
                String[] words = contentMap.get(key).toString().split(" ");
                for (int j = startWord; j < (words).length; j++) {

                    String word = words[j];
                    float wordWidth;
                    word = parseStyleTags(word);


                    // Each word's width includes a trailing space, so x lands where the next word
                    // starts.
                    wordWidth = currentPaint.measureText(word + " ");
                    if (useSplitLayout) {
                        // Title, author and subtitle run the full display width even in split
                        // layout; only body text uses the columns.
                        if (currentPaint == titlePaint || currentPaint == authorPaint || currentPaint == subTitlePaint) {
                            if (x + wordWidth > getDisplayWidth() - (getTextPaddingLeft() )) {
                                x = getTextPaddingLeft();
                                // Wrapped subtitle lines get no lineSpacing, which keeps them
                                // tighter than other text.
                                if(currentPaint == subTitlePaint){
                                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                }else {
                                    y += -currentPaint.getFontMetrics().ascent + (currentPaint.descent()) + lineSpacing;
                                }
                            }

                            // Tracks the bottom of the header, so the right column on the first
                            // page starts below it rather than at the top.
                            width = y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() / 2);

                            if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                                x = getTextPaddingLeft();
                                y = getTextPaddingTop();
                                if (pendingImages.size() > 0) {
                                    Point point = layoutFirstBlock((int) x, (int) y);
                                    x = point.x;
                                    y = point.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getTextPaddingTop());
                                    // x equal to -1 means the image took a page of its own. A
                                    // further empty page is opened for the text, which restarts at
                                    // the top padding.
                                    if (x == -1) {
                                        x = getTextPaddingLeft();
                                        y = getTextPaddingTop();
                                        pageStarts.add(new Point(i, j));
                                        addEmptyPage();
                                    } else {
                                        pageStarts.add(new Point(i, j));
                                    }
                                } else {
                                    addEmptyPage();
                                    pageStarts.add(new Point(i, j));
                                }
                                width = 0;
                                // Zeroing wordWidth keeps the overflowing word at the reset x, so
                                // it becomes the first word of the new page.
                                wordWidth = 0;
                            }
                        } else {
                            // Column 1 wraps at the display midpoint minus rightMargin. When it
                            // fills, the cursor moves to column 2 at the midpoint and at y = top
                            // padding + width, without opening a page.
                            switch (columnMode) {
                                case 1:
                                    if (x + wordWidth > (getDisplayWidth() / 2) - (rightMargin)) {
                                        x = getTextPaddingLeft();
                                        if(currentPaint == subTitlePaint){
                                            y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                        }else {
                                            y += -currentPaint.getFontMetrics().ascent + (currentPaint.descent()) + lineSpacing;
                                        }
                                    }
                                    if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                                        columnMode = 2;
                                        x = getDisplayWidth() / 2;
                                        y = getTextPaddingTop() + width;
                                    }
                                    break;
                                case 2:
                                    // Column 2 wraps at the display width minus rightMargin. When
                                    // it fills, a new page opens and the cursor returns to column
                                    // 1.
                                    if (x + wordWidth > getDisplayWidth() - (rightMargin)) {
                                        x = getDisplayWidth() / 2;
                                        if(currentPaint == subTitlePaint){
                                            y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                        }else {
                                            y += -currentPaint.getFontMetrics().ascent + (currentPaint.descent()) + lineSpacing;
                                        }
                                    }
                                    if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                                        columnMode = 1;
                                        x = getTextPaddingLeft();
                                        y = getTextPaddingTop();
                                        if (pendingImages.size() > 0) {
                                            Point point = layoutFirstBlock((int) x, (int) y);
                                            x = point.x;
                                            y = point.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getTextPaddingTop());
                                            if (x != -1) {
                                                pageStarts.add(new Point(i, j));
                                                width = point.y;
                                            } else {
                                                x = getTextPaddingLeft();
                                                y = getTextPaddingTop();
                                                pageStarts.add(new Point(i, j));
                                                addEmptyPage();
                                                width = 0;
                                            }
                                        } else {
                                            addEmptyPage();
                                            pageStarts.add(new Point(i, j));
                                            width = 0;
                                        }

                                        // The keywords block is reserved once, on the second or
                                        // third page start, when the keyword string is longer than
                                        // 4 characters.
                                        boolean minPage1 = pageStarts.size() == 2 && !keywordsShown && articleDetails.getKeywords().length() > 4;
                                        boolean minPage2 = pageStarts.size() == 3 && !keywordsShown && articleDetails.getKeywords().length() > 4;
                                        if (minPage1 || minPage2) {
                                            float lines = 0;
                                            // lines counts the non-empty comma-separated keywords,
                                            // looking at no more than the first four. Example: "a,
                                            // b, , c, d, e" has six items; the first four hold
                                            // three non-empty ones, so lines is 3 and then becomes
                                            // 3.3.
                                            if (articleDetails.getKeywords().split(",").length > 4) {
                                                for (int k = 0; k < 4; k++) {
                                                    if (!articleDetails.getKeywords().split(",")[k].trim().equalsIgnoreCase("")) {
                                                        lines++;
                                                    }
                                                }
                                            } else {
                                                for (int k = 0; k < articleDetails.getKeywords().split(",").length; k++) {
                                                    if (!articleDetails.getKeywords().split(",")[k].trim().equalsIgnoreCase("")) {
                                                        lines++;
                                                    }
                                                }
                                            }
                                            if (lines == 3) {
                                                lines = 3.3f;
                                            }
                                            // Block height is lines times the keyword line height
                                            // plus 50 dp per line, or plus 37 dp for layout "1".
                                            float height = (lines * (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPx(50, getContext())));
                                            // Only rectPage.height() feeds blockHeight; its
                                            // position is not read later in this method.
                                            RectF rectPage = new RectF();
                                            if(layoutType.equalsIgnoreCase("1"))
                                                height = (lines * (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPx(37, getContext())));

                                            float blockHeight;
                                            if (layoutType.equalsIgnoreCase("1")) {
                                                rectPage.set(getPaddingLeft(), y, getPaddingLeft() + getWidth() - (getPaddingLeft() * 2), y + height);
                                                blockHeight = rectPage.height() + getTextPaddingTop() * 2;
                                            } else if (layoutType.equalsIgnoreCase("2")) {
                                                rectPage.set(getTextPaddingLeft(), y, getTextPaddingLeft() + getWidth() - (getTextPaddingLeft() * 2), y + height + getTextPaddingTop());
                                                blockHeight = width + (rectPage.height() + height + getTextPaddingTop() * 2);
                                            } else if (layoutType.equalsIgnoreCase("3")) {
                                                rectPage.set(getPaddingLeft(), y, (getWidth() / 2) - rightMargin, y + height + getPaddingTop());
                                                blockHeight = rectPage.height() + getTextPaddingTop() * 2;
                                                if (columnMode == 2)
                                                    blockHeight = getTextPaddingTop();
                                            } else {
                                                blockHeight = 0;
                                            }

                                            // In split layout y moves below the block plus two top
                                            // paddings. width is then set to the new y, so a later
                                            // switch to column 2 starts below the keywords.
                                            y = getTextPaddingTop() * 2 + (y + height);
                                            keywordsHeight = blockHeight;
                                            keywordsShown = true;
                                            keywordsPageIndex = pageStarts.size() - 1;
                                            width = y;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Without split layout there is a single full-width column that wraps at
                        // the display width minus the left padding.
                        if (x + wordWidth > getDisplayWidth() - getTextPaddingLeft()) {
                            x = getTextPaddingLeft();
                            if(currentPaint == subTitlePaint){
                                y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                            }else {
                                y += -currentPaint.getFontMetrics().ascent + (currentPaint.descent()) + lineSpacing;
                            }
                        }
                        if (y >= (getDisplayHeight() - getTextPaddingTop() - getTextPaddingBottom() - getHeightOffset()) - (lineSpacing * 2)) {
                            x = getTextPaddingLeft();
                            y = getTextPaddingTop();
                            if (pendingImages.size() > 0) {
                                Point point = layoutFirstBlock((int) x, (int) y);
                                x = point.x;
                                // Unlike the split-layout path, text after a placed image resumes
                                // only one top padding below it, with no extra line height.
                                y = point.y + getTextPaddingTop();
                                if (x == -1) {
                                    x = getTextPaddingLeft();
                                    y = getTextPaddingTop();
                                    pageStarts.add(new Point(i, j));
                                    addEmptyPage();
                                } else {
                                    pageStarts.add(new Point(i, j));
                                }
                            } else {
                                addEmptyPage();
                                pageStarts.add(new Point(i, j));
                            }
                            boolean minPage1 = pageStarts.size() == 2 && !keywordsShown && articleDetails.getKeywords().length() > 4;
                            boolean minPage2 = pageStarts.size() == 3 && !keywordsShown && articleDetails.getKeywords().length() > 4;
                            if (minPage1 || minPage2) {
                                float lines = 0;
                                if (articleDetails.getKeywords().split(",").length > 4) {
                                    for (int k = 0; k < 4; k++) {
                                        if (!articleDetails.getKeywords().split(",")[k].trim().equalsIgnoreCase("")) {
                                            lines++;
                                        }
                                    }
                                } else {
                                    for (int k = 0; k < articleDetails.getKeywords().split(",").length; k++) {
                                        if (!articleDetails.getKeywords().split(",")[k].trim().equalsIgnoreCase("")) {
                                            lines++;
                                        }
                                    }
                                }
                                if (lines == 3) {
                                    lines = 3.3f;
                                }
                                float height = (lines * (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPx(50, getContext())));
                                RectF rectPage = new RectF();
                                if(layoutType.equalsIgnoreCase("1"))
                                    height = (lines * (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPx(37, getContext())));
                                float blockHeight;
                                if (layoutType.equalsIgnoreCase("1")) {
                                    rectPage.set(getPaddingLeft(), y, getPaddingLeft() + getWidth() - (getPaddingLeft() * 2), y + height);
                                    blockHeight = rectPage.height() + getTextPaddingTop() * 2;
                                } else if (layoutType.equalsIgnoreCase("2")) {
                                    rectPage.set(getTextPaddingLeft(), y, getTextPaddingLeft() + getWidth() - (getTextPaddingLeft() * 2), y + height + getTextPaddingTop());
                                    blockHeight = rectPage.height() + height + getTextPaddingTop() * 2;
                                } else if (layoutType.equalsIgnoreCase("3")) {
                                    rectPage.set(getPaddingLeft(), y, (getWidth() / 2) - rightMargin, y + height + getPaddingTop());
                                    blockHeight = rectPage.height() + getTextPaddingTop() * 2;
                                    if (columnMode == 2)
                                        blockHeight = getTextPaddingTop();
                                } else {
                                    blockHeight = 0;
                                }

                                // In the single-column path y moves down by blockHeight, which
                                // varies with layoutType.
                                y += blockHeight;
                                keywordsHeight = blockHeight;
                                keywordsShown = true;
                                keywordsPageIndex = pageStarts.size() - 1;
                            }
                            width = 0;
                        }
                    }

                    x += wordWidth;

                }
                // Spacing after an entry: a title adds one line minus lineSpacing, a subtitle one
                // line plus lineSpacing plus 2 px, and any other entry two full line heights.
                if (currentPaint == titlePaint) {
                    y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent() - lineSpacing);
                }else if (currentPaint == subTitlePaint) {
                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing + 2.0f;
                }
                else{
                    y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                    y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                }
            }
            // The next entry starts at the left edge of the current column. startWord is reset, so
            // only the first entry laid out can resume mid-way.
            x = columnMode == 1 ? getTextPaddingLeft() : getDisplayWidth() / 2;
            startWord = 0;
        }

    }

    /**
     * Scales an image to fit the page. On a landscape page, landscape images get half the page
     * width and portrait images half the page height. On a portrait page, portrait images get half
     * the page height and the rest the full page width. Example: page 1200x800 and image 1000x500
     * give 600 wide and 600*500/1000 = 300 high. The argument must be an ImageModel.
     */
    private Point computeImageSize(Object key, float x, float y) {
        ImageModel image = (ImageModel) key;
        float image_width = image.getOwidth();
        float image_height = image.getOheight();
        if (pageWidth > pageHeight) {
            if (image_width > image_height) {
                image_height = (pageWidth / 2) * image.getOheight() / image.getOwidth();
                image_width = (pageWidth / 2);
            } else {
                image_width = (pageHeight / 2) * image.getOwidth() / image.getOheight();
                image_height = pageHeight / 2;
            }
        } else {
            if (image_height > image_width) {
                image_width = (pageHeight / 2) * image.getOwidth() / image.getOheight();
                image_height = pageHeight / 2;
            } else {
                image_height = pageWidth * image.getOheight() / image.getOwidth();
                image_width = pageWidth;
            }
        }
        return new Point((int) image_width, (int) image_height);
    }

    /**
     * Computes the page rectangle for an image placed at the top of a page. Landscape images fill
     * the page width when wider than it, use the width between the left paddings when between half
     * and full width, and otherwise use two thirds of the page width, centred. An image exactly as
     * wide as the page, or exactly half, fails both strict tests and takes the two-thirds branch.
     * Example: page 1200, padding 40, bottom padding 30 and image 900x600 give left 40, right 1160
     * and bottom (int)(1120*600/900) + 30 = 776.
     */
    private Rect computeImageRect(Object key) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        left = getTextPaddingLeft();
        top = getTextPaddingTop();
        ImageModel image = (ImageModel) key;
        float image_width = image.getOwidth();
        float image_height = image.getOheight();
        if (image_width > image_height) {
            if (image_width > pageWidth) {
                left = 0;
                right = pageWidth;
                top = 0;
                bottom = (int) (pageWidth * image_height / image_width);
            } else if (image_width < pageWidth && image_width > (pageWidth / 2)) {
                left = (int) (pageWidth - (pageWidth - getTextPaddingLeft() * 2)) / 2;
                right = (int) (pageWidth + (pageWidth - getTextPaddingLeft() * 2)) / 2;
                top = getTextPaddingBottom();
                bottom = (int) ((pageWidth - getTextPaddingLeft() * 2) * image_height / image_width) + getTextPaddingBottom();
            } else {
                left = (int) (pageWidth - (pageWidth * 2 / 3)) / 2;
                right = (int) (pageWidth + (pageWidth * 2 / 3)) / 2;
                top = getTextPaddingBottom();
                bottom = (int) ((pageWidth * 2 / 3) * image_height / image_width) + getTextPaddingBottom();
            }
        } else {
            // A portrait image taller than the page fills the usable height and pushes a (-1,-1)
            // marker onto pageStarts. layoutFirstBlock uses the same condition to give it a page
            // of its own.
            if (image_height > pageHeight) {
                top = getTextPaddingBottom();
                bottom = (int) ((pageHeight - getHeightOffset() - getTextPaddingTop() * 2) + getTextPaddingBottom());
                float height = (pageHeight - getHeightOffset() - getTextPaddingTop() * 2);
                float width = (height * image_width / image_height);
                left = (int) ((pageWidth - width) / 2);
                right = (int) ((pageWidth + width) / 2);
                pageStarts.add(new Point(-1, -1));
            } else if (image_width < pageWidth && image_width > (pageWidth / 2)) {
                float height = (pageHeight - getHeightOffset() - getTextPaddingTop() * 2);
                float width = (height * image_width / image_height);
                left = (int) ((pageWidth - width) / 2);
                right = (int) ((pageWidth + width) / 2);
                top = getTextPaddingBottom();
                bottom = (int) ((pageHeight - getHeightOffset() - getTextPaddingTop() * 2) + getTextPaddingBottom());
            } else {
                // Smaller portrait images get half the page height minus the height offset, with
                // the width scaled to match.
                float height = (pageHeight / 2 - getHeightOffset());
                float width = (height * image_width / image_height);
                left = (int) (pageWidth - width) / 2;
                right = (int) (pageWidth + width) / 2;
                top = getTextPaddingBottom();
                bottom = (int) ((pageHeight / 2 - getHeightOffset()) + getTextPaddingBottom());
            }
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Cleans an owidth or oheight attribute value before Float.parseFloat: drops tag fragments,
     * turns entities into spaces, and removes double quotes and zero-width spaces. Example:
     * "\"640\"" becomes "640". A value that still fails to parse is caught by the caller and
     * stored as 0.
     */
    private String stripImageAttributes(String html) {
        return html.replaceAll("<(.?)\\>"," ")
                .replaceAll("<(.*?)\\\n"," ")
                .replaceFirst("(.*?)\\>"," ")
                .replaceAll("&nbsp;"," ")
                .replaceAll("&amp;"," ")
                .replaceAll("\"","")
                .replaceAll("&#8203;","");
    }
    /**
     * &quot; is removed, &amp; becomes a space, and &rsquo; and &#39; become an apostrophe.
     */
    private String cleanText(String text){
        // Non-breaking space entities also become plain spaces, and zero-width space entities are
        // dropped.
        return text.replaceAll("&nbsp;"," ").replaceAll("&quot;","").replaceAll("&amp;"," ").replaceAll("&rsquo;","\'").replaceAll("&#39;","\'").replaceAll("&#8203;","");
    }


    /**
     * Registers a page with no image, using index -1 and an empty caption, so pageImages stays in
     * step with the pages layoutPages opens.
     */
    private void addEmptyPage() {
        ArrayList<String> urls = new ArrayList();
        ArrayList<Rect> rects = new ArrayList();
        Images imageData = new Images(urls, rects, -1, "");
        pageImages.add(imageData);
    }

    /**
     * Registers a page holding one image with its caption and rectangle, numbered from
     * imageCounter.
     */
    private void addImagePage(String src, String text, Rect rect) {
        ArrayList<String> urls = new ArrayList();
        urls.add(src);
        ArrayList<Rect> rects = new ArrayList();
        rects.add(rect);
        Images imageData = new Images(urls, rects, imageCounter++, text);
        pageImages.add(imageData);
    }

    /**
     * Each field is built as "" + value, so a missing value becomes the text "null" rather than a
     * null reference. The pager's adapter must be an ArticlePagerAdapter for the cache call.
     */
    private void applyArticle() {
        magazineTitle = "" + articleDetails.getMagazineName();
        articleTitle = "" + articleDetails.getTitle();
        shortDescription = "" + articleDetails.getShortDesc();
        author = "" + articleDetails.getMagzByline();
        imageUrl = "" + articleDetails.getPrefImg();
        articleContent = "" + articleDetails.getArticleContent();

        ((ArticlePagerAdapter)articlePager.getAdapter()).cacheArticle(this.articleDetails, articleIndex);

        // setTextList lays out from the articleContent field assigned above.
        setTextList(articleContent);
    }

    /**
     * Makes the progress view visible and fades it to full opacity, so a view hidden by
     * hideProgress fades back in.
     */
    private void showProgress() {
        if (progressView != null) {
            final MProgress progress = this.progressView;
            progress.setVisibility(VISIBLE);
            progress.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(VISIBLE);
                        }
                    });
        }
    }

    /**
     * Refreshes freeArticlesLeft through getCountAvail first. Exactly 0 gives the fixed message;
     * any other count, negatives included, goes into the localized "you have N free articles"
     * text.
     */
    public String getArticleText() {
        getCountAvail();
        if (freeArticlesLeft == 0) {
            return "You have read your full articles!";
        } else {
            return mContext.getResources().getString(R.string.you_have) + " " + freeArticlesLeft + " " +
                    mContext.getResources().getString(R.string.free_articles_tap_to_read);
        }
    }

    /**
     * Free articles left are total_articles minus num_articles from preferences. Example: 10 total
     * and 7 read give 3.
     */
    public int getCountAvail() {
        int articleCount = AppPreferences.getInstance(mContext).getInt("num_articles");
        freeArticlesLeft = AppPreferences.getInstance(mContext).getInt("total_articles") - articleCount;
        return freeArticlesLeft;
    }

    public String getMagazineName() {
        return this.magazineName;
    }

    public ViewPager getmArticleViewPager() {
        return articlePager2;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the screen_type resource is "1", configuration changes do nothing here.
        String type = getResources().getString(R.string.screen_type);
        if(type.equalsIgnoreCase("1"))
            return;
        // Otherwise the listener gets the current pager position and this view's id, unless the
        // photo gallery flag in preferences is set.
        if((listener!=null) && !AppPreferences.getInstance(mContext).getBoolean("photoGalleryActivity",false)) {
            this.listener.onRangeChanged(articlePager2.getCurrentItem(), this.getId());

        }
    }

    public void setArticleCountView(){
        // Flag 1 hides the free-article counter; any other value shows it.
        if(this.article.getFlag()==1){
            articleCountLayout.setVisibility(GONE);
        }else{
            articleCountLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Layout "1" stacks the label and value vertically with 27 dp side margins. Other layouts
     * place them side by side, each with a fixed width computed from pageWidth and converted from
     * dp. Example: on screen type 1 with layout "2" the width is dpToPx(pageWidth / 3), where
     * pageWidth / 3 is integer division. padding starts as 7 dp of layout padding and is
     * reassigned to 5 dp for the horizontal margins.
     */
    public void setGoldBottom(){
        LinearLayout.LayoutParams goldLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        goldBottomLayout.setLayoutParams(goldLp);

        int padding = (int)AppUtils.dpToPx(7,mContext);
        int paddingRight;
        LinearLayout.LayoutParams lpGoldLabel;
        LinearLayout.LayoutParams lpGoldValue;
        if(layoutType.equals("1")){
            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);
            int margin = (int)AppUtils.dpToPx(27,mContext);
            int marginBottom = (int)AppUtils.dpToPx(5,mContext);
            paddingRight = (int)AppUtils.dpToPx(7,mContext);

            lpGoldLabel = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpGoldValue = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpGoldLabel.setMargins(margin,marginBottom,margin,marginBottom);
            lpGoldValue.setMargins(margin,marginBottom,margin,(int)AppUtils.dpToPx(10,mContext));
        }else{
            goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            int bottomPadding = (int)AppUtils.dpToPx(20,mContext);
            goldBottomLayout.setPadding(padding, bottomPadding,padding, bottomPadding);
            int weight = (int)(AppUtils.getScreenType(mContext)==1?(layoutType.equals("2")?AppUtils.dpToPx(pageWidth / 3,mContext):AppUtils.dpToPx(pageWidth / 4.5f,mContext)):(layoutType.equals("2")?AppUtils.dpToPx(pageWidth / 3.5f,mContext):AppUtils.dpToPx(pageWidth / 5,mContext)));
            padding = (int)AppUtils.dpToPx(5,mContext);
            paddingRight = (int)AppUtils.dpToPx(10,mContext);
            lpGoldLabel = new LinearLayout.LayoutParams(
                    weight,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpGoldValue = new LinearLayout.LayoutParams(
                    weight,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpGoldLabel.setMargins(padding,paddingRight,padding,paddingRight);
            lpGoldValue.setMargins(padding,paddingRight,padding,(int)AppUtils.dpToPx(10,mContext));
        }
        goldLabelView.setLines(2);
        goldValueView.setSingleLine(true);

        // The value view gets the same padding on all sides: 7 dp in layout "1" and 10 dp
        // otherwise.
        goldValueView.setPadding(paddingRight, paddingRight, paddingRight, paddingRight);

        goldLabelView.setLayoutParams(lpGoldLabel);
        goldValueView.setLayoutParams(lpGoldValue);
        goldLabelView.setGravity(Gravity.CENTER);
        goldValueView.setGravity(Gravity.CENTER);
    }

    public void setLastItem(boolean isLast) {
        isLastItem = isLast;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    /**
     * buildPages must run before layoutPages, because layoutPages reads the contentMap and
     * pageStarts that buildPages fills. magazineName must already be set, because it is compared
     * to "Magazine" below.
     */
    public void setTextList(String articleContent) {

        buildPages();
        layoutPages();
        setArticleCountView();
        if (!this.magazineName.equals("Magazine")) {
            if(magazineTitle!=null) {
                // The magazine title is hidden when the magazine or issue id is "0".
                if (!article.getMagid().equals("0") && !article.getIssueid().equals("0"))
                    this.magazineNameView.setText(magazineTitle);
                else
                    this.magazineNameView.setVisibility(View.INVISIBLE);
            }
            goldIconView.setVisibility(View.GONE);
        }else{
            // For the "Magazine" name, the stored magazine name is shown in a fixed blue colour
            // with the gold icon.
            this.magazineNameView.setText(getMagazineName());
            this.magazineNameView.setTextColor(Color.parseColor("#3399ff"));
            goldIconView.setVisibility(View.VISIBLE);
        }
        this.pageLabel = getResources().getString(R.string.page);
        // The last character of the page string resource is dropped before use.
        this.pageLabel = this.pageLabel.substring(0, this.pageLabel.length() - 1);
        // The total is pageStarts.size(), which includes any (-1,-1) markers added by
        // computeImageRect.
        this.pageCounterView.setText(this.pageLabel + " " + 1 + "/" + this.pageStarts.size());
    }

    /**
     * Passes null as the Context, so mContext stays unset and getDisplayWidth and getDisplayHeight
     * return 0.
     */
    protected ArticleFragmentTablet() {
        super(null);
    }
}
