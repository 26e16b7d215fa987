/*
 * Downloads the app configuration, parses it with AppConfigParser and stores it in the database
 * and in preferences. doInBackground tries fetchAppConfig once and tries once more after any
 * exception; onPostExecute then notifies the ReadyCallback if one was set. refreshIfStale runs the
 * same fetch on the calling thread, but only when the saved fetch time has expired. fetchAppConfig
 * writes to prefs, so prefs must come from setDependencies or an earlier isConfigStale call before
 * it runs.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.utils.AppPreferences;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class AppConfigTask extends AsyncTask<Void, Void, Void> {
    private DatabaseHelper database;
    private AppPreferences prefs;
    private ReadyCallback listener;
    private Context context;

    private void fetchAppConfig() throws Exception {
        // When setDependencies supplied no helper, one is created and opened here and kept for
        // later calls.
        if (database == null) {
            database = new DatabaseHelper(context);
            database.open();
        }
        Call<ResponseBody> call = ApiServiceFactory.createDevMobileClApi().getAppConfigAndroid();
        String body = call.execute().body().string();
        if (body != null && !body.isEmpty()) {
            AppConfigParser parser = new AppConfigParser();
            AppConfigModel config = parser.parse(body);
            if (config != null) {
                // The fetch time is saved in whole seconds, matching the seconds value that
                // isConfigStale compares it against.
                prefs.putString("app_config_time",
                        String.valueOf(System.currentTimeMillis() / 1000L));
                // The stored config is cleared before the insert so the tables hold only this
                // response.
                database.clearAppConfig();
                database.insertAppConfig(config.getIssues(), config.getMags(),
                        config.getFree_trial(), config.getBanners(),
                        config.getDefault_banner(), config.getHomeTexts(),
                        config.getIssueTexts(), config.getIsTrialAvailable());
                prefs.putString("isFreeTrialAvailable", config.getIsTrialAvailable());
                prefs.putString("isFamilyOfferAvailable", config.getIsOfferAvailable());
                prefs.putString("ver", config.getVer());
                prefs.putString("ver_msg", config.getVer_msg());
                prefs.putString("isGoldOfferAvailable", config.getIsGoldOfferAvailable());
            }
        }
    }

    private boolean isConfigStale() {
        if (prefs == null) {
            prefs = AppPreferences.getInstance(context);
        }
        // An empty value means no fetch has been recorded, so the config counts as stale; a
        // non-numeric value makes parseLong throw.
        String storedTime = prefs.getString("app_config_time", "");
        if (!storedTime.isEmpty()) {
            Long now = System.currentTimeMillis() / 1000L;
            // the stored config stays valid for three hours
            long expiry = Long.parseLong(storedTime)
                    + 3_600L * 3;
            // Example: a stored time of 1000 gives an expiry of 11800, so a now of 11799 is still
            // fresh and 11800 or later is stale.
            if (Long.valueOf(expiry).compareTo(now) > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            fetchAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fetchAppConfig();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Throws whatever fetchAppConfig throws and, unlike doInBackground, does not retry.
     */
    public void refreshIfStale() throws Exception {
        if (isConfigStale()) {
            fetchAppConfig();
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if (listener != null) {
            listener.onReady();
        }
    }

    public void setDependencies(DatabaseHelper db, AppPreferences prefs) {
        this.database = db;
        this.prefs = prefs;
    }
}
