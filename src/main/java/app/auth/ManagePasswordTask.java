/*
 * Sends a password of a given passtype to the library API's managePassword endpoint on a
 * background thread and reports the result through a callback. start stores the context, callback,
 * password and type, then queues the task on the thread pool. doInBackground builds the request
 * from the encoded password, device, locale, app version and CleverTap details and sends it
 * synchronously with the stored auth token. onPostExecute hands the response and the passtype back
 * to the caller.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import app.network.ApiServiceFactory;

public class ManagePasswordTask extends AsyncTask<Void, Void, AuthResponse> {

    private String passType;
    private String password;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private ManagePasswordCallback callback;

    public interface ManagePasswordCallback {
        void onManagePasswordResult(AuthResponse response, String passType);
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        try {
            String lang = Locale.getDefault().getLanguage();
            // getLanguage returns "" when no language is set, which falls back to "en".
            if (lang.equalsIgnoreCase("")) {
                lang = "en";
            }

            String UDID = "";
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String strDeviceID = Build.MANUFACTURER + " " + Build.MODEL;

            // A CleverTap failure is logged and ignored; ctp then sends the last stored ID or "0".
            try {
                CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                AppPreferences.getInstance(context).putString("clevertapID", cleverTapAPI.getCleverTapID());
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("passtype", passType);
            // Only the AppUtils.encodePassword form of the password goes into the request, turned
            // into a String by concatenation.
            requestParams.put("password", "" + AppUtils.encodePassword(password));
            requestParams.put("udid", UDID);
            requestParams.put("os", "android");
            requestParams.put("appver", versionName);
            requestParams.put("device", strDeviceID);
            requestParams.put("lang_code", lang);
            String cleverTapId = AppPreferences.getInstance(context).getString("clevertapID", "0");
            requestParams.put("ctp", cleverTapId);

            // An IOException yields null, and body() is null for a non-success HTTP status, so the
            // callback must accept a null response.
            retrofit2.Response<AuthResponse> response = ApiServiceFactory.createLibraryApi()
                    .managePassword(AppPreferences.getInstance(context).getAuthToken(context), requestParams)
                    .execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Call once per instance on the main thread; doInBackground reads the fields set here.
     */
    public void start(Context ctx, ManagePasswordCallback cb, String password, String passType) {
        this.context = ctx;
        this.callback = cb;
        this.password = password;
        this.passType = passType;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        super.onPostExecute(response);
        // passType is echoed back so one callback can serve several password types.
        if (callback != null) callback.onManagePasswordResult(response, passType);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
