/*
 * Keeps the latest device position for callers. The position comes from a LocationManager, which
 * is created only when PlayServiceDetection.isServiceAvailable reports true. The listener
 * registered in the constructor overwrites currentLocation on every fix, and with null when
 * updates stop. Without a manager every method does nothing and getCurrentLocation stays null.
 * Start and stop are synchronized against each other.
 */
package ch.calrerix.notfall.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import ch.calrerix.notfall.android.playservices.PlayServiceDetection;

public class LocationProvider {

    private long updateInterval = 10 * 1000; /* 10 secs */
    /**
     * Equal to updateInterval, so fixes are not delivered more often than every 10 seconds.
     */
    private long fastestUpdateInterval = updateInterval; /* 10 sec */

    private ILocationManager locationManager;
    private Location currentLocation;

    public LocationProvider(Context context) {
        if (PlayServiceDetection.isServiceAvailable(context)) {
            locationManager = new LocationManager(updateInterval, fastestUpdateInterval);
        }
        // Checked separately so the listener is set only on a manager that exists.
        if (locationManager != null) {
            locationManager.setCustomEventListener(new OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateLocation(location);
                }
            });
        }
    }

    public synchronized void startUpdates(Activity activity) {
        if (locationManager != null) {
            locationManager.startUpdates(activity);
        }
    }

    public synchronized void stopUpdates() {
        if (locationManager != null) {
            locationManager.stopUpdates();
        }
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    private void updateLocation(Location location) {
        this.currentLocation = location;
    }

    @Override
    public String toString() {
        // Produces JSON-like text, for example { "currentLocation": null}; a present location is
        // inserted through Location.toString, which is not JSON.
        String val = "";
        val += "{ ";
        val += "\"currentLocation\": ";
        val += currentLocation != null ? currentLocation.toString() : "null";
        val += "}";

        return val;
    }

}
