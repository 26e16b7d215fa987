/*
 * Submits a coupon code for the signed-in user to the library API's validateCoupon endpoint and
 * stores what a successful answer returns. start reads the local user details through a
 * DatabaseHelper, takes the email from them, and queues the task on the thread pool.
 * doInBackground builds the request from the identifier, device, locale, app version, CleverTap
 * ID, encrypted user ID and coupon, and sends it synchronously. On success onPostExecute saves any
 * returned token in the usersync preferences and the returned library ID in the user record, then
 * calls back in every case.
 */
package app.auth;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.Values;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import crypto.CryptoHelper;
import util.StringHelper;

public class ValidateCouponTask extends AsyncTask<Void, Void, AuthResponse> {

    private Context context;
    private boolean isEmail;
    private String email;
    private String mobile;
    private String coupon;
    private String countryCode;
    private CouponCallback callback;
    private DatabaseHelper dbHelper;
    private UserDetails userDetails;

    public interface CouponCallback {
        void onCouponResult(AuthResponse response, boolean isEmail, String email, String cc, String mobile);
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        try {
            Values val = Values.getInstance();
            String lang = Locale.getDefault().getLanguage();
            if (lang == null || lang.equalsIgnoreCase("")) lang = "en";
            String versionName = "";
            try { versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; }
            catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

            String UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String strDeviceID = Build.MANUFACTURER + " " + Build.MODEL;
            String user_id = "0";
            // user_id stays "0" unless the stored ID is non-null, non-empty and not "0"; this
            // value is what gets encrypted below.
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0"))
                user_id = userDetails.getUserID();
            try { CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                AppPreferences.getInstance(context).putString("clevertapID", cleverTapAPI.getCleverTapID()); }
            catch (Exception e1) { e1.printStackTrace(); }

            HashMap<String, String> requestParams = new HashMap<>();
            if (isEmail) { requestParams.put("type", "email"); requestParams.put("email", StringHelper.encode(email)); }
            else { requestParams.put("type", "mobile"); requestParams.put("mobile", StringHelper.encode(mobile)); requestParams.put("mob_con_code", countryCode.replace("+", "")); }
            requestParams.put("udid", UDID); requestParams.put("os", "android"); requestParams.put("appver", versionName); requestParams.put("device", strDeviceID); requestParams.put("lang_code", lang);
            requestParams.put("concode", userDetails.getCountry_Code());
            try {
                // The user ID is encrypted with the key from Values; if encryption throws, uid is
                // left out and the request is still sent.
                String cid = CryptoHelper.getInstance().encrypt(user_id, val.getEncryptionKey());
                requestParams.put("uid", cid);
            } catch (Exception e1) { e1.printStackTrace(); }
            requestParams.put("coupon", coupon);
            String cleverTapId = AppPreferences.getInstance(context).getString("clevertapID", "0");
            requestParams.put("ctp", cleverTapId);

            retrofit2.Response<AuthResponse> response;
            response = ApiServiceFactory.createLibraryApi()
                .validateCoupon(AppPreferences.getInstance(context).getAuthToken(context), requestParams)
                .execute();
            return response.body();
        } catch (IOException e) { e.printStackTrace(); return null; }
    }

    /**
     * Call once per instance on the main thread. The user details are loaded here, before the task
     * is queued, so doInBackground reads them without touching the database.
     */
    public void start(Context ctx, CouponCallback cb, boolean isEmail, String coupon, DatabaseHelper db) {
        this.context = ctx;
        this.callback = cb;
        this.isEmail = isEmail;
        this.email = email;
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.coupon = coupon;
        this.dbHelper = db;
        // A null or closed helper is replaced by a newly created one, opened if needed.
        if (dbHelper == null || !dbHelper.getDatabase().isOpen()) { dbHelper = new DatabaseHelper(ctx); if (!dbHelper.getDatabase().isOpen()) dbHelper.open(); }
        userDetails = dbHelper.getUserDetails();
        // The coupon is redeemed for the signed-in user's email ("" when there is none yet).
        this.email = StringHelper.valueOrDefault(userDetails.getUsrEmail(), "");
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        super.onPostExecute(response);
        // Success means a non-null response whose status equals "Success" ignoring case; anything
        // thrown while saving is logged and does not stop the callback below.
        if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
            try {
                // The token is saved only when present and non-empty, and commit writes it
                // synchronously on the main thread.
                if (response.getJwtoken() != null && !response.getJwtoken().equalsIgnoreCase("")) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("usersync", 0).edit();
                    editor.putString("MGZ_TKN", response.getJwtoken());
                    editor.commit();
                }
                ContentValues cv = new ContentValues();
                // The library ID from the response is written to lib_usr_id as a string built by
                // concatenation.
                cv.put("lib_usr_id", "" + response.getLibid());
                if (cv.size() > 0) dbHelper.updateUserDetails(cv);
            } catch (Exception ignored) { ignored.printStackTrace(); }
        }
        // The callback runs whether or not the coupon was accepted, and receives null when the
        // network call failed.
        if (callback != null) callback.onCouponResult(response, isEmail, email, countryCode, mobile);
    }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }
}
