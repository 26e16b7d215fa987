package com.evrorex.maglibrary.geofencing.fragment;

/**
 * The prompt that offers the Smart Reading Zone. Only its callback is in use: HomeActivity
 * implements it.
 */
public class SmartReadingDialogFragment {

    public interface Listener {
        void openSmartReadingFromFragment();
    }
}
