/*
 * Runs the login screens of the app: one activity that swaps fragments inside R.id.content_layout
 * and receives the callbacks of those fragments and of background login tasks. onCreate chooses
 * the first screen from the launching intent's action or its "open"/"from" extras, and
 * onBackPressed maps the fragment on screen to the previous one. Flow flags (isEmailFlow,
 * isLibraryFlow, isFromHome, expectsResult) are set at the start or in openLoginOptions and later
 * decide where login, OTP, coupon and library-detail results lead. The phone path runs
 * sendMobileOtp (stores dial code and number, starts SMS retrieval), then showLibraryCard
 * (Firebase phone verification), then phoneCallbacks (shows and fills OtpFragment). The shared
 * dbHelper and loadingDialog are opened or created in onCreate; background tasks write through
 * dbHelper, and their callbacks dismiss the dialog.
 */
package com.evrorex.maglibrary.loginauth;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.magazine.tasks.LogoutTask2;
import app.magazine.tasks.PurchasedMagazinesTask;
import app.magazine.tasks.UserSyncTask2;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.LibDetailResponse;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.ValidateLibCardResponse;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.task.SyncTask;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;

import app.auth.LinkFirebaseTask;
import auth.PasswordLoginTask;
import app.auth.SendOtpTask;
import app.auth.ValidateCouponTask;

import country.Country;

import crypto.CryptoHelper;

import database.DatabaseHelper;

import app.auth.ui.ContactCallbacks;
import app.auth.ui.ContactUsFragment;
import app.auth.ui.CountryDefaulter;
import app.auth.ui.CouponFragment;
import app.auth.ui.EmailLoginFragment;
import app.auth.ui.LibraryCardFragment;
import app.auth.ui.LibraryCardNumberFragment;
import app.auth.ui.LocationPermissionFragment;
import app.auth.ui.LoginErrorListener;
import app.auth.ui.LoginHomeFragment;
import app.auth.ui.LoginListener;
import app.auth.ui.ManagePasswordFragment;
import app.auth.ui.OtpFragment;
import app.auth.ui.PasswordFragment;
import app.auth.ui.SrzFailedFragment;
import login.SubscriptionDialogFragment;

import app.network.ApiServiceFactory;

import requests.ValidateLibCardRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragments and tasks talk to this instance through the listed callback interfaces, so screen
 * changes happen here. Several callback names do not match their effect (for example showLoading
 * goes home, showHome only shows the dialog), so read each body before wiring a new caller.
 */
public class LoginAuthActivity extends AppCompatActivity implements LoginListener, SendOtpTask.OtpCallback, LoginErrorListener, PasswordLoginTask.LoginCallback,
        CountryPickerDialog.CountrySelectListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SyncTask.SyncListener, LinkFirebaseTask.LinkCallback, CountryDefaulter, ValidateCouponTask.CouponCallback,
        UserSyncTask2.SyncCallback, LogoutTask2.LogoutCallback, ContactCallbacks {

    private FrameLayout loginAnimateLayout;
    /**
     * Opened in initDatabase and reopened on demand in proceedLogin and onLoginResult; onDestroy
     * closes it only when the activity is finishing, because tasks started here keep writing
     * through it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Snapshot of the stored current user, read once in initDatabase and refreshed after a
     * successful password login; isUserLoggedIn decides from it.
     */
    private UserDetails userDetails;
    /**
     * Both are set only when the launching intent has "from" = "home". isFromHome sends
     * proceedLogin to LinkFirebaseTask instead of PasswordLoginTask; expectsResult makes back on
     * the OTP screen finish with result 111.
     */
    private boolean isFromHome = false, expectsResult = false;
    private boolean resumePending = false;
    /**
     * Set only by openLoginOptions; it makes onAuthResult and closeLogin fall back to library-card
     * screens and sends back from the OTP screen to the login options.
     */
    private boolean isEmailFlow = false;
    public GoogleApiClient googleApiClient;
    /**
     * Request code for the location settings screen opened by resetLogin; onActivityResult reacts
     * to it.
     */
    private static final int OPEN_APP = 1001;
    /**
     * Filled only when a coupon redemption succeeds in onCouponResult.
     */
    private AuthResponse authResponse;
    /**
     * Library id from the last getLibDetails call; onAuthResult uses this field, not its own
     * libraryId parameter, for the library card number screen in the email flow.
     */
    private String libraryId = "";
    /**
     * Set only by openLoginOptions; in onAuthResult and closeLogin it routes a user without an
     * active library to the coupon screen.
     */
    private boolean isLibraryFlow = false;
    private Boolean isCouponFlow = false;
    private boolean hasLibraryCardError = false;
    private CoordinatorLayout coordinatorLayout;
    /**
     * SMS Retriever receiver registered on the application context by startSmsRetrieval; it must
     * be unregistered there too, which startSmsRetrieval and onDestroy do.
     */
    private SmsBroadcastReceiver smsReceiver;
    /**
     * Phone verification state: dialCode and mobileNumber come from sendMobileOtp, while
     * verificationId and resendToken come from Firebase's onCodeSent.
     */
    private String verificationId = "";
    private String mobileNumber = "";
    private String dialCode = "";
    private boolean resendRequested = false;
    /**
     * Becomes true in onCodeSent; onVerificationCompleted opens the OTP screen itself only while
     * it is still false, so the screen is not created twice.
     */
    private boolean codeSent = false;
    /**
     * Null until the first onCodeSent. Passing a non-null token back to verifyPhoneNumber makes
     * Firebase resend the code instead of starting a new session.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set only by showOtpFragment, so the phone callbacks fill this instance. The OtpFragment that
     * onOtpResult creates is a local and does not replace it.
     */
    private OtpFragment otpFragment;
    /**
     * Target of onCouponResult's status message; coupon results that arrive while it is null are
     * dropped without a message.
     */
    private CouponFragment couponFragment;
    /**
     * Created at the end of onCreate. showLoadingDialog and dismissLoading skip a null dialog, so
     * calls made before then do nothing.
     */
    private LoadingDialog loadingDialog;
    private EmailLoginFragment emailLoginFragment;
    /**
     * Intent actions used by the static factories below. onCreate turns each into a start screen,
     * and for the access-code, library-card and SRZ actions onBackPressed hands back to the
     * default behaviour.
     */
    private static final String CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT = "CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT";
    private static final String CONTINUE_WITH_LIBRARY_CARD_SHORTCUT = "CONTINUE_WITH_LIBRARY_CARD_SHORTCUT";
    private static final String CONTINUE_WITH_SRZ_SHORTCUT = "CONTINUE_WITH_SRZ_SHORTCUT";
    private static final String DYNAMIC_URL_SHORTCUT = "DYNAMIC_URL_SHORTCUT";
    private static final String DYNAMIC_URL_NOT_LOGGED_IN_SHORTCUT = "DYNAMIC_URL_NOT_LOGGED_IN_SHORTCUT";

    /**
     * Each factory sets only the action; no extras are added, so onCreate's action checks alone
     * pick the first screen.
     */
    public static Intent enterAccessCodeIntent(Context context) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.setAction(CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT);
        return intent;
    }

    public static Intent libraryCardIntent(Context context) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.setAction(CONTINUE_WITH_LIBRARY_CARD_SHORTCUT);
        return intent;
    }

    public static Intent srzIntent(Context context) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.setAction(CONTINUE_WITH_SRZ_SHORTCUT);
        return intent;
    }

    public static Intent dynamicUrlNotLoggedInIntent(Context context) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.setAction(DYNAMIC_URL_NOT_LOGGED_IN_SHORTCUT);
        return intent;
    }

    public static Intent dynamicUrlIntent(Context context) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.setAction(DYNAMIC_URL_SHORTCUT);
        return intent;
    }

    /**
     * Returns true at the first entry whose expiry, read as Unix seconds, is later than now. A
     * null or empty list gives false, and entries with an empty expiry are skipped. Example with
     * now = 1000: expiries "", "900", "1500" skip, fail, then return true. A non-numeric expiry
     * makes Long.parseLong throw NumberFormatException out of this method.
     */
    private boolean hasActiveLibrary(List<LibUser> users) {
        boolean result = false;
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                if (!TextUtils.isEmpty(users.get(i).expiry)) {
                    long expiry = Long.parseLong(users.get(i).expiry);
                    // Milliseconds are divided by 1000 so the clock matches the seconds stored in
                    // expiry.
                    long now = System.currentTimeMillis() / 1000L;
                    if (expiry > now) {
                        result = true;
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Must run before isUserLoggedIn, which reads the userDetails loaded here.
     */
    private void initDatabase() {
        dbHelper = new DatabaseHelper(this);
        dbHelper.open();
        userDetails = dbHelper.getCurrentUser();
    }

    /**
     * The user counts as logged in only when the stored user id is non-null, non-empty and not
     * "0".
     */
    private boolean isUserLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Replaces whatever fragment is in the content container without adding to the back stack, so
     * every back press goes through onBackPressed's own mapping. A newly created fragment has no
     * tag yet, so it is added untagged.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, fragment, fragment.getTag());
        fragmentTransaction.commit();
    }

    /**
     * finish() removes this activity so back from HomeActivity does not return to a login screen.
     */
    private void navigateToHome() {
        startActivity(new Intent(LoginAuthActivity.this, HomeActivity.class));
        finish();
    }

    private void showManagePassword() {
        ManagePasswordFragment passwordFragment = ManagePasswordFragment.newInstance(true);
        showFragment(passwordFragment);
    }

    /**
     * The "" + prefix turns a null message into the text "null" instead of failing. Text colour
     * and gravity are set on the Snackbar's own text view.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View snackBarView = snackbar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void showLibraryCardScreen() {
        showFragment(LibraryCardFragment.newInstance());
    }

    /**
     * Builds the OTP screen for the Firebase phone path with an empty email and the verification
     * id that Firebase assigned; the flags passed as false mark it as a mobile login without SRZ,
     * coupon or Firebase-user modes.
     */
    private void showOtpFragment(String dialCode, String mobileNumber, String verificationId) {
        otpFragment = OtpFragment.newInstance("", dialCode, mobileNumber, false, false, isFromHome, verificationId, false, false);
        showFragment(otpFragment);
    }

    /**
     * Leaves login for HomeActivity; no login state is changed here.
     */
    @Override
    public void showMobileLogin() {
        navigateToHome();
    }

    /**
     * Builds a mailto ACTION_SENDTO intent whose body joins the form fields with " | ". The
     * chooser opens only when some app can handle the send intent, and onBackPressed runs in
     * either case, so the contact screen closes even when no mail app exists.
     */
    @Override
    public void submitContact(String name, String institutionName, String designation, String mobileNumber, String emailAddress, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "User request");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Name : " + name + " | Institution Name : " + institutionName + " | Designation : " + designation + " | Mobile Number : " + mobileNumber + " | Email Address : " + emailAddress + " | Message : " + message);
        Intent chooser = Intent.createChooser(sendIntent, "Mail to ..");

        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        }
        onBackPressed();
    }

    /**
     * Shows LocationPermissionFragment; the SRZ shortcut and the return from location settings
     * both arrive here.
     */
    @Override
    public void showEmailLogin() {
        LocationPermissionFragment emailLoginFragment = LocationPermissionFragment.newInstance("", "");
        showFragment(emailLoginFragment);
    }

    /**
     * Starts a logout; LogoutTask2 reports to onLogoutComplete, which restarts this activity.
     */
    @Override
    public void showContactUs() {
        new LogoutTask2(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the flow flags before showing the login form, because the later results
     * (onAuthResult, onLoginResult, closeLogin, onBackPressed) read them instead of asking the
     * fragment.
     */
    @Override
    public void openLoginOptions(boolean isSrz, boolean isLibraryFlow, boolean isEmailFlow) {
        this.isLibraryFlow = isLibraryFlow;
        this.isEmailFlow = isEmailFlow;
        emailLoginFragment = EmailLoginFragment.newInstance(isSrz, isLibraryFlow, isEmailFlow);
        showFragment(emailLoginFragment);
    }

    /**
     * Result of LinkFirebaseTask, used when isFromHome is set. Success shows the server message
     * and goes back only if a result is expected. A failure with a message shows it and stays on
     * screen. Anything else shows a generic error and goes back.
     */
    @Override
    public void onLinkResult(AuthResponse authResponse, boolean isNewUser, String uid, String dbUserId, String userDetails) {
        dismissLoading();
        if (authResponse != null && authResponse.getStatus().equalsIgnoreCase("Success")) {
            showError2("" + authResponse.getMessage());
            if (expectsResult)
                onBackPressed();
        } else if (authResponse != null && authResponse.getStatus().equalsIgnoreCase("Failure") && authResponse.getMessage() != null && !authResponse.getMessage().equals("")) {
            showError2("" + authResponse.getMessage());
        } else {
            showError2(getResources().getString(R.string.technical_glitch));
            onBackPressed();
        }
    }

    /**
     * Despite the name, finishes login and opens HomeActivity.
     */
    @Override
    public void showLoading() {
        navigateToHome();
    }

    /**
     * Stores whether the user has an unexpired library under "userHasLibrary", false when there is
     * no response, and routes on the flow. Example: email flow and every expiry in the past leads
     * to the card number screen for this.libraryId; library flow in the same case leads to the
     * coupon screen. When neither flow flag is set, only the dialog is dismissed.
     */
    @Override
    public void onAuthResult(AuthResponse authResponse, String libraryId) {
        stopLoading();
        if (authResponse != null)
            AppPreferences.getInstance(this).putBoolean("userHasLibrary", hasActiveLibrary(authResponse.getUserlibdet()));
        else
            AppPreferences.getInstance(this).putBoolean("userHasLibrary", false);

        if (isEmailFlow) {
            if (!hasActiveLibrary(authResponse != null ? authResponse.getUserlibdet() : null)) {
                showLibraryCardNumber(this.libraryId);
            } else {
                navigateToHome();
            }
        } else if (isLibraryFlow) {
            if (!hasActiveLibrary(authResponse != null ? authResponse.getUserlibdet() : null)) {
                couponFragment = CouponFragment.newInstance();
                showFragment(couponFragment);
            } else {
                navigateToHome();
            }
        }
    }

    /**
     * Opens the country picker; onCountrySelected below ignores the choice.
     */
    @Override
    public void openCountryPicker() {
        CountryPickerDialog picker = new CountryPickerDialog();
        picker.show(getSupportFragmentManager(), "county_list");
    }

    /**
     * Maps the coupon status to a message for the coupon screen: "Failure" uses the server text,
     * and "Success" uses a fixed text and keeps the response. Any other or null status sends an
     * empty message with isSuccess false.
     */
    @Override
    public void onCouponResult(AuthResponse authResponse, boolean isRedeemed, String couponCode, String userUuid, String userId) {
        dismissLoading();
        if (couponFragment != null && authResponse != null) {
            String message = "";
            boolean isSuccess = false;
            if (authResponse.getStatus() != null && authResponse.getStatus().equalsIgnoreCase("Failure")) {
                message = authResponse.getMessage();
            } else if (authResponse.getStatus() != null && authResponse.getStatus().equalsIgnoreCase("Success")) {
                message = "Your coupon has been successfully redeemed!";
                isSuccess = true;
                this.authResponse = authResponse;
            }
            couponFragment.showStatus(message, isSuccess);
        }
    }

    /**
     * Common entry for submitting credentials. The database is opened first because both tasks
     * receive dbHelper. From home the Firebase user and replace token are linked through
     * LinkFirebaseTask, whose answer comes back in onLinkResult; otherwise PasswordLoginTask
     * reports to onLoginResult.
     */
    @Override
    public void proceedLogin(String specialCode, String email, String mobile, String dialCode, boolean isEmailLogin, boolean isSrzLogin,
                             FirebaseUser user, String replaceToken, String password, String loginToken, boolean isForgotPassword, boolean isRelinkProfile) {
        showLoadingDialog();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }
        if (!dbHelper.getDatabase().isOpen())
            dbHelper.open();

        if (isFromHome) {
            new LinkFirebaseTask().start(this, this, email, dialCode, mobile, isEmailLogin,
                    specialCode, dbHelper, user, replaceToken);
        } else {
            PasswordLoginTask passwordLoginTask = new PasswordLoginTask();
            passwordLoginTask.start(this, email, mobile, dialCode, isEmailLogin,
                    specialCode, dbHelper, isSrzLogin, password, loginToken, isForgotPassword, isRelinkProfile);
        }
    }

    /**
     * Result of SendOtpTask. On success the server's isPassword flag picks the next screen: "1"
     * asks for a password, anything else asks for the OTP; the email, mobile and flow flags are
     * forwarded into that fragment. Failures show the server message or a generic error.
     */
    @Override
    public void onOtpResult(AuthResponse response, boolean isEmailLogin, String email, String mobile, String dialCode, boolean isSrzLogin, boolean isCouponFlow, boolean isFirebaseUser) {
        dismissLoading();
        if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
            if (response.getIsPassword().equals("1")) {
                PasswordFragment fragment = PasswordFragment.newInstance(email, mobile, dialCode, isEmailLogin, isSrzLogin, isFromHome, "", isFirebaseUser);
                showFragment(fragment);
            } else {
                OtpFragment otpFragment = OtpFragment.newInstance(email, mobile, dialCode, isEmailLogin, isSrzLogin, isFromHome, "", isCouponFlow, isFirebaseUser);
                showFragment(otpFragment);
            }
        } else if (response != null && response.getStatus().equalsIgnoreCase("Failure") && response.getMessage() != null && !response.getMessage().equals("")) {
            showError2("" + response.getMessage());
        } else {
            showError2(getResources().getString(R.string.technical_glitch));
        }
    }

    /**
     * Result of PasswordLoginTask. On success the SRZ choice is saved and the user is reloaded
     * from the database, since the task stores the logged-in user there. Firebase users and the
     * library flow then sync through UserSyncTask2, the coupon flow goes to password management,
     * and otherwise the app goes home. A stored id that is empty or "0" leads to no further
     * screen. Status "-1" with a message is shown like "Failure".
     */
    @Override
    public void onLoginResult(AuthResponse response, String email, String mobile, boolean isEmailLogin, boolean isSrzLogin, boolean isCouponFlow, boolean isFirebaseUser) {
        if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
            AppPreferences.getInstance(this).setBoolean("isSrzLogin", isSrzLogin);
            dismissLoading();
            // The database is reopened here only when the helper was missing, since a helper
            // created in onCreate is already open.
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(this);
                if (!dbHelper.getDatabase().isOpen())
                    dbHelper.open();
            }

            userDetails = dbHelper.getCurrentUser();
            String userId = userDetails.getUserID();
            if (userId != null && !userId.equalsIgnoreCase("") && !userId.equalsIgnoreCase("0")) {
                if (isFirebaseUser) {
                    showLoadingDialog();
                    UserSyncTask2 userSyncTask = new UserSyncTask2(this, this);
                    userSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (isCouponFlow) {
                    showManagePassword();
                } else if (isLibraryFlow) {
                    showLoadingDialog();
                    UserSyncTask2 userSyncTask = new UserSyncTask2(this, this);
                    userSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    navigateToHome();
                }
            }
        } else if (response != null && response.getStatus().equalsIgnoreCase("Failure") && response.getMessage() != null && !response.getMessage().equals("")) {
            dismissLoading();
            showError2("" + response.getMessage());
        } else if (response != null && response.getStatus().equalsIgnoreCase("-1") && response.getMessage() != null && !response.getMessage().equals("")) {
            dismissLoading();
            showError2("" + response.getMessage());
        } else {
            dismissLoading();
            showError2(getResources().getString(R.string.technical_glitch));
        }
    }

    /**
     * Common error sink for the callbacks: closes the loading dialog first so the message is not
     * hidden behind it.
     */
    @Override
    public void showError2(String error) {
        dismissLoading();
        showSnackbar(error);
    }

    /**
     * Opens the library support page inside WebPageActivity through its "url" extra.
     */
    @Override
    public void openContactUs() {
        Intent intent = new Intent(LoginAuthActivity.this, WebPageActivity.class);
        intent.putExtra("url", "https://mobile.vendor.example/app/librarySupport");
        startActivity(intent);
    }

    /**
     * Reopens the login form as an SRZ login in the library flow; no dialog is hidden here.
     */
    @Override
    public void hideLoading() {
        openLoginOptions(true, true, false);
    }

    /**
     * Called by UserSyncTask2 after onLoginResult started it. Purchased magazines load in the
     * background, and no navigation happens here.
     */
    @Override
    public void onSyncComplete() {
        PurchasedMagazinesTask task = new PurchasedMagazinesTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dismissLoading();
    }

    /**
     * Shows the screen for a failed SRZ login.
     */
    @Override
    public void showRegistration() {
        SrzFailedFragment fragment = new SrzFailedFragment();
        showFragment(fragment);
    }

    /**
     * Shows the loading dialog and starts Firebase phone verification for dialCode + mobileNumber,
     * which sendMobileOtp must have set; otherwise an empty number is sent. The timeout is 60
     * seconds, and results arrive in phoneCallbacks. resendToken is null the first time and forces
     * a resend after onCodeSent has stored one.
     */
    @Override
    public void showLibraryCard() {
        showHome();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                dialCode + mobileNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                phoneCallbacks,      // OnVerificationStateChangedCallbacks
                resendToken);
    }

    /**
     * Only shows the loading dialog; callers use it before starting work.
     */
    @Override
    public void showHome() {
        showLoadingDialog();
    }

    /**
     * Shows the login home screen.
     */
    @Override
    public void showCoupon() {
        LoginHomeFragment loginHomeFragment = LoginHomeFragment.newInstance("", "");
        showFragment(loginHomeFragment);
    }

    /**
     * Fetches the library's details with a GET request on a thread-pool AsyncTask, then picks the
     * next screen in onPostExecute. libId is stored first, so onAuthResult can still reach it
     * after a login started from here.
     */
    @Override
    public void getLibDetails(String libId) {
        showLoadingDialog();
        this.libraryId = libId;
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection connection = null;
                try {
                    // Uri.encode escapes the id so characters such as spaces or '&' cannot break
                    // the query string.
                    URL url = new URL(app.config.Backend.url("https://library.vendor.example/services/v8/libDetails?libid=") + Uri.encode(libId));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");

                    int responseCode = connection.getResponseCode();
                    // Failures return a "Request failed: ..." string instead of JSON, and
                    // onPostExecute reports them as an error.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                            StringBuilder response = new StringBuilder();
                            String inputLine;

                            // readLine drops line breaks, so the body is joined into one line;
                            // this is harmless for JSON.
                            while ((inputLine = reader.readLine()) != null) {
                                response.append(inputLine);
                            }
                            stopLoading();
                            return response.toString();
                        }
                    } else {
                        stopLoading();
                        return "Request failed: " + responseCode;
                    }
                } catch (Exception e) {
                    stopLoading();
                    return "Request failed: " + e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Runs on the main thread. An empty result makes Gson return null, and non-JSON text
            // throws JsonSyntaxException; both end in the generic snackbar.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Gson gson = new Gson();
                LibDetailResponse libDetailResponse = null;
                try {
                    libDetailResponse = gson.fromJson(result, LibDetailResponse.class);
                } catch (JsonSyntaxException e) {
                    Log.e("LoginAuthActivity", "libDetails", e);
                }
                if (libDetailResponse == null) {
                    showSnackbar(getString(R.string.something_went_wrong));
                    return;
                }

                // && binds tighter than ||, so the check is (guest login "1" and sip "1") or a
                // logged-in user. Example: guest "1", sip "0", logged out opens the login form in
                // the email flow; after login, onAuthResult comes back to this library id.
                if (libDetailResponse.isGuestLogin().equals("1") && libDetailResponse.getSip().equals("1") ||
                    isUserLoggedIn()) {
                    showLibraryCardNumber(libId);
                } else {
                    openLoginOptions(true, false, true);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, libId);
    }

    /**
     * Treated as a plain back press.
     */
    @Override
    public void showTerms() {
        onBackPressed();
    }

    /**
     * Restarts login in a cleared task. The new intent has no action or extras, so onCreate shows
     * LoginHomeFragment.
     */
    @Override
    public void onLogoutComplete() {
        Intent intent = new Intent(this, LoginAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Routes through onBackPressed so the fragment mapping there decides the target.
     */
    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * The picked country is ignored here.
     */
    @Override
    public void onCountrySelected(Country selected, boolean DEFAULT) {

    }

    /**
     * Alias of dismissLoading kept for callers that use this name.
     */
    public void stopLoading() {
        dismissLoading();
    }

    /**
     * Despite the name, it carries an OTP to autofill. It is applied only when the current screen
     * is an OtpFragment and ignored otherwise.
     */
    @Override
    public void showError(String mobileOtp) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment instanceof OtpFragment) {
            ((OtpFragment) fragment).autoFillMobileOtp(mobileOtp);
        }
    }

    /**
     * Sends an OTP to the email through SendOtpTask with the given SRZ, email and coupon flags;
     * the answer comes back in onOtpResult.
     */
    @Override
    public void sendEmailOtp(String email, boolean isSrz, boolean isEmail, boolean isCoupon) {
        showLoadingDialog();
        new SendOtpTask().start(this, this, email, "", "", true, isSrz, isEmail, isCoupon);
    }

    /**
     * Checks the email and OTP with the library card endpoint, using the dev API in dev mode and
     * the v8 API otherwise, and sends the saved token. On success the session is stored locally
     * and the app goes home.
     */
    @Override
    public void verifyEmailOtp(String email, String otp) {
        showLoadingDialog();
        ApiServiceFactory.createDevLibraryApi();
        (DeviceUtils.isDevMode ? ApiServiceFactory.createDevLibraryApi() : ApiServiceFactory.createLibraryV8Api())
                .validateLibraryCard(AppPreferences.getInstance(this).getToken(this), new ValidateLibCardRequest(email, otp)).enqueue(new Callback<ValidateLibCardResponse>() {
            @Override
            public void onResponse(Call<ValidateLibCardResponse> call, Response<ValidateLibCardResponse> response) {
                stopLoading();
                // A response without a body, such as an HTTP error, only closes the dialog; no
                // message is shown.
                if (response.body() != null) {
                    // Status "1" is success. The JWT goes into the "usersync" preferences under
                    // "MGZ_TKN" when it is non-empty, the plain uid/uuid/email preferences are
                    // reset, and the encrypted uid, uuid and email go into a new user row. Any
                    // exception in these steps shows a generic error and skips navigation.
                    if (response.body().getStatus().equals("1")) {
                        System.out.println("valueis the " + response);
                        try {
                            ValidateLibCardResponse validateResponse = response.body();
                            if (validateResponse.getJwtoken() != null && !validateResponse.getJwtoken().equalsIgnoreCase("")) {
                                SharedPreferences pref = getSharedPreferences("usersync", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("MGZ_TKN", validateResponse.getJwtoken());
                                editor.apply();
                            }

                            AppPreferences.getInstance(LoginAuthActivity.this).putString("uid", "0");
                            AppPreferences.getInstance(LoginAuthActivity.this).putString("uuid", "0");
                            AppPreferences.getInstance(LoginAuthActivity.this).putString("email", "");
                            AppPreferences.getInstance(LoginAuthActivity.this).putString("isNewUser", "0");
                            Values ObjValues = Values.getInstance();
                            String uuid = CryptoHelper.getInstance().encrypt(validateResponse.getUuid(), ObjValues.getKey());
                            String uid = CryptoHelper.getInstance().encrypt(validateResponse.getUid(), ObjValues.getKey());
                            String userEmail = "";
                            // An empty email is stored as an empty string and not encrypted.
                            if (!validateResponse.getEmail().isEmpty())
                                userEmail = CryptoHelper.getInstance().encrypt(validateResponse.getEmail(), ObjValues.getKey());
                            if (!validateResponse.getMobile().isEmpty())
                                CryptoHelper.getInstance().encrypt(validateResponse.getMobile(), ObjValues.getKey());
                            Log.v("Verify", "resp" + uid + ":" + uuid);
                            ContentValues values = new ContentValues();
                            values.put("uuid", uuid);
                            values.put("user_id", uid);
                            values.put("usr_f_name", "" + validateResponse.getFname());
                            values.put("usr_email", "" + userEmail);
                            values.put("lib_usr_id", "" + validateResponse.getLibid());
                            dbHelper.insertUser(values);
                            AppUtils.saveUserId(LoginAuthActivity.this, uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showSnackbar(getString(R.string.something_went_wrong));
                            return;
                        }
                        navigateToHome();
                    } else {
                        // The server's message is shown when there is one; hasLibraryCardError is
                        // then set.
                        if (!TextUtils.isEmpty(response.body().getMessage())) {
                            showSnackbar(response.body().getMessage());
                        } else {
                            showSnackbar(getString(R.string.something_went_wrong));
                        }
                        hasLibraryCardError = true;
                    }
                }
            }

            // Network or parse failure. The connectivity check decides between a generic error and
            // a no-internet message.
            @Override
            public void onFailure(Call<ValidateLibCardResponse> call, Throwable t) {
                stopLoading();
                if (AppUtils.isConnected(LoginAuthActivity.this)) {
                    showSnackbar(getString(R.string.something_went_wrong));
                } else {
                    showSnackbar(getString(R.string.check_your_internet_connection));
                }
            }
        });
    }

    /** Register for the various Phone Auth callbacks. */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // Firebase calls this on instant verification or SMS auto-retrieval, which can
                // come before onCodeSent, so the OTP screen is opened here when it is missing. The
                // 1500 ms delay gives the fragment transaction time to commit before it is used.
                // With an SMS code the screen fills and verifies it; without one it signs in with
                // the credential directly.
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    String smsCode = credential.getSmsCode();
                    if (!codeSent)
                        showOtpFragment(dialCode, mobileNumber, verificationId);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (smsCode != null) {
                                if (otpFragment != null)
                                    otpFragment.autoFillAndVerify(smsCode);
                            } else {
                                showSnackbar(getResources().getString(R.string.auto_verify));
                                if (otpFragment != null)
                                    otpFragment.signInWithAutoCredential(credential);
                            }
                        }
                    }, 1500);
                }


                // Invalid number and rate-limit errors get their own messages; other errors show
                // Firebase's text.
                @Override
                public void onVerificationFailed(FirebaseException e) {
                    dismissLoading();
                    if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        showSnackbar(getResources().getString(R.string.valid_mobile));
                    } else if (e instanceof FirebaseTooManyRequestsException) {
                        showSnackbar(getResources().getString(R.string.request_exceeded));
                    } else {
                        showSnackbar("" + e.getMessage());
                    }
                }


                @Override
                public void onCodeAutoRetrievalTimeOut(String s) {
                    super.onCodeAutoRetrievalTimeOut(s);
                }

                // Stores the verification id and resend token for later calls, and sets codeSent
                // so a later onVerificationCompleted reuses the OTP screen instead of opening
                // another.
                @Override
                public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                    super.onCodeSent(verificationId, token);
                    dismissLoading();
                    LoginAuthActivity.this.verificationId = verificationId;
                    resendToken = token;
                    codeSent = true;
                    showOtpFragment(dialCode, mobileNumber, LoginAuthActivity.this.verificationId);
                }
            };

    /**
     * Coming back from the location settings opened by resetLogin always shows the email login
     * screen, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_APP) {
            showEmailLogin();
        }
    }

    /**
     * Handles the hardware back button, and is also used for navigation by several callbacks. The
     * first matching branch wins, so order matters. Example: an OtpFragment in the email flow
     * returns to the login options. An OtpFragment opened from home skips the generic branch
     * (isFromHome is true) and finishes with result 111 when a result is expected.
     * ManagePasswordFragment logs out. An empty container falls through to handleUnknownBack.
     */
    @Override
    public void onBackPressed() {
        stopLoading();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // For the access-code, library-card and SRZ shortcut launches the default behaviour
        // applies, whatever fragment is showing.
        if (getIntent().getAction() != null &&
                (getIntent().getAction().equals(CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT) || getIntent().getAction().equals(CONTINUE_WITH_LIBRARY_CARD_SHORTCUT) ||
                        getIntent().getAction().equals(CONTINUE_WITH_SRZ_SHORTCUT))) {
            super.onBackPressed();
        } else if (fragment instanceof LibraryCardFragment) {
            LoginHomeFragment loginHomeFragment = LoginHomeFragment.newInstance("", "");
            showFragment(loginHomeFragment);
        } else if (fragment instanceof LoginHomeFragment) {
            finish();
        } else if (fragment instanceof LibraryCardNumberFragment) {
            showLibraryCardScreen();
        } else if (fragment instanceof OtpFragment && isEmailFlow) {
            openLoginOptions(true, false, isEmailFlow);
        } else if ((fragment instanceof EmailLoginFragment || fragment instanceof OtpFragment ||
                fragment instanceof ContactUsFragment || fragment instanceof LocationPermissionFragment
                || fragment instanceof PasswordFragment || fragment instanceof SrzFailedFragment || fragment instanceof SubscriptionDialogFragment)
                && !isFromHome) {
            LoginHomeFragment fragment1 = LoginHomeFragment.newInstance("", "");
            showFragment(fragment1);
        } else if (fragment instanceof CouponFragment) {
            navigateToHome();
        } else if (fragment instanceof ManagePasswordFragment) {
            new LogoutTask2(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (expectsResult && fragment instanceof OtpFragment) {
            setResult(111);
            finish();
        } else {
            handleUnknownBack();
        }
    }

    private void handleUnknownBack() {
        // No screen of this activity to go back to: return to the screen that opened it.
        finish();
    }

    private void resumeCheck() {

    }

    /**
     * Builds the view and database, then picks one start screen from the intent; the first
     * matching branch wins. "open" = "intro", "from" = "issue_read" and "from" = "home" add no
     * fragment, so the container stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_auth);

        initDatabase();

        loginAnimateLayout = findViewById(R.id.login_animate_layout);
        coordinatorLayout = findViewById(R.id.coordinateLayout);
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and needs this
        // as the failure listener; the Credentials API is added.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, this).addApi(Auth.CREDENTIALS_API).build();

        if (getIntent().getAction() != null && getIntent().getAction().equals(DYNAMIC_URL_NOT_LOGGED_IN_SHORTCUT)) {
            openLoginOptions(true, false, true);
        } else if (getIntent().getAction() != null && getIntent().getAction().equals(DYNAMIC_URL_SHORTCUT)) {
            showLibraryCardScreen();
            // The dynamic-URL launch also clears the "libCardShowOnAppOpen" preference.
            AppPreferences.getInstance(this).setBoolean("libCardShowOnAppOpen", false);
        } else if (getIntent() != null && getIntent().hasExtra("open") && getIntent().getStringExtra("open").equals("intro")) {
        } else if (getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("home")) {
            getIntent().getBooleanExtra("is_email", false);
            isFromHome = true;
            expectsResult = true;
        } else if (getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("issue_read")) {

        } else if (getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("coupon")) {
            isCouponFlow = true;
            couponFragment = new CouponFragment();
            showFragment(couponFragment);
        } else if (getIntent().getAction() != null &&
                getIntent().getAction().equals(CONTINUE_WITH_LIBRARY_CARD_SHORTCUT)) {
            // Each shortcut records in "isSrzLogin" whether the coming login is an SRZ login
            // before showing its screen.
            AppPreferences.getInstance(this).setBoolean("isSrzLogin", false);
            showLibraryCardScreen();
        } else if (getIntent().getAction() != null &&
                getIntent().getAction().equals(CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT)) {
            AppPreferences.getInstance(this).setBoolean("isSrzLogin", false);
            couponFragment = CouponFragment.newInstance();
            showFragment(couponFragment);
        } else if (getIntent().getAction() != null &&
                getIntent().getAction().equals(CONTINUE_WITH_SRZ_SHORTCUT)) {
            AppPreferences.getInstance(this).setBoolean("isSrzLogin", true);
            showEmailLogin();
        } else {
            LoginHomeFragment fragment = LoginHomeFragment.newInstance("", "");
            showFragment(fragment);
        }
        // Created last; showLoadingDialog calls made earlier in onCreate have no dialog to show.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the application context, so it is unregistered there;
        // otherwise it would outlive this activity.
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
        }
        // Only when leaving for good: on a rotation an in-flight PasswordLoginTask,
        // LinkFirebaseTask or ValidateCouponTask still writes through this helper.
        if (isFinishing() && dbHelper != null && dbHelper.getDatabase().isOpen()) {
            dbHelper.getDatabase().close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumePending) {
            resumeCheck();
        }
    }

    /**
     * Shows the loading dialog and runs ValidateCouponTask with the given string and dbHelper; the
     * answer comes back in onCouponResult.
     */
    @Override
    public void showMessage(String message) {
        showHome();
        new ValidateCouponTask().start(this, this, true, message, dbHelper);
    }

    /**
     * After the access-code shortcut, back hands over to the default behaviour (see
     * onBackPressed); other launches go home.
     */
    @Override
    public void showSuccess() {
        if (getIntent().getAction() != null && getIntent().getAction().equals(CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT)) {
            onBackPressed();
        } else
            navigateToHome();
    }

    /**
     * Next step after login: the coupon screen in the library flow, the library card screen in the
     * email flow, and home otherwise. onCountryDefault also lands here.
     */
    @Override
    public void closeLogin() {
        if (isLibraryFlow) {
            couponFragment = CouponFragment.newInstance();
            showFragment(couponFragment);
        } else if (isEmailFlow) {
            showLibraryCardScreen();
        } else
            navigateToHome();
    }

    @Override
    public void sendMobileOtp(String dialCode, String mobile) {
        // Kept for the phone verification that showLibraryCard starts.
        this.dialCode = dialCode;
        this.mobileNumber = mobile;
        // SMS retrieval starts before the OTP request goes out, so the receiver is registered by
        // the time the message arrives; SendOtpTask then reports to onOtpResult.
        startSmsRetrieval();
        showLoadingDialog();
        new SendOtpTask().start(this, this, "", mobile, dialCode, false, false, false, false);
    }

    /**
     * The library id goes into the fragment's constructor.
     */
    public void showLibraryCardNumber(String lib) {
        LibraryCardNumberFragment libraryCardNumberFragment = new LibraryCardNumberFragment(lib);
        showFragment(libraryCardNumberFragment);
    }

    /**
     * Does nothing while finishing or before the dialog exists, and does not reopen a dialog that
     * is already showing; dismissLoading below has the same guards.
     */
    public void showLoadingDialog() {
        if (!isFinishing()) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void dismissLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Asks Play services to start watching for the verification SMS; success and failure of that
     * request are ignored. The retrieved message reaches smsReceiver through SMS_RETRIEVED_ACTION.
     */
    public void startSmsRetrieval() {
        SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        // A new receiver replaces the field each time this runs, after the previous one is
        // unregistered; onDestroy unregisters the last one.
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
        }
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.init(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        // The registerReceiver overload that takes flags exists only from Android O.
        // RECEIVER_EXPORTED with the SMS retriever send permission lets the services app deliver,
        // while only senders holding that permission are accepted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getApplicationContext().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(smsReceiver, intentFilter);
        }
    }

    /**
     * Despite the name, shows the library card screen.
     */
    @Override
    public void showOtpScreen() {
        showLibraryCardScreen();
    }

    /**
     * Shows SubscriptionDialogFragment as an ordinary screen; back from it returns to login home
     * unless the activity was opened from home.
     */
    @Override
    public void showSubscription() {
        showFragment(new SubscriptionDialogFragment());
    }

    /**
     * Opens the system location settings; the return lands in onActivityResult under OPEN_APP.
     */
    @Override
    public void resetLogin() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, OPEN_APP);
    }

    @Override
    public void showLocationLoading() {

    }

    /**
     * The GoogleApiClient connection callbacks take no action.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Treats a defaulted country as the end of the login step.
     */
    @Override
    public void onCountryDefault() {
        closeLogin();
    }

    /**
     * Closing through dismiss follows the same mapping as back.
     */
    @Override
    public void dismiss() {
        onBackPressed();
    }

}
