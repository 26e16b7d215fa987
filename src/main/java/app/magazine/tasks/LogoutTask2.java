/*
 * Logs the user out in the background. It reads the stored user, wipes the user row, user tables
 * and preferences, and signs out of the social login recorded for that user. On the UI thread it
 * then writes the logged-out state and notifies the caller. The user is read before clearUserData
 * runs, so the social-login flag still holds its old value when the branches test it. Exceptions
 * in doInBackground are printed and swallowed, so onPostExecute and the callback still run after a
 * failed or partial clear.
 */
package app.magazine.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.DownloadingList;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LogoutTask2 extends AsyncTask<Void, String, Void> {

    private Context context;
    /**
     * database and user are set in doInBackground; user is read again in onPostExecute, which
     * AsyncTask runs only after doInBackground returns.
     */
    DatabaseHelper database;
    private UserDetails user;
    LogoutCallback callback;

    public interface LogoutCallback {
        void onLogoutComplete();
    }

    public LogoutTask2(Context context, LogoutCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Resets the user row to empty identifiers and zeroed last-added markers, and sets the age
     * rating back to "8" with the age block copied from the referral preferences (default "0"). It
     * also empties the user tables and clears tokens and flags in AppPreferences. database must
     * already be open, so this runs only from doInBackground after the helper is set.
     */
    private void clearUserData() {
        ContentValues values = new ContentValues();
        values.put("uuid", "");
        values.put("user_id", "");
        values.put("is_publisher", "");
        values.put("lib_usr_id", "");
        values.put("is_fb_usr", "");
        values.put("usr_f_name", "");
        values.put("usr_email", "");
        values.put("usr_img", "");
        values.put("bookmark_lst_ad_dt", "0");
        values.put("fav_lst_ad_dt", "0");
        values.put("pur_lst_ad_dt", "0");
        values.put("sub_lst_ad_dt", "0");
        values.put("mag_gold_lst_ad_dt", "0");
        values.put("is_new_user", "0");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences referralPrefs = context.getSharedPreferences("referral", 0);
        values.put("age_rating", "8");
        values.put("age_block", referralPrefs.getString("referrer_age_block", "0"));
        AppPreferences.getInstance(context).putString("parental_age", "8");
        AppPreferences.getInstance(context).putBoolean("selected_parental_control", true);
        AppPreferences.getInstance(context).setFlag("isSrzLogin", false);
        database.updateUserDetails(values);
        database.clearBookmarks();
        database.clearFavourites();
        database.clearPurchases();
        database.clearSubscriptions();
        database.clearMagGold();
        database.clearLibraries();
        database.clearDownloads();
        database.clearReadingHistory();
        database.clearRecentIssues();
        database.clearNotifications();
        database.clearCart();
        // login is set to 1 here and again in onPostExecute.
        AppPreferences.getInstance(context).putInt("login", 1);
        AppPreferences.getInstance(context).putString("uid", "0");
        AppPreferences.getInstance(context).putString("uuid", "0");
        AppPreferences.getInstance(context).putString("email", "");
        AppPreferences.getInstance(context).putString("isNewUser", "0");
        // MGZ_TKN in the "usersync" file is the token UserSyncTask2 stores on a Refresh status and
        // empties on Logout; emptying it here matches the Logout case.
        SharedPreferences md = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = md.edit();
        editor.putString("MGZ_TKN", "");
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        editor.apply();
        AppPreferences.getInstance(context).setUserName("");
        AppPreferences.getInstance(context).setUserEmail("");
        AppPreferences.getInstance(context).setUserImage("");
        AppPreferences.getInstance(context).setUserUuid("");
        AppPreferences.getInstance(context).setUserToken("");
        AppPreferences.getInstance(context).setCommunityToken("");
        AppPreferences.getInstance(context).setPurchaseToken("");
        AppPreferences.getInstance(context).setSubscriptionToken("");
        AppPreferences.getInstance(context).putString("newIssues", "");
        AppPreferences.getInstance(context).putString("libraryIdList", "");
        AppPreferences.getInstance(context).putString("dynamicLinkUrl", "");
        AppPreferences.getInstance(context).putString("dynamicLinkTitle", "");
        AppPreferences.getInstance(context).putString("dynamicLinkLibraryId", "");
        AppPreferences.getInstance(context).putString("dynamicLinkLibraryName", "");
        AppPreferences.getInstance(context).setFlag("showAddLib", false);
        AppPreferences.getInstance(context).setFlag("userHasLibrary", false);
        AppPreferences.getInstance(context).setFlag("libCardShowOnAppOpen", true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            database = new DatabaseHelper(context);
            // The helper is opened only when its handle reports closed, so getDatabase() must
            // return a non-null handle here.
            if (!database.getDatabase().isOpen()) {
                database.openDatabase();
            }
            user = database.getUserDetails();
            clearUserData();
            // An is_fb_usr value of "1" triggers a Facebook SDK logout. A value of "2" builds a
            // twitter4j client from the app's consumer credentials, removes WebView session
            // cookies, drops its access token and shuts it down. Other values skip both.
            if (user.getIsFBUser() != null && user.getIsFBUser().equals("1")) {
                LoginManager.getInstance().logOut();
            } else if(user.getIsFBUser() != null && user.getIsFBUser().equals("2")) {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(LoginNewActivity.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(LoginNewActivity.TWITTER_CONSUMER_SECRET);
                Configuration configuration = builder.build();
                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();
                // CookieSyncManager.createInstance must be called before CookieManager is used on
                // older Android versions.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                twitter.setOAuthAccessToken(null);
                twitter.shutdown();
            }
            ArrayList<DownloadingList> downloadList = database.getDownloadingList();
            if (downloadList != null && downloadList.size() > 0) {
                for (DownloadingList downloadList1 : downloadList) {
                    // Each entry still in the downloading list is passed to onProgressUpdate on
                    // the UI thread as its URL and format type.
                    publishProgress(downloadList1.getUrl(), downloadList1.getFormatType());
                }
            }
            // This Facebook logout runs for every user, whichever branch ran above.
            LoginManager.getInstance().logOut();
            AppPreferences.getInstance(context).putString("community_user_image", "");
            AppPreferences.getInstance(context).putString("fbId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e("@@@@@", "" + System.currentTimeMillis());
        // For a flag of "1" the logout repeats on the UI thread and fblogout is set to 2; user is
        // null here only if reading it threw.
        if (user != null && user.getIsFBUser() != null && user.getIsFBUser().equals("1")) {
            LoginManager.getInstance().logOut();
            AppPreferences.getInstance(context).putInt("fblogout", 2);
        }
        AppPreferences.getInstance(context).putInt("login", 1);
        // The tracked event carries only the OS name.
        HashMap<String, Object> eventValues3 = new HashMap<>();
        eventValues3.put("OS", "Android");
        AppUtils.trackEvent(context, eventValues3);
        // The logged-out flag is written only when a callback is present.
        if (callback != null) {
            // Marks the logged-out state before the callback runs, so the callback already sees
            // it.
            AppPreferences.getInstance(context).setLoggedIn(false);
            callback.onLogoutComplete();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
