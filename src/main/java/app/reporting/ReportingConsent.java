package app.reporting;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;

import crashreport.CrashReporting;
import errorreport.ErrorReporting;

public class ReportingConsent {

    public static void setupReporting() {
        // Nothing is set up unless FacebookSdk.getAutoLogAppEventsEnabled() returns true. Each reporter below is then enabled only
        // when its own feature check completes with enabled true.
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) return;

        // Setup Crash Report
        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, new FeatureManager.Callback() {
            @Override
            public void onCompleted(boolean enabled) {
                if (enabled) {
                    CrashReporting.enable();
                }
            }
        });

        // Setup Error Report
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, new FeatureManager.Callback() {
            @Override
            public void onCompleted(boolean enabled) {
                if (enabled) {
                    ErrorReporting.enable();
                }
            }
        });
    }
}
