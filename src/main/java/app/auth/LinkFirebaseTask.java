/*
 * Links a Firebase-signed-in user to the account reached by an email or mobile number and an OTP,
 * through one synchronous call to the library API's linkFirebaseMob endpoint. start records the
 * inputs, picks or creates a DatabaseHelper and loads the stored user details on the calling
 * thread, then queues the task on the thread pool. doInBackground combines device, locale, app
 * version and CleverTap data with the Firebase user's profile and ID token. onPostExecute saves
 * the email locally on success, reports to the callback, and closes the database only when this
 * task opened it.
 */
package app.auth;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.auth.FirebaseUser;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.Values;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import util.StringHelper;

public class LinkFirebaseTask extends AsyncTask<Void, Void, AuthResponse> {

    private Context context;
    private boolean isEmail;
    private String email;
    private String mobile;
    private String countryCode;
    private String otp;
    private LinkCallback callback;
    private DatabaseHelper dbHelper;
    private UserDetails userDetails;
    private FirebaseUser firebaseUser;
    private String fbIdToken;
    /**
     * Set only when start created its own helper, so onPostExecute never closes a database the
     * caller passed in and may still be using.
     */
    private boolean ownsDbHelper;

    /**
     * Receives the response, which is null after an IOException or an empty body, plus the contact
     * values given to start.
     */
    public interface LinkCallback {
        void onLinkResult(AuthResponse response, boolean isEmail, String email, String cc, String mobile);
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        try {
            Values val = Values.getInstance();
            String lang = Locale.getDefault().getLanguage();
            // An empty language code falls back to "en".
            if (lang == null || lang.equalsIgnoreCase("")) lang = "en";
            String versionName = "";
            try { versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; }
            catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
            String UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String strDeviceID = Build.MANUFACTURER + " " + Build.MODEL;
            String user_id = "0";
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) user_id = userDetails.getUserID();
            // Failures here are logged and ignored, so ctp below carries the last stored CleverTap
            // ID or "0".
            try { CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(context.getApplicationContext()); AppPreferences.getInstance(context).putString("clevertapID", cleverTapAPI.getCleverTapID()); }
            catch (Exception e1) { e1.printStackTrace(); }
            HashMap<String, String> requestParams = new HashMap<>();
            // Mobile requests send the country code with each "+" removed, so "+44" becomes "44";
            // countryCode must be non-null on that path.
            if (isEmail) { requestParams.put("type", "email"); requestParams.put("email", StringHelper.encode(email)); }
            else { requestParams.put("type", "mobile"); requestParams.put("mobile", StringHelper.encode(mobile)); requestParams.put("mob_con_code", countryCode.replace("+", "")); }
            requestParams.put("udid", UDID); requestParams.put("os", "android"); requestParams.put("appver", versionName); requestParams.put("device", strDeviceID); requestParams.put("lang_code", lang);
            requestParams.put("concode", userDetails.getCountry_Code());
            requestParams.put("otp", otp);
            String cleverTapId = AppPreferences.getInstance(context).getString("clevertapID", "0");
            requestParams.put("ctp", cleverTapId);
            // Firebase specific
            requestParams.put("fbUniqueId", firebaseUser.getUid());
            requestParams.put("fbProviderId", firebaseUser.getProviderId());
            if (firebaseUser.isAnonymous()) requestParams.put("fbIsAnonymous", "1"); else requestParams.put("fbIsAnonymous", "0");
            requestParams.put("fbDisplayName", firebaseUser.getDisplayName());
            // Photo URL and email become "" when Firebase has none, while display name and phone
            // number are put as returned.
            if (firebaseUser.getPhotoUrl() != null && !firebaseUser.getPhotoUrl().toString().isEmpty()) requestParams.put("fbPhotoUrl", firebaseUser.getPhotoUrl().toString()); else requestParams.put("fbPhotoUrl", "");
            if (firebaseUser.getEmail() != null && !firebaseUser.getEmail().isEmpty()) requestParams.put("fbEmail", firebaseUser.getEmail()); else requestParams.put("fbEmail", "");
            requestParams.put("fbPhoneNumber", firebaseUser.getPhoneNumber());
            requestParams.put("fbIdToken", fbIdToken);
            // A non-success HTTP status gives a null body, which onPostExecute and the callback
            // must handle.
            retrofit2.Response<AuthResponse> response = ApiServiceFactory.createLibraryApi()
                .linkFirebaseMob(AppPreferences.getInstance(context).getAuthToken(context), requestParams)
                .execute();
            return response.body();
        } catch (IOException e) { e.printStackTrace(); return null; }
    }

    /**
     * Call once per instance on the main thread; the fields and userDetails must be set here
     * before doInBackground reads them.
     */
    public void start(Context ctx, LinkCallback cb, String email, String mobile, String cc, boolean isEmail, String otp, DatabaseHelper db, FirebaseUser user, String fbIdToken) {
        this.context = ctx;
        this.callback = cb;
        this.email = email;
        this.mobile = mobile;
        this.countryCode = cc;
        this.otp = otp;
        this.isEmail = isEmail;
        this.dbHelper = db;
        // A null or closed helper is replaced with a new one, opened if needed.
        if (dbHelper == null || !dbHelper.getDatabase().isOpen()) { dbHelper = new DatabaseHelper(ctx); ownsDbHelper = true; if (!dbHelper.getDatabase().isOpen()) dbHelper.open(); }
        userDetails = dbHelper.getUserDetails();
        this.firebaseUser = user;
        this.fbIdToken = fbIdToken;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        super.onPostExecute(response);
        // Only a non-null response with status "Success" in any case updates the user row, and
        // only an email link sets a column.
        if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
            ContentValues cv = new ContentValues();
            if (isEmail) cv.put("usr_email", "" + email);
            dbHelper.updateUserDetails(cv);
        }
        // The callback runs for every outcome, a null response included.
        if (callback != null) callback.onLinkResult(response, isEmail, email, countryCode, mobile);
        if (ownsDbHelper) dbHelper.getDatabase().close();
    }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }
}
