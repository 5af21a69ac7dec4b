/*
 * Restarts geofence tracking after the device boots. onReceive injects ConfigManager, logs the
 * action and acts only on BOOT_COMPLETED; any other action is only logged. On boot, when the
 * config enables geofencing, it initializes the GeofenceLocation singleton if needed. It then
 * starts tracking only if the required permissions are granted.
 */
package ch.calrerix.notfall.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.config.ConfigManager;

import javax.inject.Inject;

import timber.log.Timber;

public class GeofenceLocationReceiver extends BroadcastReceiver
{
    @Inject
    public ConfigManager configManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ((NotfallApplication)context.getApplicationContext()).DiContainer().inject(this);

        // configManager is filled by the injection just above on every broadcast, before
        // handleBoot reads it.
        String intentAction = intent.getAction();
        if (intentAction != null)
        {
            Timber.d("onReceive: Receive Message from Broadcast. Action is: %s", intentAction);
            if (intentAction.equals("android.intent.action.BOOT_COMPLETED"))
            {
                handleBoot(context);
            }
        }
        else
        {
            Timber.d("onReceive: Receive Message from Broadcast. Action is NULL");
        }
    }

    private void handleBoot(Context context)
    {
        Timber.d("handleBoot: Handle Boot Call from e-mergency");

        // Check if geofence enabled before restart
        if (this.configManager.isGeofencingEnabled())
        {
            // initialize also ignores repeat calls, so this check only saves the work.
            if(!GeofenceLocation.INSTANCE().isInitialized())
            {
                GeofenceLocation.INSTANCE().initialize(context);
            }

            // Without a manager, for example when Play services are unavailable, this returns
            // false and tracking is not started.
            if (GeofenceLocation.INSTANCE().checkRequiredPermission()) {
                // Start up Working Manager and Geofence Services
                GeofenceLocation.INSTANCE().startTacking();
            }
        }

    }


}
