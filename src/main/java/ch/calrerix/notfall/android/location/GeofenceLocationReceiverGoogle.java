/*
 * Handles three kinds of broadcast aimed at this receiver, each built by one of the static
 * PendingIntent factories: a normal location wakeup, a forced location wakeup and a geofence
 * transition. Location wakeups check the fine-location permission, then read the last known fused
 * location; a fix with accuracy of 100 or better moves the geofences through the GeofenceLocation
 * singleton, and a revoked permission stops tracking instead. ENTER and EXIT transitions are
 * passed to a worker thread that reports presence or absence to each enabled organization's API.
 * After that, ENTER may refresh all configurations and always switches the org unit. Injected
 * fields are filled on the first broadcast because the system creates receivers itself.
 */
package ch.calrerix.notfall.android.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdater;
import ch.calrerix.notfall.android.config.Geofencing;
import ch.calrerix.notfall.android.config.GeofencingPlaces;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

public class GeofenceLocationReceiverGoogle extends BroadcastReceiver {

    /**
     * =======================================================================================
     * CONSTANTS
     * =======================================================================================
     */
    private static final String LOG_CATEGORY = "GeofenceLocationReceiG";

    /**
     * Action strings that onReceive dispatches on; each factory below sets one of them on an
     * explicit intent to this class.
     */
    public static final String ACTION_LOCATION = "ch.e_mergency.location.LocationReceiver.Google.LOCATION";
    public static final String ACTION_LOCATION_FORCED = "ch.e_mergency.location.LocationReceiver.Google.LOCATION_FORCED";
    public static final String ACTION_GEOFENCES = "ch.e_mergency.location.LocationReceiver.Google.GEOFENCES";

    /**
     * Each factory pairs one of these codes with its own action, so repeated calls return and
     * update the same PendingIntent rather than piling up new ones.
     */
    public static final int REQUEST_CODE_LOCATION = 202105180;
    public static final int REQUEST_CODE_SYNCED_GEOFENCES = 202105181;
    public static final int REQUEST_CODE_FORCED_LOCATION = 202105182;

    /**
     * =======================================================================================
     * STATIC
     * =======================================================================================
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Returns 1, 2, 3 and so on for the life of the process; the atomic counter keeps concurrent
     * callers from getting the same value, and it restarts at 1 when the process is recreated.
     */
    public static int getID() {
        return idCounter.incrementAndGet();
    }

    /**
     * Broadcast PendingIntent carrying ACTION_LOCATION, which onReceive routes to handleLocation.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, and
     * FLAG_MUTABLE lets the party that fires it fill in extras.
     */
    public static PendingIntent getLocationPendingIntent(Context context) {
        Log.d(LOG_CATEGORY, "Create Pending Intent for google play location request");
        Intent intent = new Intent(context, GeofenceLocationReceiverGoogle.class);
        intent.setAction(GeofenceLocationReceiverGoogle.ACTION_LOCATION);
        return PendingIntent.getBroadcast(context, REQUEST_CODE_LOCATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Used by requestSingleSystemLocationUpdate; onReceive sends ACTION_LOCATION_FORCED down the
     * same path as ACTION_LOCATION, only with isForced set to true.
     */
    public static PendingIntent getSystemLocationPendingIntent(Context context) {
        Log.d(LOG_CATEGORY, "Create Pending Intent for force location request via system service");
        Intent intent = new Intent(context, GeofenceLocationReceiverGoogle.class);
        intent.setAction(GeofenceLocationReceiverGoogle.ACTION_LOCATION_FORCED);
        return PendingIntent.getBroadcast(context, REQUEST_CODE_FORCED_LOCATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * When fired, its intent is decoded by GeofencingEvent.fromIntent in onReceive.
     */
    public static PendingIntent getGeofencePendingIntent(Context context) {
        Log.d(LOG_CATEGORY, "Get Pending Intent for geofence requests");
        final Intent intent = new Intent(context, GeofenceLocationReceiverGoogle.class);
        intent.setAction(GeofenceLocationReceiverGoogle.ACTION_GEOFENCES);
        return PendingIntent.getBroadcast(context, REQUEST_CODE_SYNCED_GEOFENCES, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * =======================================================================================
     * MEMBERS
     * =======================================================================================
     */

    @Inject
    public ConfigManager configManager;

    /**
     * Used only by handleEnterEvent, to refresh all configurations when the backend reports
     * changed content.
     */
    @Inject
    public ConfigUpdater configUpdater;

    /**
     * =======================================================================================
     * METHODS
     * =======================================================================================
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system instantiates receivers without injection, so a null in either field triggers
        // a full injection through the application's container; the cast requires the application
        // object to be a NotfallApplication.
        if (configManager == null || configUpdater == null) {
            ((NotfallApplication) context.getApplicationContext()).DiContainer().inject(this);
        }

        String action = intent.getAction();
        // A broadcast without an action is only logged and otherwise ignored.
        if (action != null) {
            Log.d(LOG_CATEGORY, "onReceive: Receive Message from Broadcast. Action is: " + action);

            if (action.equals(ACTION_LOCATION) || action.equals(ACTION_LOCATION_FORCED)) {
                handleLocation(context, action);
            }

            // Geofence transitions arrive packed into the intent extras and are unpacked into a
            // GeofencingEvent here.
            if (action.equals(ACTION_GEOFENCES)) {
                GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                handleGeofence(context, event);
            }
        } else {
            Log.d(LOG_CATEGORY, "onReceive: Receive Message from Broadcast. Action is NULL");
        }
    }

    private void handleLocation(Context context, String action) {
        // Check permission, stop tracking if it was revoked
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The forced flag is handed on as isForced; the rest of the path is the same for both
            // actions.
            getLastLocationByFusedClient(context, action.equals(ACTION_LOCATION_FORCED));
        } else {
            Log.d(LOG_CATEGORY, "onReceive: Location can't read. Access Denied!. Tracking will be stopped");
            // Stopping tracking here instead of asking for a location avoids the SecurityException
            // the location API throws without the permission.
            GeofenceLocation.INSTANCE().stopTracking();
        }
    }

    private void handleGeofence(Context context, GeofencingEvent event) {
        // An event with an error is only logged; the transition and the triggering geofences are
        // read only when hasError is false.
        if (!event.hasError()) {
            int geofenceTransition = event.getGeofenceTransition();
            List<Geofence> triggeringGeofences = event.getTriggeringGeofences();

            // Builds a list of request ids for the log only; ids A and B give "A,B," with a
            // trailing comma.
            StringBuilder sb = new StringBuilder();
            for (Geofence geofence : triggeringGeofences) {
                sb.append(geofence.getRequestId() + ",");
            }

            // Check if the transition type is one that you are interested in
            switch (geofenceTransition) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    Log.d(LOG_CATEGORY, "Geofence ENTER: " + sb.toString());
                    // Enter and exit handling makes blocking HTTP calls, so it runs on a new
                    // thread rather than on the thread calling onReceive. goAsync keeps the
                    // broadcast, and so the process, alive until the thread finishes it.
                    final PendingResult enterResult = goAsync();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleEnterEvent(context, triggeringGeofences);
                            } finally {
                                // finish sits in finally so it runs even if handling throws;
                                // otherwise the broadcast stays pending until the system gives up
                                // on it.
                                enterResult.finish();
                            }
                        }
                    }).start();
                    break;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    Log.d(LOG_CATEGORY, "Geofence EXIT: " + sb.toString());
                    // Same pattern as ENTER: absence reporting also makes blocking HTTP calls, and
                    // goAsync holds the broadcast open until the worker finishes.
                    final PendingResult exitResult = goAsync();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleLeaveEvent(context, triggeringGeofences);
                            } finally {
                                exitResult.finish();
                            }
                        }
                    }).start();
                    break;
                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    // Dwell transitions are only logged; no presence is reported for them.
                    Log.d(LOG_CATEGORY, "Geofence DWELL: " + sb.toString());
                    break;
                default:
                    // Log the error.
                    Log.e(LOG_CATEGORY, "Unsupported Enum Type");
                    break;
            }
        } else {
            Log.d(LOG_CATEGORY, "Geofence Intent has Error");
        }
    }

    /**
     * Runs on the worker thread. Each triggering geofence's request id is treated as an
     * organization identifier. If that organization has geofencing enabled, presence is PUT to its
     * API with the place id and the pair's key. When any PUT reports that content must be updated,
     * all configurations are refreshed once after the loop rather than once per geofence. Finally
     * the org unit switches to the first geofence's id, even when no organization was enabled.
     */
    private void handleEnterEvent(final Context context, List<Geofence> triggeringGeofences) {
        // Returning on an empty list also skips switchOrgUnit, whose get(0) would otherwise throw.
        if (triggeringGeofences.isEmpty()) {
            return;
        }

        boolean needsContentUpdate = false;
        for (Geofence geofence :
                triggeringGeofences) {
            String organizationIdentifier = geofence.getRequestId();
            Geofencing geofencing = configManager.getGeofenceSettings(organizationIdentifier);
            if (geofencing != null && geofencing.getEnabled()) {
                Pair<String, GeofencingPlaces> geofencingPlace = configManager.getGeofencingPlace(organizationIdentifier);
                // The pair's key becomes the token header of the request, and the value's id is
                // appended to the API URL as the place id.
                if (setLocationStatus(context, geofencing.getApiUrl(), geofencingPlace.getValue().getId(), geofencingPlace.getKey(), true)) {
                    needsContentUpdate = true;
                }
            }
        }

        if (needsContentUpdate) {
            configUpdater.updateAllExistingConfigurations(true, false);
        }
        configManager.switchOrgUnit(triggeringGeofences.get(0).getRequestId());
    }

    /**
     * Counterpart of handleEnterEvent that sends a DELETE for each enabled organization; the
     * outcome is ignored, nothing is refreshed and the org unit is left unchanged.
     */
    private void handleLeaveEvent(final Context context, List<Geofence> triggeringGeofences) {
        // An empty list leaves nothing to report.
        if (triggeringGeofences.isEmpty()) {
            return;
        }

        for (Geofence geofence :
                triggeringGeofences) {
            String organizationIdentifier = geofence.getRequestId();
            Geofencing geofencing = configManager.getGeofenceSettings(organizationIdentifier);
            if (geofencing != null && geofencing.getEnabled()) {
                Pair<String, GeofencingPlaces> geofencingPlace = configManager.getGeofencingPlace(organizationIdentifier);
                setLocationStatus(context, geofencing.getApiUrl(), geofencingPlace.getValue().getId(), geofencingPlace.getKey(), false);
            }
        }
    }

    /**
     * Creates a short-lived status client for each call. Presence returns the backend's
     * content-update flag, which is false when the request or the parsing fails; absence returns
     * false every time, so only ENTER can trigger a refresh.
     */
    private boolean setLocationStatus(Context context, String apiUrl, long geofencingPlaceId, String userIdentifier, boolean presence) {
        GeofenceLocationStatus locationStatus = new GeofenceLocationStatus(context, apiUrl, userIdentifier);
        if (presence) {
            /*
            PRESENCE API WILL RETURN IF CONTENT UPDATE REQUIRED OR NOT
             */
            return locationStatus.setAnwesend(geofencingPlaceId);
        } else {
            locationStatus.setAbwesend(geofencingPlaceId);
            return false;
        }
    }

    /**
     * Reads the last known location via the fused client and moves the geofences to it
     */
    private void getLastLocationByFusedClient(final Context context, final boolean isForced) {
        // getLastLocation returns a cached fix without requesting a new one. The listeners run
        // later on the main thread, so they may run after onReceive has returned.
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
        locationResult.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A null location means no cached fix exists, so nothing is moved.
                if (location != null) {
                    Log.d(LOG_CATEGORY, "onReceive: onSuccess. Position is " + location.getLatitude() + ", " + location.getLongitude() + ", " + location.getAccuracy());

                    // Nur bewegen wenn Accuracy vertrauenswürdig ist.
                    if (location.getAccuracy() <= 100) {
                        // For example, accuracy 40.0 passes and moves the geofences; 150.0 is
                        // dropped, and they stay at the previous position.
                        Log.d(LOG_CATEGORY, "Move Geofence Points to new location");
                        // GeofenceLocation Instanz neu initialisieren, falls sie verloren gegangen ist.
                        if (!GeofenceLocation.INSTANCE().isInitialized()) {
                            Log.d(LOG_CATEGORY, "Geofence is no more initialized. Could be killed by battery optimization. Initialize new instance");
                            GeofenceLocation.INSTANCE().initialize(context);
                        }
                        GeofenceLocation.INSTANCE().updateGeofence(location);
                    }
                } else {
                    Log.d(LOG_CATEGORY, "onReceive: onSuccess. NULL");
                }
            }
        });
        locationResult.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the geofences stay where they are; the error is only logged.
                Log.d(LOG_CATEGORY, "onReceive: onFailure. Can't get Location. Exception: " + e.getMessage());
            }
        });
    }

    /**
     * Alternative to FusedLocationClient. Use the system service
     */
    private void getLocationBySystemService(Context context) {
        // Prefers the GPS provider, falls back to the network provider, and requests one update
        // delivered as an ACTION_LOCATION_FORCED broadcast, which comes back through onReceive
        // into the fused last-location path.
        android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // isLocationEnabled exists only from API 28; on older versions this check is skipped and
        // the provider checks below decide alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This is available for API 28 and higher
            if (!locationManager.isLocationEnabled()) {
                Log.i(LOG_CATEGORY, "Location is not enabled. Can't request Location Update");
                return;
            }
        }

        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            requestSingleSystemLocationUpdate(locationManager, android.location.LocationManager.GPS_PROVIDER, context);
        } else if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            requestSingleSystemLocationUpdate(locationManager, android.location.LocationManager.NETWORK_PROVIDER, context);
        } else {
            Log.d(LOG_CATEGORY, "GPS Provider and Network Provider is not available. Can't request Location Update");
        }
    }

    private void requestSingleSystemLocationUpdate(android.location.LocationManager locationManager, String systemProvider, Context context) {
        Log.d(LOG_CATEGORY, "Request Location by native API with Provider " + systemProvider);
        // A single-update request with a PendingIntent delivers one fix and then ends, so no
        // removal call follows.
        locationManager.requestSingleUpdate(systemProvider, getSystemLocationPendingIntent(context));
    }
}
