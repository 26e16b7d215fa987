package com.evrorex.maglibrary.clipping;

import android.util.Log;

/**
 * This class is a wrapper around {@link Log}.
 */
class CropLog {
    /**
     * Log an 'error' message to logcat.
     *
     * @param message a String message to log with the error.
     * @param error   a Throwable to log along with the message.
     */
    public static void logError(String message, Throwable error) {
        // Every message shares the "android-crop" tag, so filtering logcat on it shows all
        // clipping errors.
        Log.e("android-crop", message, error);
    }
}
