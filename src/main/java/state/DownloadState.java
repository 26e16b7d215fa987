package state;

import android.content.Context;

import com.evrorex.maglibrary.utils.AppPreferences;

/**
 * The shared "a content download is running" flag of the download service, kept in the app
 * preferences so it outlives the service.
 */
public class DownloadState {

    private static final String KEY_DOWNLOADING = "content_downloading";

    public static void setDownloading(Context context, boolean downloading) {
        AppPreferences.getInstance(context).putBoolean(KEY_DOWNLOADING, downloading);
    }
}
