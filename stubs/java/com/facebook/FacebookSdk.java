// Stand-in for com.facebook.FacebookSdk (Facebook SDK): holds the application context and its
// settings; the Facebook service itself is not reachable here.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean autoLogAppEventsEnabled = true;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext != null) {
            return;
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey("com.facebook.sdk.AutoLogAppEventsEnabled")) {
                autoLogAppEventsEnabled = metaData.getBoolean("com.facebook.sdk.AutoLogAppEventsEnabled");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: defaults stand
        }
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static File getCacheDir() {
        return context().getCacheDir();
    }

    /** The SDK starts with the application, so before sdkInitialize it takes the running one. */
    private static synchronized Context context() {
        if (applicationContext == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (application != null) {
                    sdkInitialize(application);
                }
            } catch (ReflectiveOperationException e) {
                // falls through to the check below
            }
        }
        if (applicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
