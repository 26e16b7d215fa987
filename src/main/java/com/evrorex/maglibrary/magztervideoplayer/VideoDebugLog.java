package com.evrorex.maglibrary.magztervideoplayer;

import android.util.Log;

/**
 * Debug logging of the video list and player.
 */
public class VideoDebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
