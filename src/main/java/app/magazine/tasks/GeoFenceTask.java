/*
 * Sends the device's location and identity to a geofence endpoint in the background and hands the
 * parsed reply to a subclass. The constructor stores the context, location and token and then
 * starts the task at once, so a subclass only supplies onGeoModelReceived. doInBackground gathers
 * the foreground state, the Android ID, the stored referrer and the saved user id, then picks one
 * of two API calls by the referrer. onPostExecute forwards only a non-null reply.
 */
package app.magazine.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.geofencing.mylocation.GeoModel;
import com.evrorex.maglibrary.models.UserDetails;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class GeoFenceTask extends AsyncTask<String, Void, GeoModel> {

    private Context context;
    private DatabaseHelper dbHelper;
    private Location location;
    private String accessToken;

    public GeoFenceTask(Context con, Location la,String accessToken) {
        context = con;
        location = la;
        this.accessToken = accessToken;
        // Fields are assigned above before execution starts, because doInBackground reads them on
        // a worker thread; no params are passed, so params stays empty.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{});
    }

    /**
     * Returns true only when a running process of this package has foreground importance; a null
     * process list counts as background.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected GeoModel doInBackground(String... params) {

        try {
            // 1 when the app is not in the foreground, else 0
            int isInBackground = !isAppInForeground(context) ? 1 : 0;

            // The database is opened here on the worker thread, and only when it is not already
            // open.
            dbHelper = new DatabaseHelper(context);
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences prefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referral = prefs.getString("referrer", "");
            UserDetails userDetails = dbHelper.getUserDetails();
            String uuid = "";
            if (userDetails != null && userDetails.getUserID() != null) {
                uuid = userDetails.getUserID();
            } else {
                uuid = "";
            }
            ApiServices api = ApiServiceFactory.createLambdaApi();
            Call<GeoModel> geoModelCall;
            // The alternate call is used only when the referrer holds both substrings. It sends
            // the referrer and a second token from the same preferences file, in place of
            // accuracy, altitude, speed, the background flag and the access token.
            if (referral.contains("splogin") && referral.contains("tcs")) {
                SharedPreferences tcsSharedPreference = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                String ExtPortalId = tcsSharedPreference.getString("accentureToken", "");
                geoModelCall = api.getTcsGeoFence(uuid, androidId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "android", Build.MANUFACTURER + " " + Build.MODEL, referral, ExtPortalId);
            } else {
                geoModelCall = api.getGeoFence(uuid, androidId,
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), "android", location.getAccuracy()+"", location.getAccuracy()+"", location.getAltitude()+"", location.getSpeed()+"", Build.MANUFACTURER + " " + Build.MODEL, "0", String.valueOf(isInBackground), accessToken);
            }
            Response<GeoModel> response = geoModelCall.execute();
            return response.body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(GeoModel model) {
        super.onPostExecute(model);
        // A failed request and an unsuccessful response both give null, and then no callback runs,
        // so a subclass hears nothing on failure.
        if (model != null) {
            onGeoModelReceived(model);
        }
    }

    public abstract void onGeoModelReceived(GeoModel model);
}
