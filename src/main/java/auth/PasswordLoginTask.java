/*
 * Builds one login request from the sign-in details, device facts and the user's stored country
 * code, sends it on a pool thread, and on the main thread saves what a successful answer returns.
 * start copies its arguments into fields and makes sure a database is open to read the user's
 * details; only then does it execute, so doInBackground can read userDetails and the flags. The
 * same fields are handed back to the callback with the answer, so the host knows which kind of
 * login ended.
 */
package auth;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import util.StringHelper;

/**
 * Signs the user in with the code sent by email or SMS, or with the password (login type "1",
 * the password already encoded by the caller). On success it stores the returned JWT, email, name
 * and library id before calling back. Each login needs a new instance started through start().
 */
public class PasswordLoginTask extends AsyncTask<Void, Void, AuthResponse> {

    private Activity activity;
    private LoginCallback callback;
    private String email;
    private String dialCode;
    private String mobile;
    private boolean isEmail;
    private String otp;
    /**
     * Replaced in start by a new, opened helper when the one passed in is null or closed;
     * onPostExecute writes the user's details through it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Read in start on the calling thread; its country code is sent as concode.
     */
    private UserDetails userDetails;
    private boolean isSrzLogin;
    private String loginType;
    private String password;
    private boolean isForgotPassword;
    private boolean isLibraryCardLogin;

    public interface LoginCallback {
        void onLoginResult(AuthResponse response, String email, String mobile, boolean isEmailLogin, boolean isSrzLogin, boolean isForgotPassword, boolean isLibraryCardLogin);

        void showSubscription();

        void showLocationLoading();
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        try {
            String lang = Locale.getDefault().getLanguage();
            // Falls back to "en" when the locale has no language.
            if (lang == null || lang.equalsIgnoreCase("")) lang = "en";
            String versionName = "";
            try { versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName; }
            catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
            // The device's Android id is sent as udid, and its maker and model as device.
            String UDID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String strDeviceID = Build.MANUFACTURER + " " + Build.MODEL;
            // The analytics id is saved to preferences first, so the read below sends the new
            // value. If fetching it fails, the value saved last is sent, or "0" if there is none.
            try { CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(activity.getApplicationContext()); AppPreferences.getInstance(activity).putString("clevertapID", cleverTapAPI.getCleverTapID()); }
            catch (Exception e1) { e1.printStackTrace(); }

            HashMap<String, String> requestParams = new HashMap<>();
            if (isEmail) { requestParams.put("type", "email"); requestParams.put("email", StringHelper.encode(email)); }
            else { requestParams.put("type", "mobile"); requestParams.put("mobile", StringHelper.encode(mobile)); requestParams.put("mob_con_code", dialCode.replace("+", "")); }
            requestParams.put("udid", UDID); requestParams.put("os", "android"); requestParams.put("appver", versionName); requestParams.put("device", strDeviceID); requestParams.put("lang_code", lang);
            requestParams.put("concode", userDetails.getCountry_Code());
            // Login type "1" signs in with the password; otherwise the code is checked.
            if ("1".equals(loginType)) requestParams.put("password", password);
            else requestParams.put("otp", otp);
            // Marks a login made from the forgotten-password path.
            if (isForgotPassword) requestParams.put("forgotPass", "1");
            String cleverTapId = AppPreferences.getInstance(activity).getString("clevertapID", "0");
            requestParams.put("ctp", cleverTapId);

            retrofit2.Response<AuthResponse> response = ApiServiceFactory.createLibraryApi()
                .userLogin(AppPreferences.getInstance(activity).getAuthToken(activity), requestParams)
                .execute();
            // The body is null when the server answers with an error status. Only IOException is
            // caught here, and it also gives null.
            return response.body();
        } catch (IOException e) { e.printStackTrace(); return null; }
    }

    /**
     * Must be called on the main thread, because it executes the task; it also opens the database
     * if needed. The activity must implement LoginCallback, or the cast throws ClassCastException.
     */
    public void start(Activity activity, String email, String dialCode, String mobile, boolean isEmail, String otp, DatabaseHelper db,
                      boolean isSrzLogin, String loginType, String password, boolean isForgotPassword, boolean isLibraryCardLogin) {
        this.activity = activity;
        this.callback = (LoginCallback) activity;
        this.email = email;
        this.dialCode = dialCode;
        this.mobile = mobile;
        this.isEmail = isEmail;
        this.otp = otp;
        this.dbHelper = db;
        this.isSrzLogin = isSrzLogin;
        this.loginType = loginType;
        this.password = password;
        this.isForgotPassword = isForgotPassword;
        this.isLibraryCardLogin = isLibraryCardLogin;
        if (dbHelper == null || !dbHelper.getDatabase().isOpen()) { dbHelper = new DatabaseHelper(activity); if (!dbHelper.getDatabase().isOpen()) dbHelper.open(); }
        userDetails = dbHelper.getUserDetails();
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A reading-zone login goes on to the location check once signed in.
        if (isSrzLogin && activity instanceof LoginCallback) ((LoginCallback) activity).showLocationLoading();
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        super.onPostExecute(response);
        // Only a status of "Success", in any letter case, stores anything; every other answer goes
        // straight to the callback.
        if (response != null && "Success".equalsIgnoreCase(response.getStatus())) {
            try {
                // A missing or empty JWT leaves the stored token unchanged; commit writes the new
                // one at once rather than in the background.
                if (response.getJwtoken() != null && !response.getJwtoken().equalsIgnoreCase("")) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("usersync", 0).edit();
                    editor.putString("MGZ_TKN", response.getJwtoken());
                    editor.commit();
                }
                // If any storing step fails, the catch below turns the answer into null, so the
                // callback reports a failed login even though the token may already be saved.
                ContentValues cv = new ContentValues();
                // The user id and uuid are stored together, in the user row and in preferences,
                // only when a user id comes back. A null uuid is stored as the text "null".
                if (response.getUid() != null && !response.getUid().isEmpty()) {
                    cv.put("user_id", response.getUid());
                    cv.put("uuid", "" + response.getUuid());
                    AppPreferences.getInstance(activity).putString("uid", response.getUid());
                    AppPreferences.getInstance(activity).putString("uuid", "" + response.getUuid());
                }
                // The email is saved only for email logins; a mobile login leaves the stored email
                // as it was.
                if (isEmail) cv.put("usr_email", "" + email);
                if (response.getFname() != null && !response.getFname().isEmpty()) cv.put("usr_f_name", response.getFname());
                if (response.getLibid() != null && !response.getLibid().isEmpty()) cv.put("lib_usr_id", "" + response.getLibid());
                // The user row is updated only when at least one value was collected.
                if (cv.size() > 0) dbHelper.updateUserDetails(cv);
            } catch (Exception ignored) { ignored.printStackTrace(); response = null; }
        }
        // The callback runs for null and failed responses too.
        if (callback != null) callback.onLoginResult(response, email, mobile, isEmail, isSrzLogin, isForgotPassword, isLibraryCardLogin);
    }
}
