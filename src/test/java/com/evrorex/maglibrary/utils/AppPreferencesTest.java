/*
 * Checks how AppPreferences' store_language value starts out and how a user sync rewrites it. A
 * Host context wraps the application and receives UserSyncTask's callbacks. sync() runs the task
 * on the thread pool and waits for the done flag that onSyncFinished sets. tearDown empties
 * store_language again.
 */
package com.evrorex.maglibrary.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.magazine.tasks.UserSyncTask;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    static class Host extends ContextWrapper implements UserSyncTask.SyncListener {
        /**
         * Set by onSyncFinished and polled by sync().
         */
        boolean done;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSyncFinished() {
            done = true;
        }

        @Override
        public void onProgressUpdate2(String[] values) {
        }
    }

    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Returns store_language to empty, the value the test's first assert expects.
        preferences.putString("store_language", "");
    }

    private void sync() throws Exception {
        Host host = new Host();
        UserSyncTask task = new UserSyncTask();
        // The host is handed to init so that the task reports to it.
        task.init(host, null);
        // The task runs off the main thread; the await then polls the host's done flag.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Async.await(() -> host.done);
    }

    /** Unset keys give the caller's default; the first sync stores the all-languages filter, later ones rewrite chosen codes into filter terms. */
    @Test
    public void storeLanguageDefaultsAndSync() throws Exception {
        assertEquals("", preferences.getString("store_language"));
        // getString gives an empty string for the unset key, while getStringOrDefault gives the
        // caller's default.
        assertEquals("mag_lang='All'", preferences.getStringOrDefault("store_language", "mag_lang='All'"));

        sync();
        assertEquals("mag_lang='All'", preferences.getString("store_language"));

        preferences.putString("store_language", "en,fr");   // as FilterActivity stores the chosen codes
        sync();
        // Each comma-separated code becomes its own term: "en,fr" turns into mag_lang='en' and
        // mag_lang='fr', joined by a comma.
        assertEquals("mag_lang='en',mag_lang='fr'", preferences.getString("store_language"));
    }
}
