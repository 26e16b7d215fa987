/*
 * Drives app start-up: it opens the local database, chooses a first-run or returning-user path,
 * syncs data and then routes to the home, login or library-card screen. onCreate loads user
 * details and wires the retry button, and onPostCreate calls initializeApp. A first run stores
 * default settings and starts StoreSetupTask, whose onStoreSetup callback leads to
 * updateMagazinesIfOnline; a returning run may migrate the legacy database and goes there
 * directly. That method starts UserSyncTask, whose onSyncFinished callback may show a one-off
 * message before startHomeDelayed calls openNextScreen three seconds later. Without network the
 * chain stops at the retry layout on a first run, or skips straight to startHomeDelayed on a
 * returning run.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.magazine.tasks.LiveNotificationTask;
import app.magazine.tasks.LogoutTask;
import app.magazine.tasks.StoreSetupTask;
import app.magazine.tasks.UserSyncTask;

import com.clevertap.android.sdk.CleverTapAPI;
import com.flurry.android.FlurryAgent;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.task.UpdateMagazineService;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.EvrorexApp;

import database.DatabaseHelper;

import java.io.File;

public class SplashActivity extends Activity implements StoreSetupTask.StoreSetupListener,
        UserSyncTask.SyncListener {
    /**
     * Shown when a first run finds no network; its retry button reruns initializeApp.
     */
    private LinearLayout noInternetLayout;
    private Button retryButton;
    /**
     * Read once in loadUserDetails; openNextScreen routes on this value, not on anything the sync
     * tasks store later.
     */
    private UserDetails userDetails;
    private ProgressDialog progressDialog;
    private DatabaseHelper database;
    private Context context;
    private String pendingMessage = "";

    private void clearTempFiles() {
        new ClearTempFilesTask().execute();
    }

    /**
     * Static, so the background task keeps no reference to the activity while it runs; it is
     * started from startHomeDelayed.
     */
    private static class ClearTempFilesTask extends AsyncTask<Void, Void, Void> {

        // List of folders to delete
        private String[] folderNames = {"/.EvrorexImages", "/.EvrorexShare", "/.ClippingImages"};

        /**
         * Deletes each of the three folders in two places on external storage: inside
         * .Evrorex/.EvrorexShare and directly inside .Evrorex. Missing folders cause no error,
         * because deleteRecursively only recurses into existing directories and deleting a missing
         * file has no effect.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Delete files in .Evrorex/.EvrorexShare folder
            for (int i = 0; i < folderNames.length; i++) {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex/.EvrorexShare/" + folderNames[i]);
                deleteRecursively(folder);
            }

            // Delete files in .Evrorex folder
            for (int i = 0; i < folderNames.length; i++) {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex/" + folderNames[i]);
                deleteRecursively(folder);
            }

            return null;
        }

        /**
         * Depth-first: children are removed before their parent, because File.delete fails on a
         * non-empty directory. A plain file passed in skips the loop and is deleted directly;
         * failed deletes are ignored, so leftovers simply remain until the next run.
         */
        private void deleteRecursively(File fileOrDirectory) {
            if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                // list() returns null on an I/O error, and the loop is then skipped, but the
                // delete of the folder itself is still attempted.
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        File child = new File(fileOrDirectory, children[i]);
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }

    // Copies the news tables of the old live database into the main database and drops unused tables
    private void migrateLegacyDatabase() {
        // Runs only while the "db" preference is true, and opens its own connection to evrorex.db,
        // separate from the DatabaseHelper in the database field.
        String filepath = getDatabasePath("magzterlive.db").toString();
        SQLiteDatabase db = openOrCreateDatabase("evrorex.db", Context.MODE_PRIVATE, null);
        try {
        db.execSQL("ATTACH DATABASE '" + filepath + "' AS tempDb");
        // CREATE TABLE IF NOT EXISTS ... AS SELECT leaves a target table that already exists
        // untouched, so a repeated run does not add rows twice; the copy carries columns and data
        // only, not keys or indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_category AS SELECT * FROM tempDb.category_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_following AS SELECT * FROM tempDb.following_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_language AS SELECT * FROM tempDb.language_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_saved_articles AS SELECT * FROM tempDb.save_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source AS SELECT * FROM tempDb.live_source_table");
        db.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source_dynamodb AS SELECT * FROM tempDb.live_source_table_dynamodb");
        // The old file is detached before deleteDatabase removes it, so no attached handle still
        // refers to it.
        db.execSQL("DETACH tempDb");
        deleteDatabase("magzterlive.db");

        db.execSQL("DROP TABLE IF EXISTS book_cat");
        db.execSQL("DROP TABLE IF EXISTS pub_Book_Details");
        db.execSQL("DROP TABLE IF EXISTS gold_analytics_table");
        db.execSQL("DROP TABLE IF EXISTS publisher_magazine_table");
        db.execSQL("DROP TABLE IF EXISTS publisher_magazine_issues_table");
        db.execSQL("DROP TABLE IF EXISTS publisher_book_table");
        // The flag is cleared only after every statement succeeded; if one throws, it stays true
        // so the migration runs again next launch, while the finally block still closes the
        // connection.
        AppPreferences.getInstance(this).setBoolean("db", false);
        } finally {
            db.close();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Completion returns through onSyncFinished. The thread-pool executor runs the task alongside
     * other AsyncTasks instead of queuing it behind them on the default serial executor.
     */
    private void runMagazineSync() {
        UserSyncTask userSyncTask = new UserSyncTask();
        userSyncTask.init(SplashActivity.this, database);
        userSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * First-run path only; completion comes back through onStoreSetup.
     */
    private void runBackgroundSync() {
        StoreSetupTask storeSetupTask = new StoreSetupTask();
        storeSetupTask.setup(SplashActivity.this, database);
        storeSetupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Seeds user_details on a first run. The age values come from the "referral" preferences that
     * TrackingReceiver fills from the install referrer, and fall back to the literal defaults when
     * no referrer supplied them.
     */
    private void storeDefaultSettings() {
        SharedPreferences referralPrefs = getSharedPreferences("referral", MODE_PRIVATE);
        ContentValues values = new ContentValues();
        values.put("age_rating", referralPrefs.getString("referrer_age_rating", "8"));
        values.put("age_block", referralPrefs.getString("referrer_age_block", "0"));
        values.put("mag_lst_ad_dt", "1483747220");
        // Both refresh stamps are set to the current time in milliseconds, stored as strings.
        values.put("update_mag_banner_cat", System.currentTimeMillis() + "");
        values.put("update_magazines_for_category", System.currentTimeMillis() + "");
        values.put("store_id", "4");
        values.put("country_code", "US");
        AppPreferences.getInstance(this).setString("defaultStore", "US");
        database.updateUserDetails(values);
        // A fresh install has nothing to migrate, so the migration flag is cleared here as well.
        AppPreferences.getInstance(this).setBoolean("db", false);
    }

    /**
     * Final step of every start-up path. The finishing check is repeated in openNextScreen when
     * the delayed runnable fires, because the user can leave during the three seconds.
     */
    private void startHomeDelayed() {
        if (!isFinishing()) {
            LiveNotificationTask fetchSettingsTask = new LiveNotificationTask(this, true);
            fetchSettingsTask.sendNotificationSettings();
            clearTempFiles();
            // Handler() binds to the calling thread's Looper, so the caller's thread must have
            // one.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    openNextScreen();
                }
            }, 3000);
        }
    }

    /**
     * Progress callback left empty, so nothing is displayed while setup runs.
     */
    @Override
    public void onProgressUpdate2(String[] progress) {
    }

    /**
     * Renames the saved user storage directory to a sibling named .Evrorex, so /x/oldName becomes
     * /x/.Evrorex. On failure the background step returns an empty string and nothing is saved, so
     * the stored path still lacks .Evrorex and initializeApp tries again on the next launch.
     */
    private void renameStorageFolder(String userStorage) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    File originalFile = new File(params[0]);
                    String parentDir = originalFile.getParent();
                    String newName = ".Evrorex";
                    File newFile = new File(parentDir, newName);

                    if (!originalFile.renameTo(newFile)) {
                        return "";
                    }
                    return newFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only a successful rename updates both the saved preference and the in-memory
                // EvrorexApp value, keeping the two in step.
                if (s != null && !s.isEmpty()) {
                    AppPreferences.getInstance(SplashActivity.this).setString("user_storage", s);
                    EvrorexApp.setUserStorage(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userStorage);
    }

    /**
     * Pressing Ok is the only way on from this dialog and continues to startHomeDelayed. If the
     * activity is already finishing, the dialog is not shown and navigation does not continue.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startHomeDelayed();
            }
        });
        if (!isFinishing()) {
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Called once from onCreate, independently of the start-up chain.
     */
    private void checkSmartZoneValidity() {
        long validity = AppPreferences.getInstance(this).getLong("smartzone_valdity");
        String s = String.valueOf(validity);
        long currentTimeMillis = System.currentTimeMillis() / 1000L;
        // Validity stored in milliseconds is converted to seconds
        if (s.length() > 12) {
            validity = validity / 1000;
            AppPreferences.getInstance(this).setLong("smartzone_valdity", validity);
        }

        SharedPreferences referralPrefs = getSharedPreferences("referral", MODE_PRIVATE);
        String referrer = referralPrefs.getString("referrer", "");

        // Logout runs only when the referrer contains both "tcs" and "splogin" and the current
        // time in seconds is past the stored validity.
        if (referrer.contains("tcs") && referrer.contains("splogin") && currentTimeMillis > validity) {
            LogoutTask logoutTask = new LogoutTask(this);
            logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * With both dynamic-link library values set, a logged-in user without a library goes to the
     * library card screen unless libCardShowOnAppOpen is false, a logged-in user with a library
     * goes home, and a logged-out user gets the not-logged-in link screen. Without them, logged-in
     * users go home and everyone else goes to LoginAuthActivity. Logged in means a non-empty user
     * ID.
     */
    private void openNextScreen() {
        if (!isFinishing()) {
            if (AppPreferences.getInstance(this).getString("dynamicLinkLibraryName") != null
                    && !TextUtils.isEmpty(AppPreferences.getInstance(this).getString("dynamicLinkLibraryName"))
                    && AppPreferences.getInstance(this).getString("dynamicLinkLibraryId") != null
                    && !TextUtils.isEmpty(AppPreferences.getInstance(this).getString("dynamicLinkLibraryId"))) {
                if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                    if (!AppPreferences.getInstance(this).getBoolean("userHasLibrary", false)) {
                        if (AppPreferences.getInstance(this).getBoolean("libCardShowOnAppOpen", true)) {
                            startActivity(LoginAuthActivity.dynamicUrlIntent(this));
                        } else {
                            Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                            i.putExtra("isUserExists", true);
                            startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                        i.putExtra("isUserExists", true);
                        startActivity(i);
                    }
                } else {
                    startActivity(LoginAuthActivity.dynamicUrlNotLoggedInIntent(this));
                }
            } else {
                if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    i.putExtra("isUserExists", true);
                    startActivity(i);
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginAuthActivity.class));
                }
            }
            // Every branch finishes the splash, so Back does not return to it.
            finish();
        }
    }

    /**
     * A message saved under splogin_title and splogin_message is shown once: both keys are cleared
     * right after showing, and the dialog's Ok continues navigation. Both must be non-empty;
     * otherwise navigation continues at once.
     */
    @Override
    public void onSyncFinished() {
        if (!isFinishing()) {
            String message = AppPreferences.getInstance(context).getString("splogin_message", "");
            String title = AppPreferences.getInstance(context).getString("splogin_title", "");
            if (title != null && !title.isEmpty() && message != null && !message.isEmpty()) {
                showMessageDialog(title, message);
                AppPreferences.getInstance(context).setString("splogin_message", "");
                AppPreferences.getInstance(context).setString("splogin_title", "");
            } else {
                startHomeDelayed();
            }
        }
    }

    /**
     * Runs from onPostCreate and again from the retry button.
     */
    private void initializeApp() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppPreferences.getInstance(this).setString("androidid", androidId + "");

        String userStorage = AppPreferences.getInstance(this).getString("user_storage", "");
        if(userStorage != null && !userStorage.equals("") && !userStorage.contains(".Evrorex")) {
            renameStorageFolder(userStorage);
        }

        // Treated as a returning user when either first-run flag is false; neither flag is changed
        // in this file.
        if (!AppPreferences.getInstance(this).getBoolean("APP_FIRST_TIME", true) || !AppPreferences.getInstance(this).getBoolean("APP_FIRST_TIME_V6", true)) {
            if (AppPreferences.getInstance(this).getBoolean("db")) {
                migrateLegacyDatabase();
            }
            updateMagazinesIfOnline();
        } else {
            // A first run needs the network; offline, the retry layout is the only way forward.
            if (AppUtils.isNetworkAvailable(this)) {
                noInternetLayout.setVisibility(View.GONE);
                storeDefaultSettings();
                runBackgroundSync();
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }

        try {
            // The version code is saved as a string; if the lookup fails it is only logged and
            // start-up continues.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = pInfo.versionCode;
            AppPreferences.getInstance(this).setString("versioncode", currentVersionCode + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline skips the update service and the sync but still goes on to navigation, so a
     * returning user is not held on the splash by missing network.
     */
    private void updateMagazinesIfOnline() {
        if (!isFinishing()) {
            if(AppUtils.isNetworkAvailable(this)) {
                Intent i = new Intent(SplashActivity.this, UpdateMagazineService.class);
                // The service is queued as background work next to the user sync; only the sync's
                // callback drives navigation.
                UpdateMagazineService.enqueueWork(SplashActivity.this, i);
                runMagazineSync();
            } else {
                startHomeDelayed();
            }
        }
    }

    /**
     * Called when StoreSetupTask completes. The Flurry session is opened and closed only around
     * the country event, which reads the country stored in user_details.
     */
    @Override
    public void onStoreSetup() {
        if (!isFinishing()) {
            updateMagazinesIfOnline();

            FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
            AnalyticsTracker2 analyticsTracker2 = new AnalyticsTracker2(this);
            analyticsTracker2.trackCountry(database.getUserDetails().getCountry_Code());
            FlurryAgent.onEndSession(this);
        }
    }

    /**
     * Must run before initializeApp and the tasks, which all use the database field it sets. The
     * connection is opened only if it is not open already.
     */
    public void loadUserDetails() {
        database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        userDetails = database.getUserDetails();
        // The CleverTap user is updated only once a clevertapID has been saved.
        if (!AppPreferences.getInstance(this).getString("clevertapID", "").equals("")) {
            AppUtils.updateCleverTapUser(this, userDetails.getUserID());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(getIntent());

        setContentView(R.layout.activity_splash);

        // When the splash is started inside an existing task, it closes at once instead of
        // restarting start-up on top of the screens already open.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // Kept for onSyncFinished, which reads its preferences through this field.
        context = SplashActivity.this;
        loadUserDetails();

        noInternetLayout = (LinearLayout) findViewById(R.id.layout_try_internet_connection);
        retryButton = (Button) findViewById(R.id.try_internet_connection);
        // Retry checks the network again first, so a tap while still offline only keeps the layout
        // visible.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    noInternetLayout.setVisibility(View.GONE);
                    initializeApp();
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Notification channels exist from Android O onward; earlier versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                CleverTapAPI.getDefaultInstance(this);
                CleverTapAPI.createNotificationChannel(this.getApplicationContext(), "evrorex", "evrorex", "evrorex", 5, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        checkSmartZoneValidity();
        System.out.println("has libss " + AppPreferences.getInstance(this).getBoolean("userHasLibrary", false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Start-up begins here, after onCreate has set the database, views and retry listener.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeApp();
    }
}
