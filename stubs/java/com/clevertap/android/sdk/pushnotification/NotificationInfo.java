// Stand-in for com.clevertap.android.sdk.pushnotification.NotificationInfo (CleverTap SDK): whether
// a push came from CleverTap.
package com.clevertap.android.sdk.pushnotification;

public final class NotificationInfo {

    public final boolean fromCleverTap;

    public final boolean shouldRender;

    public NotificationInfo(boolean fromCleverTap, boolean shouldRender) {
        this.fromCleverTap = fromCleverTap;
        this.shouldRender = shouldRender;
    }
}
