/*
 * Requests an OTP for an email address or a mobile number and returns the server's answer to a
 * callback. start stores the target and four flags and queues the task on the thread pool;
 * doInBackground builds the request from the target, device, locale, app version and CleverTap
 * details and executes it synchronously; onPostExecute returns the response together with every
 * input. Only forgotPassword changes the request, while isNewUser and isResend pass through
 * unchanged to the callback so the caller knows which flow the result answers.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import app.network.ApiServiceFactory;
import util.StringHelper;

public class SendOtpTask extends AsyncTask<Void, Void, AuthResponse> {

    private Context context;
    private String email, mobile, countryCode;
    private boolean isEmail, isNewUser, forgotPassword, isResend;
    private OtpCallback callback;

    public interface OtpCallback {
        void onOtpResult(AuthResponse response, boolean isEmail, String email, String countryCode, String mobile, boolean isNewUser, boolean forgotPassword, boolean isResend);
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        try {
            String lang = Locale.getDefault().getLanguage();
            // An empty language code falls back to "en".
            if (lang == null || lang.equalsIgnoreCase("")) lang = "en";

            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String strDeviceID = Build.MANUFACTURER + " " + Build.MODEL;

            try {
                CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                AppPreferences.getInstance(context).putString("clevertapID",  cleverTapAPI.getCleverTapID());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Read after the refresh attempt, so a failed refresh sends the last stored ID or "0".
            String cleverTapId = AppPreferences.getInstance(context).getString("clevertapID", "0");

            HashMap<String, String> requestParams = new HashMap<>();
            if (isEmail) {
                requestParams.put("type", "email");
                requestParams.put("email", StringHelper.encode(email));
            } else {
                requestParams.put("type", "mobile");
                // The country code is sent with every "+" removed, so "+44" becomes "44"; it must
                // be non-null whenever isEmail is false.
                requestParams.put("mob_con_code", countryCode.replace("+", ""));
                requestParams.put("mobile", StringHelper.encode(mobile));
            }
            requestParams.put("udid", UDID);
            requestParams.put("os", "android");
            requestParams.put("appver", versionName);
            requestParams.put("device", strDeviceID);
            requestParams.put("lang_code", lang);
            // forgotPass is added only for the forgot-password flow; otherwise the key is absent
            // rather than "0".
            if (forgotPassword) requestParams.put("forgotPass", "1");
            requestParams.put("ctp", cleverTapId);

            // DeviceUtils.isDevMode picks the dev API or the library API. The token and parameters
            // are the same either way.
            retrofit2.Call<AuthResponse> call = DeviceUtils.isDevMode ?
                    ApiServiceFactory.createDevLibraryApi().sendMobEmailOTP(AppPreferences.getInstance(context).getAuthToken(context), requestParams) :
                    ApiServiceFactory.createLibraryApi().sendMobEmailOTP(AppPreferences.getInstance(context).getAuthToken(context), requestParams);

            // Runs on this background thread; an IOException returns null, and body() is null on a
            // non-success HTTP status.
            retrofit2.Response<AuthResponse> response = call.execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Call once per instance on the main thread; doInBackground reads only the fields set here.
     */
    public void start(Context ctx, OtpCallback cb, String email, String mobile, String countryCode, boolean isEmail, boolean isNewUser, boolean forgotPassword, boolean isResend) {
        this.context = ctx;
        this.callback = cb;
        this.email = email;
        this.mobile = mobile;
        this.isEmail = isEmail;
        this.countryCode = countryCode;
        this.isNewUser = isNewUser;
        this.forgotPassword = forgotPassword;
        this.isResend = isResend;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        super.onPostExecute(response);
        // Fires for every outcome, a null response included, with each input given to start.
        if (callback != null) callback.onOtpResult(response, isEmail, email, countryCode, mobile, isNewUser, forgotPassword, isResend);
    }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }
}
