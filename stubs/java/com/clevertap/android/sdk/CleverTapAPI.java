// Stand-in for com.clevertap.android.sdk.CleverTapAPI (CleverTap engagement/push service): keeps a
// local device id, makes notification channels and shows CleverTap pushes; nothing is sent.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.pushnotification.NotificationInfo;

import java.util.UUID;

public class CleverTapAPI {

    private static CleverTapAPI defaultInstance;

    private final Context context;
    private String fcmRegistrationId;

    private CleverTapAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        // This stub always makes an instance, whereas the SDK gives null when the manifest lacks
        // the CleverTap account id or token.
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI(context);
        }
        return defaultInstance;
    }

    /** The device id, made once and kept in the stand-in's own preferences. */
    public String getCleverTapID() {
        SharedPreferences prefs = context.getSharedPreferences("WizRocket", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = "__" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
        // Only remembers the token, or clears it when register is false; the SDK also sends it to
        // CleverTap.
        fcmRegistrationId = register ? fcmId : null;
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        boolean fromCleverTap = extras != null && extras.containsKey("wzrk_pid");
        return new NotificationInfo(fromCleverTap, fromCleverTap && extras.containsKey("nm"));
    }

    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName, String channelDescription, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.setShowBadge(showBadge);
        manager.createNotificationChannel(channel);
    }

    /** Shows a CleverTap push: title "nt" (the app name when absent), message "nm". */
    public static void createNotification(Context context, Bundle extras) {
        NotificationInfo info = getNotificationInfo(extras);
        if (!info.shouldRender) {
            return;
        }
        String title = extras.getString("nt");
        if (title == null || title.isEmpty()) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String channelId = extras.getString("wzrk_cid", "");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(extras.getString("nm"))
                .setAutoCancel(true);
        if (launch != null) {
            launch.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }
}
