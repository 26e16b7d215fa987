/*
 * Builds a help screen and its pop-ups. onCreate opens the database, reads package and user
 * details, and sizes from the display; onCreateView inflates a phone or tablet layout and wires
 * its buttons through setupClickListeners. Each button does one of three things: launches an
 * external intent (mail, store page), opens WebPageActivity with a URL built from stored user
 * details and preferences, or shows a dialog (rate-us with an inline feedback form, about with
 * terms and privacy pages, FAQ page). Feedback is posted on an AsyncTask. The context field, set
 * in onAttach and cleared in onDetach, is shared by nearly every handler.
 */
package app.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Feedback;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.evrorex.maglibrary.views.EvrorexTextViewMontserrat;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import retrofit2.Call;
import retrofit2.Response;

/**
 * This fragment gives FAQ, About Dialog, Help and Support information
 *
 */

@SuppressLint("SetJavaScriptEnabled")
public class HelpFragment extends Fragment {

	/**
	 * Store page opened directly by ratingImage when DeviceUtils reports the store name "Google".
	 */
	public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.periodica.reader";
	/**
	 * Store deep link opened by ratingImage for any other store name.
	 */
	public static String AMAZON_STORE_URL = "amzn://apps/android?asin=B006J9AZQ0";

	private LinearLayout aboutLayout, loginButton, searchButton, aboutPopLayout, titleHeader;

	private Context context;

	private LoadingDialog loadingDialog;

	private FrameLayout menuButton, progressLayout;

	/**
	 * Kept as a field so the delayed runnable and the back-arrow handler in showFaqDialog reach
	 * the dialog; every showFaqDialog call replaces it with a new instance.
	 */
	Dialog faqDialog;

	private TextView btnAbout, mBtnFaqs, aboutVersionTxt, txtTerms, txtPrivacy, progressText, rateButton,
			helpButton, feedbackButton;

	private Point screenSizeDetails;

	private ImageView backArrow, aboutBackImage, helpImage, feedbackImage, ratingImage;

	private int width, height;

	/**
	 * Physical screen diagonal in inches, rounded to a whole number in onCreate and compared
	 * against 6 to pick the portrait size ratios.
	 */
	private float diagonal;

	private DisplayMetrics displayMetrics;

	/**
	 * Web view of the about dialog, reassigned by the terms, privacy and back handlers;
	 * setupWebView attaches its clients to whichever instance was assigned last.
	 */
	private WebView webView;

	private DatabaseHelper db;

	private UserDetails userDetails;

	/**
	 * Filled by prepareSupportInfo and read by sendEmail, so the feedback handlers call them in
	 * that order; until then it is empty.
	 */
	String mailBody = "";

	String versionString, screenType;

	/**
	 * Looked up once in onCreate; it stays null if that lookup throws, and prepareSupportInfo
	 * reads its version name and code.
	 */
	PackageInfo packageInfo = null;

	UserDetails currentUserDetails;

	/**
	 * Set by prepareSupportInfo only for login types "1" and "2"; other paths leave the previous
	 * value in place.
	 */
	URL pictureURL;

	/**
	 * Both start empty and are rebuilt by prepareSupportInfo; when the login type is none of "0",
	 * "1" or "2", userIdentity keeps its earlier value.
	 */
	String userInfoHtml = "", userIdentity = "";

	@SuppressLint("ClickableViewAccessibility") @Override
	public void onAttach(Context context) {
		// Stored before the super call; onCreate later casts this context to Activity, and
		// onDetach sets it back to null.
		this.context = context;

		super.onAttach(context);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper is created per fragment instance and opened only when its database is not
		// already open.
		db = new DatabaseHelper(context);

		if (!db.getDatabase().isOpen()) {
			db.open();
		}

		// Shown while the setup below runs; onStart dismisses it once the fragment starts.
		loadingDialog = new LoadingDialog(context, false);
		loadingDialog.show();

		try {
			// A failed lookup is logged and leaves packageInfo null rather than stopping setup.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			ErrorLogger.logException(e);

			e.printStackTrace();
		}

		userDetails = db.getUserDetails();

		screenSizeDetails = AppUtils.getScreenSize(context);

		displayMetrics = ((Activity) context).getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give inches on each axis. Example: 1080x1920 px at 420
		// dpi gives 2.571 and 4.571 inches, squares 6.61 and 20.90, root 5.245, rounded to 5.
		double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
		double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
		diagonal = (float) Math.sqrt(x + y);
		diagonal = Math.round(diagonal);

		// Width and height are integer percentages of the screen size, multiplied before dividing
		// so truncation happens once. Example: portrait 1080x1920 with diagonal 5 takes the 80/70
		// branch, giving 864x1344. Landscape always uses 40/50, whatever the diagonal.
		if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (diagonal > 6) {
				width = screenSizeDetails.x * 70 / 100;
				height = screenSizeDetails.y * 60 / 100;
			} else {
				width = screenSizeDetails.x * 80 / 100;
				height = screenSizeDetails.y * 70 / 100;
			}
		} else {
			width = screenSizeDetails.x * 40 / 100;
			height = screenSizeDetails.y * 50 / 100;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Closes the dialog opened in onCreate; the isShowing check avoids dismissing a dialog
		// that is not on screen.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The screen_type resource picks the layout: "1" inflates the mobile layout and any other
		// value the tablet one. The value is cached in screenType for the dialogs and the
		// helpImage handler, so those rely on onCreateView having run first.
		screenType = getActivity().getResources().getString(R.string.screen_type);
		View view;

		if (screenType.equalsIgnoreCase("1")) {
			// Inflated with a null parent, so the root's layout_* attributes are not resolved
			// against the container.
			view = inflater.inflate(R.layout.fragment_help_mob, null);
		} else {
			view = inflater.inflate(R.layout.fragment_help_tab, null);
		}

		btnAbout = (TextView) view.findViewById(R.id.mBtnAbout);
		mBtnFaqs = (TextView) view.findViewById(R.id.mBtnFaqs);
		feedbackButton = view.findViewById(R.id.feedbackButton);
		rateButton = view.findViewById(R.id.rateButton);
		helpButton = view.findViewById(R.id.helpButton);

		feedbackImage = view.findViewById(R.id.feedbackImage);
		ratingImage = view.findViewById(R.id.ratingImage);
		helpImage = view.findViewById(R.id.helpImage);


		// Setting click listeners
		setupClickListeners();

		return view;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dismissing here keeps the loading dialog from outliving the host; the null context is
		// what onPostExecute in submitFeedback checks before showing a toast.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		context = null;
	}

	private void sendEmail(String subject, String message) {

		try {

			// Opens a mailto URI with ACTION_VIEW. The subject is the fixed string below, the body
			// is mailBody, and the message argument becomes the "to" parameter. Any exception,
			// including no app to handle the intent, is logged and reported with a toast.
			Intent email = new Intent(Intent.ACTION_VIEW);
			String body = "Periodica Android Application";


			email.setData(Uri.parse("mailto:?subject=" + body + "&body=" + mailBody + "&to=" + message));
			startActivity(email);
		}catch (Exception e) {
			ErrorLogger.logException(e);
			Toast.makeText(context, R.string.no_email_clients_found, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private void openPlayStore() {
		try {
			// Tries the market: scheme first; if no installed app handles it, the catch retries
			// the same package id as an https store page.
			Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
			startActivity(rate);
		}catch (ActivityNotFoundException e) {
			Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
			startActivity(rate);
		}
	}

	/**
	 * Logs the click, then builds a rate dialog whose layout follows screenType. The first view
	 * offers rate now, send feedback or cancel. Send feedback swaps in the feedback form inside
	 * the same dialog rather than opening a new one. Every dismiss path logs its own tracking
	 * event.
	 */
	private void showRateUsDialog() {
		HashMap<String, Object> eventValue = new HashMap<>();
		eventValue.put("OS", "Android");
		eventValue.put("Action","SP - Help - Rate Us Click");
		eventValue.put("Type", "Help Page");
		eventValue.put("Page", "Settings Page");
		AppUtils.trackEvent(context,eventValue);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (screenType.equalsIgnoreCase("1")) {
			dialog.setContentView(R.layout.rate_us_dialog);
		} else {
			dialog.setContentView(R.layout.rate_us_dialog_tab);
		}
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A transparent window background, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		final RelativeLayout myAccountParentLayout = (RelativeLayout) dialog.findViewById(R.id.update_parent_layout);

		// Reads the current display width on each call, so a rotation since onCreate is reflected.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int w = displaymetrics.widthPixels;

		// Only non-mobile types resize the root: type "2" uses 80% of the width and other values
		// 70%. Example: w = 1600 gives 1280 or 1120 px.
		if (!screenType.equalsIgnoreCase("1")) {
			if (screenType.equalsIgnoreCase("2")) {
				myAccountParentLayout.getLayoutParams().width = (int) (w * 0.8);
			} else {
				myAccountParentLayout.getLayoutParams().width = (int) (w * 0.7);
			}
		}

		final LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.button_layout);
		final LinearLayout feedbackLayout = (LinearLayout) dialog.findViewById(R.id.feedback_layout);
		// The feedback form starts hidden; btnSendFeedback reveals it and hides the title,
		// description and button row.
		feedbackLayout.setVisibility(View.GONE);

		final TextView btnRateItNow = (TextView) dialog.findViewById(R.id.btn_rate_it_now);
		final TextView btnSendFeedback  = (TextView) dialog.findViewById(R.id.btn_send_feedback);
		final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		final Button btnCancelFeedback = (Button) dialog.findViewById(R.id.btn_cancel_feedback);
		final Button btnSubmitFeedback = (Button) dialog.findViewById(R.id.btn_submit_feedback);
		final TextView rateUsDescription = (TextView) dialog.findViewById(R.id.txt_rate_us_description);
		final TextView rateUsTitle = (TextView) dialog.findViewById(R.id.txt_rate_us_title);
		final EditText EtFeedback = (EditText) dialog.findViewById(R.id.edt_feedback);
		EtFeedback.requestFocus();

		dialog.show();

		btnRateItNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openPlayStore();

				HashMap<String, Object> values = new HashMap<>();
				values.put("OS", "Android");
				values.put("Type", "Button");
				values.put("Section", "App Rating - Rate now");
				values.put("Page", "Rating");
				AppUtils.trackEvent(context,values);

				dialog.dismiss();
			}
		});

		btnSendFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateUsDescription.setVisibility(View.GONE);
				rateUsTitle.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.GONE);
				feedbackLayout.setVisibility(View.VISIBLE);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				HashMap<String, Object> values = new HashMap<>();
				values.put("OS", "Android");
				values.put("Type", "Button");
				values.put("Section", "App Rating - Dismiss");
				values.put("Page", "Rating");
				AppUtils.trackEvent(context,values);
			}
		});

		btnCancelFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				HashMap<String, Object> values = new HashMap<>();
				values.put("OS", "Android");
				values.put("Type", "Button");
				values.put("Section", "App Rating - Dismiss");
				values.put("Page", "Rating");
				AppUtils.trackEvent(context,values);
			}
		});

		btnSubmitFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only isEmpty is checked, so whitespace-only text is accepted. Empty text shows a
				// toast and leaves the dialog open. Otherwise the dialog closes at once, without
				// waiting for the upload that submitFeedback starts.
				if (!EtFeedback.getText().toString().isEmpty()) {
					submitFeedback(EtFeedback.getText().toString());
					dialog.dismiss();

					HashMap<String, Object> values = new HashMap<>();
					values.put("OS", "Android");
					values.put("Type", "Button");
					values.put("Section", "App Rating - Feedback");
					values.put("Page", "Rating");
					AppUtils.trackEvent(context,values);

				} else {
					Toast.makeText(context, "Please Type Something And Continue", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts the message from a background thread and reports success on the UI thread; the caller
	 * gets no result back.
	 */
	private void submitFeedback(String message) {

		AsyncTask<Void, Void, Feedback> asyncTask = new AsyncTask<Void, Void, Feedback>() {

			@Override
			protected Feedback doInBackground(Void... params) {
				try {
					// Reloads the user from the database when the helper exists; otherwise the
					// userDetails read in onCreate is used.
					if (db != null)
						userDetails = db.getUserDetails();
					String user_id = userDetails.getUserID();
					String udid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

					// A null, empty or "0" id is sent as "0", so the request always carries a user
					// id field.
					if(user_id == null || user_id.equalsIgnoreCase("") || user_id.equalsIgnoreCase("0")){
						user_id = "0";
					}

					Feedback feedback = new Feedback();
					feedback.setMessage(message);
					feedback.setUser_id(user_id);
					feedback.setUdid(udid);
					feedback.setToken(AppPreferences.getInstance(context).getAuthToken(context));
					// The auth token is sent both inside the Feedback body and as a separate call
					// argument. execute() is synchronous, which is allowed here only because
					// doInBackground runs off the UI thread.
					Call<Feedback> call = ApiServiceFactory.createDevMobileClApi().postUserFeedback(
							AppPreferences.getInstance(context).getAuthToken(context), feedback);
					Response<Feedback> response = call.execute();
					return response.body();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Feedback feedback) {
				super.onPostExecute(feedback);
				// A toast appears only when the fragment still holds a context and the server
				// status is "1"; all other outcomes are silent.
				if (context != null && feedback != null && feedback.getStatus() != null && feedback.getStatus().equalsIgnoreCase("1")) {
					Toast.makeText(context, "Feedback submitted", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queueing on the default serial executor.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showAboutDialog() {
		// A full-screen themed dialog showing app info, with terms and privacy links that replace
		// the info layout with an in-dialog web view.
		final Dialog aboutDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		aboutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		aboutDialog.setContentView(R.layout.about);
		aboutDialog.setCanceledOnTouchOutside(true);
		aboutDialog.show();

		aboutPopLayout = (LinearLayout) aboutDialog.findViewById(R.id.settings_aboutpop);

		final ImageView close = (ImageView) aboutDialog.findViewById(R.id.close);
		txtTerms = (TextView) aboutDialog.findViewById(R.id.txt_terms);
		txtPrivacy = (TextView) aboutDialog.findViewById(R.id.txt_privacy);

		// The version text is rebuilt on every open; if the lookup fails, versionString keeps its
		// earlier value, which is null the first time.
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionString = getResources().getString(R.string.version) + pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.logException(e);
			e.printStackTrace();
		}

		aboutVersionTxt = (TextView) aboutDialog.findViewById(R.id.txt_version);
		aboutVersionTxt.setText(versionString);
		aboutBackImage = (ImageView) aboutDialog.findViewById(R.id.back);
		aboutLayout = (LinearLayout) aboutDialog.findViewById(R.id.layout_about);
		progressLayout = (FrameLayout) aboutDialog.findViewById(R.id.progressLay);
		progressText = (TextView) aboutDialog.findViewById(R.id.progress_txt);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				aboutDialog.dismiss();
			}
		});

		aboutBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back hides the progress overlay and the web view and restores the info layout;
				// it does not stop a page that is still loading.
				progressLayout.setVisibility(View.GONE);
				webView = (WebView) aboutDialog.findViewById(R.id.webview);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setVisibility(View.GONE);
				aboutBackImage.setVisibility(View.GONE);
				aboutLayout.setVisibility(View.VISIBLE);

			}
		});

		txtTerms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The web view is looked up, configured and shown, and the progress overlay is
				// made visible before loading starts. setupWebView then attaches the clients that
				// update and hide that overlay.
				webView = (WebView) aboutDialog.findViewById(R.id.webview);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setVisibility(View.VISIBLE);
				aboutBackImage.setVisibility(View.VISIBLE);
				aboutLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				// loadUrl runs before setupWebView, so the progress client is installed just after
				// the load begins; it still receives later progress updates.
				webView.loadUrl("http://www.periodica.example/terms-and-conditions");

				setupWebView();
			}
		});

		txtPrivacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				webView = (WebView) aboutDialog.findViewById(R.id.webview);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setVisibility(View.VISIBLE);
				aboutBackImage.setVisibility(View.VISIBLE);
				aboutLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				webView.loadUrl("http://www.periodica.example/privacy-policy");

				setupWebView();
			}
		});
	}

	private void showFaqDialog() {

		// A full-screen FAQ dialog built from the forgot_password layout. Its navigation elements
		// are hidden, a back arrow is shown and the title is set to FAQ.
		faqDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		faqDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		faqDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		faqDialog.setContentView(R.layout.forgot_password);
		faqDialog.setCanceledOnTouchOutside(true);

		menuButton = (FrameLayout) faqDialog.findViewById(R.id.menuButton);
		menuButton.setVisibility(View.GONE);
		backArrow = (ImageView) faqDialog.findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		loginButton = (LinearLayout) faqDialog.findViewById(R.id.btnLogin);
		loginButton.setVisibility(View.GONE);
		searchButton = (LinearLayout) faqDialog.findViewById(R.id.btnSearchButton);
		searchButton.setVisibility(View.GONE);

		EvrorexTextViewMontserrat magLogo = (EvrorexTextViewMontserrat) faqDialog.findViewById(R.id.EvrorexLogo);

		magLogo.setVisibility(View.INVISIBLE);

		TextView titleText = (TextView) faqDialog.findViewById(R.id.mTxtTitle);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("FAQ");
		titleText.setTextColor(Color.parseColor("#3399FF"));

		titleHeader = (LinearLayout) faqDialog.findViewById(R.id.titleHeader);

		// A local web view, separate from the webView field used by the about dialog.
		final WebView webView = (WebView) faqDialog.findViewById(R.id.webView);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// Both overrides only call super, so links open inside this web view instead of an
		// external browser.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The page starts loading before the dialog is shown, and the loading dialog covers the
		// wait.
		webView.loadUrl("http://www.periodica.example/help/faq");

		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		// After a fixed 2000 ms delay the FAQ dialog is shown, but only if the fragment is still
		// added; the loading dialog is dismissed either way. The delay does not depend on whether
		// the page has finished loading.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isAdded()) {

					faqDialog.show();
				}

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}, 2000);

		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Back first walks the web history; the dialog closes only when there is no
				// earlier page.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					if (faqDialog != null && faqDialog.isShowing()) {
						faqDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Text buttons and their matching images mostly share behaviour. The feedback pair both send a
	 * mail. The rating pair differ: the text opens the rate dialog, while the image opens a store
	 * page directly. The help pair build different help URLs.
	 */
	private void setupClickListeners() {
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Must run before sendEmail, because it fills the mailBody that sendEmail puts in
				// the URI.
				prepareSupportInfo();
				sendEmail("mail", "feedback@periodica.example");
			}
		});

		feedbackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareSupportInfo();
				sendEmail("mail", "feedback@periodica.example");
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showRateUsDialog();
			}
		});

		ratingImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The store is chosen by exact string match; any name other than "Google" takes
				// the second link.
				if(DeviceUtils.getStoreName().equals("Google")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL));
					startActivity(intent);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AMAZON_STORE_URL));
					startActivity(intent);
				}
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("HardwareIds")
			@Override
			public void onClick(View view) {

				HashMap<String, Object> values = new HashMap<>();
				values.put("OS", "Android");
				values.put("Type", "Help Page");
				values.put("Action","SP - Help - Manage Click");
				values.put("Page", "Settings Page");
				AppUtils.trackEvent(context,values);

				// Reopens the database if it was closed since onCreate, then reloads the user so
				// the URL reflects current login state.
				if (!db.getDatabase().isOpen()) {
					db.open();
				}

				userDetails = db.getUserDetails();
				String token = AppPreferences.getInstance(context).getAuthToken(context);

				// A missing token is sent as "0", so the last path segment is never empty.
				if(token == null || token.isEmpty()){
					token = "0";
				}

				String langId = AppPreferences.getInstance(context).getString("lang_selected", "en");
				// Each user field falls back to "0" when userDetails or the value is missing.
				// userId also treats a stored "0" UuID as missing.
				String userId = (userDetails != null && userDetails.getUuID()!=null && !userDetails.getUuID().equals("0") && !userDetails.getUuID().isEmpty()) ? userDetails.getUuID() : "0";
				String store = (userDetails != null && userDetails.getStoreID()!=null) ? userDetails.getStoreID() : "0";
				String applicationYKey = String.valueOf(8332);
				String appVersion = Build.VERSION.RELEASE;
				String device = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				String screen = "phone";
				if(!getResources().getString(R.string.screen_type).equals("1")){
					screen = "tablet";
				}
				String magUserId = (userDetails != null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty()) ? userDetails.getUserID() : "0";

				// Segments are appended in a fixed order with no encoding. Example: user id 12,
				// phone, lang en, uuid ab, store 3, token t gives
				// .../12/android/phone/normal/st/en/ab/<key>/<release>/<device id>/3/t.
				StringBuilder url = new StringBuilder("https://apphelp.periodica.example/helpandsupport/");
				url.append(magUserId).append("/");
				url.append("android").append("/");
				url.append(screen).append("/");
				url.append("normal");
				url.append("/st/");
				url.append(langId).append("/");
				url.append(userId).append("/");
				url.append(applicationYKey).append("/");
				url.append(appVersion).append("/");
				url.append(device).append("/");
				url.append(store).append("/");
				url.append(token);

				Intent intent = new Intent(getContext(),WebPageActivity.class);
				intent.putExtra("url", url.toString());
				startActivity(intent);
			}
		});

		helpImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!db.getDatabase().isOpen()) {
					db.open();
				}

				// Unlike helpButton, this reads userDetails without a null check and appends the
				// store id as is; string concatenation turns a null store id into the text null.
				userDetails = db.getUserDetails();
				StringBuilder url = new StringBuilder();
				// Appends the user id or "0" after the base path. Example: user 12, phone, store
				// 3, lang en, uuid ab gives home/12/android/phone/0/3/en/ab.
				StringBuilder getUrl = userDetails.getUserID() != null && !userDetails.getUserID().equals("") ?
						url.append("https://www.periodica.example/helpnfaq/home/").append(userDetails.getUserID()+"/") : url.append("https://www.periodica.example/helpnfaq/home/").append("0/");
				getUrl.append("android/");
				if (screenType.equals("1")) {
					getUrl.append("phone/0/");
				} else {
					getUrl.append("tablet/0/");
				}
				getUrl.append(userDetails.getStoreID() + "/");
				String language = "" +  AppPreferences.getInstance(getActivity()).getString("lang_selected", "en");
				getUrl.append(language + "/");
				getUrl.append(userDetails.getUuID() != null && !userDetails.getUuID().equals("") ? userDetails.getUuID() : "0");

				Intent intent = new Intent(getContext(),WebPageActivity.class);
				intent.putExtra("url", getUrl.toString());
				startActivity(intent);
			}
		});

		btnAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    // The dialog is shown first and the click is logged after; mBtnFaqs below logs
			    // before showing.
			    showAboutDialog();

				HashMap<String, Object> values = new HashMap<>();
				values.put("OS", "Android");
				values.put("Action","SP - Help - About Periodica Click");
				values.put("Type", "Help Page");
				values.put("Page", "Settings Page");
				AppUtils.trackEvent(context,values);
			}
		});

		mBtnFaqs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				HashMap<String, Object> values = new HashMap<>();
				values.put("OS", "Android");
				values.put("Action","SP - Help - FAQs Click");
				values.put("Type", "Help Page");
				values.put("Page", "Settings Page");
				AppUtils.trackEvent(context,values);

                showFaqDialog();
			}
		});
	}

	private void setupWebView() {
		// Called after the about dialog's webView field is set. The WebViewClient overrides only
		// defer to super, so navigation stays inside the web view.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Writes the percentage on every update. The overlay is reshown for any value
				// under 100 when hidden, and hidden at exactly 100. Example: 35 shows "35%" with
				// the overlay visible; 100 hides it.
				progressText.setText(Integer.toString(newProgress) + "%");
				if (newProgress < 100 && progressLayout.getVisibility() == View.GONE) {
					progressLayout.setVisibility(View.VISIBLE);
				}

				if (newProgress == 100) {
					progressLayout.setVisibility(View.GONE);
				}
			}
		});
	}


	/**
	 * Builds the account-details block that sendEmail puts in the mail body. The identity comes
	 * from the login type stored in IsFBUser. The version values come from packageInfo, read in
	 * onCreate, and the country from the userDetails field rather than the freshly read
	 * currentUserDetails.
	 */
	protected void prepareSupportInfo() {

		currentUserDetails = db.getUserDetails();

		String fbIdStr = currentUserDetails.getIsFBUser();

		// The literal text "null" is treated like a missing value, so neither falls into the
		// branches below.
		if (fbIdStr == null || fbIdStr.equalsIgnoreCase("null"))
			fbIdStr = "";

		if (fbIdStr.equals("0")) {
			// Concatenating the Spanned from Html.fromHtml onto "" keeps only its plain text, so
			// the tags shape nothing in the mail. Types "0" and "1" both use the email.
			userInfoHtml = ""
					+ Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> "
					+ currentUserDetails.getUsrEmail()
					+ "</pre></big></br></b>");
			userIdentity = currentUserDetails.getUsrEmail();

		} else if (fbIdStr.equals("1")) {
			userInfoHtml = ""
					+ Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> "
					+ currentUserDetails.getUsrEmail()
					+ "</pre></big><br /></b>");
			try {
				// Builds a 45x45 picture URL from the stored graph id; a malformed result is
				// logged and leaves pictureURL unchanged.
				pictureURL = new URL("http://graph.facebook.com/"
						+ currentUserDetails.getFb_graphid()
						+ "/picture?width=45&height=45");
			} catch (MalformedURLException e) {
				ErrorLogger.logException(e);
				e.printStackTrace();
			}
			userIdentity = currentUserDetails.getUsrEmail();
			DebugLog.debug("FB LOGIN", "@@@ grah id = " + currentUserDetails.getFb_graphid());

		} else if (fbIdStr.equals("2")) {
			// Type "2" identifies the user by first name and takes the picture URL from the stored
			// image value.
			userInfoHtml = ""
					+ Html.fromHtml("<b>&nbsp;&nbsp;&nbsp;<big><br />"
					+ "<pre> "
					+ currentUserDetails.getUsrFName()
					+ "</pre></big><br /></b>");
			try {
				pictureURL = new URL("" + currentUserDetails.getUsrImg());
			} catch (MalformedURLException e) {
				ErrorLogger.logException(e);
				e.printStackTrace();
			}

			userIdentity = currentUserDetails.getUsrFName();

		}

		String userInfo = "\n User : " + userIdentity;
		String userInfo1 = "\n Manufacturing Name: " + Build.DEVICE;
		String userInfo2 = "\n Model Name: " + Build.MODEL;
		String userInfo3 = "\n Os Version: " + Build.VERSION.RELEASE;
		String userInfo4;
		String userInfo5;
		String userInfo6;

		// The language line stays fixed, whatever lang_selected holds; version name and code come
		// from the lookup in onCreate.
		userInfo4 = "\n App Version Name: " + packageInfo.versionName;
		userInfo5 = "\n App Version Code: " + packageInfo.versionCode;
		userInfo6 = "\n Country: " + userDetails.getCountry_Code();

		// The final body starts with a note asking to keep the details, followed by one line per
		// value.
		mailBody = "\n\nPlease do not delete the account details below \n"  
				+ userInfo
				+ userInfo1
				+ userInfo2
				+ userInfo3
				+ "\n Language: English"
				+ userInfo4 + userInfo5 + userInfo6;
	}
}
