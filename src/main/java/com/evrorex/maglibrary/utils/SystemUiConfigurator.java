/*
 * Hides the soft keyboard for an activity and then calls back synchronously. One shared instance
 * is created lazily. run ends in onReady and configure in onConfigured, and both hooks do nothing
 * unless the caller overrides them.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Puts the system UI back to its plain state (soft keyboard hidden) before the caller moves on
// to another screen.
public class SystemUiConfigurator {

    private static SystemUiConfigurator instance;

    public interface Callback {
        default void onReady() {
        }

        default void onConfigured() {
        }
    }

    /**
     * Synchronized so that two threads making the first call still get one instance.
     */
    public static synchronized SystemUiConfigurator getInstance() {
        if (instance == null) {
            instance = new SystemUiConfigurator();
        }
        return instance;
    }

    /**
     * Skipped when no view has focus or the input service is absent, since the window token comes
     * from the focused view.
     */
    private void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public void run(Activity activity, Callback callback) {
        hideKeyboard(activity);
        callback.onReady();
    }

    public void configure(Activity activity, Callback callback) {
        hideKeyboard(activity);
        callback.onConfigured();
    }
}
