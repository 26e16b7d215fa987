/*
 * Each of the six refresh methods runs sync(), which reports a Gold status through notifyResult.
 * sync() answers "0" at once when there is no usable user id. It reuses the stored status when
 * forceUpdate is off and the last successful sync is under ten minutes old. Otherwise it shows the
 * dialog, fetches the Gold list on the thread pool, replaces the stored rows and sync time, and
 * reports on the main thread. The activity serves as context, dialog owner and callback.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.provider.Settings;

import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.UserDetails;

import java.util.ArrayList;

import database.DatabaseHelper;
import webservice.BookmarkWebService;

// Refreshes the signed-in user's Gold subscriptions from the server into the local database and
// tells the screen the result ("1" subscribed, "0" not).
public class ArticleHelper {

    // A sync younger than this is reused unless an update is forced.
    private static final long SYNC_INTERVAL_MILLIS = 10 * 60 * 1000L;

    public interface ArticleListener {
    }

    // The screens answer the sync result under one of these names.
    public interface SubscriptionCallback {
        default void onGoldSyncCompleted(String status) {
        }

        default void onAuthResult(String status) {
        }

        default void onFinishRequested(String status) {
        }

        default void onPaymentStarted() {
        }

        default void onStatusChanged(String on, String off) {
        }

        default void showSubscriptionPrompt() {
        }

        default void onAdResult(String orientation, String adId) {
        }
    }

    private Activity activity;
    private final ProgressDialog progressDialog;
    private final DatabaseHelper database;
    private final BookmarkWebService webService;
    private UserDetails userDetails;
    /**
     * Only gates showing the dialog; onPostExecute dismisses any showing dialog regardless of this
     * flag.
     */
    private boolean showLoader = true;
    /**
     * Starts true, so the ten-minute reuse in sync() is skipped until a caller sets this to false.
     */
    private boolean forceUpdate = true;

    public ArticleHelper(Activity activity, ProgressDialog progressDialog, DatabaseHelper database,
                         BookmarkWebService webService) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.database = database;
        this.webService = webService;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public void loadUser(UserDetails userDetails) {
        setUserDetails(userDetails);
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * A sync already running reports to whichever activity is set here when it finishes.
     */
    public void setCallback(Activity activity) {
        this.activity = activity;
    }

    public void startGoldSync(String languageCode) {
        sync();
    }

    public void refreshSubscription(String userId) {
        sync();
    }

    public void refreshUserSubscription(String uuid) {
        sync();
    }

    public void refreshUserData(String token) {
        sync();
    }

    public void updateSession(String token) {
        sync();
    }

    // The device id the sync sends may only be read once the permission request is answered.
    public void onPermissionResult() {
        sync();
    }

    private void sync() {
        // A user given through setUserDetails or loadUser wins; the database copy is read only
        // when none was given, and it stays in the field for later syncs.
        if (userDetails == null) {
            userDetails = database.getUserDetails();
        }
        final String uuid = userDetails == null ? null : userDetails.getUuID();
        // An empty or "0" id counts as signed out, so the answer is "0" without touching the
        // network.
        if (uuid == null || uuid.equals("") || uuid.equals("0")) {
            notifyResult("0");
            return;
        }
        final AppPreferences prefs = AppPreferences.getInstance(activity);
        // Example: a last sync 4 minutes ago gives 240000 ms, below 600000, so the stored rows
        // answer; at 11 minutes the fetch runs.
        if (!forceUpdate && System.currentTimeMillis() - prefs.getLong("gold_sync_time") < SYNC_INTERVAL_MILLIS) {
            notifyResult(database.hasGoldAccess(uuid, "1") ? "1" : "0");
            return;
        }
        if (showLoader && progressDialog != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        final String version = prefs.getAppVersion(activity);
        final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ArrayList<GetMagGold> magGold = webService.getMagGold(uuid, "0", version, deviceId);
                // A null list counts as a failed request: stored rows and the sync time stay as
                // they were, so the old status is reported, the reuse window is not renewed, and
                // the next call fetches again.
                if (magGold == null) {
                    return database.hasGoldAccess(uuid, "1") ? "1" : "0";
                }
                database.clearMagGold();
                database.insertMagGold(uuid, magGold);
                prefs.putLong("gold_sync_time", System.currentTimeMillis());
                return database.hasGoldAccess(uuid, "1") ? "1" : "0";
            }

            @Override
            protected void onPostExecute(String status) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                notifyResult(status);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void notifyResult(String status) {
        // Checked again here because the task can finish after the screen has closed; a finishing
        // or non-callback activity gets nothing.
        if (activity instanceof SubscriptionCallback && !activity.isFinishing()) {
            SubscriptionCallback callback = (SubscriptionCallback) activity;
            // All three names receive the same status, so each screen overrides only the one it
            // listens on.
            callback.onGoldSyncCompleted(status);
            callback.onAuthResult(status);
            callback.onFinishRequested(status);
        }
    }
}
