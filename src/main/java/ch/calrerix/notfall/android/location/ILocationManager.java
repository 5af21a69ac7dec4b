/*
 * Contract for periodic location updates tied to an activity, delivered to one listener.
 */
package ch.calrerix.notfall.android.location;

import android.app.Activity;

public interface ILocationManager {
    void startUpdates(Activity context);
    void stopUpdates();
    void setCustomEventListener(OnLocationChangedListener onLocationChangedListener);
}
