// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Sharing): without the Facebook app
// the link is shared through Facebook's web sharer in the browser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content) {
        if (content == null || content.getContentUrl() == null) {
            return;
        }
        // Always opens the browser sharer with only the link, even with the Facebook app
        // installed; the SDK's dialog prefers the app.
        Uri sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", content.getContentUrl().toString()).build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, sharer));
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "No browser to share " + content.getContentUrl(), e);
        }
    }
}
