/*
 * Builds a status text and a find button in code. A tap on the button, or a call to
 * updateLocation, leads to checkLocation, which hands coordinates and accuracy to SrzChecker with
 * this fragment as the callback. onAuthSuccess then saves the zone in AppPreferences and reports
 * arrival to the GeoFenceListener; onAuthFailed only updates the text. The location path asks for
 * permission first and resumes in onRequestPermissionsResult.
 */
package com.evrorex.maglibrary.geofencing.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.utils.AppPreferences;

import app.magazine.tasks.SrzChecker;

/**
 * The Smart Reading Zone tab while no zone is active: looks for a zone at the user's location
 * (or at a location chosen elsewhere, given to updateLocation) and, when the server knows one,
 * stores it and tells the host that the user arrived.
 */
public class GeoFenceFragment extends Fragment implements SrzChecker.SrzCallback {

    public interface GeoFenceListener {
        void onGeoFenceArrival(String welcome, String icon, String name);

        void reloadGeoFenceFragment();

        void showSmartZonePasscode();
    }

    private static final int LOCATION_PERMISSION_REQUEST = 1007;

    private GeoFenceListener listener;
    private TextView statusText;

    /**
     * Sets the listener early when the activity qualifies; onAttach sets it again from the
     * attached context.
     */
    public static GeoFenceFragment newInstance(Activity activity) {
        GeoFenceFragment fragment = new GeoFenceFragment();
        if (activity instanceof GeoFenceListener) {
            fragment.listener = (GeoFenceListener) activity;
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GeoFenceListener) {
            listener = (GeoFenceListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        statusText = new TextView(getContext());
        statusText.setGravity(Gravity.CENTER);
        statusText.setText("Find a Smart Reading Zone near you to read its magazines.");
        Button findButton = new Button(getContext());
        findButton.setText("Find zones near me");
        findButton.setOnClickListener(v -> findZoneAtCurrentLocation());
        layout.addView(statusText);
        layout.addView(findButton);
        return layout;
    }

    private void findZoneAtCurrentLocation() {
        // Either location permission is enough. Only when neither is held is fine location
        // requested, and the search resumes after a grant.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            return;
        }
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Picks the last known fix with the smallest accuracy radius across enabled providers:
            // gps at 15 m beats network at 40 m. No new fix is requested, so when no fix is cached
            // the user is asked to try again.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getAccuracy() < location.getAccuracy())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            statusText.setText("Your location is not known yet. Please turn on location and try again.");
            return;
        }
        checkLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission was requested.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findZoneAtCurrentLocation();
        }
    }

    /**
     * Takes the coordinates as strings with a fixed accuracy of 100. Text that is not a number is
     * logged and ignored.
     */
    public void updateLocation(String latitude, String longitude) {
        try {
            checkLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 100);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void checkLocation(double latitude, double longitude, float accuracy) {
        // updateLocation may run before onCreateView, while statusText is still null.
        if (statusText != null) {
            statusText.setText("Looking for a Smart Reading Zone...");
        }
        // A new checker is created for each lookup, and each one reports back to this fragment.
        SrzChecker checker = new SrzChecker();
        checker.setCallback(this);
        checker.checkLocation(latitude, longitude, accuracy);
    }

    @Override
    public void onAuthSuccess(AuthResponse response) {
        // The reply can arrive after the fragment has left its activity, when there is no context
        // or view to update.
        if (!isAdded()) {
            return;
        }
        // Success needs the status "Success" in any letter case and a library name that is not
        // null, empty or "0"; anything else is treated as a failure.
        if ("Success".equalsIgnoreCase(response.getStatus()) && response.getLibname() != null
                && !response.getLibname().equals("") && !response.getLibname().equals("0")) {
            String welcome = "Welcome to " + response.getLibname();
            AppPreferences preferences = AppPreferences.getInstance(getContext());
            preferences.putString("smartzone_name", response.getLibname());
            preferences.putString("smartzone_libId", response.getLibid());
            preferences.putString("smartzone_welcome", welcome);
            // A missing passcode is stored as empty text.
            preferences.putString("smartzone_passcode", response.getPasscode() == null ? "" : response.getPasscode());
            // A zone found here stays open for a day (epoch seconds, as the home tab compares it).
            preferences.setLong("smartzone_valdity", System.currentTimeMillis() / 1000 + 24 * 60 * 60);
            statusText.setText(welcome);
            if (listener != null) {
                // Arrival is reported with an empty icon and the name "Arrival".
                listener.onGeoFenceArrival(welcome, "", "Arrival");
            }
        } else {
            onAuthFailed();
        }
    }

    @Override
    public void onAuthFailed() {
        if (isAdded()) {
            statusText.setText("There is no Smart Reading Zone at your location.");
        }
    }
}
