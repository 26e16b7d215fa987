/*
 * Turns incoming Firebase data messages into stored push records and system notifications, and
 * keeps the device token current. onMessageReceived copies the payload into a Bundle with a
 * millisecond uniqId, hands CleverTap pushes to that SDK, and otherwise reads a JSON "data" field
 * whose "type" picks one show method; every typed branch except the fallback calls recordPush
 * first. The posting methods take the next id from the "notifyID" counter in AppPreferences, use
 * it as notification id and often as PendingIntent request code, and then store it plus one. Image
 * pushes download through downloadImage on a pool thread and post from onPostExecute.
 * showNotification and showBigPictureNotification need the notificationManager field set
 * beforehand.
 */
package com.evrorex.maglibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.search.SearchNewActivity;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import app.magazine.tasks.AppConfigParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates this service. Its instance fields are written while a message is handled and are
 * read again later from onPostExecute callbacks on the main thread.
 */
public class MyGCMListener extends FirebaseMessagingService {


    /**
     * Data map of the latest message. It is assigned in onMessageReceived and read there to find
     * the JSON string stored under "data".
     */
    private Map pushData;
    /**
     * One channel id is shared by every builder in this class. On Android O and later, lights and
     * vibration stay as the channel was first created, while the name and description follow the
     * latest createNotificationChannel call. Because the methods pass different names for this
     * same id, the name the user sees follows whichever method ran last.
     */
    private String channelId = "evrorex_channel";
    /**
     * Holds the message being handled. onMessageReceived sets it before any recordPush call, and
     * recordPush reads its data map through this field, so recordPush depends on a message having
     * arrived first.
     */
    private RemoteMessage remoteMessage;
    /**
     * showNewsNotification and showArticleNotification assign this field. showNotification and
     * showBigPictureNotification then post through it without fetching a manager of their own, so
     * those two only work after one of the setters has run.
     */
    private NotificationManager notificationManager;

    /**
     * Posts a notification whose only given content is the caller's RemoteViews. It reads the
     * shared notifyID counter, posts under that id so earlier notifications stay on screen, and
     * writes back the id plus one only after notify returns.
     */
    private void showNotification(Context context, PendingIntent pi, RemoteViews remoteViews) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationCompat.Builder mBuilder;
        // setDefaults(-1) is DEFAULT_ALL, so sound, vibration and lights follow the system
        // defaults before Android O. From O onward the channel settings below govern instead.
        // Auto-cancel removes the notification once it is tapped.
        mBuilder = new NotificationCompat.Builder(context).setDefaults(-1).setAutoCancel(true);

        int sdk = Build.VERSION.SDK_INT;

        // Android O and later do not post a notification without a channel, so the channel is
        // created or refreshed before the builder is bound to channelId. The same block is
        // repeated in every posting method.
        if (sdk >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Zinely channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern starts with a 100 ms wait and then alternates vibrate and pause
            // durations in milliseconds.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId(channelId);
        }

        // From API 21 the system draws small icons from their alpha channel only, and that level
        // gets its own drawable. Every posting method repeats this check.
        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        } else {
            mBuilder.setSmallIcon(R.drawable.mag_notification);
        }
        mBuilder.setColor(0x3399FF);
        mBuilder.setContentIntent(pi);
        // setContent swaps the standard layout for the caller's RemoteViews. No title or text is
        // set here, so everything the user reads comes from that view.
        mBuilder.setContent(remoteViews);
        mBuilder.setShowWhen(true);
        // The counter write after notify turns, for example, id 41 into a stored 42 for the next
        // push. At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE, as Java int
        // arithmetic does.
        notificationManager.notify(notifyID, mBuilder.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

    /**
     * Posts like showNotification, but from API 21 it adds an expanded big-picture view. Callers
     * pass a label as header and the message as body. A header "A" and a body "B" give collapsed
     * text "A", and an expanded view showing the bitmap under the title "B" with the summary "A".
     * Below API 21 only the collapsed text and the custom view are set.
     */
    private void showBigPictureNotification(Context context, PendingIntent pi, RemoteViews remoteViews,
                                           Bitmap bitmap, String header, String body) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context).setDefaults(-1).setAutoCancel(true);

        int sdk = Build.VERSION.SDK_INT;

        // This is the same channel set-up as in showNotification, so it keeps the channel that
        // every other method uses.
        if (sdk >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Zinely channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setContentIntent(pi);
            mBuilder.setContent(remoteViews);
            mBuilder.setShowWhen(true);
            // Html.fromHtml turns markup in pushed text into styled spans, so tags in header or
            // body are rendered rather than shown literally.
            mBuilder.setContentText(Html.fromHtml(header));
            mBuilder.setColor(0x3399FF);
            // The bitmap passed in is the decoded file from downloadImage, and the caller has
            // already checked that it is non-null.
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap).setBigContentTitle(Html.fromHtml(body))
                    .setSummaryText(Html.fromHtml(header))
            );

        } else {
            mBuilder.setSmallIcon(R.drawable.mag_notification);
            mBuilder.setContentIntent(pi);
            mBuilder.setContent(remoteViews);
            mBuilder.setShowWhen(true);
            mBuilder.setContentText(Html.fromHtml(header));
            mBuilder.setColor(0x3399FF);
        }
        notificationManager.notify(notifyID, mBuilder.build());
        prefs.putInt("notifyID", notifyID + 1);
    }


    /**
     * Posts a text notification whose tap fires an ACTION_VIEW intent for url, so the system picks
     * whichever installed app handles that link. The counter supplies both the notification id and
     * the request code.
     */
    private void showExternalBrowserNotification(Context context, String title, String body, String url) {
        // when is used only by the pre-17 builder below. The other branch reads the clock again.
        long when = System.currentTimeMillis();
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        PendingIntent pi;
        // From Android 12 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. The notification's notifyID is the request code, so each one keeps its own extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, notifyID, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(context, notifyID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The builder is always assigned below, because the two branches together cover every SDK
        // level.
        NotificationCompat.Builder notif = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely Library", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Zinely Library channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationmanager.createNotificationChannel(notificationChannel);
        }

        // BigTextStyle lets a long body expand past one line. setPriority(2) is PRIORITY_MAX,
        // which controls heads-up display before Android O; from O the channel's IMPORTANCE_HIGH
        // applies instead.
        if (Build.VERSION.SDK_INT > 16) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            bigStyle.bigText(body);
            bigStyle.setBigContentTitle(title);
            // setDefaults(1) is DEFAULT_SOUND only, unlike the DEFAULT_ALL used by the custom-view
            // methods above.
            notif = new NotificationCompat.Builder(context)
                    .setPriority(2)
                    .setStyle(bigStyle)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setTicker(body)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF)
                    .setChannelId(channelId);
        } else {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setTicker(body)
                    .setWhen(when)
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF);
        }

        // This replaces the small icon set in either builder chain, so from API 21 the chain's
        // mag_notification is never the one shown.
        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }
        // The local manager is used here rather than the notificationManager field, so this method
        // does not depend on an earlier setter.
        notificationmanager.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

    /**
     * Opens url inside the app's WebPageActivity, passing url, isPush "1" and uniqId as extras.
     * The target is named by package and class strings, so a renamed activity is not caught at
     * compile time.
     */
    private void showInternalBrowserNotification(Context context, String title, String body, String url, String uniqId) {
        long when = System.currentTimeMillis();
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.evrorex.maglibrary", "com.evrorex.maglibrary.pdf.WebPageActivity"));
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity in the task and
        // delivers this intent through onNewIntent, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        intent.putExtra("isPush", "1");
        intent.putExtra("uniqId", uniqId);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notif = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely Library", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Zinely Library channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationmanager.createNotificationChannel(notificationChannel);
        }

        // Same builder shape as showExternalBrowserNotification; only the tap target differs.
        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(body);
            bigStyle.setBigContentTitle(title);
            notif = new NotificationCompat.Builder(context)
                    .setPriority(2)
                    .setStyle(bigStyle)
                    .setTicker(body)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF)
                    .setChannelId(channelId);
        } else {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setTicker(body)
                    .setWhen(when)
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }

        notificationmanager.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

    /**
     * Builds a one-article NewsLiveModel and a DetailedNewsActivity intent. It then posts either
     * an image notification after thumb is downloaded on a pool thread, or a text-only custom
     * notification. From onMessageReceived, sourceName receives the payload's "source_name" and
     * source_name receives its "author", so the header label is built from the author. The method
     * is synchronized on the service instance, but the download and the posting run later, outside
     * that lock.
     */
    private synchronized void showNewsNotification(Context context, String message, String artId,
                                                   String format, String title,
                                                   String srcId, String time, String thumb, String sourceName,
                                                   String source_name, String uniqId) {
        // Must be set before showNotification or showBigPictureNotification runs, because both
        // post through this field.
        notificationManager = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));
        Intent notificap;
        PendingIntent contentIntent = null;

        notificap = new Intent(context, DetailedNewsActivity.class);
        NewsLiveModel newsArticleModel = new NewsLiveModel();
        ArrayList<NewsLiveModel.Article> articles = new ArrayList<>();

        // Article is an inner class, so it is created through the outer model instance. artId is
        // stored as the article url.
        NewsLiveModel.Article articleModel = newsArticleModel.new Article();
        articleModel.setThumb(thumb);
        articleModel.setAddeddate(time);
        articleModel.setSrcname(sourceName);
        articleModel.setUrl(artId);
        articleModel.setSrc_id(srcId);
        articles.add(articleModel);

        newsArticleModel.setArticles(articles);
        // The activity receives a list of one article at tappedPosition 0. loadedCount -1,
        // fragmentPosition 1 and language "en" are the same for every news push.
        notificap.putExtra("newsModel", newsArticleModel);
        notificap.putExtra("tappedPosition", 0);
        notificap.putExtra("categoryId", "");
        notificap.putExtra("loadedCount", -1);
        notificap.putExtra("fragmentPosition", 1);
        notificap.putExtra("language", "en");

        notificap.putExtra("isFromNotification", 1);
        notificap.putExtra("uniqId", uniqId);
        notificap.putExtra("msg", message);
        // A time-based action makes each intent differ under Intent.filterEquals. With request
        // code 0, every news push therefore still gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier one. Two pushes in the
        // same millisecond would share one.
        notificap.setAction(Long.toString(System.currentTimeMillis()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The service is the context here and the request code is 0. Uniqueness comes from the
            // action set above, not from the notifyID counter.
            contentIntent = PendingIntent.getActivity(this, 0, notificap, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, notificap, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {
            // A non-empty thumb takes the download path, and an empty one goes straight to the
            // text-only layout.
            if (!thumb.equals(null) && !thumb.isEmpty()) {
                final PendingIntent finalContentIntent = contentIntent;
                // THREAD_POOL_EXECUTOR keeps this download from queuing behind other AsyncTasks on
                // the default serial executor. onPostExecute runs on the main thread, where the
                // views are filled and posted.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // downloadImage returns a path, "" for an incomplete download or null on
                        // error; a failed first attempt is retried once here, and onPostExecute
                        // sorts out those three cases.
                        String path = downloadImage(thumb);
                        if (path == null || path.isEmpty())
                            path = downloadImage(thumb);
                        return path;
                    }

                    @Override
                    protected void onPostExecute(String file_path) {
                        super.onPostExecute(file_path);
                        // notification_layout has the image slot. The message and the raw label
                        // are both HTML-parsed into their views.
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

                        remoteViews.setTextViewText(R.id.notify_message, Html.fromHtml(message));
                        remoteViews.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(source_name));
                        remoteViews.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                        // "Evrorex News" is shown as it is. Any other source_name is expected as
                        // "prefix-name", and only the part after the first '-' is shown in red:
                        // "News-Daily" gives "Zinely : Daily".
                        if (source_name.equalsIgnoreCase("Evrorex News")) {
                            remoteViews.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(source_name));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                remoteViews.setTextColor(R.id.mTxtEvrorexNews, Color.parseColor("#666666"));
                            }
                        } else {
                            // The label is nested: the inner fromHtml strips markup from the
                            // chosen segment before it is wrapped in two font tags. split("-",
                            // -1)[1] is the text between the first and second '-', so "A-B-C"
                            // shows "B".
                            remoteViews.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("<font color='#666666'>Zinely : </font><font color='red'>" + Html.fromHtml(source_name.contains("-") ? source_name.split("-", -1)[1] : source_name) + "</font>"));
                        }

                        Bitmap imgFromFile = null;
                        // A null or empty path means the last download attempt failed or came back
                        // incomplete.
                        if (file_path != null && !file_path.equals("") && !file_path.isEmpty()) {
                            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                                imgFromFile = BitmapFactory.decodeFile(file_path);
                            } else {
                                imgFromFile = BitmapFactory.decodeFile(file_path);
                            }


                            remoteViews.setImageViewBitmap(R.id.notify_imageView, imgFromFile);
                            remoteViews.setTextViewText(R.id.datenotify, formatCurrentTime("hh:mm a"));
                            // If the file cannot be decoded into a bitmap, nothing is posted for
                            // this push.
                            if (imgFromFile != null)
                                showBigPictureNotification(context, finalContentIntent, remoteViews, imgFromFile,
                                        source_name, message);
                        } else {
                            // When no path came back, even after the retry in the background, the
                            // app icon stands in for the thumbnail and the plain custom
                            // notification is posted.
                            remoteViews.setImageViewBitmap(R.id.notify_imageView, BitmapFactory.decodeResource(getResources(), R.drawable.mag_notification));

                            remoteViews.setTextViewText(R.id.datenotify, formatCurrentTime("hh:mm a"));
                            showNotification(context, finalContentIntent, remoteViews);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumb);
            } else {
                // The text-only variant uses notification_layout_wi and fills it through the view
                // ids ending in wi.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
                remoteViews.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                remoteViews.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                remoteViews.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
                remoteViews.setTextViewText(R.id.datenotifywi, formatCurrentTime("hh:mm a"));
                // The label is set only for a non-empty source_name. Unlike the image variant, the
                // chosen segment is not passed through an inner fromHtml, so its own markup
                // survives.
                if (source_name != null && !source_name.equals("")) {
                    if (source_name.equalsIgnoreCase("Evrorex News"))
                        remoteViews.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(source_name));
                    else
                        remoteViews.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Zinely: <font color='red'>" + (source_name.contains("-") ? source_name.split("-", -1)[1] : source_name) + "</font>"));
                }

                showNotification(context, contentIntent, remoteViews);
            }
        } catch (Exception e) {
            // This catches exceptions thrown while preparing either path in this method, and still
            // posts a minimal custom notification with contentIntent, which is assigned before the
            // try. Exceptions thrown later inside onPostExecute are not caught here, because that
            // code runs after this method has returned.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
            remoteViews.setTextViewText(R.id.notify_message, Html.fromHtml(message));
            remoteViews.setImageViewResource(R.id.notify_imageView, R.drawable.mag_notification);
            showNotification(context, contentIntent, remoteViews);
            e.printStackTrace();
        }
    }


    /**
     * Posts a text notification that opens LibraryMagazineActivity, with library id, library name,
     * uniqId, isPush "1" and message as extras.
     */
    private void showLibraryNotification(Context context, String message, String title, String libraryId, String libraryName, String uniqId) {
        long when = System.currentTimeMillis();
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName("com.evrorex.maglibrary", "com.evrorex.maglibrary.LibraryMagazineActivity"));
        notificationIntent.putExtra("libraryName", libraryName);
        notificationIntent.putExtra("libraryId", libraryId);
        notificationIntent.putExtra("uniqId", uniqId);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        PendingIntent pi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The fallback title is also used when the title is the literal text "null".
        if (title == null || title.isEmpty() || title.equalsIgnoreCase("null"))
            title = "Zinely Library";

        NotificationCompat.Builder notif = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely Library", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Zinely Library channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            bigStyle.bigText(message);
            bigStyle.setBigContentTitle(title);

            notif = new NotificationCompat.Builder(context)
                    .setPriority(2)
                    .setStyle(bigStyle)
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF)
                    .setChannelId(channelId);
        } else {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setWhen(when)
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }
        notificationManager.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

    /**
     * Opens IssueActivityNew for magId with isNewIssue true, after calling prepareMagazine. The
     * PendingIntent uses the service as its context, while the manager comes from the context
     * argument; the callers shown pass the service itself, so both are the same object.
     */
    private void showNewIssueNotification(Context context, String message, String title, String magId, String uniqId) {
        long when = System.currentTimeMillis();
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (title == null || title.isEmpty()) {
            title = "Zinely";
        }
        // prepareMagazine runs before the intent is built and the notification is posted.
        prepareMagazine(context, magId);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.evrorex.maglibrary", "com.evrorex.maglibrary.IssueActivityNew"));
        intent.putExtra("magazine_id", magId);
        intent.putExtra("isNewIssue", true);
        intent.putExtra("isPush", "1");
        intent.putExtra("uniqId", uniqId);
        intent.putExtra("message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code comes from the counter, so a new-issue notification still on screen
            // keeps its own magazine_id extra.
            pi = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notif = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely Library", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Zinely Library channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (Build.VERSION.SDK_INT > 16) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            bigStyle.setBigContentTitle(title);

            // This builder sets no ticker, while the pre-17 branch below does.
            notif = new NotificationCompat.Builder(context)
                    .setPriority(2)
                    .setStyle(bigStyle)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF)
                    .setChannelId(channelId);

        } else {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }
        notificationManager.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

    private void prepareMagazine(Context context, String magazine_id) {
    }

    /**
     * Opens the search screen on the keyword as a topic, falling back to "Zinely Library" when the
     * title is missing.
     */
    private void showRelatedKeywordNotification(Context context, String message, String title, String keyword, String uniqId) {
        long when = System.currentTimeMillis();
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        if (title == null || title.isEmpty())
            title = "Zinely Library";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An explicit class reference is used here, unlike the string ComponentName used
        // elsewhere, so the target activity is checked at compile time.
        Intent intent = new Intent(context, SearchNewActivity.class);
        intent.putExtra("selectedTopic", keyword);

        intent.putExtra("isPush", "1");
        intent.putExtra("uniqId", uniqId);
        intent.putExtra("message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notif = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely Library", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Zinely Library channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (Build.VERSION.SDK_INT > 16) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            bigStyle.bigText(message);
            bigStyle.setBigContentTitle(title);

            notif = new NotificationCompat.Builder(context)
                    .setPriority(2)
                    .setStyle(bigStyle)
                    .setContentText(message)
                    .setContentTitle(title)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF)
                    .setChannelId(channelId);

        } else {
            notif = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }
        notificationManager.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

    /**
     * Opens MainActivity1 in its shared_articles mode with magazine, issue and article ids. With
     * an image URL, the image is downloaded once with no retry, unlike showNewsNotification, and
     * only a decodable file leads to a big-picture post. Without an image URL, a text-only custom
     * notification is posted at once. An exception thrown before the task starts is printed and
     * swallowed, so nothing is posted then.
     */
    private void showArticleNotification(Context context, String magId, String issId, String artId, final String img, final String title, final String message, final String uniqId) {
        PendingIntent contentIntent = null;
        try {

            notificationManager = ((NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE));
            Intent notificap = new Intent(context, MainActivity1.class);
            notificap.putExtra("article", "");
            notificap.putExtra("position", 0);
            notificap.putExtra("from", "shared_articles");
            notificap.putExtra("uniqId", uniqId);
            notificap.putExtra("mag_id", magId);
            notificap.putExtra("issue_id", issId);
            notificap.putExtra("art_id", artId);
            notificap.putExtra("isFromNotification", 1);
            // As in showNewsNotification, the time-based action keeps each PendingIntent distinct
            // even though they all use request code 0.
            notificap.setAction(System.currentTimeMillis() + "");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, 0, notificap, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, notificap, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            final PendingIntent finalContentIntent = contentIntent;

            // A null or empty img takes the text-only branch below.
            if (img != null && !img.isEmpty()) {
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // The result is a path, "" or null, and all three reach onPostExecute,
                        // where only a decodable file produces a notification.
                        return (downloadImage(img));
                    }

                    @Override
                    protected void onPostExecute(String file_path) {
                        super.onPostExecute(file_path);

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                                R.layout.notification_layout);
                        remoteViews.setTextViewText(R.id.notify_message, Html.fromHtml(message));
                        remoteViews.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                        if (title != null && !title.equals("")) {
                            // "Evrorex Article" is the title type 7 pushes get when no keyword
                            // came with them. Any other title, a pushed keyword, is shown after
                            // "Zinely:" in red.
                            if (title.equalsIgnoreCase("Evrorex Article"))
                                remoteViews.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(title));
                            else
                                remoteViews.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("Zinely: <font color='red'>" + title + "</font>"));
                        }

                        Bitmap imgFromFile = null;
                        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                            imgFromFile = BitmapFactory.decodeFile(file_path);
                        } else {
                            imgFromFile = BitmapFactory.decodeFile(file_path);
                        }

                        // The bitmap is placed even when decoding failed, but these views are
                        // posted only when the bitmap is non-null.
                        remoteViews.setImageViewBitmap(R.id.notify_imageView, imgFromFile);
                        remoteViews.setTextViewText(R.id.datenotify, formatCurrentTime("hh:mm a"));
                        if (imgFromFile != null)
                            showBigPictureNotification(context, finalContentIntent, remoteViews, imgFromFile,
                                    title, message);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, img);
            } else {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.notification_layout_wi);
                remoteViews.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                remoteViews.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                if (title != null && !title.equals("")) {
                    if (title.equalsIgnoreCase("Evrorex Article"))
                        remoteViews.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(title));
                    else
                        remoteViews.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Zinely: <font color='red'>" + title + "</font>"));
                }

                remoteViews.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
                remoteViews.setTextViewText(R.id.datenotifywi, formatCurrentTime("hh:mm a"));

                showNotification(context, finalContentIntent, remoteViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats the current moment with the default locale and time zone and then upper-cases it, so
     * "hh:mm a" gives text such as "09:05 PM". A new SimpleDateFormat is built on every call,
     * because that class is not thread-safe and the method is called from both the messaging
     * thread and the main thread.
     */
    public static String formatCurrentTime(String timePattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // toUpperCase also upper-cases any letters that the pattern itself produces, such as the
        // am/pm marker.
        return sdf.format(calendar.getTime()).toUpperCase();
    }

    // Returns the local path of the downloaded image, "" if the download was incomplete, null on error
    public synchronized static String downloadImage(String stringUrl) {
        // filePath stays "" unless every announced byte arrived, which gives callers the three-way
        // result of path, "" or null. Because the method is static synchronized, it locks on the
        // class, so downloads run one at a time even though callers start them on the thread pool.
        String filePath = "";
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(stringUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // The request is opened before the folder is checked, so an unreachable host throws
            // here, null is returned and nothing is created on disk.
            connection.connect();
            // Images go under a hidden ".EvrorexImages" folder of EvrorexApp.basePath, created
            // only when it is missing.
            String basePath = EvrorexApp.basePath;
            File dirPath = new File(basePath + "/.EvrorexImages");
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            int index = stringUrl.replace(" ", "%20").replace("'", "\\'").lastIndexOf('/');
            String fileName = stringUrl.replace(" ", "%20").replace("'", "\\'").substring(index + 1);
            File downloadingPath = new File(dirPath.getAbsolutePath() + "/" + fileName);
            fos = new FileOutputStream(downloadingPath.getPath());
            is = connection.getInputStream();
            // The copy runs in 1 KB chunks until read reports the end of the stream, counting
            // bytes for the completeness check below.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            int totalSize = connection.getContentLength();
            int downloadedSize = 0;
            while ((bytesRead = is.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
                downloadedSize += bytesRead;
            }
            fos.close();
            // getContentLength is -1 when the server sends no length, and such a download returns
            // "" even though the file was written. A short download also leaves its partial file
            // on disk while returning "".
            if (downloadedSize == totalSize) {
                filePath = downloadingPath.getPath();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, an HTTP error status surfacing from
            // getInputStream, or a write error, returns null. The finally block still runs.
            e.printStackTrace();
            return null;
        } finally {
            // On success fos is closed a second time here; closing an already closed
            // FileOutputStream has no effect.
            closeQuietly(fos);
            closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return filePath;
    }

    /**
     * Closes c when it is non-null and only prints a failure, so cleanup in a finally block cannot
     * replace the method's own result or exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Stores the push in the local database and broadcasts that a push arrived
    private void recordPush(String type, String message, String title, String data, String uniq_id, String ed,
                            String pd, String image, String keyword, Bundle pushMessage) {
        // A helper is created for each call and opened only when its database is not open yet.
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(MyGCMListener.this);
        if (!mDatabaseHelper.getDatabase().isOpen()) {
            mDatabaseHelper.open();
        }
        // ed and pd are Unix times in seconds. A missing, empty or "0" ed becomes now plus five
        // days (86400 × 5 = 432000 s), so a push at 1,700,000,000 gets ed 1,700,432,000. A missing
        // pd becomes now.
        if (ed == null || ed.isEmpty() || ed.equals("0"))
            ed = String.valueOf(((System.currentTimeMillis()) / 1000) + (86400 * 5));
        if (pd == null || pd.isEmpty() || pd.equals("0"))
            pd = String.valueOf((System.currentTimeMillis()) / 1000);
        StringBuffer sb = new StringBuffer();
        try {
            // This reads the remoteMessage field, so the field must already hold the current
            // message. A null field throws into the catch below, and nothing is stored.
            Map<String, String> keyearr = remoteMessage.getData();
            for (Map.Entry<String, String> entry : keyearr.entrySet())
                sb.append(entry.getKey() + ":" + entry.getValue() + ",");

            // Only a non-empty message is stored and announced. The broadcast is sent after the
            // insert, so the row exists by the time receivers get it. A null message throws into
            // the catch.
            if (!message.isEmpty()) {
                mDatabaseHelper.insertPushNotification(type, image, message, title, data, uniq_id, pd, ed, keyword);
                Intent intent = new Intent();
                intent.setAction("com.evrorex.pushreceived");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller still goes on to show the
            // notification after a failed insert.
            e.printStackTrace();
            JSONObject object = new JSONObject();
            try {
                object.put("pushMessage", pushMessage.toString());

                object.put("type", type);

            } catch (JSONException jexp) {
                jexp.printStackTrace();
            }

        }
    }

    /**
     * Refreshes the stored app config from the network and decides, off the main thread, whether
     * to post a notification that opens HomeActivity with showGoldPopup set. The background task
     * returns true when the response is non-empty and either the stored user id is null, empty or
     * "0", or hasSubscription(uuid, "1") is false. It returns false for an empty response, for a
     * user that has that subscription, or on any exception.
     */
    public void showGoldPushNotification(String message, String title, String uniqId) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    String response = null;

                    // execute() is the blocking Retrofit call, which is allowed only because this
                    // runs on a pool thread. A null body makes body.string() throw, which ends in
                    // false.
                    Response<ResponseBody> callSync = ApiServiceFactory.createDevMobileClApi().getAppConfigAndroid().execute();
                    ResponseBody body = callSync.body();
                    response = body.string();
                    DatabaseHelper mDatabaseHelper = new DatabaseHelper(MyGCMListener.this);
                    if (!mDatabaseHelper.getDatabase().isOpen()) {
                        mDatabaseHelper.open();
                    }
                    if (response != null && !response.isEmpty()) {
                        AppConfigModel appConfigModel = new AppConfigParser().parse(response);
                        if (appConfigModel != null) {
                            // The old config is deleted only when parsing produced a model, and
                            // right before the new one is inserted, so a failed parse keeps the
                            // previous config.
                            mDatabaseHelper.deleteAppConfig();
                            mDatabaseHelper.insertAppConfig(appConfigModel.getIssues(), appConfigModel.getMags(), appConfigModel.getFree_trial(),
                                    appConfigModel.getBanners(), appConfigModel.getDefault_banner(),
                                    appConfigModel.getHomeTexts(), appConfigModel.getIssueTexts(), appConfigModel.getIsTrialAvailable());

                            // These three flags are copied into preferences from the same model,
                            // each time a fresh config is stored.
                            AppPreferences.getInstance(MyGCMListener.this).putString("isFreeTrialAvailable", appConfigModel.getIsTrialAvailable());
                            AppPreferences.getInstance(MyGCMListener.this).putString("isFamilyOfferAvailable", appConfigModel.getIsOfferAvailable());
                            AppPreferences.getInstance(MyGCMListener.this).putString("isGoldOfferAvailable", appConfigModel.getIsGoldOfferAvailable());
                        }

                        // The user check runs even when parsing returned no model, as long as the
                        // response text was non-empty.
                        UserDetails userDetailsModel = mDatabaseHelper.getUserDetails();

                        if (userDetailsModel.getUserID() == null || userDetailsModel.getUserID().isEmpty()
                                || userDetailsModel.getUserID().equals("0")) {
                            return true;
                        } else {
                            boolean isGoldOfferAvailable = mDatabaseHelper.hasSubscription(userDetailsModel.getUuID(), "1");
                            if (!isGoldOfferAvailable) {
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The result is never null, since doInBackground returns only true or false. This
                // runs on the main thread, where the notification is built and posted.
                if (result) {
                    AppPreferences prefs = AppPreferences.getInstance(MyGCMListener.this);
                    int notifyID = prefs.getInt("notifyID");

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("showGoldPopup", true);
                    intent.putExtra("uniqId", uniqId);
                    intent.setComponent(new ComponentName("com.evrorex.maglibrary", "com.evrorex.maglibrary.HomeActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pi;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pi = PendingIntent.getActivity(MyGCMListener.this, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pi = PendingIntent.getActivity(MyGCMListener.this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    NotificationManager notificationManager;
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // The channel name and description differ from those in the other methods
                        // but use the same channelId, so they rename the shared channel.
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);

                        notificationChannel.setDescription("This is my channel");
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        notificationChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    String nTitle = title;
                    NotificationCompat.Builder notif;
                    if (Build.VERSION.SDK_INT > 16) {
                        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                        bigStyle.bigText(message);
                        bigStyle.setBigContentTitle(title);
                        notif = new NotificationCompat.Builder(MyGCMListener.this)
                                .setPriority(2)
                                .setContentTitle(nTitle)
                                .setContentText(message)
                                .setStyle(bigStyle)
                                .setTicker(message)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(pi)
                                .setDefaults(1)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.mag_notification)
                                .setColor(0x3399FF)
                                .setChannelId(channelId);
                    } else {
                        // The pre-17 branch sets neither a ticker nor the big text style.
                        notif = new NotificationCompat.Builder(MyGCMListener.this)
                                .setContentTitle(nTitle)
                                .setContentText(message)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(pi)
                                .setDefaults(1)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.mag_notification)
                                .setColor(0x3399FF);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        notif.setSmallIcon(R.drawable.notification_icon);
                    } else {
                        notif.setSmallIcon(R.drawable.mag_notification);
                    }

                    notificationManager.notify(notifyID, notif.build());
                    prefs.putInt("notifyID", notifyID + 1);

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fallback for push types without their own branch. It opens SplashActivity with no extras and
     * reads and advances the shared counter like the other methods.
     */
    public void showGenericNotification(Context context, String message, String title) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.evrorex.maglibrary", "com.evrorex.maglibrary.SplashActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (title == null || title.isEmpty()) {
            title = "Zinely";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Zinely channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager1.createNotificationChannel(notificationChannel);
        }

        // No setDefaults or setPriority call is made, so this builder adds no default sound or
        // vibration of its own.
        NotificationCompat.Builder notif = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(0x3399FF);

        // The channel id is attached only from API 21, which still covers every O-or-later device
        // where a channel is required.
        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
            notif.setChannelId(channelId);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }

        notificationManager1.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }


    /**
     * Entry point for each FCM message. FirebaseMessagingService calls it on a worker thread, not
     * the main thread, so the database writes below run off the main thread.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.v("MyGCMListener", "Push notification received...");

        // When the data map is empty, all handling below is skipped and only the log line above
        // runs.
        if (message.getData().size() > 0) {
            pushData = message.getData();
            Log.v("@@@ fcm map ", "Received Datas: " + pushData);
            // Stored before any recordPush call, because recordPush reads the data map through
            // this field.
            this.remoteMessage = message;
            JSONObject data = new JSONObject();
            // The flag is set for every data message, including CleverTap pushes and payloads that
            // later fail to parse.
            AppPreferences.getInstance(this).putBoolean("Notification_Dot_Enable", true);
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            // uniqId is the arrival time in milliseconds and is used for CleverTap pushes. The
            // typed branches below use the payload's own uniq_id instead.
            String uniqId = String.valueOf(System.currentTimeMillis());
            extras.putString("uniqId", uniqId);
            // CleverTap reports whether the bundle came from its campaigns. Those pushes are
            // rendered by the SDK and never reach the typed branches.
            boolean isFromZettaURM = CleverTapAPI.getNotificationInfo(extras).fromCleverTap;
            if (isFromZettaURM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later, a wzrk_cid key names the channel the SDK posts into, so that
                    // channel is created first, using the value as both its id and its name.
                    if (extras.containsKey("wzrk_cid")) {
                        CleverTapAPI.createNotificationChannel(
                                getApplicationContext(), extras.getString("wzrk_cid"),
                                extras.getString("wzrk_cid"), "Zinely Push",
                                NotificationManager.IMPORTANCE_MAX, true
                        );
                    }
                }
                // The SDK builds and posts the notification from extras itself; this method posts
                // nothing of its own for these pushes.
                CleverTapAPI.createNotification(getApplicationContext(), extras);
                try {
                    // The deep link in wzrk_dl is checked when its host matches the fixed site
                    // name. Path segments such as [x, "mag", "123"] pass "123" to prepareMagazine.
                    // A link with too few segments throws and is caught below, and recording still
                    // follows.
                    Uri wzrkUrl = Uri.parse(extras.getString("wzrk_dl"));
                    if (wzrkUrl != null) {
                        String host = wzrkUrl.getHost();
                        if (host != null && host.equalsIgnoreCase("www.zinely.example")) {
                            List<String> path = wzrkUrl.getPathSegments();
                            if (path.size() > 0 && path.get(1).equalsIgnoreCase("mag")) {
                                prepareMagazine(this, path.get(2));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // CleverTap pushes are recorded as type "-1", with nm as the message, nt as the
                // title and the deep link as data. wzrk_bp, when present, becomes the stored
                // image. ed and pd are passed empty, so recordPush fills in its defaults.
                if (extras.containsKey("wzrk_bp")) {
                    recordPush("-1", extras.getString("nm"), extras.getString("nt"),
                            extras.getString("wzrk_dl"), uniqId, "", "", extras.getString("wzrk_bp"),
                            "0", extras);
                } else {
                    recordPush("-1", extras.getString("nm"), extras.getString("nt"),
                            extras.getString("wzrk_dl"), uniqId, "", "", "", "0", extras);
                }
            } else {

                String alert = "";
                String type = "";
                try {
                    // The custom payload carries its fields as a JSON string under "data". Without
                    // it, data stays an empty object, has("type") is false, and nothing is stored
                    // or shown.
                    if (pushData.get("data") != null)
                        data = new JSONObject(pushData.get("data").toString());
                    if (data.has("type")) {
                        type = data.getString("type");
                        // Each branch reads its keys with getString, which throws JSONException on
                        // a missing key. That jumps to the outer catch, so a push missing any
                        // listed key is neither recorded nor shown.
                        if (type != null && !type.isEmpty()) {
                            alert = data.getString("message");
                            // Type "2" announces a new issue for mag_id.
                            if (type.equals("2")) {
                                String message1 = data.getString("message");
                                String title1 = data.getString("title");
                                String mag_id = data.getString("mag_id");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                if (title1 == null || title1.isEmpty())
                                    title1 = "Zinely";
                                // In every typed branch the push is recorded before it is
                                // displayed, so the record stays even if showing fails. Display
                                // failures go to ErrorLogger and leave a Crashlytics log line
                                // naming the branch.
                                recordPush(type, message1, title1, mag_id, uniq_id, ed, pd, "", "0", extras);
                                try {
                                    showNewIssueNotification(this, message1, title1, mag_id, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateNotificationNewIssue");
                                }
                            } else if (type.equals("3")) {
                                String message1 = data.getString("message");
                                String art_id = data.getString("art_id");
                                String format = data.getString("format");
                                String title1 = data.getString("title");
                                String src_id = data.getString("src_id");
                                String time = data.getString("time");
                                String thumb_url = data.getString("thumb_url");
                                String source_name = data.getString("source_name");
                                String source = data.getString("author");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                // Six values are packed with the "@@#" separator in this order:
                                // thumb_url, time, source_name, art_id, src_id, message. For
                                // example "t.jpg", "10", "S", "a1", "s1" and "Hi" give
                                // "t.jpg@@#10@@#S@@#a1@@#s1@@#Hi".
                                String ret1 = thumb_url + "@@#" + time + "@@#" + source_name + "@@#" +
                                        art_id + "@@#" + src_id + "@@#" + message1;
                                if (title1 == null || title1.isEmpty())
                                    title1 = "Zinely";
                                recordPush("3", message1, title1, ret1, uniq_id, ed, pd, thumb_url, "0", extras);
                                try {
                                    // Argument order matters here: source_name fills the
                                    // sourceName parameter, and source, the author field, fills
                                    // the source_name parameter that drives the label.
                                    showNewsNotification(this, message1, art_id, format, title1, src_id, time,
                                            thumb_url, source_name, source, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateNewsNotification");
                                }
                            } else if (type.equalsIgnoreCase("4")) {
                                String msg = data.getString("message");
                                String cid = data.getString("cid");
                                String cname = data.getString("cname");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");

                                // Packed as cid, cname, message and the literal type "4". The
                                // record title is fixed whatever the payload holds.
                                String cid_itemDisplay = cid + "@@#" + cname + "@@#" + msg + "@@#" + "4";
                                recordPush("4", msg, "Zinely Offer", cid_itemDisplay, uniq_id, ed, pd, "", "0", extras);
                                try {
                                    showOfferNotification(this, msg, "Zinely", cid, cname, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateNotificationOffer");
                                }
                            } else if (type.equalsIgnoreCase("5")) {
                                String msg = data.getString("message");
                                String libraryId = data.getString("libraryId");

                                String libraryName = data.getString("libraryName");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                // libraryId and libraryName are joined by "@@#", so "12" and
                                // "North" give "12@@#North".
                                String magStr = libraryId + "@@#" + libraryName;
                                recordPush("5", msg, "Zinely", magStr, uniq_id, ed, pd, "", "0", extras);
                                try {
                                    showLibraryNotification(this, msg, "Zinely", libraryId, libraryName, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateNotificationLibrary");
                                }
                            } else if (type.equalsIgnoreCase("6")) {
                                String msg = data.getString("message");
                                String keyword = data.getString("keyword");
                                String uniq_id = data.getString("uniq_id");
                                // ed and pd are read inline, so a missing one aborts the branch
                                // before anything is recorded, as in the other branches.
                                recordPush("6", msg, "Zinely", keyword, uniq_id, data.getString("ed"), data.getString("pd"),
                                        "", "0", extras);
                                try {
                                    showRelatedKeywordNotification(this, msg, "Zinely", keyword, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateNotificationRelatedKeyword");
                                }
                            } else if (type.equalsIgnoreCase("7")) {
                                String mag_id = data.getString("magid");
                                String issue_id = data.getString("issid");
                                String article_id = data.getString("artid");
                                String image = data.getString("image");
                                String msg = data.getString("msg");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                // This title is kept unless the payload has a keyword. data.get
                                // returns the raw JSON value, so a keyword that is not a string
                                // makes the cast throw, and the outer catch drops the whole push.
                                String title1 = "Evrorex Article";

                                if (data.has("keyword")) {
                                    title1 = (String) data.get("keyword");
                                }

                                // Tracking runs before recordPush, so it happens even if recording
                                // or display fails afterwards.
                                AnalyticsTracker2 at2 = new AnalyticsTracker2(this);
                                at2.track(article_id, mag_id, issue_id);
                                // magid, issid and artid are joined by "@@#", so "m1", "i2" and
                                // "a3" give "m1@@#i2@@#a3".
                                String artStrr = mag_id + "@@#" + issue_id + "@@#" + article_id;
                                recordPush("7", msg, title1, artStrr, uniq_id, ed, pd, image, "0", extras);
                                try {
                                    showArticleNotification(this, mag_id, issue_id, article_id, image, title1, msg, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("getArticles");
                                }
                            } else if (type.equalsIgnoreCase("8")) {
                                String msg = data.getString("message");
                                String title1 = data.getString("title");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                if (title1 == null || title1.isEmpty())
                                    title1 = "Zinely";
                                recordPush("8", msg, title1, "", uniq_id, ed, pd, "", "0", extras);
                                try {
                                    // This only starts the background task. The catch here sees
                                    // failures in starting it, not the network or database errors,
                                    // which the task handles itself.
                                    showGoldPushNotification(msg, title1, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateGoldPush");
                                }
                            } else if (type.equalsIgnoreCase("15")) {
                                String msg = data.getString("message");
                                String title1 = data.getString("title");
                                String url = data.getString("url");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                if (title1 == null || title1.isEmpty())
                                    title1 = "Zinely";
                                // Type "15" stores the url as data and opens it inside the app.
                                recordPush("15", msg, title1, url, uniq_id, ed, pd, "", "0", extras);
                                try {
                                    showInternalBrowserNotification(this, title1, msg, url, uniq_id);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateInternalBrowserNotification");
                                }
                            } else if (type.equalsIgnoreCase("16")) {
                                String msg = data.getString("message");
                                String title1 = data.getString("title");
                                String url = data.getString("url");
                                String uniq_id = data.getString("uniq_id");
                                String ed = data.getString("ed");
                                String pd = data.getString("pd");
                                if (title1 == null || title1.isEmpty())
                                    title1 = "Zinely";

                                recordPush("16", msg, title1, url, uniq_id, ed, pd, "", "0", extras);
                                try {
                                    // The external-browser variant takes no uniq_id, so here the
                                    // id is only stored by recordPush.
                                    showExternalBrowserNotification(this, title1, msg, url);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateExternalBrowserNotification");
                                }
                            } else {
                                // Any other type is shown through the generic notification but
                                // never recorded. data.get throws when message or title is
                                // missing, and a value that is not a string makes the cast throw;
                                // both end in the outer catch.
                                String msg = (String) data.get("message");

                                String title = (String) data.get("title");
                                String t = title;
                                if (title == null || title.isEmpty())
                                    t = "Zinely";
                                try {
                                    showGenericNotification(this, msg, t);
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    FirebaseCrashlytics.getInstance().log("generateNotification");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or dispatch failure is logged here, and the notification dot flag
                    // set earlier stays true.
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs when FCM issues a new registration token. The token is saved as reg_id and handed to
     * CleverTap's default instance, which can be null when that SDK is not set up. Failures are
     * only printed, so a token update never crashes the service.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {
            AppPreferences prefs = AppPreferences.getInstance(this);
            prefs.putString("reg_id", s);
            CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(this);
            if (clevertapDefaultInstance != null) {
                clevertapDefaultInstance.pushFcmRegistrationId(s, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens MagazineCategoryActivity for the category cid and cname with flag 4, plus isPush,
     * uniqId and message as extras. An empty title falls back to a fixed text, and the counter
     * supplies both id and request code.
     */
    public void showOfferNotification(Context context, String message, String title,
                                      String cid, String cname, String uniqId) {
        long when = System.currentTimeMillis();
        if (title == null || title.isEmpty())
            title = "Zinely Library";
        AppPreferences prefs = AppPreferences.getInstance(context);
        int notifyID = prefs.getInt("notifyID");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.evrorex.maglibrary", "com.evrorex.maglibrary.MagazineCategoryActivity"));

        intent.putExtra("categoryname", cname);
        intent.putExtra("categoryid", cid);
        intent.putExtra("flag", 4);
        intent.putExtra("isPush", "1");
        intent.putExtra("uniqId", uniqId);
        intent.putExtra("message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notif = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Zinely Library", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Zinely Library channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (Build.VERSION.SDK_INT > 16) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            bigStyle.setBigContentTitle(title);
            notif = new NotificationCompat.Builder(context)
                    .setPriority(2)
                    .setStyle(bigStyle)
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF)
                    .setChannelId(channelId);
        } else {
            // Below API 17 the content title is the literal "Offer", so the title argument is not
            // shown on those versions.
            notif = new NotificationCompat.Builder(context)
                    .setContentText(message)
                    .setTicker(message)
                    .setContentTitle("Offer")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setDefaults(1)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399FF);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            notif.setSmallIcon(R.drawable.notification_icon);
        } else {
            notif.setSmallIcon(R.drawable.mag_notification);
        }

        notificationManager.notify(notifyID, notif.build());
        prefs.putInt("notifyID", notifyID + 1);
    }

}
