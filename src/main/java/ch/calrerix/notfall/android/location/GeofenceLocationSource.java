/*
 * Labels the origin of a location: foreground, background, manual, geofence transition, mock or
 * unknown.
 */
package ch.calrerix.notfall.android.location;

public enum GeofenceLocationSource {
    FOREGROUND_LOCATION,
    BACKGROUND_LOCATION,
    MANUAL_LOCATION,
    GEOFENCE_ENTER,
    GEOFENCE_DWELL,
    GEOFENCE_EXIT,
    MOCK_LOCATION,
    UNKNOWN
}
