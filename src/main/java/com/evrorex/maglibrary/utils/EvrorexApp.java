/*
 * onCreate keeps the application context for static use and sets basePath from the saved
 * "user_storage" preference, or from a default folder when none is saved.
 */
package com.evrorex.maglibrary.utils;

import android.app.Application;
import android.content.Context;

import java.io.File;

public class EvrorexApp extends Application {

    // The root of the user's storage folder; every downloaded or cached file lives below it.
    public static String basePath;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        String userStorage = AppPreferences.getInstance(this).getString("user_storage", "");
        if (userStorage == null || userStorage.equals("")) {
            userStorage = defaultStorage(this);
        }
        setUserStorage(userStorage);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Changes only the in-memory path; the next launch starts again from the saved preference.
     */
    public static void setUserStorage(String path) {
        basePath = path;
    }

    private static String defaultStorage(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, ".Evrorex").getAbsolutePath();
    }
}
