/*
 * Callback for a new location, or null when LocationManager stops updates.
 */
package ch.calrerix.notfall.android.location;

import android.location.Location;

public interface OnLocationChangedListener {
    void onLocationChanged(Location location);
}
