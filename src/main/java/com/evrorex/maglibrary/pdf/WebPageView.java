package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evrorex.maglibrary.models.AdvertisementCampignTrack;
import com.evrorex.maglibrary.models.Interactive;

import java.util.UUID;

/**
 * A reader page that shows web content: an HTML advertisement unpacked from a zip, an ad URL or an
 * ad script. It takes the reader's size, and keeps the campaign's tracking data for an interactive
 * ad: one session per page set, counting how often it settled on screen.
 */
public class WebPageView extends FrameLayout {

    private static final String BLANK = "about:blank";

    private final ViewGroup parent;
    private WebView webView;
    private Interactive interactive;
    private String session;
    private int shownCount;

    public WebPageView(Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
        createWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? parent.getWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? parent.getHeight()
                : MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
    }

    // "0" blanks the page.
    public void setPage(String url, Interactive interactive) {
        this.interactive = interactive;
        session = UUID.randomUUID().toString();
        shownCount = 0;
        if (url == null || url.equals("0")) {
            webView.loadUrl(BLANK);
        } else {
            webView.loadUrl(url);
        }
    }

    public void clearPage() {
        webView.stopLoading();
        webView.loadUrl(BLANK);
        webView.clearHistory();
        interactive = null;
    }

    // Replaces the web view with a fresh one, dropping its state.
    public void resetWebView() {
        removeView(webView);
        webView.destroy();
        createWebView();
    }

    // Loads an ad tag, a piece of HTML with its script, as the page.
    public void runScript(String script) {
        webView.loadDataWithBaseURL(null, script, "text/html", "utf-8", null);
    }

    public void resumeContent() {
        webView.onResume();
    }

    public void pauseContent() {
        webView.onPause();
    }

    public void settled() {
        shownCount++;
    }

    // The tracking data of an interactive ad as shown so far; null otherwise.
    public AdvertisementCampignTrack getCampaignTrack() {
        if (interactive == null || shownCount == 0) {
            return null;
        }
        return new AdvertisementCampignTrack(interactive, session, shownCount);
    }

    public AdvertisementCampignTrack getAdTrack() {
        return getCampaignTrack();
    }
}
