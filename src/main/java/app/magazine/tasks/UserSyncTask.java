/*
 * Runs the app's background sync: store configuration, categories, languages, a validity check for
 * users who came through an "splogin" referrer, and adoption or expiry of a pending Vodafone
 * identity. init must be called before execute, since it supplies the context, preferences,
 * resources and the SyncListener that the steps and callbacks use. doInBackground runs the five
 * steps in a fixed order, each in its own try block, so one failure does not stop the rest. The
 * user row is read once before the steps and shared by them. If the validity check logs the user
 * out, each pending download is published as progress, and onSyncFinished fires at the end.
 */
package app.magazine.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.AccentureModel;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.DownloadingList;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import webservice.BookmarkWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class UserSyncTask extends AsyncTask<Void, String, Void> {
    private Context context;
    private DatabaseHelper dataStore;
    private SyncListener listener;
    private AppPreferences preferences;
    private String libraryIds;
    private SharedPreferences referralPrefs;
    private UserDetails user;
    private Resources resources;

    /**
     * Runs only for an "splogin" referrer that does not mention "vodafone", and only once the
     * saved expiry, in epoch seconds, has passed. With no saved expiry the default 0 makes the
     * first run always check.
     */
    private void checkAccentureLogin() throws Exception {
        String accentureReferrer = referralPrefs.getString("referrer", "");
        boolean isAccenture = accentureReferrer.contains("splogin");
        long currentTime = System.currentTimeMillis() / 1000L;
        long savedExpiryTime = referralPrefs.getLong("accentureExpiryTime", 0);
        if (isAccenture && !accentureReferrer.contains("vodafone") && currentTime > savedExpiryTime) {
            // The device type sent here is "mobile" or "tablet", unlike the "tab" used by purchase
            // reporting.
            String deviceType = resources.getString(R.string.screen_type).equals("1") ? "mobile" : "tablet";
            String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
            String refreshToken = referralPrefs.getString("accentureToken", "");
            String userId = user.getUserID();
            ApiServices service = ApiServiceFactory.createServicesApi();
            Call<AccentureModel> callVal = service.accentureUserValidityCheck(refreshToken, userId, "android", deviceType, deviceModel, accentureReferrer);
            AccentureModel accentureModel = callVal.execute().body();
            // check for validity checks
            if (accentureModel != null) {
                String results = accentureModel.getFailuretitle();
                String failuremessage = accentureModel.getFailuremessage();
                // An empty or "0" refresh token from the server triggers a full logout.
                if (accentureModel.getRefresh_token().isEmpty() || accentureModel.getRefresh_token().equals("0")) {
                    // log out
                    logoutUser();
                    ArrayList<DownloadingList> downloadList = dataStore.getDownloadingList();
                    if (downloadList != null && downloadList.size() > 0) {
                        for (DownloadingList downloadingList : downloadList) {
                            // Each pending download's URL and format type are sent through
                            // publishProgress and reach the listener's onProgressUpdate2 on the
                            // main thread.
                            publishProgress(downloadingList.getUrl(), downloadingList.getFormatType());
                        }
                    }
                }
                // The failure title and message are saved only as a pair, when both are non-empty.
                if (failuremessage != null && !failuremessage.isEmpty() && results != null && !results.isEmpty()) {
                    preferences.putString("splogin_message", failuremessage);
                    preferences.putString("splogin_title", results);
                }
                SharedPreferences.Editor editor = referralPrefs.edit();
                // The new expiry and token are saved after a logout too, so the next check waits
                // for that expiry. A non-numeric expiry throws here and skips the remaining
                // writes.
                editor.putLong("accentureExpiryTime", Long.parseLong(accentureModel.getExpires()));
                editor.putString("accentureToken", accentureModel.getRefresh_token());
                editor.commit();
                // Referrers that also contain "tcs" get the same expiry copied to
                // smartzone_valdity.
                if (accentureReferrer.contains("splogin") && accentureReferrer.contains("tcs")) {
                    preferences.putLong("smartzone_valdity", Long.parseLong(accentureModel.getExpires()));
                }
            }
        }
    }

    private void syncVodafoneUser() throws Exception {
        // Without a network nothing is changed, including the expiry handling in the else branch
        // below.
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        String vodafoneuid = preferences.getString("vodafone_uid", "");
        if (vodafoneuid != null && !vodafoneuid.isEmpty()) {
            // A pending Vodafone identity is adopted only when the current user has no id: null,
            // empty or "0".
            if (user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0")) {
                String vodafoneuuid = preferences.getString("vodafone_uuid", "");
                BookmarkWebService bookmarkWebService = new BookmarkWebService(context);
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                ArrayList<GetMagGold> bookMarkObjExist = bookmarkWebService.fetchMagGold(vodafoneuuid, "0", AppPreferences.getInstance(context).getDeviceInfo(context), deviceId);
                // check the subscription exists
                if (bookMarkObjExist != null && bookMarkObjExist.size() > 0) {
                    // populate user info
                    AppPreferences.getInstance(context).putString("uid", vodafoneuid);
                    // On finding at least one gold subscription, the Vodafone ids become the
                    // active uid and uuid in both the preferences and the user row, and the stored
                    // gold records are replaced.
                    AppPreferences.getInstance(context).putString("uuid", vodafoneuuid);
                    AppPreferences.getInstance(context).putString("email", "");
                    AppPreferences.getInstance(context).putString("isNewUser", "1");
                    ContentValues cv = new ContentValues();
                    cv.put("user_id", vodafoneuid);
                    cv.put("uuid", vodafoneuuid);
                    dataStore.updateUserDetails(cv);
                    dataStore.clearMagGold();
                    // populate subscription
                    dataStore.insertMagGold(vodafoneuuid, bookMarkObjExist);
                } else {
                    // check if the 5 hours are over
                    String vodafonecurrentTime = preferences.getString("vodafone_time", "");
                    if (vodafonecurrentTime != null && !vodafonecurrentTime.isEmpty()) {
                        // vodafone_time is in epoch seconds, and 60 * 60 * 5 is 18000, so a saved
                        // time of 1000 is cleared once the current time exceeds 19000.
                        long diff = Long.parseLong(vodafonecurrentTime);
                        long currentTime = System.currentTimeMillis() / 1000L;
                        long timeDiff = currentTime - diff;
                        if (timeDiff > 60 * 60 * 5) {
                            preferences.putString("vodafone_uid", "");
                            preferences.putString("vodafone_uuid", "");
                            preferences.putString("vodafone_time", "");
                        }
                    } else {
                        // Without a saved time the pending ids are dropped at once, and the empty
                        // vodafone_time stays as it is.
                        preferences.putString("vodafone_uid", "");
                        preferences.putString("vodafone_uuid", "");
                    }
                }
            }
        }
    }

    private void syncStoreConfig() throws Exception {
        AppConfigTask actually = new AppConfigTask();
        actually.setDependencies(dataStore, preferences);
        actually.refreshIfStale();
    }

    private void syncCategories() throws Exception {
        boolean shouldSync = true;
        String timeInMillis = preferences.getString("category_time", "");
        // With no saved time the categories are always fetched; otherwise only once 3 hours (10800
        // s) have passed. A saved 1000 and a current 11800 give 11800 compareTo 11800 = 0, which
        // is not above 0, so the sync runs; at 11799 it is skipped.
        if (!timeInMillis.isEmpty()) {
            long currentTime = System.currentTimeMillis() / 1000L;
            long categoryTime = Long.parseLong(timeInMillis);
            Long time = categoryTime + (60 * 60 * 3);
            shouldSync = !(time.compareTo(currentTime) > 0);
        }
        if (shouldSync) {
            ApiServices apiServices = ApiServiceFactory.createMagServicesApi();

            HashMap<String, String> mParams = new HashMap<>();
            String language = Locale.getDefault().getLanguage();

            if (language == null || language.equalsIgnoreCase("")) {
                language = "en";
            }

            // The library ids fall back in order: the field, then libraryIdList, then
            // smartzone_libId. A blank or "0" value moves on to the next source, and the last
            // source reached is sent even if it is blank.
            if (libraryIds == null || libraryIds.equals("") || libraryIds.equals("0")) {
                libraryIds = AppPreferences.getInstance(context).getString("libraryIdList", "");
            }

            if (libraryIds == null || libraryIds.equals("") || libraryIds.equals("0")) {
                libraryIds = AppPreferences.getInstance(context).getString("smartzone_libId", "");
            }

            mParams.put("lang", language);
            mParams.put("libID", libraryIds);

            Call<List<Category>> categoryModelCall = apiServices.getCategories(mParams);
            List<Category> category = categoryModelCall.execute().body();
            // Store category details
            if (category != null && category.size() > 0) {
                // The timestamp advances only after a non-empty list is stored, so an empty or
                // failed fetch is retried on the next run.
                dataStore.insertCategories("1", category);
                preferences.putString("category_time", String.valueOf((System.currentTimeMillis() / 1000L)));
            }
        }
    }

    private void syncLanguages() throws Exception {
        boolean shouldSync = true;
        String timeInMillis = preferences.getString("language_time", "");
        if (!timeInMillis.isEmpty()) {
            long currentTime = System.currentTimeMillis() / 1000L;
            long languageTime = Long.parseLong(timeInMillis);
            Long time = languageTime + (60 * 60 * 24);
            shouldSync = !(time.compareTo(currentTime) > 0);
        }
        ApiServices apiServices = ApiServiceFactory.createMagServicesDefaultApi();
        Call languageModelCall = apiServices.getLanguage();
        // The response is used as a raw list; Collections.sort orders it by the elements' natural
        // order, so they must be Comparable.
        List listLanguage = (List) languageModelCall.execute().body();
        if (listLanguage != null && listLanguage.size() > 0) {
            Collections.sort(listLanguage);
            dataStore.insertLanguages(listLanguage);

            // A first run with no saved store language selects all languages; otherwise the saved
            // value is normalized to the mag_lang form.
            if (preferences.readString("store_language").equals("")) {
                preferences.putString("store_language_first_time", "mag_lang='All'");
                preferences.putString("store_language", "mag_lang='All'");
            } else {
                updateStoreLanguage();
            }
            // As with the category time, this is written only when a non-empty list was stored.
            preferences.putString("language_time", String.valueOf((System.currentTimeMillis() / 1000L)));
        }
    }

    /**
     * Rewrites a saved store language kept as plain comma-separated codes into mag_lang clauses; a
     * value that already contains "mag_lang" is left untouched. For "en,'fr'", "en" gives
     * "mag_lang='en'," and "'fr'" loses its first and last characters, giving "mag_lang='fr',".
     * The final comma is then cut, storing "mag_lang='en',mag_lang='fr'".
     */
    private void updateStoreLanguage() {
        String storeLang = preferences.getString("store_language", "mag_lang='All'");
        storeLang = "" + storeLang;
        if (!storeLang.contains("mag_lang")) {
            preferences.putString("store_language_first_time", "mag_lang='All'");
            if (!storeLang.equals("mag_lang='All'")) {
                String[] languages = storeLang.split(",");
                if (languages != null && languages.length > 0) {
                    storeLang = "";
                    for (int i = 0; i < languages.length; i++) {
                        if (languages[i] != null && languages[i].length() > 0) {
                            if (languages[i].toString().contains("'")) {
                                String lang = languages[i].substring(1, languages[i].length() - 1);
                                storeLang += "mag_lang='" + lang + "',";
                            } else {
                                storeLang += "mag_lang='" + languages[i] + "',";
                            }

                        }
                    }
                    preferences.putString("store_language", storeLang.substring(0, storeLang.length() - 1));
                }
            }
        }
    }

    /**
     * Clears the signed-in identity: ends any social login, resets the user row and preferences to
     * a signed-out state and empties the tables listed below.
     */
    private void logoutUser() {
        // "1" marks a Facebook login and "2" a Twitter login. A null value takes neither path.
        if ("1".equals(user.getIsFBUser())) {
            LoginManager.getInstance().logOut();
        } else if ("2".equals(user.getIsFBUser())) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(LoginNewActivity.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(LoginNewActivity.TWITTER_CONSUMER_SECRET);
            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            Twitter twitter = factory.getInstance();

            /* Removing twitter cookies stored in system*/
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // This removes all session cookies from the shared WebView cookie store, not only the
            // Twitter ones.
            cookieManager.removeSessionCookie();

            twitter.setOAuthAccessToken(null);
            twitter.shutdown();
        }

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

        // apply the referrer's age restrictions
        String vodafoneAge = referralPrefs.getString("referrer_age_limit", "");
        // A referrer age limit takes priority; otherwise the user's existing rating is kept, with
        // "8" handled separately but stored the same way.
        if (vodafoneAge != null && !vodafoneAge.isEmpty()) {
            cv.put("age_rating", vodafoneAge);
        } else {
            if (!user.getAgeRating().equals("8")) {
                cv.put("age_rating", user.getAgeRating());
                vodafoneAge = user.getAgeRating();
            } else {
                vodafoneAge = "8";
                cv.put("age_rating", vodafoneAge);
            }
        }

        String vodafoneAgeBlock = referralPrefs.getString("referrer_age_block", "0");
        cv.put("age_block", vodafoneAgeBlock);

        preferences.putString("parental_age", vodafoneAge);
        // Parental control is marked as selected exactly when the resulting age is "8".
        preferences.putBoolean("selected_parental_control", vodafoneAge.equals("8"));

        dataStore.updateUserDetails(cv);
        dataStore.clearBookmarks();
        dataStore.clearFavourites();
        dataStore.clearMagGold();
        dataStore.clearPurchases();
        dataStore.clearSubscriptions();
        dataStore.clearArticles();
        dataStore.clearLibraryUsers();
        dataStore.clearReadingHistory();
        dataStore.clearNotifications();
        dataStore.clearCollections();

        preferences.putInt("login", 1);

        // uid and uuid become "0" here, while the user row above gets empty strings.
        preferences.putString("uid", "0");
        preferences.putString("uuid", "0");

        preferences.putString("email", "");
        preferences.putString("isNewUser", "0");
    }

    /**
     * Must be called before execute: the context has to implement SyncListener or the cast throws,
     * and a null db makes doInBackground open its own DatabaseHelper.
     */
    public void init(Context context, DatabaseHelper db) {
        this.context = context;
        listener = (SyncListener) context;
        referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        preferences = AppPreferences.getInstance(context);
        resources = context.getResources();
        dataStore = db;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (dataStore == null) {
            dataStore = new DatabaseHelper(context);
            dataStore.open();
        }
        // Read once; every step uses this snapshot, so syncVodafoneUser still sees the old id even
        // if checkAccentureLogin has just logged the user out.
        user = dataStore.getUserDetails();
        // Sync store configuration
        try {
            syncStoreConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sync store categories
        try {
            syncCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sync languages
        try {
            syncLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Validity checks for the accenture user
        try {
            checkAccentureLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Validity checks for vodafone user
        try {
            syncVodafoneUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            // Called after all steps, whether or not they succeeded.
            listener.onSyncFinished();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            // Receives the URL and format pairs published during a logout.
            listener.onProgressUpdate2(values);
        }
    }

    public interface SyncListener {
        void onSyncFinished();

        void onProgressUpdate2(String[] values);
    }
}
