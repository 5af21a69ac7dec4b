/*
 * Contract for geofence tracking: start, stop, move geofences to a location and check permissions.
 */
package ch.calrerix.notfall.android.location;

import android.location.Location;

public interface IGeofenceLocationManager {
    void startTracking();
    void stopTracking();
    void updateGeofence(Location location);
    boolean checkRequiredPermission();
}
