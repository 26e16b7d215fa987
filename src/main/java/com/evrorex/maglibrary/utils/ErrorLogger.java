package com.evrorex.maglibrary.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

// Reports a caught exception to the crash reporting service and the log.
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Exception e) {
        Log.e(TAG, "caught exception", e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logError(Exception e) {
        log(e);
    }

    public static void logException(Exception e) {
        log(e);
    }
}
