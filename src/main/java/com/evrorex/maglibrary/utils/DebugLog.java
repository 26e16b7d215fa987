/*
 * Writes debug lines to logcat; debug and log are other names for d, and a null message is logged
 * as the text null.
 */
package com.evrorex.maglibrary.utils;

import android.util.Log;

public class DebugLog {

    public static void d(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }
}
