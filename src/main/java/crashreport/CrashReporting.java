/*
 * Installs, once per process, a default uncaught-exception handler. It logs the error, records it
 * with Firebase Crashlytics, and then passes it on to the handler that was in place before.
 */
package crashreport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

// Once enabled, an uncaught exception is reported to the crash service before the default
// handler ends the app.
public class CrashReporting {

    /**
     * Guards against wrapping the handler a second time, which would record each crash twice. It
     * is read and set only inside the synchronized enable.
     */
    private static boolean enabled;

    public static synchronized void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("CrashReporting", "crash in " + thread.getName(), error);
                FirebaseCrashlytics.getInstance().recordException(error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
