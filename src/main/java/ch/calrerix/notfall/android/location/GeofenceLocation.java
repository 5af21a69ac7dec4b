/*
 * Process-wide entry point for geofence tracking. Callers obtain the single instance, call
 * initialize once with a Context, then start or stop tracking and forward location fixes.
 * initialize creates a GeofenceLocationManager only when PlayServiceDetection reports the service
 * as available. Otherwise the tracking calls find no manager and do nothing, and
 * checkRequiredPermission answers false. The initialized flag and the manager field are the only
 * state, and every caller shares them through the singleton.
 */
package ch.calrerix.notfall.android.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import ch.calrerix.notfall.android.playservices.PlayServiceDetection;

public class GeofenceLocation
{
    private static final String LOG_CATEGORY = "GeofenceLocation";
    private static GeofenceLocation instance = null;

    private IGeofenceLocationManager locationManager;
    private boolean initialized;

    /**
     * Synchronized so that two threads racing on first access cannot each create an instance.
     */
    public synchronized static GeofenceLocation INSTANCE()
    {
        if (GeofenceLocation.instance == null)
        {
            GeofenceLocation.instance = new GeofenceLocation();
        }

        return GeofenceLocation.instance;
    }

    public final boolean isInitialized()
    {
        return this.initialized;
    }

    public final void initialize(Context context)
    {
        if (context == null || this.initialized)
        {
            return;
        }

        Log.i(GeofenceLocation.LOG_CATEGORY, "Initialize: Begin initialize geofence services");

        // The flag is set before the availability check, so a repeated initialize returns at the
        // guard above even when no manager was created below.
        this.initialized = true;
        
        if (PlayServiceDetection.isServiceAvailable(context)) {
            locationManager = new GeofenceLocationManager(context);
        }
        else
        {
           Log.e(GeofenceLocation.LOG_CATEGORY, "Google Play and Huawei is not available!");
           //TODO: How to handle without Huawei and Google Play!!!
        }

        Log.i(GeofenceLocation.LOG_CATEGORY, "Initialize: Geofence initialized");
    }

    public boolean checkRequiredPermission()
    {
        if (locationManager != null)
        {
            return locationManager.checkRequiredPermission();
        }
        return false;
    }

    /**
     * Returns both permissions regardless of API level, while the manager's check skips the
     * background permission below Android Q.
     */
    public String[] getRequiredPermissions()
    {
        return GeofenceLocationManager.REQUIRED_PERMISSIONS;
    }

    public final void startTacking()
    {
        if (!this.initialized)
        {
            return;
        }

        if (locationManager != null)
        {
            locationManager.startTracking();
        }
    }

    public final void stopTracking()
    {
        if (!this.initialized)
        {
            return;
        }

        if (locationManager != null)
        {
            this.locationManager.stopTracking();
        }
    }

    public final void updateGeofence(Location location)
    {
        // Both conditions are needed: a true flag alone does not mean a manager exists.
        if (!this.initialized || locationManager == null)
        {
            // cancel call
            Log.d(GeofenceLocation.LOG_CATEGORY, "Geofence service is not initialized. Cancel update location");
            return;
        }

        locationManager.updateGeofence(location);
    }
}
