/*
 * Colours an activity window's status bar and turns its translucency on or off. The enabled flag
 * and the colour are kept in fields and pushed to the window together by apply, so either setter
 * can be called first. The alias setters all lead to the same three operations.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

// Colours the status bar of an activity's window.
public class StatusBarTinter {

    private final Window window;
    private boolean tintEnabled;
    private int tintColor;

    public StatusBarTinter(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        apply();
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    public void setStatusBarTintColor(int color) {
        tintColor = color;
        apply();
    }

    public void setStatusBarTint(int color) {
        setStatusBarTintColor(color);
    }

    public void setTintColor(int color) {
        setStatusBarTintColor(color);
    }

    /**
     * Translucency goes straight to the window flag and does not depend on the tint fields.
     */
    public void setStatusBarTranslucent(boolean translucent) {
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setTranslucent(boolean translucent) {
        setStatusBarTranslucent(translucent);
    }

    /**
     * Does nothing while tint is off, so a colour set first is held and reaches the bar on the
     * next enable.
     */
    private void apply() {
        if (tintEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(tintColor);
        }
    }
}
