// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Play services
// location, not on this device): every call fails with SERVICE_MISSING.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    private static ApiException serviceMissing() {
        return new ApiException(new Status(CommonStatusCodes.SERVICE_MISSING, "Google Play services location is not available"));
    }

    public Task<Location> getLastLocation() {
        return Tasks.forException(serviceMissing());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return Tasks.forException(serviceMissing());
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forException(serviceMissing());
    }
}
