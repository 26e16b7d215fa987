/*
 * Shows one news article as generated HTML in a WebView, with a fade between a loading overlay and
 * the content. The article comes from saved state or fragment arguments. If the arguments carry
 * ready NewsDetails, they are rendered at once. Otherwise loadArticle fetches the article body and
 * related magazines on a pool thread, stores them in the attached pager adapter, and renders them.
 * Every link tap is intercepted: store links open outside the app, the source name in the header
 * opens the source, and all other links open in WebPageActivity.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters.NewsPagerAdapter;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.NewsSourceActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.DetailArticleModel;
import com.evrorex.maglibrary.models.NewsDetails;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.RelatedMagazine;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.FlowLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

public class NewsDetailFragment extends Fragment {

    /**
     * Read from saved state before arguments and written back in onSaveInstanceState, so it
     * survives a rebuilt fragment.
     */
    private NewsLiveModel.Article article;
    private WebView webView;
    /**
     * Set from the rendered article's web URL. While empty or null, the header source link opens
     * the feed screen instead of a web page.
     */
    private String sourceUrl = "";
    private ImageLoader networkHelper;
    private RelativeLayout internetFailureLayout;
    private NestedScrollView scrollView;
    private FrameLayout animateLayout;
    private LinearLayout relatedTopicLayout;
    private FlowLayout relatedTopicFlow;
    /**
     * Set only by attachPager. While null, fetched details are rendered but not stored anywhere.
     */
    private NewsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkHelper = new ImageLoader(getContext());

        // Saved state takes priority, so the article restored after a rebuild wins over the
        // original arguments.
        if (savedInstanceState != null) {
            article = (NewsLiveModel.Article) savedInstanceState.getSerializable("article");
        } else if (getArguments() != null) {
            article = (NewsLiveModel.Article) getArguments().getSerializable("article");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detailed_news, container, false);
        scrollView = view.findViewById(R.id.detail_news_scroll_view);
        internetFailureLayout = view.findViewById(R.id.detailed_news_internet_failure);
        webView = (WebView) view.findViewById(R.id.detailNewsContent);
        // JavaScript is needed because the generated page runs check_img on load to size its
        // images.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains("market://")) {
                    // Store links are handed to the system with ACTION_VIEW, and the hosting
                    // activity is then closed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    getActivity().finish();
                } else if (url.equals("http://source.example/")) {
                    // Click on the source name in the article header
                    if (sourceUrl == null || sourceUrl.isEmpty() || sourceUrl.equals("")) {
                        // The article has no web URL, so the feed screen for its source opens
                        // instead, keyed by the source id and name.
                        Intent intent = new Intent(getActivity(), NewsSourceActivity.class);
                        intent.putExtra("feedId", article.getSrc_id());
                        intent.putExtra("feedname", article.getSrcname());
                        intent.putExtra("fromWhere", "2");
                        startActivity(intent);
                    } else {
                        // The article has its own web URL, so the source link opens that page in
                        // the app's browser screen.
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", sourceUrl);
                        startActivity(intent);
                    }
                } else {
                    // Any other link, such as one in the article body, opens in WebPageActivity
                    // and not inline.
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }

        });
        animateLayout = view.findViewById(R.id.detailed_news_animate_layout);
        relatedTopicLayout = view.findViewById(R.id.layout_relatedtopic);
        relatedTopicFlow = view.findViewById(R.id.relatedTopicFlow);

        // Details passed in through the arguments are shown without a network call. If the key is
        // present but its value is null, the article is fetched. getArguments() must be non-null
        // here.
        if (getArguments().containsKey("newsDetails")) {
            NewsDetails newsDetails = (NewsDetails) getArguments().getSerializable("newsDetails");
            if (newsDetails != null) {
                renderArticle(newsDetails.getDetailArticleModel());
                fadeInContent();
            } else {
                loadArticle(article);
            }
        } else if (article != null) {
            loadArticle(article);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On every configuration change the WebView gets new LinearLayout params that wrap content
        // in both directions.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, not AsyncTask's default serial executor, so several pages can
     * load in parallel. showLoading runs first on the UI thread, the two calls run in the
     * background, and the result is applied on the UI thread.
     */
    private void loadArticle(final NewsLiveModel.Article article) {
        new AsyncTask<NewsLiveModel.Article, Void, NewsDetails>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected NewsDetails doInBackground(NewsLiveModel.Article... articles) {
                // Always returned non-null. Either field stays unset if its call fails.
                NewsDetails newsDetails = new NewsDetails();
                // The CDN path joins the source id and article URL with a slash; for example,
                // source id "12" and URL "abc" give "12/abc".
                Call<DetailArticleModel> articleCall = ApiServiceFactory.createCdnApi().getNewsArticle(articles[0].getSrc_id() + "/" + articles[0].getUrl());
                DetailArticleModel articleModel;
                try {
                    // A synchronous call on the background thread. body() is null for a
                    // non-success response, and exceptions are caught, so the magazine request
                    // still runs.
                    articleModel = articleCall.execute().body();
                    newsDetails.setDetailArticleModel(articleModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Related magazines are requested by the "android" platform and the article URL. A
                // failure leaves the list unset and does not affect rendering.
                Call<List<RelatedMagazine>> relatedMagazineApi = ApiServiceFactory.createMaglistsApi().getRelatedMagazines("android", articles[0].getUrl());
                try {
                    List<RelatedMagazine> magazineList = relatedMagazineApi.execute().body();
                    newsDetails.setRelatedMagazineList(magazineList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return newsDetails;
            }

            @Override
            protected void onPostExecute(NewsDetails newsDetails) {
                super.onPostExecute(newsDetails);

                // Rendering needs the article model and an attached fragment, because the task can
                // finish after the fragment is removed. The magazine list is optional.
                if (newsDetails.getDetailArticleModel() != null && isAdded()) {
                    if (pagerAdapter != null) {
                        // The result is cached in the pager adapter under this fragment's article
                        // URL.
                        pagerAdapter.putDetails(NewsDetailFragment.this.article.getUrl(), newsDetails);
                    }
                    renderArticle(newsDetails.getDetailArticleModel());
                    fadeInContent();
                } else if (isAdded()) {
                    // On failure the overlay still fades out, and then the failure layout replaces
                    // the scroll view.
                    fadeInContent();
                    internetFailureLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article);
    }

    /**
     * Builds one HTML page from the first detail entry only; a null response leaves the WebView
     * unchanged.
     */
    private void renderArticle(DetailArticleModel response) {
        if (response != null) {
            String date = "";
            try {
                DateFormat df = new SimpleDateFormat("dd MMM yyyy");
                Calendar cal1 = Calendar.getInstance();
                // The added date is read as seconds and multiplied by 1000 for milliseconds. If it
                // is missing or not a number, the date stays "" and the header shows only the
                // source link.
                cal1.setTimeInMillis(Long.parseLong(response.getDetail().get(0).getAddeddate()) * 1000);
                date = df.format(cal1.getTime());
                date += " | ";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The headline is decoded from HTML and then encoded again, so entities show as
            // characters and any tags show as plain text. The source name is encoded the same way,
            // and its link is the value that shouldOverrideUrlLoading tests for.
            String htmlheader = "<!doctype html> \n" +
                    "<html> \n" +
                    "<head> \n" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><meta charset=\"utf-8\">\n" +
                    "\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> \n" +
                    "\n" +
                    "<title>News Template</title> \n" +
                    "<link href='http://fonts.googleapis.com/css?family=Hind:300italic,400italic,700italic,400,700,300' rel='stylesheet' type='text/css'>\n" +
                    "<link href='http://fonts.googleapis.com/css?family=Hind:400,500,300' rel='stylesheet' type='text/css'>\n" +
                    "\n" +
                    "<style> \n" +
                    "body { padding: 0; margin: 0; margin-top: 3%; font-family: 'Hind', sans-serif; } \n" +
                    "article { overflow:hidden; width: 82%; height: auto; min-height: 500px; margin: 0 auto; margin-top: 0px; padding: 0 7% 0 7% } \n" +
                    "h2, h3, h4, h5, h6{ color:rgba(26, 26, 26, 1); font-weight: normal; font-family: 'Lora', serif; } \n" +
                    "h1 { color: #101010; font-size: 30px; font-weight: normal; font-family: 'Lora', serif; margin: 0px; padding: 0px; } \n" +
                    ".dte { color: #717171; font-weight: 100; font-size: 15px; margin: 15px 0px 3px 0px; padding: 0px; font-family: 'Hind', sans-serif; } \n" +
                    "a { text-decoration: none; color: rgba(216, 25, 33, 0.88); } \n" +
                    "figure { width: 100%; height: auto; padding: 0; margin: 0; margin-bottom: 20px; } \n" +
                    "img { width: auto; height: auto; float: left; margin: 5px 20px 7px 0px; max-width:100%; } \n" +
                    "hr { margin-bottom: 10px; margin-top:0px; border: 0px solid #673AB7; border-bottom-width: 1px; clear:both } \n" +
                    "p, table { color: #1b1b1b; font-size: 18px; font-family: 'Hind', sans-serif; line-height: 25px; font-weight: 400; } \n" +
                    "ul li, ol li { color: #0c0c0c; font-size: 17px; font-family: 'Hind', sans-serif; line-height: 25px; font-weight: 400; margin-bottom: 6px; }\n" +
                    ".cat { color: #969696; font-size: 16px; margin: 0px; } \n" +
                    ".wrp{width:100%; overflow:hidden; } \n" +
                    "td{ padding:15px; } \n" +
                    "table { border: 1px solid #B3B3B3; } \n" +
                    "@media only screen and (max-width: 550px) { \n" +
                    "h1 { font-size: 23px; } \n" +
                    "img { height: auto; float: none; margin-bottom: 0;} \n" +
                    "hr{margin-bottom:5px;} \n" +
                    "article { width: 92%; height: auto; min-height: 500px; margin: 0 auto; margin-top: 0px; padding: 0 3% 0 3%;}\n" +
                    "} \n" +
                    "</style> \n" +
                    "\n" +
                    "</head> \n" +
                    "<body onload='check_img()'> \n" +
                    "\n" +
                    "<article> \n" +
                    "<h1>" + TextUtils.htmlEncode(Html.fromHtml(response.getDetail().get(0).getHeadline()).toString()) + "</h1> \n" +
                    "<h6 class=\"dte\">" + date + "<a href=\"http://source.example\">" + TextUtils.htmlEncode(String.valueOf(response.getDetail().get(0).getSrcname())) + "</a></h6>\n" +
                    "<hr> \n" +
                    "<div class=\"wrp\">";

            // The image is added only when the high-resolution URL is non-empty, and it is
            // attribute-encoded.
            if (!response.getDetail().get(0).getHighres().equalsIgnoreCase("")) {
                htmlheader = htmlheader + "<img src=\"" + TextUtils.htmlEncode(response.getDetail().get(0).getHighres()) + "\" />";
            }

            // The body is inserted as raw HTML. On load, check_img leaves images 300 pixels wide
            // or less at auto width; for example, a 250-pixel image keeps its size and can float,
            // while an 800-pixel image is set to full width and stops floating. All images are
            // then capped at the width of the wrapping div.
            htmlheader = htmlheader + response.getDetail().get(0).getBody() + "</p> \n" +
                    "</div> \n" +
                    "</article> \n" +
                    "</body> \n" +
                    "\n" +
                    "<script>\n" +
                    "function check_img() { var img_arr = document.getElementsByTagName('img'); for(var i=0; i<img_arr.length; i++){ var img = new Image(); img.src = img_arr[i].src; if(img.width <= 300){ img_arr[i].style.width = 'auto'; } else{ img_arr[i].style.width = '100%'; img_arr[i].style.cssFloat = 'none'; } } var img_arr = document.getElementsByTagName('img'); var max_width = document.getElementsByClassName('wrp')[0]; for(var i=0; i<img_arr.length; i++){ img_arr[i].style.maxWidth = max_width.offsetWidth+'px'; } } \n" +
                    "</script>\n" +
                    "\n" +
                    "</html>";

            // Set before loading, so link taps on this page already see the source URL.
            sourceUrl = response.getDetail().get(0).getWeburl();
            webView.loadDataWithBaseURL(null, htmlheader, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the article is saved. Fetched details are not, so a rebuilt fragment fetches again
        // unless its arguments carry details.
        outState.putSerializable("article", article);
    }

    /**
     * Waits 200 ms, then fades the content in and the overlay out, hiding the overlay when its
     * fade ends. isAdded is checked both before posting and inside the Runnable, because the
     * fragment can be detached during the delay. The Handler uses the calling thread's looper,
     * which is the UI thread in every caller shown.
     */
    private void fadeInContent() {
        if (isAdded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        scrollView.animate().alpha(1f)
                                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                                .setListener(null);

                        animateLayout.animate().alpha(0f)
                                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        animateLayout.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            }, 200);
        }
    }

    /**
     * The reverse of fadeInContent: the content fades out while the overlay fades in and stays
     * visible.
     */
    private void showLoading() {
        scrollView.animate().alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        animateLayout.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The ViewPager's adapter must be a NewsPagerAdapter, otherwise the cast throws. It is the
     * adapter that later receives fetched details.
     */
    public void attachPager(ViewPager viewPager) {
        pagerAdapter = (NewsPagerAdapter) viewPager.getAdapter();
    }
}
