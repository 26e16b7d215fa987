/*
 * Gathers static helpers used across the app: analytics logging, network and screen checks, date
 * and read-time text, age and gold filters, user lookups with guest sign-in, and fixed feature
 * switches. Every event and screen tracking method funnels into recordEvent, which sends only an
 * event name to Flurry and logs the full properties to Logcat. User state comes from
 * DatabaseHelper and AppPreferences. Guest sign-in writes the user id and uuid to both, and the
 * session token into the sync preferences file that AppPreferences.readToken reads. The public
 * year, month and day fields are shared mutable state holding the last date picked through
 * dateSetListener.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.DatePicker;

import com.evrorex.maglibrary.loginnew.model.UserNew;
import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.flurry.android.FlurryAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import util.StringHelper;

public class AppUtils {

    private static final String TAG = "AppUtils";

    // The birth date picked in the profile and sign-up date pickers.
    public static int year = 1990;
    /**
     * Months are 0-based as DatePickerDialog reports them, so 0 is January.
     */
    public static int month = 0;
    public static int day = 1;
    public static String gender = "";

    /**
     * One shared listener: each pick overwrites the static fields, so the last date chosen
     * anywhere wins.
     */
    public static final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pickedYear, int month, int dayOfMonth) {
            year = pickedYear;
            // The month parameter shadows the field, hence the class-qualified assignment; a bare
            // month = month would leave the field unchanged.
            AppUtils.month = month;
            day = dayOfMonth;
        }
    };

    // ---- analytics: every event goes to the analytics service under its name, with its properties logged

    private static void recordEvent(Context context, String kind, Map<String, ?> properties) {
        // The name is kind alone, or kind plus " - " and the "Action" value, falling back to
        // "Event": kind "Click" with Action "Play" gives "Click - Play". A null map, or one with
        // neither key, gives just kind.
        String name = kind;
        if (properties != null) {
            Object action = properties.get("Action");
            if (action == null) {
                action = properties.get("Event");
            }
            if (action != null) {
                name = kind + " - " + action;
            }
        }
        // Only the name reaches Flurry; the properties map is not passed, and false marks the
        // event as not timed.
        FlurryAgent.logEvent(name, false);
        // The full map, or "null", appears only in the debug log.
        Log.d(TAG, name + " " + properties);
    }

    public static void trackEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Event", properties);
    }

    /**
     * Action is always put, so the name becomes "Event - " plus the action; a null action leaves
     * plain "Event", because the map then has no non-null Action or Event value.
     */
    public static void trackEvent(Context context, String action, String page, String nextPage) {
        java.util.HashMap<String, Object> properties = new java.util.HashMap<>();
        properties.put("OS", "Android");
        properties.put("Action", action);
        properties.put("Page", page);
        properties.put("Next Page", nextPage);
        recordEvent(context, "Event", properties);
    }

    public static void logEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Event", properties);
    }

    /**
     * No Action key is set, so every call records just "Screen", and the page name shows only in
     * the log.
     */
    public static void trackScreen(Context context, String screen) {
        java.util.HashMap<String, Object> properties = new java.util.HashMap<>();
        properties.put("OS", "Android");
        properties.put("Page", screen);
        recordEvent(context, "Screen", properties);
    }

    public static void trackScreen(Context context, Map<String, ?> properties) {
        recordEvent(context, "Screen", properties);
    }

    public static void trackEventProperties(Context context, Map<String, ?> properties) {
        recordEvent(context, "Event", properties);
    }

    public static void trackBannerClick(Context context, Map<String, ?> properties) {
        recordEvent(context, "Banner", properties);
    }

    public static void logBannerEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Banner", properties);
    }

    public static void logSettingsEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Settings", properties);
    }

    public static void logStoreChangeEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Store Change", properties);
    }

    public static void logPageView(Context context, Map<String, ?> properties) {
        recordEvent(context, "Page View", properties);
    }

    public static void logPageViewEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Page View", properties);
    }

    public static void trackPageView(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Page View", properties);
    }

    public static void trackScreenView(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Screen", properties);
    }

    public static void logPageEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Page", properties);
    }

    public static void trackReadEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Read", properties);
    }

    public static void logReadEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Read", properties);
    }

    public static void logMissingIssueId(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Missing Issue Id", properties);
    }

    public static void trackClickEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Click", properties);
    }

    public static void trackButtonEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Button", properties);
    }

    public static void logActionEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Action", properties);
    }

    public static void logShareEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Share", properties);
    }

    public static void logSearchEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Search", properties);
    }

    public static void logSelectEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Select", properties);
    }

    public static void logSubscriptionPopupEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Subscription Popup", properties);
    }

    public static void sendLogoutEvent(Context context, Map<String, ?> properties) {
        recordEvent(context, "Logout", properties);
    }

    public static void trackSignUpEvent(Activity activity, Map<String, ?> properties) {
        recordEvent(activity, "Sign Up", properties);
    }

    /**
     * The user id is set only when it is non-null and non-empty, and before the login event is
     * recorded.
     */
    public static void trackLoginEvent(Activity activity, Map<String, ?> properties, String userId) {
        if (userId != null && !userId.equals("")) {
            setAnalyticsUserId(activity, userId);
        }
        recordEvent(activity, "Login", properties);
    }

    public static void setAnalyticsUserId(Context context, String userId) {
        // Tags later crash reports with this id and keeps a copy under "analytics_user_id".
        FirebaseCrashlytics.getInstance().setUserId(userId);
        AppPreferences.getInstance(context).putString("analytics_user_id", userId);
    }

    public static void setUserId(Context context, String userId) {
        setAnalyticsUserId(context, userId);
    }

    public static void updateCleverTapUser(Context context, String userId) {
        setAnalyticsUserId(context, userId);
    }

    /**
     * Constant true; no setting is consulted.
     */
    public static boolean isAnalyticsEnabled(Activity activity) {
        return true;
    }

    // ---- network

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isReady(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Needs an active, connected network of Wi-Fi type; mobile data or no network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkType(Context context) {
        // "1" for Wi-Fi and "0" for anything else, offline included.
        return isWifiConnected(context) ? "1" : "0";
    }

    public static boolean canAutoPlayVideo(Context context) {
        return isWifiConnected(context);
    }

    // ---- screen

    public static float dpToPx(float dp, Context context) {
        // Scales by display density: 16 dp at density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPixels(float dp, Context context) {
        // Both int forms round to the nearest integer: 11 dp at density 1.5 is 16.5, which rounds
        // to 17.
        return Math.round(dpToPx(dp, context));
    }

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dpToPx(dp, context));
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    // 1 for a tablet (smallest width of 600dp or more), 0 for a phone.
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    public static int getScreenType(Context context) {
        return getDeviceType(context);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    /**
     * Arguments come height first; they are stored under "screen_height" and "screen_width".
     */
    public static void setScreenSize(Context context, int height, int width) {
        AppPreferences.getInstance(context).putInt("screen_height", height);
        AppPreferences.getInstance(context).putInt("screen_width", width);
    }

    public static float getAspectRatio(Context context, int height, int width) {
        // Landscape gives width over height, and any other orientation gives height over width:
        // height 1920 and width 1080 in portrait gives about 1.78. A zero divisor yields Infinity
        // or NaN rather than an exception, because the division is done in float.
        if (getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            return (float) width / height;
        }
        return (float) height / width;
    }

    public static float computeRatio(Context context, int height, int width) {
        return getAspectRatio(context, height, width);
    }

    // ---- text

    public static boolean isValidEmail(String email) {
        // Null is rejected before it reaches the matcher; matching uses the platform's email
        // pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String encodePassword(String password) {
        return StringHelper.encode(password);
    }

    public static String formatReadTime(String minutes) {
        // Blank text and "0" give ""; otherwise the trimmed text gets a suffix, so " 5 " gives "5
        // min read". "00" is not caught and gives "00 min read".
        if (minutes == null || minutes.trim().equals("") || minutes.trim().equals("0")) {
            return "";
        }
        return minutes.trim() + " min read";
    }

    public static String formatTime(String time) {
        return formatDate(time);
    }

    public static String formatPostTime(String time) {
        return formatDate(time);
    }

    // Epoch seconds, epoch milliseconds or an ISO-8601 date, shown as the time since then.
    public static String formatDate(String date) {
        // Empty, unparsable or non-positive input gives "".
        long millis = parseTime(date);
        if (millis <= 0) {
            return "";
        }
        // Elapsed seconds choose the wording: 90 gives "1 min ago" and 7200 gives "2 hours ago". A
        // time in the future gives a negative count, which lands in "Just now".
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        if (seconds < 60) {
            return "Just now";
        } else if (seconds < 3600) {
            return (seconds / 60) + " min ago";
        } else if (seconds < 86400) {
            long hours = seconds / 3600;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        } else if (seconds < 7 * 86400) {
            long days = seconds / 86400;
            return days + (days == 1 ? " day ago" : " days ago");
        }
        // From seven days on, the absolute date is shown, formatted in the device's default time
        // zone.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    private static long parseTime(String date) {
        if (date == null || date.trim().equals("")) {
            return 0;
        }
        String value = date.trim();
        try {
            long number = Long.parseLong(value);
            // Values below 100000000000 count as seconds and are scaled to milliseconds, so a
            // 10-digit value is multiplied by 1000 and a 13-digit one is kept.
            return number < 100000000000L ? number * 1000 : number;
        } catch (NumberFormatException ignored) {
        }
        // Patterns are tried most detailed first, because parse can match just the leading part of
        // the text: "yyyy-MM-dd" would otherwise accept a full timestamp and drop its time.
        // Patterns without a zone are read as UTC. Catching IllegalArgumentException also covers a
        // pattern the runtime rejects.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(value).getTime();
            } catch (ParseException | IllegalArgumentException ignored) {
            }
        }
        // Nothing matched; formatDate shows this 0 as "".
        return 0;
    }

    // ---- age and magazine filters

    private static int number(String value, int defValue) {
        // Null, blank and non-numeric text all fall back to the default, since the catch takes any
        // exception.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    // A magazine is shown when its age rating is no higher than the user's.
    public static boolean isAgeAllowed(String userAgeRating, String magazineAgeRating) {
        // An unknown magazine rating counts as 0 and an unknown user rating as unlimited, so a
        // missing value on either side lets the magazine through. User "16" with magazine "18"
        // gives false.
        return number(magazineAgeRating, 0) <= number(userAgeRating, Integer.MAX_VALUE);
    }

    public static boolean isAgeRatingAllowed(String userAgeRating, String magazineAgeRating) {
        return isAgeAllowed(userAgeRating, magazineAgeRating);
    }

    // "1" shows only gold magazines, "2" only the others, anything else shows all.
    public static boolean isMagazineTypeAllowed(String type, String isGold) {
        // isGold must be exactly "1" to count as gold; null or any other text counts as not gold.
        if ("1".equals(type)) {
            return "1".equals(isGold);
        } else if ("2".equals(type)) {
            return !"1".equals(isGold);
        }
        return true;
    }

    private static boolean isAdult(Context context) {
        UserDetails user = getUserDetails(context);
        // False when no user row exists, or when the rating is missing or below 18.
        return user != null && number(user.getAgeRating(), 0) >= 18;
    }

    /**
     * Both category checks run the same adult test.
     */
    public static boolean isCategory52Allowed(Context context) {
        return isAdult(context);
    }

    public static boolean isCategory154Allowed(Context context) {
        return isAdult(context);
    }

    // ---- user

    public static UserDetails getUserDetails(Context context) {
        // Opens a new DatabaseHelper on each call; the aliases below do the same.
        return new DatabaseHelper(context).getUserDetails();
    }

    public static UserDetails reloadUserDetails(Context context) {
        return getUserDetails(context);
    }

    public static UserDetails getSavedUserDetails(Context context) {
        return getUserDetails(context);
    }

    public static void saveUserId(Context context, String userId) {
        AppPreferences.getInstance(context).putString("uid", userId);
    }

    // Signs the device in as a guest (guestAuth) and stores the user, as the guest login does.
    public static UserDetails fetchUserByDeviceId(Context context, String deviceId, String countryCode) {
        DatabaseHelper database = new DatabaseHelper(context);
        try {
            // execute() runs the request on the calling thread and waits for the reply, so this
            // must not be called on the main thread. body() is null for a failed response, which
            // skips all the storing below.
            UserNew user = ApiServiceFactory.createServicesApi().guestAuth(deviceId, countryCode, "Android").execute().body();
            if (user != null) {
                String userId = StringHelper.valueOrDefault(user.getUserId(), "");
                String uuid = StringHelper.valueOrDefault(user.getUuid(), "");
                // An empty or "0" user id is rejected, and nothing is stored.
                if (!userId.equals("") && !userId.equals("0")) {
                    AppPreferences prefs = AppPreferences.getInstance(context);
                    prefs.putString("uid", userId);
                    prefs.putString("uuid", uuid);
                    // Marks the device as a new user with the string "1".
                    prefs.putString("isNewUser", "1");
                    ContentValues values = new ContentValues();
                    values.put("user_id", userId);
                    values.put("uuid", uuid);
                    // The same ids go to the database, which the getUserDetails call at the end
                    // reads.
                    database.saveValues(values);
                    if (user.getToken() != null && !user.getToken().equals("")) {
                        // Mode 0 is MODE_PRIVATE. This is the same "usersync"/"MGZ_TKN" entry that
                        // AppPreferences.readToken reads, and an empty token leaves any earlier
                        // one in place.
                        SharedPreferences.Editor editor = context.getSharedPreferences("usersync", 0).edit();
                        editor.putString("MGZ_TKN", user.getToken());
                        editor.apply();
                    }
                }
            }
        } catch (Exception e) {
            // Network and parse failures are only printed; the method still returns whatever user
            // the database holds.
            e.printStackTrace();
        }
        return database.getUserDetails();
    }

    public static UserDetails loginWithDeviceId(Activity activity, String deviceId, String countryCode) {
        return fetchUserByDeviceId(activity, deviceId, countryCode);
    }

    public static UserDetails createGuestUser(Activity activity, String deviceId, String countryCode) {
        return fetchUserByDeviceId(activity, deviceId, countryCode);
    }

    private static boolean hasGold(Context context, String type) {
        UserDetails user = getUserDetails(context);
        // No user, or no uuid, means no gold, and hasGoldAccess is not queried.
        return user != null && user.getUuID() != null
                && new DatabaseHelper(context).hasGoldAccess(user.getUuID(), type);
    }

    public static boolean isGoldUser(Context context) {
        // "1" is the type passed to hasGoldAccess for Gold.
        return hasGold(context, "1");
    }

    // An article opened from a full-read share or a notification may be read in full.
    public static boolean isFreeArticle(Context context, String articleId) {
        // Reads the single "shareArticle" flag, so the answer is the same for whichever article id
        // is passed.
        return AppPreferences.getInstance(context).getBoolean("shareArticle");
    }

    public static boolean isArticleUnlocked(Context context, String articleId) {
        // Gold is checked first; the flag is read only for non-gold users.
        return isGoldUser(context) || isFreeArticle(context, articleId);
    }

    public static boolean isFreeTrialEligible(Context context) {
        ArrayList<AppConfigModel> configs = new DatabaseHelper(context).getAppConfigs();
        // Needs a non-gold user and a first config row whose trial field is exactly "1"; an empty
        // config list gives false.
        return !isGoldUser(context) && configs.size() > 0 && "1".equals(configs.get(0).getIsTrialAvailable());
    }

    public static String getLibraryKey(Context context) {
        return AppPreferences.getInstance(context).getString("libraryIdList");
    }

    public static void saveRecentMagazine(String magazineId, String magazineName, String image, Context context) {
        DatabaseHelper database = new DatabaseHelper(context);
        // Saved with the current time in milliseconds as a string, and with fixed "1" values in
        // two fields.
        database.insertRecentlyRead(magazineId, "", "1", "1", magazineName, "",
                String.valueOf(System.currentTimeMillis()), "");
    }

    // ---- operator and store features

    public static boolean isVodafoneNetwork(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or operator name gives false; the match ignores case and can
        // sit anywhere in the name.
        String operator = manager == null ? null : manager.getNetworkOperatorName();
        return operator != null && operator.toLowerCase(Locale.US).contains("vodafone");
    }

    public static boolean isVodafoneUser(Context context) {
        // True once the uuid key read here holds any non-empty value.
        return !AppPreferences.getInstance(context).getString("vodafone_uuid").equals("");
    }

    public static boolean isVodafoneGold(Context context) {
        return isVodafoneUser(context) && isGoldUser(context);
    }

    public static boolean isVodafoneGoldEligible(Context context) {
        return isVodafoneNetwork(context) && !isGoldUser(context);
    }

    public static boolean isGooglePlayAvailable(Context context) {
        try {
            // Looks up the store app's package; only NameNotFoundException maps to false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This method and the next five all return the same store check.
     */
    public static boolean isBillingEnabled(Context context) {
        return isGooglePlayAvailable(context);
    }

    public static boolean isInAppBillingEnabled(Context context) {
        return isGooglePlayAvailable(context);
    }

    public static boolean isIabEnabled(Context context) {
        return isGooglePlayAvailable(context);
    }

    public static boolean canPurchase(Context context) {
        return isGooglePlayAvailable(context);
    }

    public static boolean isBuyNowEnabled(Context context) {
        return isGooglePlayAvailable(context);
    }

    public static boolean isGoldDirectPurchase(Context context) {
        return isGooglePlayAvailable(context);
    }

    // A payment that failed or was cancelled leaves no pending purchase behind.
    public static void reset(Context context) {
        // Removes what AppPreferences.setPurchaseInfo stored, so later reads of "purchase_info"
        // give "".
        AppPreferences.getInstance(context).remove("purchase_info");
    }

    public static boolean isTapjoyEnabled(Context context) {
        // Returns false on every device; the next switch does the same.
        return false;
    }

    public static boolean hasDiscountedPricing(Context context) {
        return false;
    }

    public static boolean shouldShowHomeBanners(Context context) {
        return true;
    }

    public static boolean shouldShowReferral(Context context) {
        // Reads its own "referral" preferences file and gives false until something stores true
        // there.
        return context.getSharedPreferences("referral", Context.MODE_PRIVATE).getBoolean("referral", false);
    }

    public static boolean isNewspaperEnabled(Context context) {
        return true;
    }

    public static boolean isMagazineEnabled(Context context) {
        return true;
    }

    // ---- screens for users who have not signed in

    public static void openLogin(Context context) {
        // The activity is resolved by class name at runtime, so renaming it breaks this only when
        // the call runs, with ActivityNotFoundException.
        Intent intent = new Intent().setClassName(context, "com.evrorex.maglibrary.loginauth.LoginAuthActivity");
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task; an Activity
            // context starts it in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void handleNewUser(Context context) {
        // This method and the five below all open the same login screen.
        openLogin(context);
    }

    public static void promptNewUser(Context context) {
        openLogin(context);
    }

    public static void showNewUserDialog(Context context) {
        openLogin(context);
    }

    public static void showNewUserPrompt(Context context) {
        openLogin(context);
    }

    public static void showNewUserOnboarding(Context context) {
        openLogin(context);
    }

    public static void showWelcome(Context context) {
        openLogin(context);
    }
}
