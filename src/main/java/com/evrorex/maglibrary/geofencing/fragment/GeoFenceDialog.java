/*
 * Builds an alert from the welcome text passed to newInstance. OK asks the host activity, when it
 * implements Listener, to open the zone, and Cancel only dismisses. Creating the dialog copies the
 * stored zone name into the last-location key.
 */
package com.evrorex.maglibrary.geofencing.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.evrorex.maglibrary.utils.AppPreferences;

/**
 * Greets the user on arriving in a Smart Reading Zone and offers to open the zone's magazines.
 * The zone's name is remembered, so the same zone does not greet twice in a row.
 */
public class GeoFenceDialog extends DialogFragment {

    public interface Listener {
        void openSmartReadingZone();
    }

    private static final String ARG_WELCOME = "welcome";
    private static final String ARG_ICON = "icon";
    private static final String ARG_NAME = "name";

    public static GeoFenceDialog newInstance(String welcome, String icon, String name) {
        GeoFenceDialog dialog = new GeoFenceDialog();
        // The arguments go in a Bundle so they survive the fragment being re-created.
        Bundle args = new Bundle();
        args.putString(ARG_WELCOME, welcome);
        args.putString(ARG_ICON, icon);
        args.putString(ARG_NAME, name);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String welcome = getArguments().getString(ARG_WELCOME, "");
        // Runs every time the dialog is created, including after re-creation, and copies
        // smartzone_name as it stands at that moment.
        AppPreferences.getInstance(getActivity()).putString("smartzone_lastlocation_name",
                AppPreferences.getInstance(getActivity()).getString("smartzone_name"));
        return new AlertDialog.Builder(getActivity())
                .setMessage(welcome)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).openSmartReadingZone();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
