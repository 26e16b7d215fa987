// Stand-in for com.facebook.share.model.ShareContent (Facebook Sharing).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the content URL; the SDK's share content also carries people, place, page, ref and
 * hashtag fields.
 */
public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
