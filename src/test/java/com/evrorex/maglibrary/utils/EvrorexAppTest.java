/*
 * Checks where EvrorexApp.basePath points. With no user_storage set, it is .Evrorex under the
 * app's external files folder. After SplashActivity runs with user_storage naming a folder of an
 * older name, it is that folder renamed. tearDown empties user_storage so the folder does not
 * carry into later tests.
 */
package com.evrorex.maglibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.evrorex.maglibrary.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class EvrorexAppTest {

    @After
    public void tearDown() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_storage", "");
    }

    /**
     * Without a user_storage preference the root is the app's own folder. A chosen folder of an
     * older name is renamed to .Evrorex by SplashActivity, which stores it as the new root.
     */
    @Test
    public void storageRootFollowsUserStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read before any backend or splash work, so this is the root the app computes when it
        // starts.
        assertEquals(new File(app.getExternalFilesDir(null), ".Evrorex").getAbsolutePath(), EvrorexApp.basePath);

        TestBackend.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        File older = new File(app.getFilesDir(), "sdcard/Magz");
        // The cover file exists so that finding it afterwards shows the folder was moved with its
        // contents, not created anew.
        assertTrue(older.mkdirs() && new File(older, "cover.jpg").createNewFile());
        AppPreferences.getInstance(app).putString("user_storage", older.getAbsolutePath());
        Robolectric.buildActivity(SplashActivity.class).setup();

        File renamed = new File(app.getFilesDir(), "sdcard/.Evrorex");
        // The splash does the rename in the background; the poll waits until basePath names the
        // renamed folder.
        Async.await(() -> renamed.getAbsolutePath().equals(EvrorexApp.basePath));
        assertTrue(new File(renamed, "cover.jpg").exists());
        assertEquals(renamed.getAbsolutePath(), AppPreferences.getInstance(app).getString("user_storage"));
    }
}
