/*
 * Hosts a payment checkout page in a WebView and turns the page's redirects into an activity
 * result. onCreate reads the purchase details from intent extras, the stored user and preferences,
 * builds a cart URL for the item type and loads it. The WebViewClient then checks each page start
 * for a success, failure or cancel prefix. On success saveUserRecord stores the user locally and
 * the purchase identifiers are returned. Failure, cancel, the title bar and back all go through
 * finishWithResult, which first unlinks a new gold user in the background; fields set in onCreate
 * are shared by these later callbacks.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Status;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.AppPreferences;
import database.DatabaseHelper;

import java.io.IOException;

import retrofit2.Response;

public class PaymentWebViewActivity extends Activity {

	private WebView webView;
	private FrameLayout menuLayoutList, progressLayout;
	private ProgressBar horizontalProgressBar;
	private ImageView backImg;
	private LinearLayout searchLayoutLinear, titleBar;
    private TextView progressText;
	/**
	 * Filled from intent extras in onCreate; priceIdentifier and itemId must be non-null there,
	 * because equals is called on them directly.
	 */
	private String subscription, issueId, itemId, priceIdentifier, cartUrl, magId;
	private UserDetails user;
	private boolean paymentFailed = false;
	/**
	 * Kept as an empty string, never null, so it can be put into the gold cart URL and the stored
	 * user row.
	 */
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Initialised before the layout is set, ahead of any Facebook-dependent code.
		com.facebook.FacebookSdk.sdkInitialize(this.getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity);

		// The database is opened here so that getUserDetails below can read the stored user.
		DatabaseHelper dbAdapter = new DatabaseHelper(this);
		if (!dbAdapter.getDatabase().isOpen())
			dbAdapter.open();

        // A screen_type resource of "1", compared case-insensitively, locks portrait; any other
        // value lets the sensor choose.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

		FrameLayout menuButton = (FrameLayout) findViewById(R.id.menuButton);

		menuLayoutList = (FrameLayout) findViewById(R.id.menu_layout);
		searchLayoutLinear = (LinearLayout) findViewById(R.id.searchLinear);
		titleBar = (LinearLayout) findViewById(R.id.titleHeader);
		progressLayout = (FrameLayout) findViewById(R.id.progressLay);
		horizontalProgressBar = (ProgressBar) findViewById(R.id.webview_progressbar_Horizontal);
		backImg = (ImageView) findViewById(R.id.backArrow);
		backImg.setVisibility(View.VISIBLE);

		searchLayoutLinear.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progress_txt);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
		webView.getSettings().setBuiltInZoomControls(true);

		// A missing extra leaves email at its field default, and an explicit empty or null value
		// is normalised to "" just after.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email")) {
			email = getIntent().getExtras().getString("email", "");
		}
		if (email == null || email.equals(""))
			email = "";

		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("duration")) {
			duration = getIntent().getExtras().getString("duration", "1");
		}
		if (duration == null || duration.equals(""))
			duration = "1";

		userId = getIntent().getStringExtra("userId");
		magId = getIntent().getStringExtra("magId");
		issueId = getIntent().getStringExtra("issueId");
		String subscriptionDuration = getIntent().getStringExtra("subscDuration");
		// editionPrice must be present or replace throws. Commas are removed and the text is split
		// on spaces, so "USD 1,299" becomes ["USD", "1299"]. Only currency[0], the first token, is
		// sent to the cart.
		String price = getIntent().getStringExtra("editionPrice").replace(
				",", "");
		String currency[] = price.split(" ");
		subscription = getIntent().getStringExtra("subscription");
		itemId = getIntent().getStringExtra("itemId");
		String isNewstand = getIntent().getStringExtra("isNewstand");
		priceIdentifier = getIntent().getStringExtra("priceIdentifier");
		String cc_code = getIntent().getStringExtra("cc_code");
		String reference = getIntent().getStringExtra("reference");
		String device_name = getIntent().getStringExtra("deviceName");
		String lang = getIntent().getStringExtra("deviceLanguage");
		String local_cur = getIntent().getStringExtra("local_cur");
		String local_price = getIntent().getStringExtra("local_price");
		String payment_type = "";
		if (getIntent().hasExtra("paymentType")) {
			payment_type = getIntent().getStringExtra("paymentType");
		}

		String paymentMethod = "";

		// Maps the numeric payment type to the pymd query value; any other value, including a
		// missing extra, sends an empty pymd.
		if (payment_type.equals("2")) {
			paymentMethod = "dcrd";
		} else if (payment_type.equals("3")) {
			paymentMethod = "ntbnk";
		} else if (payment_type.equals("4")) {
			paymentMethod = "wlt";
		}

		try {

			// If this block throws, user stays null and isNewUser and uuid keep their field
			// defaults; saveUserRecord and finishWithResult check for those cases.
			user = dbAdapter.getUserDetails();
			isNewUser = AppPreferences.getInstance(this).getString("isNewUser", "0");
			uuid = AppPreferences.getInstance(this).getString("uuid", "0");

			if (user.getIsFBUser() != null && user.getIsFBUser().equals("1")) {
				AnalyticsTracker2 tracker = new AnalyticsTracker2(this);
				// Only Facebook users are tracked; the event name comes from the "flurry" extra
				// and the price string is passed with it.
				tracker.logEvent(getIntent().getStringExtra("flurry"), price);
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		// The title bar acts as a back button and leaves through the same path as back.
		titleBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setResult(102);
				finishWithResult();
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			// The payment page signals its outcome by loading a URL starting with success, failure or cancel
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				final String success = PaymentWebViewActivity.this.getString(R.string.purchase_completed_successfully);
				final String failure = PaymentWebViewActivity.this.getString(R.string.purchase_failed);
				final String cancel = PaymentWebViewActivity.this.getString(R.string.purchase_cancelled);
				super.onPageStarted(view, url, favicon);

				// Success sets result 101 with the three identifiers as extras. Each is
				// concatenated with "" so a null is sent as the text "null". Gold purchases skip
				// the toast.
				if (url.startsWith("success")) {
					if (!priceIdentifier.equals("gold"))
						Toast.makeText(PaymentWebViewActivity.this, success, Toast.LENGTH_LONG).show();
					// Runs before finish so the local user row is written while the activity is
					// still alive.
					saveUserRecord();

					Intent intent = new Intent();
					intent.putExtra("subscription", subscription + "");
					intent.putExtra("issueId", issueId + "");
					intent.putExtra("priceIdentifier", priceIdentifier + "");

					setResult(101, intent);
					finish();
				} else if (url.startsWith("failure")) {
					Toast.makeText(PaymentWebViewActivity.this, failure, Toast.LENGTH_LONG).show();
					setResult(-101);
					paymentFailed = true;
					finishWithResult();
					AppUtils.reset(PaymentWebViewActivity.this);

				} else if (url.startsWith("cancel")) {
					Toast.makeText(PaymentWebViewActivity.this, cancel, Toast.LENGTH_LONG).show();
					setResult(102);
					finishWithResult();
					AppUtils.reset(PaymentWebViewActivity.this);
					finish();
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Tell the user the certificate is invalid; the page load is not continued
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

				// Both buttons cancel the handler, so the dialog only informs the user.
				AlertDialog.Builder builder = new AlertDialog.Builder(PaymentWebViewActivity.this);
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}

			@Override
			public void onProgressChanged(WebView webView, int progress) {

				super.onProgressChanged(webView, progress);

				// At 100 the bar is set back to 0, so it shows nothing once a page has fully
				// loaded.
				horizontalProgressBar.setProgress(progress);

				if (progress == 100) {
					horizontalProgressBar.setProgress(0);
				}
			}
		});

		// Item types "1" and "2" build the same URL; "2" first forces subscription to "0", which
		// is what a success returns. The price parameter is always sent empty.
		if (itemId.equals("1")) {

			cartUrl = "https://payment.shop.example/android/cart?" +
					"user_id=" + userId +
					"&mag_id=" + magId +
					"&issue_id=" + issueId +
					"&duration=" + subscriptionDuration +
					"&price=&is_newstand=" + isNewstand +
					"&currency=" + currency[0] +
					"&cc_code=" + cc_code +
					"&local_cur=" + local_cur +
					"&local_price=" + local_price +
					"&pymd=" + paymentMethod;
			webView.loadUrl(cartUrl);

		} else if (itemId.equals("2")) {

			subscription = "0";

			cartUrl = "https://payment.shop.example/android/cart?"
					+ "user_id=" + userId
					+ "&mag_id=" + magId
					+ "&issue_id=" + issueId
					+ "&duration=" + subscriptionDuration
					+ "&price=&is_newstand=" + isNewstand
					+ "&currency=" + currency[0]
					+ "&cc_code=" + cc_code
					+ "&local_cur=" + local_cur
					+ "&local_price=" + local_price
					+ "&pymd=" + paymentMethod;
			webView.loadUrl(cartUrl);

		} else if (itemId.equals("3")) {

			// The gold plan sends fixed currency, price and local price values instead of the
			// intent's. The email is URI-encoded because it can contain characters such as '@' and
			// '+'.
			if (priceIdentifier.equalsIgnoreCase("gold")) {

				cartUrl = "https://payment.shop.example/android/cart?"
						+ "&"
						+ "email="
						+ Uri.encode(email)
						+ "&user_id="
						+ userId
						+ "&currency=USD&price=7.99&cc_code=" + cc_code
						+ "&local_cur=INR&local_price=399&mag_id=" + magId + "&pymd=" + paymentMethod;
				webView.loadUrl(cartUrl);
			} else {

				// For other item-3 plans, local_cur and local_price are sent empty. An itemId
				// other than "1", "2" or "3" loads no URL at all.
				cartUrl = "https://payment.shop.example/android/cart?"
						+ "user_id=" + userId
						+ "&mag_id=" + magId
						+ "&issue_id=" + issueId
						+ "&duration=" + subscriptionDuration
						+ "&price=&is_newstand=" + isNewstand
						+ "&currency=" + currency[0]
						+ "&cc_code=" + cc_code
						+ "&local_cur="
						+ "&local_price="
						+ "&pymd=" + paymentMethod;
				webView.loadUrl(cartUrl);
			}

		}

	}

	@Override
	public void onBackPressed() {

		// finishWithResult already calls finish, so super.onBackPressed only repeats the finish.
		// Any exception is logged rather than crashing on exit.
		try {
			setResult(102);
			finishWithResult();
			super.onBackPressed();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Build.VERSION.SDK is the API level as a string. Above 5, the first back press (repeat
		// count 0) goes to onBackPressed and is consumed; held repeats and other keys fall through
		// to the default handling.
		if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	private void finishWithResult() {

		// A new gold user who leaves without completing the purchase is unlinked again
		if (priceIdentifier.equals("gold") &&
				isNewUser != null &&
				isNewUser.equals("1")) {
			// The unlink call runs on the thread-pool executor so the network request does not
			// block finishing. It can complete after the activity has finished, and resets app
			// state only when the server returns status "1". An IOException is only printed.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					ApiServices perfAPI = ApiServiceFactory.createServicesApi();

					try {
						Response<com.evrorex.maglibrary.models.Status> sRes = perfAPI.unlinkusr(uuid).execute();
						com.evrorex.maglibrary.models.Status s = sRes.body();
						if (s != null && s.getStatus().equals("1"))
							AppUtils.reset(PaymentWebViewActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		setResult(102);
		finish();
	}

	/**
	 * isNewUser and uuid come from preferences with a default of "0"; uuid identifies the account
	 * that finishWithResult unlinks.
	 */
	private String isNewUser = "";
	private String uuid = "";
	private String userId = "";
	private String duration = "1";
	private String extraText = "";

	/**
	 * Only gold purchases write anything. If the stored user has a real id (not empty or "0"),
	 * only is_new_user is updated.
	 */
	private void saveUserRecord() {

		if (priceIdentifier.equals("gold") &&
				user != null &&
				user.getUserID() != null &&
				!user.getUserID().equals("") &&
				!user.getUserID().equals("0")) {
			ContentValues values = new ContentValues();
			values.put("is_new_user", "" + isNewUser);

			DatabaseHelper dbAdapter = new DatabaseHelper(this);
			if (!dbAdapter.getDatabase().isOpen())
				dbAdapter.open();

			dbAdapter.updateUser(values);
		} else if (priceIdentifier.equals("gold") &&
				userId != null && !userId.equals("0")) {
			if (isNewUser != null &&
					(isNewUser.equals("0") || isNewUser.equals("1"))) {
				ContentValues values = new ContentValues();

				values.put("uuid", "" + uuid);
				values.put("user_id", "" + userId);
				values.put("is_publisher", "0");
				values.put("lib_usr_id", "0");
				values.put("is_fb_usr", "0");
				values.put("usr_f_name", "");
				values.put("usr_email", "" + email);
				values.put("usr_img", "");
				values.put("fb_graph_id", "");
				values.put("is_new_user", "" + isNewUser);
				// A separate helper is opened here, because the one from onCreate is local to that
				// method.
				DatabaseHelper dbAdapter = new DatabaseHelper(this);
				if (!dbAdapter.getDatabase().isOpen())
					dbAdapter.open();

				dbAdapter.updateUser(values);
			}
		}
	}

}
