// Stand-in for com.facebook.internal.FeatureManager (Facebook SDK): the feature switches are
// fetched from Facebook's servers, which cannot be reached here, so every feature reports off.
package com.facebook.internal;

public final class FeatureManager {

    public enum Feature {
        CrashReport,
        ErrorReport
    }

    public interface Callback {
        void onCompleted(boolean enabled);
    }

    private FeatureManager() {
    }

    public static void checkFeature(Feature feature, Callback callback) {
        callback.onCompleted(false);
    }
}
