/*
 * Signs the user out locally on a background thread. It reads the current user row, blanks its
 * identity fields and sync dates, and deletes the user's bookmarks, favorites, purchases,
 * subscriptions, categories, downloads and histories. It also resets the login-related preferences
 * and the stored token. It then ends the social session that matches the stored login type,
 * publishes the url and format of each in-progress download, and logs out of Facebook.
 * onPostExecute records the login state again and sends a logout event; callers create the task
 * and start it themselves.
 */
package app.magazine.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import database.DatabaseHelper;
import com.facebook.login.LoginManager;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.DownloadingList;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LogoutTask extends AsyncTask<Void, String, Void> {

    DatabaseHelper database;
    private Context context;
    /**
     * A snapshot read before clearUserData wipes the row, so later checks still see the login type
     * and age rating the user had before signing out.
     */
    private UserDetails userDetails;

    public LogoutTask(Context context) {
        this.context = context;
    }

    private void clearUserData() {
        ContentValues cv = new ContentValues();
        cv.put("uuid", "");
        cv.put("user_id", "");
        cv.put("is_publisher", "");
        cv.put("lib_usr_id", "");
        cv.put("is_fb_usr", "");
        cv.put("usr_f_name", "");
        cv.put("usr_email", "");
        cv.put("usr_img", "");
        cv.put("bookmark_lst_ad_dt", "0");
        cv.put("fav_lst_ad_dt", "0");
        cv.put("pur_lst_ad_dt", "0");
        cv.put("sub_lst_ad_dt", "0");
        cv.put("mag_gold_lst_ad_dt", "0");
        cv.put("is_new_user", "0");

        SharedPreferences sharedPreferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        // The default "8" is also the value every fallback below uses.
        String temp = sharedPreferences.getString("referrer_age_limit", "8");

        // The referrer's age limit is kept only when it is below the user's age rating
        if (temp != null) {
            // Both values must be integer text, otherwise "8" is used. For example, referrer "12"
            // with rating "16" keeps "12", while referrer "18" with rating "16" becomes "8".
            try {
                int referrerAge = Integer.valueOf(temp);
                int applicationRating = Integer.valueOf(userDetails.getAgeRating());
                if (referrerAge >= applicationRating) {
                    temp = "8";
                }
            } catch (NumberFormatException e) {
                temp = "8";
            }
        } else {
            temp = "8";
        }

        // age_block comes from the referral preferences and defaults to "0".
        cv.put("age_rating", temp);
        cv.put("age_block", sharedPreferences.getString("referrer_age_block", "0"));

        AppPreferences.getInstance(context).putString("parental_age", temp);
        // Parental control is marked as selected exactly when the resulting age is "8".
        AppPreferences.getInstance(context).putBoolean("selected_parental_control", temp.equals("8"));

        // Only the user row is updated in place; the other user data tables are emptied.
        database.updateUserDetails(cv);
        database.deleteBookmarks();
        database.deleteFavorites();
        database.deletePurchases();
        database.deleteSubscriptions();
        database.deleteInterestCategories();
        database.deleteCategories();
        database.deleteAllDownloads();
        database.deleteHistories();
        database.deleteReadHistories();
        database.deleteAudioHistories();

        // The preference store now describes a signed-out user, with uid and uuid set to "0".
        AppPreferences.getInstance(context).putInt("login", 1);
        AppPreferences.getInstance(context).putString("uid", "0");
        AppPreferences.getInstance(context).putString("uuid", "0");
        AppPreferences.getInstance(context).putString("email", "");
        AppPreferences.getInstance(context).putString("isNewUser", "0");

        SharedPreferences tokenPreference = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenPreference.edit();
        editor.putString("MGZ_TKN", "");
        // commit writes synchronously before the method goes on; this method runs off the main
        // thread.
        editor.commit();

        AppPreferences.getInstance(context).setAccessToken("");
        AppPreferences.getInstance(context).setUserName("");
        AppPreferences.getInstance(context).setUserEmailId("");
        AppPreferences.getInstance(context).setUserImage("");
        AppPreferences.getInstance(context).setUserPhone("");
        AppPreferences.getInstance(context).setUserCountry("");
        AppPreferences.getInstance(context).setLoginType("");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            database = new DatabaseHelper(context);
            if (!database.getDatabase().isOpen()) {
                database.open();
            }
            // Must come before clearUserData, which reads the age rating from this snapshot.
            userDetails = database.getUserDetails();
            clearUserData();

            // "1" takes the Facebook SDK logout and "2" takes the twitter4j path. A null value
            // takes neither path.
            if ("1".equals(userDetails.getIsFBUser())) {
                LoginManager.getInstance().logOut();
            } else if ("2".equals(userDetails.getIsFBUser())) {
                Configuration configuration =
                        new ConfigurationBuilder()
                                .setOAuthConsumerKey(LoginNewActivity.TWITTER_CONSUMER_KEY)
                                .setOAuthConsumerSecret(LoginNewActivity.TWITTER_CONSUMER_SECRET)
                                .build();
                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();
                // Session cookies in the WebView cookie store are removed along with the Twitter
                // access token.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                twitter.setOAuthAccessToken(null);
                twitter.shutdown();
            }

            // Each download still in progress is passed to publishProgress as its url and format
            // type.
            ArrayList<DownloadingList> downloadingLists = database.getAllDownloadingIssues();

            if (downloadingLists != null && downloadingLists.size() > 0) {
                for (DownloadingList download : downloadingLists) {
                    publishProgress(download.getUrl(), download.getFormatType());
                }
            }

            // Runs for every login type, not only Facebook users.
            LoginManager.getInstance().logOut();

            AppPreferences.getInstance(context).putString("community_user_image", "");
            AppPreferences.getInstance(context).putString("fbId", "");

        } catch (Exception e) {
            // Any exception stops the remaining steps, but onPostExecute still runs.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Facebook users are logged out again on the main thread and marked with "fblogout" set to
        // 2 when userDetails was loaded.
        if (userDetails != null && userDetails.getIsFBUser() != null && userDetails.getIsFBUser().equals("1")) {
            LoginManager.getInstance().logOut();
            AppPreferences.getInstance(context).putInt("fblogout", 2);
        }

        // Set again here so the flag holds even when the background work stopped early on an
        // exception.
        AppPreferences.getInstance(context).putInt("login", 1);
        HashMap<String, Object> eventDataMap = new HashMap<>();
        eventDataMap.put("OS", "Android");

        // The logout event carries only the OS name.
        AppUtils.sendLogoutEvent(context, eventDataMap);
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
