/*
 * Signs the device in as a guest. The constructor reads the Android ID and starts the task, and
 * the background step sends it with the stored country code to the guest auth endpoint. A valid
 * reply is written to preferences and the local database, and any token also goes to the
 * "usersync" preferences. onPostExecute then reports success or failure to the LoginListener,
 * which must be the Context passed in because the constructor casts it. The token field is set on
 * the background thread and read afterwards in onPostExecute to decide the outcome.
 */
package app.magazine.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import util.StringHelper;

import com.evrorex.maglibrary.loginnew.model.UserNew;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;

import retrofit2.Call;

public class GuestLoginTask extends AsyncTask<String, Void, UserDetails> {
    private LoginListener listener;
    private DatabaseHelper database;
    private String token;
    private Bundle extras;
    private AppPreferences prefs;
    private Context context;

    public interface LoginListener {
        void onLoginSuccess(UserDetails user, Bundle b);

        void onLoginFailed();
    }

    public GuestLoginTask(Context context, Bundle bundle) {
        listener = (LoginListener) context;
        database = new DatabaseHelper(context);
        extras = bundle;
        prefs = AppPreferences.getInstance(context);
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        executeOnExecutor(THREAD_POOL_EXECUTOR, android_id);
        this.context = context;
    }

    @Override
    protected UserDetails doInBackground(String... strings) {
        UserNew guestUser;
        database.open();
        try {
            UserDetails user_details = database.getUserDetails();
            Call<UserNew> guest_call = ApiServiceFactory.createServicesApi().guestAuth(strings[0], user_details.getCountry_Code(), "Android");
            guestUser = guest_call.execute().body();
            if (guestUser != null) {
                String user_id = StringHelper.valueOrDefault(guestUser.getUserId(), "");
                String uuid = StringHelper.valueOrDefault(guestUser.getUuid(), "");
                // A missing, empty or "0" user id is treated as a failed login: nothing is stored
                // and null is returned, so onPostExecute calls onLoginFailed.
                if (user_id != null && !user_id.isEmpty() && !user_id.equals("0")) {
                    prefs.putString("uid", user_id);
                    prefs.putString("uuid", uuid);
                    prefs.putString("email", "");
                    prefs.putString("isNewUser", "1");
                    ContentValues values = new ContentValues();
                    values.put("user_id", user_id);
                    values.put("uuid", uuid);
                    database.saveValues(values);
                    if (guestUser.getToken() != null && !guestUser.getToken().equalsIgnoreCase("")) {
                        token = guestUser.getToken();
                        SharedPreferences pref = context.getSharedPreferences("usersync", 0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("MGZ_TKN", guestUser.getToken());
                        edit.commit();
                    }
                    // Re-reads the user from the database after saveValues, so the returned object
                    // reflects the ids just stored.
                    return database.getUserDetails();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(UserDetails user) {
        super.onPostExecute(user);
        if (user == null) {
            if (listener != null)
                listener.onLoginFailed();
        } else {
            // A user id without a token still ends in onLoginFailed, even though the ids were
            // already stored above; the original bundle is passed back only on success.
            if (token != null && !token.equalsIgnoreCase("")) {
                if (listener != null)
                    listener.onLoginSuccess(user, extras);
            } else {
                if (listener != null)
                    listener.onLoginFailed();
            }
        }
    }
}
