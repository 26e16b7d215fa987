/*
 * Runs a third-party sign-in page inside a WebView and returns its OAuth token and verifier to the
 * caller. onCreate sets the screen orientation from the physical screen size, wires the close
 * button, and loads the "auth_url" extra, which the launching intent must carry. Both
 * onPageStarted and onPageFinished watch for the callback URL. When the URL holds "denied", the
 * activity finishes without setting a result. Otherwise it parses the first two query pairs into
 * extras on the launching intent and returns RESULT_OK. Back and close return result code 106.
 */
package com.evrorex.maglibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;

public class  TwitterLogin extends Activity {

	private TextView progressText;
	private FrameLayout progressLayout;


	@Override
	public void onBackPressed(){
		setResult(106);
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Compute screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots-per-inch gives inches, so the diagonal follows from Pythagoras.
		// Example: 2.5 by 4.5 inches gives sqrt(6.25 + 20.25), about 5.15, which rounds to 5 and
		// locks portrait. A 7.5-inch diagonal rounds to 8 and follows the sensor.
		float screenWidth = dm.widthPixels / dm.xdpi;
		float screenHeight = dm.heightPixels / dm.ydpi;
		double size = Math.sqrt(Math.pow(screenWidth, 2)
				+ Math.pow(screenHeight, 2));
		// Screens of about 7 inches or less are locked to portrait
		if (Math.round((float) size) <= 7) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		setContentView(R.layout.twitter_login);
		

		final LinearLayout layout=(LinearLayout) findViewById(R.id.twitter_close);
		
		progressLayout = (FrameLayout)findViewById(R.id.progressLay);
		progressText = (TextView)findViewById(R.id.progress_txt);
		
		final WebView web = (WebView) findViewById(R.id.twitterlogin);
		
		final WebSettings webSettings = web.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(106);
				finish();
			}
		});
		
		web.setWebViewClient(new WebViewClient() {
					

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						String oauth_token = "";
						String oauth_verifier ="";
						// The denied check must come before the general callback branch, because a
						// denied URL also starts with the callback prefix.
						if(url!= null && url.startsWith(LoginNewActivity.TWITTER_CALLBACK_URL) && url.contains("denied")){
							finish();
						}
						
						else {
							if(url!= null && url.startsWith(LoginNewActivity.TWITTER_CALLBACK_URL)){
								if(!url.equalsIgnoreCase("")){
									// Example: "<callback>?oauth_token=T&oauth_verifier=V" splits
									// into "oauth_token=T" and "oauth_verifier=V", so the token is
									// T and the verifier is V. Only the first two pairs are
									// checked, and either order works. A key that is absent stays
									// "".
									String[] params = url.split("\\?");
									if(params.length<2) return;
									String[] token =params[1].split("&");
									
									
									if(token[0].startsWith("oauth_token")){
										// A limit of 2 splits only at the first '=', so any '='
										// inside the value stays part of the value.
										oauth_token = token[0].split("=", 2)[1];
									}
									else if(token.length > 1 && token[1].startsWith("oauth_token")){
										oauth_token = token[1].split("=", 2)[1];
									}
									
									if(token[0].startsWith("oauth_verifier")){
										oauth_verifier = token[0].split("=", 2)[1];
									}
									else if(token.length > 1 && token[1].startsWith("oauth_verifier")){
										oauth_verifier = token[1].split("=", 2)[1];
									}
									// The launching intent is reused as the result data, so the
									// caller receives its own extras plus the two OAuth values.
									Intent i = getIntent();
									i.putExtra(LoginNewActivity.OAUTH_TOKEN_EXTRA, oauth_token);
									i.putExtra(LoginNewActivity.OAUTH_VERIFIER_EXTRA, oauth_verifier);
									setResult(Activity.RESULT_OK, i);
									
									finish();
									return;
								}
							}
							// comparison result is not used
							url.equals("https://api.twitter.com/oauth/authorize");
						}
						
					}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				String oauth_token = "";
				String oauth_verifier ="";
				// Catching the callback as it starts finishes the activity before the WebView
				// tries to render the callback page. onPageFinished repeats the same parsing for
				// loads that reach it.
				if(url!= null && url.startsWith(LoginNewActivity.TWITTER_CALLBACK_URL) && url.contains("denied")){
					finish();
				}
				else if(url!= null && url.startsWith(LoginNewActivity.TWITTER_CALLBACK_URL)){
					String[] params = url.split("\\?");
					if(params.length<=0) return;
					
					String[] token;
					try{
						// A callback URL with no '?' yields a single element, so params[1] throws
						// here and the method returns without a result.
						token =params[1].split("&");
					}catch (Exception e) {
						e.printStackTrace();
						return;
					}
					
					if(token[0].startsWith("oauth_token")){
						oauth_token = token[0].split("=", 2)[1];
					}
					else if(token.length > 1 && token[1].startsWith("oauth_token")){
						oauth_token = token[1].split("=", 2)[1];
					}
					
					if(token[0].startsWith("oauth_verifier")){
						oauth_verifier = token[0].split("=", 2)[1];
					}
					else if(token.length > 1 && token[1].startsWith("oauth_verifier")){
						oauth_verifier = token[1].split("=", 2)[1];
					}
					Intent i = getIntent();
					i.putExtra(LoginNewActivity.OAUTH_TOKEN_EXTRA, oauth_token);
					i.putExtra(LoginNewActivity.OAUTH_VERIFIER_EXTRA, oauth_verifier);
					setResult(Activity.RESULT_OK, i);
					DebugLog.log("twit","@@@@finishing :::::");
					finish();
				}
			}
		});	
		
		web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				progressText.setText(progress+"%");
				// The overlay is shown again whenever a new load starts below 100%, and hidden
				// once progress reaches 100. The text reads, for example, "42%".
				if((progress < 100) && (progressLayout.getVisibility() == ProgressBar.GONE)){
					progressLayout.setVisibility(ProgressBar.VISIBLE);
				}
				if(progress == 100){
					progressLayout.setVisibility(ProgressBar.GONE);
				}
			}
		});
		
		Bundle b = getIntent().getExtras();		
		web.loadUrl(b.getString("auth_url"));
			
	}
}
