/*
 * Drives the launcher activity under Robolectric against a local test backend and checks where
 * start-up leads and what it sends or stores. Each test first seeds some state: a stored user id,
 * preferences, a legacy database file, a referrer broadcast, a default time zone or a disconnected
 * network. It then launches the splash through the package's launch intent and lets nextScreen
 * advance the main looper until the splash starts another activity. Assertions read the started
 * intent, the record the backend server keeps per device id, or the app's database. setUp runs
 * before every test, so the backend is started and the secure ANDROID_ID is fixed before any
 * launch.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendServer;
import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Robolectric's application for the current test; it supplies the content resolver, database
     * path, package manager and system services used below.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before any launch, because several assertions read what it
        // received from the splash's start-up calls.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Fixes the device id; the notification-settings tests look up the backend's record under
        // this same string, so changing one means changing the other.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    /** Launched as Android's launcher does it. */
    private SplashActivity launch() {
        // The package's own launch intent, so the splash receives the same action and category a
        // real launcher start would carry, not a bare component intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the start-up tasks and the splash's delay until it opens the next screen. */
    private Intent nextScreen(SplashActivity splash) throws InterruptedException {
        // Each poll moves the paused main looper forward by half a second of simulated time, which
        // lets posted delays such as the splash's timer fire, then checks for a recorded start.
        Async.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // peek leaves the recorded intent queued, so the get below can still take it.
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // get removes the intent from the queue, so a second call in the same test would see the
        // next start or null.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Writes only the user_id column through the app's own helper; the signed-in tests seed it,
     * while the fresh-install tests leave it unset.
     */
    private void storeUserId(String userId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        new DatabaseHelper(app).updateUserDetails(values);
    }

    /** Job 1.1: a signed-in reader goes from the splash to home. */
    @Test
    public void signedInReaderGoesHome() throws Exception {
        storeUserId("41");
        SplashActivity splash = launch();

        Intent next = nextScreen(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of false makes a missing extra fail the check rather than pass it.
        assertTrue(next.getBooleanExtra("isUserExists", false));
        assertTrue(splash.isFinishing());
    }

    /** The splash sends the device's notification settings to the backend, which keeps them. */
    @Test
    public void startSendsNotificationSettings() throws Exception {
        storeUserId("41");
        // The settings upload can finish after home has started, so the test waits for the backend
        // record separately.
        nextScreen(launch());
        Async.await(() -> BackendServer.notificationSettingsFor("3f2a9c41d07be815") != null);

        Map<String, String> sent = BackendServer.notificationSettingsFor("3f2a9c41d07be815");
        assertEquals("41", sent.get("uid"));
        assertEquals("US", sent.get("visitor_country"));
        // The "tim" value is checked only for its count of 24 comma-separated parts, not for the
        // parts themselves.
        assertEquals("1,1,1,1", sent.get("sel"));
        assertEquals(24, sent.get("tim").split(",").length);
    }

    /** The start sends the device's time zone by its ID. */
    @Test
    public void startSendsTheTimeZoneId() throws Exception {
        // A second device id keeps this test's backend record apart from the one stored under the
        // id set in setUp.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9d04b7e1c2a6f583");
        // The default zone is JVM-wide, so the previous one is saved and restored in finally even
        // if the wait fails; otherwise later tests would run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            storeUserId("41");
            nextScreen(launch());
            Async.await(() -> BackendServer.notificationSettingsFor("9d04b7e1c2a6f583") != null);
        } finally {
            TimeZone.setDefault(zone);
        }

        // Read after the restore, which is harmless because it checks what was already sent.
        assertEquals("Asia/Kolkata", BackendServer.notificationSettingsFor("9d04b7e1c2a6f583").get("timezone"));
    }

    /** Play's install-referrer broadcast is kept, and the first start gives the reader its age rating. */
    @Test
    public void installReferrerSetsTheAgeRating() throws Exception {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER");
        // Targeting the app's own package keeps the broadcast to this app's receivers.
        referral.setPackage(app.getPackageName());
        referral.putExtra("referrer", "utm_source=partner&age_rating=12&ageBlocked=1");
        app.sendBroadcast(referral);
        // Idling delivers the broadcast on the main looper before the splash is launched, so the
        // referrer is stored by the time start-up runs.
        shadowOf(Looper.getMainLooper()).idle();
        nextScreen(launch());

        UserDetails user = new DatabaseHelper(app).getUserDetails();
        // From the referrer above, age_rating=12 becomes the age rating and ageBlocked=1 becomes
        // the age block.
        assertEquals("12", user.getAgeRating());
        assertEquals("1", user.getAgeBlock());
    }

    /** An earlier install's live database: the splash copies its news tables into the app's database and deletes it. */
    @Test
    public void legacyNewsIsMigrated() throws Exception {
        // The legacy file is built by hand under the app's database directory; only the following
        // and language tables get rows, while the others exist empty.
        File legacyFile = app.getDatabasePath("magzterlive.db");
        legacyFile.getParentFile().mkdirs();
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(legacyFile, null);
        legacy.execSQL("CREATE TABLE category_table (id TEXT, json TEXT)");
        legacy.execSQL("CREATE TABLE following_table (keyword TEXT, adate TEXT, uid TEXT, type TEXT)");
        legacy.execSQL("CREATE TABLE language_table (lang_code TEXT, display_name TEXT, json TEXT)");
        legacy.execSQL("CREATE TABLE save_table (uid TEXT, url TEXT, json TEXT)");
        legacy.execSQL("CREATE TABLE live_source_table (id TEXT, json TEXT)");
        legacy.execSQL("CREATE TABLE live_source_table_dynamodb (id TEXT, json TEXT)");
        legacy.execSQL("INSERT INTO following_table VALUES ('elections', '1700000000', 'u-7', '1')");
        legacy.execSQL("INSERT INTO language_table VALUES ('hi', 'Hindi', '')");
        // Closed before launch, so the handle is released before the splash opens the file and
        // deletes it.
        legacy.close();
        // As the earlier version left its preferences: it had run and had a database to migrate.
        AppPreferences.getInstance(app).setBoolean("APP_FIRST_TIME", false);
        AppPreferences.getInstance(app).setBoolean("db", true);
        nextScreen(launch());

        DatabaseHelper database = new DatabaseHelper(app);
        // The keyword 'elections' and the language 'Hindi' come from the rows inserted above, so
        // they prove the copy.
        assertTrue(database.isTopicFollowed("elections"));
        assertEquals("Hindi", database.getNewsLanguages().get(0).getDisplay_name());
        assertFalse(legacyFile.exists());
    }

    /** Job 1.1: on a fresh install (no one signed in yet) the splash opens sign-in. */
    @Test
    public void freshInstallGoesToSignIn() throws Exception {
        SplashActivity splash = launch();

        assertEquals(LoginAuthActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    /** Job 1.2: offline on the first run the splash offers "Try again"; once online, a tap carries on. */
    @Test
    public void tryAgainAfterNoInternetCarriesOn() throws Exception {
        // The active network is kept so it can be put back later; the replacement reports a
        // disconnected Wi-Fi network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = launch();
        View noInternet = splash.findViewById(R.id.layout_try_internet_connection);
        View tryAgain = splash.findViewById(R.id.try_internet_connection);
        assertTrue(noInternet.isShown());
        tryAgain.performClick();
        // The first tap happens while still offline, so the panel must stay up.
        assertTrue(noInternet.isShown());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        tryAgain.performClick();

        assertFalse(noInternet.isShown());
        // No user id is stored in this test, so carrying on leads to sign-in.
        assertEquals(LoginAuthActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }
}
