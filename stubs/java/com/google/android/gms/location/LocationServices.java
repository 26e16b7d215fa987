// Stand-in for com.google.android.gms.location.LocationServices (Play services location): the
// location is the device's own last known fix (android.location.LocationManager); settings checks
// report the client unconnected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Works whether or not the client is connected; the library throws
            // IllegalStateException when it isn't.
            return FusedLocationProviderClient.lastKnownLocation((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE));
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest locationSettingsRequest) {
            return PendingResults.immediatePendingResult(new LocationSettingsResult(new Status(CommonStatusCodes.API_NOT_CONNECTED, "GoogleApiClient is not connected")));
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
