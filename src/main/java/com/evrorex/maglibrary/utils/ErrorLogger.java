package com.evrorex.maglibrary.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import errorreport.ErrorReporting;

// Logs a caught exception, and reports it to the crash service once error reporting is enabled.
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Throwable e) {
        Log.e(TAG, "caught exception", e);
        if (ErrorReporting.isEnabled()) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void logError(Throwable e) {
        log(e);
    }

    public static void logException(Throwable e) {
        log(e);
    }
}
