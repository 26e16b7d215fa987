package com.evrorex.maglibrary.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    // Development build: the dev APIs, request logging and the test purchase server.
    public static boolean isDevMode = false;

    // This build is the library app: purchases are checked against the library service.
    public static boolean isLibraryBuild = true;

    private static final String FLURRY_API_KEY = "EVROREX_FLURRY_KEY";
    private static final String STORE_NAME = "Google";
    private static final String APP_ID = "com.evrorex.maglibrary";

    public static String getFlurryApiKey() {
        return FLURRY_API_KEY;
    }

    public static String getStoreName() {
        return STORE_NAME;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getDeviceId() {
        Context context = EvrorexApp.getContext();
        if (context == null) {
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
