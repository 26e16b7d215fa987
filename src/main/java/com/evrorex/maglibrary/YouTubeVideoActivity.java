/*
 * Plays a video full screen by writing a small HTML page with an embedded player frame into a
 * WebView. The intent's url extra is a video identifier appended to the embed path, not a full
 * address. Pause and resume are forwarded to the WebView's own onPause and onResume through
 * reflection, and the back button blanks the page before the activity finishes.
 */
package com.evrorex.maglibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;

public class YouTubeVideoActivity extends AppCompatActivity {
    private WebView web;

    private void loadVideo() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // For example, an extra of "abc123" puts a frame for abc123 under the embed path, with the
        // version and f query parameters; a missing extra puts "null" in the path.
        String currentUrl = getIntent().getStringExtra("url");
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        final String youTubeScript = "https://www.youtube.com/embed/" + currentUrl + "?version=3&f=videos";
        String temp = "";
        temp += "<html><body>";
        // The frame spans the full width and 95% of the height.
        temp += "<iframe " + "width=\"100%\" height=\"95%\" src=\"" + youTubeScript + "\" frameborder=\"0\" allowfullscreen></iframe>";
        temp += "</body></html>";
        web.loadData(temp, "text/html", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replacing the page with a blank one stops the embedded player before the activity
        // closes.
        web.loadUrl("about:blank");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_you_tube_video);
        web = (WebView) findViewById(R.id.web);
        web.setWebChromeClient(new WebChromeClient());
        loadVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Every reflection failure is swallowed, so pausing never throws from here; a
            // successful call lets the WebView pause what it can while the activity is in the
            // background.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(web, (Object[]) null);
        } catch(ClassNotFoundException cnfe) {
        } catch(NoSuchMethodException nsme) {
        } catch(InvocationTargetException ite) {
        } catch (IllegalAccessException iae) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Mirrors onPause, resuming the WebView when the activity returns, with failures
            // ignored in the same way.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(web, (Object[]) null);
        } catch(ClassNotFoundException cnfe) {
        } catch(NoSuchMethodException nsme) {
        } catch(InvocationTargetException ite) {
        } catch (IllegalAccessException iae) {
        }
    }
}
