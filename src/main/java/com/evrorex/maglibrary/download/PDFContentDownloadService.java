/*
 * Runs a background service that downloads PDF files in sequence from a queue and reports each
 * step as a broadcast on contentAction, with an int "type" extra: 6 queued, 0 progress, 1
 * completed, 9 failed, 4 cancelled. onStartCommand appends requests, and startDownloads launches a
 * ContentDownloadTask only when the queue holds one entry. That task's thread runs
 * downloadResource, downloadFile and advanceQueue as a chain that takes each next head until the
 * queue empties and tearDown stops the service. queue is shared by the main thread and that worker
 * and is locked wherever it changes.
 */
package com.evrorex.maglibrary.download;

import android.accounts.NetworkErrorException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evrorex.maglibrary.ConnectionChangeReceiver;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.SharingActivity;
import com.evrorex.maglibrary.utils.EvrorexApp;

import tracking.PageSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import content.ContentResource;
import com.evrorex.maglibrary.utils.AppUtils;
import state.DownloadState;

public class PDFContentDownloadService extends Service implements
        ConnectionChangeReceiver.ConnectivityListener {
    public static String contentAction = "com.dci.maglibrary.content";
    public static String serviceAction = "com.dci.evrorex.PDFContentDownloadService";
    private ContentResource currentResource;


    private PageSource downloadManager;

    /**
     * Set by onStartCommand and cleared by tearDown and onDestroy; onConnectivityChanged restarts
     * downloads only while it is true.
     */
    private boolean running = false;
    private int retryCount = 0;

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;

    private final int notificationId = 121;


    /**
     * Pending requests in arrival order; index 0 is the resource being downloaded, and only
     * advanceQueue removes it once that download ends.
     */
    private ArrayList<ContentResource> queue = new ArrayList<ContentResource>();
    private ArrayList<ContentResource> backupQueue = new ArrayList<ContentResource>();

    private Throwable lastError = null;
    private boolean paused = false;

    private int completedCount = 0;
    private int failedCount = 0;

    private ConnectionChangeReceiver connectionReceiver;
    private UpdateReceiver updateReceiver;
    private IntentFilter updateFilter = null;

    private int concurrency = 1;
    private int queueSize = 0;
    private int requestCounter = 444;
    private boolean connectionInitialized = false;
    private boolean stopRequested = false;
    /**
     * Written on the download thread in downloadFile and read in advanceQueue to decide whether
     * the finished head gets a completed broadcast; volatile makes the write visible across
     * threads.
     */
    private volatile boolean currentFailed = false;
    /**
     * Stays true from launch until doInBackground returns, which covers the whole download chain,
     * so a reconnect does not start a second chain.
     */
    private volatile boolean taskRunning = false;


    Handler handler = new Handler();
    /**
     * Posting this would cancel every queued download and stop the service; onConnectivityChanged
     * removes any pending post once the connection returns.
     */
    Runnable queueRunnable = new Runnable() {
        @Override
        public void run() {
            cancelAll();
        }
    };

    private void shutdown() {
        tearDown();
    }

    private void setupNotification() {

        // Prepares the progress notification without posting it; on O and later its channel "121"
        // is registered before the builder uses that id.
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "121";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "magChannel",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("magDownloadChannel");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Both branches end at high priority, because the later setPriority call overrides the low
        // one set first.
        if (Build.VERSION.SDK_INT > 16) {
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            }
            notificationBuilder
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentTitle("1 of 3 of issues is downloading")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(3381759);
            notificationBuilder.setChannelId(CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_HIGH);
        } else {
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            }
            notificationBuilder
                    .setContentTitle("1 of 3 of issues is downloading")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(3381759)
                    .setPriority(Notification.PRIORITY_HIGH);
        }


        if (Build.VERSION.SDK_INT >= 21) {
            notificationBuilder.setSmallIcon(R.drawable.mag_notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.mag_notification);
        }

        // Tapping the notification opens SharingActivity with fromDownload set to "yes" and to set
        // to "home".
        Intent notificationIntent = new Intent(getApplicationContext(),
                SharingActivity.class);
        notificationIntent.putExtra("fromDownload", "yes");
        notificationIntent.putExtra("to", "home");

        PendingIntent pending = null;
        // From Android 12 (S) a PendingIntent needs an explicit mutability flag, so FLAG_IMMUTABLE
        // is used there; older versions use FLAG_UPDATE_CURRENT so a rebuilt intent refreshes its
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             pending = PendingIntent.getActivity(this,
                    1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }else{
             pending = PendingIntent.getActivity(this,
                    1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        notificationBuilder.setContentIntent(pending);
    }

    private void startDownloads() {
        // Runs with queue locked, right after an add. A size of exactly one means nothing was in
        // progress, so the new entry becomes currentResource and a task starts.
        if (queue != null && queue.size() == 1) {
            currentResource = queue.get(0);
            sendQueuedBroadcast(currentResource);
            taskRunning = true;
            new ContentDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (queue != null && queue.size() > 1) {
            ArrayList<ContentResource> tempQus = new ArrayList<>(queue);
            Iterator<ContentResource> it = tempQus.iterator();
            while (it.hasNext()) {
                ContentResource tempRes = it.next();

                if (!currentResource.getResourceId().equalsIgnoreCase(tempRes.getResourceId())) {
                    sendQueuedBroadcast(tempRes);
                }
            }
            tempQus.clear();

        }
    }


    /**
     * Runs the download chain on the shared thread pool, keeping network and disk work off the
     * main thread.
     */
    public class ContentDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                downloadResource(currentResource);
            } finally {
                // Cleared in finally, so even when an exception escapes the chain,
                // onConnectivityChanged can still start a new task.
                taskRunning = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }

    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    private void downloadFile(File file, File dir, String url) throws IOException {

        // Bytes go to 0.pdf.download and become 0.pdf only after a complete read, so
        // downloadResource, which skips any resource whose 0.pdf exists, does not take a partial
        // file as finished.
        File temp = new File(dir, "0.pdf.download");
        FileOutputStream fos_1 = null;
        InputStream in = null;
        try {
            fos_1 = new FileOutputStream(temp);

            // With no connection no request is made; the NetworkErrorException thrown below is
            // caught together with I/O failures.
            if (AppUtils.isConnected(getApplicationContext())) {
                URL u = new URL(url);

                HttpURLConnection con = (HttpURLConnection) (u)
                        .openConnection();
                // The HEAD connection supplies only the expected size; automatic redirects are
                // off, so a single 301 hop is resolved by hand below before the size is read.
                con.setRequestMethod("HEAD");

                if (temp.exists()) {
                    con.setRequestProperty("Range",
                            "bytes=" + temp.length() + "-");
                }

                con.setInstanceFollowRedirects(false);
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                con.connect();

                if (con.getResponseCode() == 301) {
                    String location = con.getHeaderField("Location");
                    con.disconnect();
                    u = new URL(location);

                    con = (HttpURLConnection) (u).openConnection();
                    con.setRequestMethod("HEAD");
                    con.setInstanceFollowRedirects(false);
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    con.connect();

                }
                in = new BufferedInputStream(u.openStream());
                // The body is read from a separate stream opened on the resolved URL, while h
                // comes from the HEAD response and is -1 when the server sends no length.
                long h = con.getContentLength();
                Log.d("uuuuuu", "downloadContentFile:h " + h);
                con.disconnect();
                byte[] data = new byte[8192];
                long total = 0;
                int count;
                while ((count = in.read(data)) != -1) {
                    total += count;

                    // Percent of h received, worked out in long arithmetic: 500000 of 2000000
                    // bytes gives 25. An unknown length gives -1, which sendProgressBroadcast
                    // drops.
                    int progress = h > 0 ? (int) (total * 100 / h) : -1;

                    Log.d("uuuuuu", "downloadContentFile: " + progress);
                    sendProgressBroadcast(currentResource, progress);

                    fos_1.write(data, 0, count);


                }

                // A body shorter than a known length counts as a failure and leaves 0.pdf absent.
                if (h > 0 && total < h) {
                    throw new IOException("Incomplete download: " + total + " of " + h + " bytes");
                }
                temp.renameTo(file);


            } else {
                throw new NetworkErrorException("Network blocked.");
            }


        } catch (IOException | NetworkErrorException e) {
            // The failed broadcast goes out here, and currentFailed stops advanceQueue from also
            // sending a completed one for this resource.
            e.printStackTrace();
            sendFailedBroadcast(currentResource);
            currentFailed = true;

        } finally {

            if (in != null)
                in.close();
            if (fos_1 != null)
                fos_1.close();

            DownloadState.setDownloading(this, false);

            // Runs after success and after a caught failure, so the queue moves on either way. It
            // continues the chain on this same thread, so the call returns only after the later
            // queued downloads finish.
            advanceQueue();

        }
    }

    /**
     * Ends the current download. Under the queue lock it sends completed unless the download
     * failed, drops the head, resets currentFailed and picks the new head; outside the lock it
     * downloads that head, or tears down when the queue is empty. With [A,B] and A done, A gets a
     * completed broadcast and B starts.
     */
    private void advanceQueue() {
        int size;
        synchronized (queue) {
            if (queue.size() > 0) {
                if (!currentFailed) {
                    sendCompletedBroadcast(currentResource);
                }
                queue.remove(0);

            }
            // Reset before the next download so that one failure does not suppress the next
            // resource's completed broadcast.
            currentFailed = false;
            size = queue.size();
            if (size > 0) {
                currentResource = queue.get(0);
            }
        }
        if (size > 0) {

            // Called outside the lock so onStartCommand can keep appending while this download
            // runs.
            downloadResource(currentResource);

        } else {
            tearDown();
        }
    }

    /**
     * Each resource gets its own directory, basePath/UserContent/<resourceId>/, holding 0.pdf.
     */
    private void downloadResource(ContentResource resource) {
            String path = EvrorexApp.basePath + "/UserContent/" + resource.getResourceId() + "/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, "0.pdf");
            if (!file.exists()) {
                try {
                    downloadFile(file, dir, resource.getUrl());
                } catch (IOException e) {
                    e.printStackTrace();

                    sendFailedBroadcast(resource);
                }

            } else {
                // An existing 0.pdf counts as already downloaded, so the queue advances without a
                // request.
                advanceQueue();
            }
    }

    /**
     * Registers this service as the ConnectivityListener for connectivity-change broadcasts and
     * reuses one receiver instance.
     */
    private void registerConnectionReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(connectionReceiver, filter);
    }

    /**
     * Sends a cancelled broadcast for every queued entry, the head included, then stops the
     * service; looping over a copy keeps the loop apart from later changes to queue.
     */
    private void cancelAll() {
        if (queue != null) {
            if (queue.size() > 0) {
                ArrayList<ContentResource> tempQus = new ArrayList<>();
                tempQus.addAll(queue);

                Iterator<ContentResource> its = tempQus.iterator();
                while (its.hasNext()) {
                    ContentResource tempRes = its.next();
                    sendCancelledBroadcast(tempRes);
                }
            }
        }
        shutdown();
    }

    /**
     * Type 1 marks a finished resource and carries a progress of "100".
     */
    private void sendCompletedBroadcast(ContentResource resource) {
        try {
            DownloadState.setDownloading(this, false);
            Intent intent = new Intent(contentAction);
            intent.putExtra("type", 1);
            intent.putExtra("resource_id", resource.getResourceId());
            intent.putExtra("process_progress", "100");
            this.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 6 announces a queued resource at progress "0".
     */
    private void sendQueuedBroadcast(ContentResource resource) {
        Intent intent = new Intent(contentAction);
        intent.putExtra("type", 6);
        intent.putExtra("resource_id", resource.getResourceId());
        intent.putExtra("process_progress", "0");
        this.sendBroadcast(intent);
    }


    /**
     * Type 4 carries no progress extra.
     */
    private void sendCancelledBroadcast(ContentResource resource) {


        DownloadState.setDownloading(this, false);
        Intent intent = new Intent(contentAction);
        intent.putExtra("type", 4);
        intent.putExtra("resource_id", resource.getResourceId());
        this.sendBroadcast(intent);
    }

    private void sendProgressBroadcast(ContentResource resource, int progress) {
        Log.d("sendContentProgressBroadCast", "Sending progress broadcast - Resource ID: " + resource.getResourceId() + ", Progress: " + progress);
        // Out-of-range values, including the -1 used for an unknown length, are logged and not
        // broadcast.
        if (progress < 0 || progress > 100) {
            Log.e("sendContentProgressBroadCast", "Invalid progress value: " + progress);
            return;
        }
        DownloadState.setDownloading(this, false);
        Intent intent = new Intent(contentAction);
        intent.putExtra("type", 0);
        intent.putExtra("resource_id", resource.getResourceId());
        intent.putExtra("process_progress", String.valueOf(progress));
        this.sendBroadcast(intent);
    }


    /**
     * Type 9 at progress "0"; an exception while sending is logged, so the download chain keeps
     * going.
     */
    private void sendFailedBroadcast(ContentResource resource) {
        try {

            DownloadState.setDownloading(this, false);
            Intent intent = new Intent(contentAction);
            intent.putExtra("type", 9);
            intent.putExtra("resource_id", resource.getResourceId());
            intent.putExtra("process_progress", "0");
            this.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onConnectivityChanged(boolean connected) {
        // The first callback arrives right after registration and is ignored
        if (connectionInitialized) {
            // A reconnect while the service runs drops any pending cancel-all and, if no chain is
            // active, starts a task on currentResource.
            if (running && connected) {
                handler.removeCallbacks(queueRunnable);
                if (!taskRunning) {
                    taskRunning = true;
                    new ContentDownloadTask()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        connectionInitialized = true;
    }

    /**
     * The service registers this for contentAction. Its onReceive calls its own private
     * handleIntent, whose body is empty; a private method does not override the parent's, so
     * DownloadContentReceiver's database handling does not run here.
     */
    public class UpdateReceiver extends DownloadContentReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent, context);
        }

        private void handleIntent(Intent intent, Context context) {
        }
    }

    public void registerUpdateReceiver() {

        if (updateReceiver == null) {

            updateReceiver = new UpdateReceiver();
        }
        updateFilter = new IntentFilter();
        updateFilter.addAction(contentAction);
        // From O the overload that takes flags is used, so this receiver does not take broadcasts
        // from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(updateReceiver, updateFilter, RECEIVER_NOT_EXPORTED);

        } else {
            this.registerReceiver(updateReceiver, updateFilter);

        }


    }

    /**
     * On O and later the foreground notification starts first. Setup then prepares the
     * notification builder, clears the downloading state and registers both receivers, which
     * tearDown later unregisters.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();

        }
        setupNotification();
        DownloadState.setDownloading(this, false);
        this.downloadManager = new PageSource(getApplicationContext());
        registerUpdateReceiver();
        registerConnectionReceiver();
    }

    /**
     * Only intents carrying serviceAction are handled: type 6 enqueues the url and resource_id
     * extras, while type 4 and any other type leave the queue unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.running = true;
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(serviceAction)) {
                    int type = intent.getIntExtra("type", -1);

                    switch (type) {
                        case 4:
                            break;
                        case 6:

                            String contentUrl = intent.getStringExtra("url");
                            String resourceId = intent.getStringExtra("resource_id");
                            requestCounter++;

                            ContentResource res = new ContentResource();
                            res.setUrl(contentUrl);
                            res.setResourceId(resourceId);
                            // Adding and starting share one lock, so advanceQueue cannot remove
                            // the head between the size check and the launch.
                            synchronized (queue) {
                                queue.add(res);
                                queueSize = queue.size();
                                startDownloads();
                            }
                            break;
                    }
                }
            }
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Posts an ongoing notification on a silent IMPORTANCE_NONE channel under id 121, the same id
     * as notificationId, which tearDown cancels.
     */
    private void startForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = "evrorex.download";
        String channelName = "downloadpdf";
        NotificationChannel chan = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder
                .setOngoing(true)
                .setContentTitle(("Downloading Magzines Issues..."))
                .setPriority(Notification.PRIORITY_HIGH).setCategory("service");
        Notification notification = notificationBuilder.build();
        startForeground(121, notification);
    }

    /**
     * Leaves the foreground, cancels the notification, unregisters both receivers and stops the
     * service. The catch covers the exception unregisterReceiver throws for a receiver that is no
     * longer registered, as when onDestroy repeats a teardown that advanceQueue already ran.
     */
    void tearDown() {
        try {
            stopForeground(true);
            notificationManager.cancel(notificationId);
            if (updateReceiver != null) {
                this.unregisterReceiver(updateReceiver);
            }
            if (connectionReceiver != null) {
                this.unregisterReceiver(connectionReceiver);
            }

            stopSelf();
            running = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears running before cancelAll, so a connectivity callback that arrives during teardown
     * finds the service not running.
     */
    @Override
    public void onDestroy() {
        this.running = false;
        cancelAll();
        super.onDestroy();
    }


}
