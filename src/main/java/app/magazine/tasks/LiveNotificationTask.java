/*
 * Builds this device's notification settings and posts them to the live notification API. The
 * constructor opens the database and loads preferences on the calling thread.
 * sendNotificationSettings collects the push registration id, time zone, device id, user ids,
 * locale, timestamps and the first stored live notification row into thirteen strings. It then
 * starts the task with them, and doInBackground sends them in that same order. Nothing is sent
 * when no network is available.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.evrorex.maglibrary.models.GetLiveNotification;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LiveNotificationTask extends AsyncTask<String, Void, Void> {

    private final String languageKey = "lang_selected";
    private Context context;
    private DatabaseHelper dbHelper;
    private AppPreferences prefs;
    private UserDetails userDetails;
    private ArrayList<GetLiveNotification> liveNotifications;
    private boolean isForced = false;

    public LiveNotificationTask(Context context, boolean isForced) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        prefs = AppPreferences.getInstance(context);
        liveNotifications = new ArrayList<>();

        this.isForced = isForced;
    }

    public void sendNotificationSettings() {
        // execute is reached only inside this branch, and an AsyncTask runs at most once, so a
        // second call on the same instance throws IllegalStateException once the first run has
        // started.
        if (AppUtils.isNetworkAvailable(context)) {

            String reg_id = prefs.getString("reg_id", "0");
            String timezone = TimeZone.getDefault().getID();

            if (userDetails == null) {
                userDetails = dbHelper.getUserDetails();
            }

            String uuID = "";
            String uID = "";
            // Missing or empty ids are sent as "0", and an id equal to "0" stays "0", so only a
            // real value passes through.
            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                if (!userDetails.getUuID().equals("0")) {
                    uuID = userDetails.getUuID();
                } else {
                    uuID = "0";
                }
            } else {
                uuID = "0";
            }

            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                uID = userDetails.getUserID();
            } else {
                uID = "0";
            }

            String visitor_country = userDetails.getCountry_Code();
            String visitor_lang = Locale.getDefault().getLanguage();
            visitor_lang = (visitor_lang == null || visitor_lang.equals("")) ? "en" : visitor_lang;

            String dt = "" + System.currentTimeMillis() / 1000;
            String os = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Calendar gmtDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long validityTimeInSeconds = gmtDate.getTimeInMillis() / 1000;
            String st_time = "" + validityTimeInSeconds;

            // Only the first stored row supplies bn, lmt, sel and time. Each field that is missing
            // or empty falls back to its own default, so a partial row mixes stored and default
            // values.
            liveNotifications = dbHelper.getLiveNotifications();

            String bn = "";
            if (liveNotifications.size() > 0 && liveNotifications.get(0).getBn() != null && !liveNotifications.get(0).getBn().equals("")) {
                bn = liveNotifications.get(0).getBn();
            } else {
                bn = "1";
            }

            String lmt = "";
            if (liveNotifications.size() > 0 && liveNotifications.get(0).getLimit() != null && !liveNotifications.get(0).getLimit().equals("")) {
                lmt = liveNotifications.get(0).getLimit();
            } else {
                lmt = "1";
            }

            String sel = "";
            if (liveNotifications.size() > 0 && (liveNotifications.get(0).getSel() != null && !liveNotifications.get(0).getSel().equals(""))) {
                sel = liveNotifications.get(0).getSel();
            } else {
                sel = "1,1," + "1,1";
            }

            String tim = "";
            if (liveNotifications.size() > 0 && (liveNotifications.get(0).getTime() != null && !liveNotifications.get(0).getTime().equals(""))) {
                tim = liveNotifications.get(0).getTime();
            } else {
                // Every hour of the day, converted to GMT and joined as quoted values
                String t = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00";
                StringBuilder sb = new StringBuilder();
                String[] liveNotiTime = t.split(",");
                for (int i = 0; i < liveNotiTime.length; i++) {

                    String time = liveNotiTime[i];
                    Date date = new Date();
                    // The hour is set on today's local date, keeping the current minutes, and then
                    // printed as a GMT hour. In a zone at GMT+2, local 01 gives "23" and local 00
                    // gives "22".
                    date.setHours(Integer.parseInt(time));

                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String gmtHour = dateFormat.format(date);

                    sb.append("\"" + (String) gmtHour + "\"");
                    sb.append(",");
                }
                // Drops the trailing comma, leaving 24 quoted hours such as "23","00",…,"21","22"
                // for GMT+2.
                tim = sb.toString().substring(0, sb.length() - 1);
            }

            // This array order must match the order doInBackground passes on: reg_id, timezone,
            // device id, country, language, two timestamps, sel, time, limit, bn, uuID, uID.
            execute(new String[]{reg_id, timezone, os, visitor_country, visitor_lang,
                    dt, st_time, sel, tim, lmt, bn, uuID, uID});

        }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            ApiServiceFactory.createLiveApi().sendNotificationSettings(params[0], params[1], params[2], params[3],
                    params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11],
                    params[12]).execute();
        } catch (Exception e) {
            // Failures are only printed and the response is never read, so the caller gets no
            // result either way.
            e.printStackTrace();
        }
        return null;
    }
}
