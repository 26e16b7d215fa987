/*
 * Mutable holder for one share action: a screenshot Uri, a share URL and an int shareBy, each set
 * and read on its own with no checks.
 */
package com.evrorex.maglibrary.models;

import android.net.Uri;

public class IssueSharingProperty {

    private Uri screenShotUri;
    private String shareUrl;
    /**
     * Reads 0 until setShareBy is called.
     */
    private int shareBy;

    public Uri getScreenShotUri() {
        return screenShotUri;
    }

    public void setScreenShotUri(Uri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getShareBy() {
        return shareBy;
    }

    public void setShareBy(int shareBy) {
        this.shareBy = shareBy;
    }
}
