/*
 * Wraps the fused location client to deliver high-accuracy fixes at a fixed interval to a single
 * listener. The request and the callback are built once in the constructor. startUpdates creates
 * the client and subscribes only when none is active and fine location is granted, so repeated
 * calls don't register twice. stopUpdates unsubscribes and drops the client so a later start can
 * subscribe again, then sends null to the listener, if one is set, to show that no position is
 * current. Each result hands on only its last location.
 */
package ch.calrerix.notfall.android.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationManager implements ILocationManager {

    public OnLocationChangedListener onLocationChangedListener;

    private final LocationCallback locationCallback;
    private final LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;

    public LocationManager(long updateInterval, long fastestUpdateInterval) {
        locationRequest = new LocationRequest();
        // Both intervals are in milliseconds; LocationProvider passes 10000 for each, which asks
        // for a fix every 10 seconds and accepts none faster.
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestUpdateInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = createLocationCallback();
    }

    @Override
    public void startUpdates(Activity activity) {
        // Without the permission nothing happens and the client stays null, so a later call made
        // after the permission is granted can still start updates.
        if (fusedLocationProviderClient == null && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
            // Looper.myLooper() is the calling thread's looper, so callbacks arrive on the thread
            // that started the updates.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    @Override
    public void stopUpdates() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            fusedLocationProviderClient = null;
        }
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(null);
        }
    }

    @Override
    public void setCustomEventListener(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    private LocationCallback createLocationCallback() {
        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (onLocationChangedListener != null) {
                    // The listener is read on each result, so a listener set after startUpdates
                    // still receives later fixes.
                    onLocationChangedListener.onLocationChanged(locationResult.getLastLocation());
                }
            }
        };
    }
}
