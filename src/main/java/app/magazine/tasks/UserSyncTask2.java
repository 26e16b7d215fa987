/*
 * Syncs the signed-in device with the library API in the background and hands the response and the
 * current sync token to a SyncCallback. It builds a profile map from device, app, locale, network
 * and optional location data. The user's uuid, or else the user id, is encrypted into that map,
 * and the map is posted with the stored sync token. A non-null response updates the stored library
 * id, name and decrypted email. Depending on its status, it then stores a refreshed token, empties
 * the token, or clears user fields in AppPreferences.
 */
package app.magazine.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.Values;

import crypto.CryptoHelper;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class UserSyncTask2 extends AsyncTask<Void, Void, AuthResponse> {
    private Context context;
    DatabaseHelper database;
    UserDetails user;
    /**
     * These stay empty until setLocation fills them; the request carries location only when all
     * three are non-empty.
     */
    private String latitude = "", longitude = "", accuracy = "";
    private SyncCallback callback;

    public interface SyncCallback {
        void onAuthResult(AuthResponse response, String token);
    }

    /**
     * The database is opened on the calling thread when its handle reports closed.
     */
    public UserSyncTask2(Context context, SyncCallback callback) {
        this.context = context;
        this.callback = callback;
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        ApiServices service;
        // DeviceUtils.isDevMode selects the development API instead of the release one.
        if (DeviceUtils.isDevMode) {
            service = ApiServiceFactory.createDevLibraryApi();
        } else {
            service = ApiServiceFactory.createLibraryApi();
        }
        AuthResponse responce = null;
        try {
            // A second helper is opened for reading the user; the constructor's helper is the
            // fallback when this read returns null, and it does the updates below.
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            if (!databaseHelper.getDatabase().isOpen()) {
                databaseHelper.openDatabase();
            }
            user = databaseHelper.getUserDetails();
            Values values = Values.getInstance();
            // Both ids default to "0"; stored values replace them only when non-empty and not "0".
            String uid = "0", uniqueId = "0";
            if (user == null) {
                user = database.getUserDetails();
            }
            if (user.getUserID() != null && !user.getUserID().equals("") && !user.getUserID().equals("0")) {
                uid = user.getUserID();
            }
            if (user == null) {
                user = database.getUserDetails();
            }
            if (user.getUuID() != null && !user.getUuID().equals("") && !user.getUuID().equals("0")) {
                uniqueId = user.getUuID();
            }
            String loc = Locale.getDefault().getLanguage();
            // An empty language code from the default Locale becomes "en".
            if (loc == null || loc.equalsIgnoreCase("")) {
                loc = "en";
            }
            CleverTapAPI cleverTapAPI;
            // The CleverTap id is saved to preferences and read back into ctp below with default
            // "0", so a failure here sends the last saved id or "0".
            try {
                cleverTapAPI = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                AppPreferences.getInstance(context).putString("clevertapID", cleverTapAPI.getCleverTapID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String version = "";
            try {
                // A missing package record leaves appver empty.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
            HashMap<String, String> profileData = new HashMap<>();
            profileData.put("udid", androidId);
            profileData.put("os", "android");
            profileData.put("appver", version);
            profileData.put("device", deviceModel);
            profileData.put("lang_code", loc);
            // concode is always sent as "IN", whatever the user's country.
            profileData.put("concode", "IN");
            profileData.put("wifi", AppUtils.getNetworkType(context));
            Log.v("lib", "uniqueId" + uniqueId);
            // The uuid is preferred: with uuid "u1" and user id "42", the encrypted "u1" is sent.
            // With no usable uuid, the user id or "0" is encrypted instead.
            if (uniqueId != null && !uniqueId.equals("") && !uniqueId.equals("0")) {
                profileData.put("uid", CryptoHelper.getInstance().encrypt(uniqueId, values.getKey()));
            } else {
                profileData.put("uid", CryptoHelper.getInstance().encrypt(uid, values.getKey()));
            }
            if (!latitude.isEmpty() && !longitude.isEmpty() && !accuracy.isEmpty()) {
                profileData.put("lat", latitude);
                profileData.put("long", longitude);
                profileData.put("accuracy", accuracy);
            }
            profileData.put("ctp", AppPreferences.getInstance(context).getString("clevertapID", "0"));
            Call<AuthResponse> call = service.checkEdzterSync(AppPreferences.getInstance(context).getSyncToken(context), profileData);
            // execute() runs the request synchronously on this worker thread; a network error
            // throws into the catch below and the task returns null.
            Response<AuthResponse> response = call.execute();
            responce = response.body();
            if (responce != null) {
                if (database == null) {
                    database = new DatabaseHelper(context);
                    database.openDatabase();
                }
                ContentValues values1 = new ContentValues();
                // String concatenation stores a null field as the text "null"; the email is
                // decrypted with the same key used to encrypt uid.
                values1.put("lib_usr_id", "" + responce.getLibid());
                values1.put("usr_f_name", "" + responce.getFname());
                values1.put("usr_email", "" + CryptoHelper.getInstance().decrypt(responce.getEmail(), values.getKey()));
                if (values1.size() > 0) {
                    database.updateUserDetails(values1);
                }
                // Success keeps the token, and Refresh replaces it only with a non-empty new one.
                // Logout empties it, and Failure clears name, image, uuid and tokens in
                // AppPreferences but leaves the database row. Any other status changes nothing
                // further. commit() writes synchronously, which suits this worker thread.
                if (responce.getStatus().equalsIgnoreCase("Success") || responce.getStatus().equalsIgnoreCase("Refresh")) {
                    if (responce.getStatus().equalsIgnoreCase("Refresh")) {
                        if (responce.getJwtoken() != null && !responce.getJwtoken().equalsIgnoreCase("")) {
                            SharedPreferences md = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = md.edit();
                            editor.putString("MGZ_TKN", responce.getJwtoken());
                            editor.commit();
                        }
                    }
                } else if (responce.getStatus().equals("Logout")) {
                    SharedPreferences md = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = md.edit();
                    editor.putString("MGZ_TKN", "");
                    editor.commit();
                } else if (responce.getStatus().equals("Failure")) {
                    AppPreferences.getInstance(context).setUserName("");
                    AppPreferences.getInstance(context).setUserImage("");
                    AppPreferences.getInstance(context).setUserUuid("");
                    AppPreferences.getInstance(context).setUserToken("");
                    AppPreferences.getInstance(context).setCommunityToken("");
                    AppPreferences.getInstance(context).setPurchaseToken("");
                    AppPreferences.getInstance(context).setSubscriptionToken("");
                }
                // The response is returned whatever its status; only a null body or an exception
                // yields null.
                return responce;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(AuthResponse s) {
        super.onPostExecute(s);
        if (callback != null) {
            // The token is read on the UI thread after all of doInBackground's writes have
            // finished.
            String token = AppPreferences.getInstance(context).getSyncToken(context);
            callback.onAuthResult(s, token);
        }
    }

    /**
     * Stores latitude and longitude as decimal text for the next doInBackground; it must be called
     * before execute for location to be sent.
     */
    public void setLocation(double lat, double lon, float accu) {
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lon);
        accuracy = "100";
    }

}
