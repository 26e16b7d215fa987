// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Play services location).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Declares only getLastLocation of the Play services interface.
 */
public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);
}
