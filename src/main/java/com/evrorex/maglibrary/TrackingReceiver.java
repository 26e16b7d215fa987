/*
 * Handles an install-referrer broadcast once. While the hasFirstTym preference is true and a
 * referrer is present, it saves the raw referrer to the "referral" preferences, pulls known
 * key=value settings out of it, logs the install through a Flurry session and then clears
 * hasFirstTym. SplashActivity later reads these preferences for its default age settings and its
 * logout check. Age values are also written straight into user_details when that table already
 * exists.
 */
package com.evrorex.maglibrary;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;

import database.DatabaseHelper;

import org.json.JSONObject;

public class TrackingReceiver extends BroadcastReceiver {

    /**
     * Overwritten by each broadcast; null when the Intent has no referrer extra.
     */
    private String referrer = "";
    private String sessionId;
    SharedPreferences referralPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            referrer = intent.getStringExtra("referrer");
            // A missing referrer leaves hasFirstTym true, so a later broadcast can still be
            // handled.
            if (referrer != null && AppPreferences.getInstance(context).getBoolean("hasFirstTym", true)) {

                referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = referralPrefs.edit();
                editor.putString("referrer", referrer);
                // commit() writes synchronously, so the raw referrer is stored before the parsing
                // below.
                editor.commit();


                // Exactly one of three branches runs: key=value parsing, the special-price flag,
                // or the network-based install flag.
                if (referrer.contains("banner") || referrer.contains("age_rating") || referrer.contains("isBlockGoldPopup")
                        || referrer.contains("ageBlocked") || referrer.contains("ageLimit")) {
                    // The referrer path holds &-separated key=value pairs
                    Uri u = Uri.parse(referrer);
                    String[] bannerSplits;
                    String[] replaceSplits;

                    String path = u.getPath();
                    // For example, a path of banner=top&age_rating=12&x splits into three pieces:
                    // x has no value and is skipped, while the other two are stored. Only the text
                    // after the first = is used, so a=b=c stores b.
                    bannerSplits = path != null ? path.split("&") : new String[0];
                    for (int i = 0; i < bannerSplits.length; i++) {
                        if (bannerSplits[i].split("=").length < 2) {
                            continue;
                        }
                        // Keys are matched by prefix, so bannerX=1 is also stored as the banner;
                        // keys matching none of the prefixes are ignored.
                        if (bannerSplits[i].startsWith("banner")) {
                            replaceSplits = bannerSplits[i].split("=");
                            editor.putString("referrer_banner", replaceSplits[1]);
                            editor.commit();
                        } else if (bannerSplits[i].startsWith("age_rating")) {
                            replaceSplits = bannerSplits[i].split("=");
                            editor.putString("referrer_age_rating", replaceSplits[1]);
                            editor.commit();

                            // The table check lets a broadcast that arrives before the database is
                            // set up store only the preference, which SplashActivity's first-run
                            // defaults later copy into user_details.
                            DatabaseHelper database = new DatabaseHelper(context);
                            if (!database.getDatabase().isOpen()) {
                                database.open();
                            }

                            ContentValues values = new ContentValues();
                            values.put("age_rating", replaceSplits[1]);

                            if (database.tableExists("user_details", true)) {
                                database.updateUserDetails(values);
                            }
                        } else if (bannerSplits[i].startsWith("ageBlocked")) {
                            replaceSplits = bannerSplits[i].split("=");
                            editor.putString("referrer_age_block", replaceSplits[1]);
                            editor.commit();

                            DatabaseHelper database = new DatabaseHelper(context);
                            if (!database.getDatabase().isOpen()) {
                                database.open();
                            }

                            ContentValues values = new ContentValues();
                            values.put("age_block", replaceSplits[1]);

                            if (database.tableExists("user_details", true)) {
                                database.updateUserDetails(values);
                            }
                        } else if (bannerSplits[i].startsWith("ageLimit")) {
                            // ageLimit and isBlockGoldPopup are kept in preferences only.
                            replaceSplits = bannerSplits[i].split("=");
                            editor.putString("referrer_age_limit", replaceSplits[1]);
                            editor.commit();
                        } else if (bannerSplits[i].startsWith("isBlockGoldPopup")) {
                            replaceSplits = bannerSplits[i].split("=");
                            editor.putString("referrer_block_gold_popup", replaceSplits[1]);
                            editor.commit();
                        }
                    }
                } else if (referrer.contains("af_sub1") && referrer.contains("mg_special_price")) {
                    editor.putBoolean("referral", true);
                    editor.commit();
                } else {
                    // Sets the install flag at most once, when the network check in AppUtils
                    // passes and the flag is not yet set.
                    Boolean prefVodafoneInstall = referralPrefs.getBoolean("vodafoneInstall", false);
                    if (AppUtils.isVodafoneNetwork(context) && !prefVodafoneInstall) {
                        try {
                            String installMode = referralPrefs.getString("referrer", "");
                            JSONObject installModeJSON = new JSONObject();
                            installModeJSON.put("InstallMode", installMode);
                            editor.putBoolean("vodafoneInstall", true);
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                String aid = "";
                // If the Android ID lookup throws, an empty string is reported instead.
                try {
                    aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sessionId = DeviceUtils.getFlurryApiKey();
                FlurryAgent.onStartSession(context, sessionId);
                AnalyticsTracker2 analyticsTracker2 = new AnalyticsTracker2(context);
                analyticsTracker2.trackInstallReferrer(referrer, aid);
                FlurryAgent.onEndSession(context);

                // Cleared only after the analytics event, and from then on every later broadcast
                // is ignored.
                AppPreferences.getInstance(context).setBoolean("hasFirstTym", false);
            }
        }
    }



}
