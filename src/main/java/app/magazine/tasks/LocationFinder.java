/*
 * Obtains one device location and reports it through LocationCallbacks, starting as soon as the
 * object is built. The constructor checks permission and the GPS provider, then tries the last
 * known fused location. Only when that location is null does it call requestFreshLocation for live
 * updates, which stop after the first result. Depending on the path, results arrive on the main
 * thread or on a private background thread.
 */
package app.magazine.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.evrorex.maglibrary.R;

public class LocationFinder {
    private Context context;
    private LocationCallbacks callbacks;

    public LocationFinder(Context context, LocationCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;

        // Gives up only when neither fine nor coarse permission is granted; either one alone is
        // enough to continue.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (callbacks != null) {
                callbacks.onPermissionDenied();
            }
            return;
        }

        if (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            // This success listener runs on the main thread; a null last location means there is
            // no cached fix, which leads to a fresh request.
            client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        if (callbacks != null) {
                            callbacks.onLocationFound(location);
                        }
                    } else {
                        requestFreshLocation(client);
                    }
                }
            });
        } else {
            callbacks.onGpsDisabled();
        }
    }

    public void requestFreshLocation(final FusedLocationProviderClient client) {

        // Updates are delivered on this thread's looper, so callbacks from this path run off the
        // main thread, and UI work in them must be posted back.
        final HandlerThread handlerThread = new HandlerThread("RequestLocation");
        handlerThread.start();

        LocationCallback mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult.getLastLocation() != null) {
                    if (callbacks != null) {
                        callbacks.onLocationFound(locationResult.getLastLocation());
                    }
                } else {
                    if (callbacks != null) {
                        callbacks.onLocationError(context.getResources().getString(com.evrorex.maglibrary.R.string.some_thing_went_wrong));
                    }
                }

                // Removing the callback and quitting the thread after the first result makes the
                // request one-shot and ends the thread.
                client.removeLocationUpdates(this);
                handlerThread.quit();
            }
        };

        // High-accuracy request, updated every 2 seconds until the first result arrives
        LocationRequest mLocRequest = new LocationRequest();
        mLocRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocRequest.setFastestInterval(2000);
        mLocRequest.setInterval(2000);
        // Permission is checked again right before requestLocationUpdates, which needs it. The
        // thread already started is quit so it does not linger, and no callback is made in this
        // case.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            handlerThread.quit();
            return;
        }
        client.requestLocationUpdates(mLocRequest, mLocationCallback, handlerThread.getLooper());
    }

    public interface LocationCallbacks {
        void onLocationFound(Location foundLocation);

        void onPermissionDenied();

        void onLocationError(String errorMessage);

        void onGpsDisabled();
    }
}
