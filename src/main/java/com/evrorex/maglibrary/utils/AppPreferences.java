/*
 * Wraps one private SharedPreferences file of app settings, user fields and sync markers, read and
 * written by string key. Callers usually reach it through getInstance, which caches one object
 * built from the application context. Most methods are aliases that funnel into a few core getters
 * and putters. Reads return the stored value or a fallback (empty string, 0, false or a per-key
 * default). Every write goes through apply(), so it shows in memory at once while the disk write
 * happens later. In this class only the session token is read from a second file, the one that
 * guest sign-in in AppUtils writes.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class AppPreferences {

    /**
     * Name of the main preferences file; every instance, singleton or not, opens this same file,
     * so each sees the others' writes.
     */
    private static final String PREFS_NAME = "evrorex_prefs";
    private static final String SYNC_PREFS_NAME = "usersync";
    /**
     * Key of the session token in the sync file; AppUtils.fetchUserByDeviceId writes it using the
     * same literal strings, so both must change together.
     */
    private static final String TOKEN_KEY = "MGZ_TKN";

    /**
     * Kept for the life of the process; only the first caller's context matters, and only through
     * its application context.
     */
    private static AppPreferences instance;

    private final SharedPreferences preferences;

    /**
     * Using getApplicationContext() stops an Activity passed here from being held by the cached
     * singleton. The constructor is public, so extra instances can be built, and they still read
     * and write the same file.
     */
    public AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads cannot each build an instance on first use; later calls ignore
     * their context argument.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public static AppPreferences get(Context context) {
        return getInstance(context);
    }

    /**
     * A missing key yields "" instead of null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Same read as getString(key, defValue); all three two-argument forms return the stored string
     * if present, else defValue.
     */
    public String getStringOrDefault(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getStringWithDefault(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String readString(String key) {
        return getString(key);
    }

    public String get(String key) {
        return getString(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    /**
     * Despite the name, this overload reads a boolean; as with every typed getter here, a key
     * stored under another type makes SharedPreferences throw ClassCastException.
     */
    public boolean getValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, with no
     * success result; a null value removes the key, so later reads get the default.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * A null Boolean is stored as false rather than left missing, so getBoolean(key, true) then
     * reads false.
     */
    public void putBoxedBoolean(String key, Boolean value) {
        putBoolean(key, value != null && value);
    }

    /**
     * Absent keys read as 0 here and as 0L in getLong.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    // The session token is kept under "MGZ_TKN" in the "usersync" preferences by the sign-in tasks.
    private String readToken(Context context) {
        // Opened through the given context on each call rather than through the cached
        // preferences; "" until a sign-in has stored a token.
        return context.getSharedPreferences(SYNC_PREFS_NAME, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
    }

    /**
     * This and the six token getters below all return the same value.
     */
    public String getAuthToken(Context context) {
        return readToken(context);
    }

    public String getToken(Context context) {
        return readToken(context);
    }

    public String getSyncToken(Context context) {
        return readToken(context);
    }

    public String getUserToken(Context context) {
        return readToken(context);
    }

    public String getAuthorization(Context context) {
        return readToken(context);
    }

    public String getUserSession(Context context) {
        return readToken(context);
    }

    public String getApiKey(Context context) {
        return readToken(context);
    }

    /**
     * "uid" is written by AppUtils.saveUserId and by guest sign-in there; "" if neither has run.
     */
    public String getUserId(Context context) {
        return getString("uid");
    }

    /**
     * Returns the stored "uuid", which guest sign-in writes next to "uid".
     */
    public String getUserData(Context context) {
        return getString("uuid");
    }

    public String getUserName(Context context) {
        return getString("user_name");
    }

    public String getLibraryId(Context context) {
        return getString("libId");
    }

    /**
     * Falls back to "en" only when "lang_code" was never stored.
     */
    public String getLanguageCode(Context context) {
        return getString("lang_code", "en");
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Manufacturer and model joined by one space; getClientInfo returns the same string.
     */
    public String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getClientInfo(Context context) {
        return getDeviceInfo(context);
    }

    /**
     * Any failure, not just a missing package, returns "" instead of throwing.
     */
    public String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes "access_token" in the main file, an entry separate from the session token that
     * getAuthToken reads.
     */
    public void setAccessToken(String value) {
        putString("access_token", value);
    }

    public void setUserName(String value) {
        putString("user_name", value);
    }

    public void setUserEmail(String value) {
        putString("user_email", value);
    }

    /**
     * Writes the same "user_email" key as setUserEmail.
     */
    public void setUserEmailId(String value) {
        setUserEmail(value);
    }

    public void setUserImage(String value) {
        putString("user_image", value);
    }

    public void setUserPhone(String value) {
        putString("user_phone", value);
    }

    public void setUserCountry(String value) {
        putString("user_country", value);
    }

    public void setLoginType(String value) {
        putString("login_type", value);
    }

    public void setUserUuid(String value) {
        putString("user_uuid", value);
    }

    /**
     * "user_token" is also separate from the sync-file token, so setting it leaves getToken
     * unchanged.
     */
    public void setUserToken(String value) {
        putString("user_token", value);
    }

    public void setCommunityToken(String value) {
        putString("community_token", value);
    }

    public void setPurchaseToken(String value) {
        putString("purchase_token", value);
    }

    public void setSubscriptionToken(String value) {
        putString("subscription_token", value);
    }

    public void setPurchaseInfo(String value) {
        putString("purchase_info", value);
    }

    public void setLoggedIn(boolean value) {
        putBoolean("logged_in", value);
    }

    /**
     * Only sets the "logged_in" flag; no user fields are stored here.
     */
    public void onUserLogin() {
        setLoggedIn(true);
    }

    public boolean isBookmarksViewAll() {
        return getBoolean("bookmarks_viewall");
    }

    /**
     * Writes the key that isBookmarksViewAll reads, so passing true here makes it return true.
     */
    public void setShowBookmarks(boolean value) {
        putBoolean("bookmarks_viewall", value);
    }

    /**
     * Reads true until setShowWelcome(false) has been stored.
     */
    public boolean shouldShowWelcome() {
        return getBoolean("show_welcome", true);
    }

    public void setShowWelcome(boolean value) {
        putBoolean("show_welcome", value);
    }

    public int getLaunchCount() {
        return getInt("launch_count");
    }

    public void setLaunchCount(int value) {
        putInt("launch_count", value);
    }

    public String getSearchHistory() {
        return getString("search_history");
    }

    public void setSearchHistory(String value) {
        putString("search_history", value);
    }

    /**
     * An unset font size reads 50, and an unset article zoom (below) reads 100.
     */
    public int getFontSizeValue() {
        return getInt("font_size", 50);
    }

    public void setFontSizeValue(int value) {
        putInt("font_size", value);
    }

    public int getArticleTextZoom() {
        return getInt("article_text_zoom", 100);
    }

    public void setArticleTextZoom(int value) {
        putInt("article_text_zoom", value);
    }

    /**
     * Reads "position", 0 when unset.
     */
    public int getSavedPosition() {
        return getInt("position");
    }

    /**
     * One key per article: articleId "42" reads "flips_42", and a null id reads "flips_null".
     */
    public int getFlipCount(String articleId) {
        return getInt("flips_" + articleId);
    }

    /**
     * Stores the activity's fully qualified class name rather than the activity itself, so no
     * activity is kept alive.
     */
    public void registerCallback(Activity activity) {
        putString("callback_activity", activity.getClass().getName());
    }

    public void saveLoginCredentials(String email, String password) {
        putString("password_" + email, password);
    }

    public String getSavedPassword(String email) {
        return getString("password_" + email);
    }

    /**
     * Each sync getter below reads its own key with "0" as the default, and its paired setter
     * writes that same key.
     */
    public String getFavouriteSyncValue() {
        return getString("fav_sync", "0");
    }

    public void setFavouriteSyncValue(String value) {
        putString("fav_sync", value);
    }

    public String getAdSyncValue() {
        return getString("ad_sync", "0");
    }

    public void setAdSyncValue(String value) {
        putString("ad_sync", value);
    }

    public String getClipsSyncValue() {
        return getString("clips_sync", "0");
    }

    public void setClipsSyncValue(String value) {
        putString("clips_sync", value);
    }

    public String getArticleSyncValue() {
        return getString("article_sync", "0");
    }

    public void setArticleSyncValue(String value) {
        putString("article_sync", value);
    }

    public String getUserIssueSyncValue() {
        return getString("user_issue_sync", "0");
    }

    public void setUserIssueSyncValue(String value) {
        putString("user_issue_sync", value);
    }

    public String getSubsSyncValue() {
        return getString("subs_sync", "0");
    }

    public void setSubsSyncValue(String value) {
        putString("subs_sync", value);
    }

    public String getGoldSyncValue() {
        return getString("gold_sync", "0");
    }

    public void setGoldSyncValue(String value) {
        putString("gold_sync", value);
    }

    public String getInterestSyncValue() {
        return getString("interest_sync", "0");
    }

    public void setInterestSyncValue(String value) {
        putString("interest_sync", value);
    }

    public String getLiveFollowSyncValue() {
        return getString("live_follow_sync", "0");
    }

    public void setLiveFollowSyncValue(String value) {
        putString("live_follow_sync", value);
    }
}
