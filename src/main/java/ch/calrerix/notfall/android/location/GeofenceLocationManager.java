/*
 * Registers Google Play geofences around configured places and keeps them in step with the
 * device's position. startTracking syncs zones from the last known location, then requests
 * periodic location updates delivered to a pending intent; updateGeofence handles each new fix. A
 * sync takes up to 20 places from ConfigManager, nearest first when a location is known. It
 * removes registered zones missing from that set and adds the new ones in one request.
 * registeredPlaces mirrors what was requested and is the state each sync diffs against.
 * stopTracking clears it and all geofences.
 */
package ch.calrerix.notfall.android.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.GeofencingPlaces;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class GeofenceLocationManager implements IGeofenceLocationManager
{
    private static final String LOG_CATEGORY = "GeofenceLocationMgrG";

    /**
     * checkRequiredPermission checks these one by one. The background entry is skipped below API
     * 29, so on older devices only fine location must be granted.
     */
    protected static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION" };

    @Inject
    public ConfigManager configManager;

    private final Context context;
    /**
     * Places this manager has asked the geofencing client to watch, compared by equals during each
     * sync; createGeofence adds to it before the add request completes.
     */
    private final ArrayList<GeofencingPlaces> registeredPlaces;

    private final FusedLocationProviderClient locationClient;
    private final GeofencingClient geofencingClient;

    /**
     * True once startLocationUpdates has run, even when geofencing was disabled and no updates
     * were requested; only stopLocationUpdates resets it.
     */
    private boolean started;

    /**
     * Passed to setNotificationResponsiveness, which takes milliseconds.
     */
    private static final int LOCATION_GEOFENCE_RESPONSIVENESS = 10; // TODO to config from service
    private static final long LOCATION_RECEIVE_INTERVALL = 60000; // Intervall for computer awareness: 1 min
    /**
     * 60000 / 4 = 15000 ms, the fastest rate at which this request accepts updates.
     */
    private static final long LOCATION_RECEIVE_INTERVALL_FAST = LOCATION_RECEIVE_INTERVALL / 4; // Fastest for other app: 15 sec

    public GeofenceLocationManager(Context context)
    {
        this.registeredPlaces = new ArrayList<>();
        this.context = context;

        ((NotfallApplication)context.getApplicationContext()).DiContainer().inject(this);

        // The injection just before this fills configManager from the application's container.
        // startLocationUpdates and getPlaces both read it, so it has to be set before any tracking
        // call.
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.geofencingClient = LocationServices.getGeofencingClient(context);
    }

    @Override
    public void startTracking()
    {
        // This only logs. loadGeofence still runs again, and startLocationUpdates returns at its
        // own started guard, so a repeated start just resyncs the zones.
        if (this.started)
        {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Tracking already started ...");
        }

        loadGeofence();
        startLocationUpdates();
    }

    @Override
    public void stopTracking()
    {
        // clearGeofenceZones also empties registeredPlaces, so a later start registers every place
        // again.
        clearGeofenceZones();
        stopLocationUpdates();
    }

    // TODO: Make this private? Only as fallback to update geofence. But now the best way is update from location manager?
    public void loadGeofence()
    {
        // Asynchronous: the listeners run after this method returns. The last location can be null
        // when none is known; the sync then skips ordering and takes the first 20 places.
        locationClient.getLastLocation()
            .addOnSuccessListener(new OnSuccessListener<Location>()
        {
            @Override
            public void onSuccess(Location location)
            {
                Log.d(GeofenceLocationManager.LOG_CATEGORY, "Location received. Update Geofence Zones");
                if (checkRequiredPermission())
                {
                    synchroniseGeofenceZones(location);
                }
                else {
                    Log.d(GeofenceLocationManager.LOG_CATEGORY, "Missing Permission to Update Geofence");
                }
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                Log.w(GeofenceLocationManager.LOG_CATEGORY, "Error during receive location. Initialize Geofence Zones without location");
                //TODO: Write Message to App for inform user

                // Update geofence without location
                synchroniseGeofenceZones(null);
            }
        });
    }

    @Override
    public void updateGeofence(Location location)
    {
        Log.d(GeofenceLocationManager.LOG_CATEGORY, "Updating Geofence ...");
        // A null fix ends the update here, whereas loadGeofence's failure path syncs with null and
        // takes the places unsorted.
        if (location == null)
        {
            Log.w(GeofenceLocationManager.LOG_CATEGORY, "Parameter 'location' in updateTracker was null. Cancel update geofence points");
            return;
        }

        // Without every required permission the sync is skipped, and the registered zones stay as
        // they were.
        if (checkRequiredPermission())
        {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Update Geofence Points with new Location");
            synchroniseGeofenceZones(location);
        }
        else {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Missing Permission to Update Geofence Points");
        }
    }

    public boolean isStarted()
    {
        return started;
    }

    private void startLocationUpdates()
    {
        Log.d(GeofenceLocationManager.LOG_CATEGORY, "Start Location Updates");
        if (!started)
        {
            // The flag is set before the config check, so with geofencing disabled a later start
            // still skips the request until stopTracking clears the flag.
            started = true;

            if (configManager.isGeofencingEnabled()) {
                Log.d(GeofenceLocationManager.LOG_CATEGORY, "Geofencing is enabled in Config from Server. Start receiving location updates");

                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(LOCATION_RECEIVE_INTERVALL); //TODO: Increase for testing to 2 min
                mLocationRequest.setFastestInterval(LOCATION_RECEIVE_INTERVALL_FAST);

                // Updates go to the location pending intent from GeofenceLocationReceiverGoogle
                // rather than to a callback on this object.
                locationClient.requestLocationUpdates(mLocationRequest, GeofenceLocationReceiverGoogle.getLocationPendingIntent(this.context));
            }
            else
            {
                Log.i(GeofenceLocationManager.LOG_CATEGORY, "Geofencing is disabled in Config from Server.");
                //TODO: Log to Server
            }
        }
        else
        {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Location Updates already running");
        }
    }

    private void stopLocationUpdates()
    {
        Log.d(GeofenceLocationManager.LOG_CATEGORY, "Stop Location Updates");
        // Removal matches by pending intent, so this must be the same intent that
        // startLocationUpdates passed.
        locationClient.removeLocationUpdates(GeofenceLocationReceiverGoogle.getLocationPendingIntent(this.context));
        started = false;
    }

    @Override
    public boolean checkRequiredPermission()
    {
        for (String REQUIRED_PERMISSION : REQUIRED_PERMISSIONS) {
            // VERSION_CODES.Q is API 29. On API 28 with fine location granted, the loop finishes
            // and the method returns true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && REQUIRED_PERMISSION.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                //No background location permission needed below API 29
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, REQUIRED_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(GeofenceLocationManager.LOG_CATEGORY, "Missing Permission: " + REQUIRED_PERMISSION);
                return false;
            }
        }

        return true;
    }

    private void synchroniseGeofenceZones(Location currentLocation)
    {
        ArrayList<Geofence> geofences = new ArrayList<>();
        final List<GeofencingPlaces> addedPlaces = new ArrayList<>();
        List<GeofencingPlaces> places = getPlaces(currentLocation);
        List<GeofencingPlaces> removedPlaces = new ArrayList<>();

        // Removals are gathered first and applied in the next loop because removeGeofenceZone
        // removes from registeredPlaces, which would break this iteration with a
        // ConcurrentModificationException.
        for (GeofencingPlaces place : this.registeredPlaces) {
            if (!places.contains(place)) {
                Log.d(GeofenceLocationManager.LOG_CATEGORY, "Add Location to Remove from Geofencing");
                removedPlaces.add(place);
            }
        }

        for (GeofencingPlaces removedPlace : removedPlaces) {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Remove Place from Geofencing");
            removeGeofenceZone(removedPlace);
        }

        // Example: with {A, B} registered and {B, C} desired, the loop above removes A and this
        // loop adds only C; B is left untouched.
        for (GeofencingPlaces place : places) {
            if (!this.registeredPlaces.contains(place)) {
                // createGeofence also records the place in registeredPlaces. This happens before
                // the add request is sent, and a failed request takes it out again.
                geofences.add(createGeofence(place));
                addedPlaces.add(place);
                Log.d(GeofenceLocationManager.LOG_CATEGORY, "New Place added to Geofencing");
            }
        }

        // Nothing new to register, for example when the nearest 20 places are unchanged, so no
        // request is sent.
        if (geofences.isEmpty())
        {
            return;
        }

        // INITIAL_TRIGGER_ENTER makes the client report an enter at once for any new zone the
        // device is already inside.
        GeofencingRequest mGeofencingRequest = new GeofencingRequest.Builder()
                .addGeofences(geofences)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();

        geofencingClient.addGeofences(mGeofencingRequest, GeofenceLocationReceiverGoogle.getGeofencePendingIntent(this.context))
            .addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                Log.d(GeofenceLocationManager.LOG_CATEGORY, "Geofences Successfully added");
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                Log.e(GeofenceLocationManager.LOG_CATEGORY, "Geofences not added", e);
                // Takes this request's places back out, so the next sync sees them as missing and
                // tries them again.
                registeredPlaces.removeAll(addedPlaces);
            }
        });
    }

    /**
     * Return the geofence zones from config.
     * If currentLocation set, the list of the places will be ordered by closest place.
     * The places list will contain at most 20 places.
     *
     * @param currentLocation The current location of the user.
     * @return List of geofence zones
     */
    private List<GeofencingPlaces> getPlaces(Location currentLocation)
    {
        // Distances are written onto these place objects, and the list ConfigManager returned is
        // sorted in place.
        List<GeofencingPlaces> places = configManager.getGeofencingPlaces();
        if (currentLocation != null)
        {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Order Places by nearest location");
            // Set current distance for every place in config
            for (GeofencingPlaces place: places)
            {
                // Set the distance to calculated distance of place and current location
                place.setDistance(getDistance(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        place.getLatitude(),
                        place.getLongitude()));
            }

            // Sort the list of places by distance from current location
            Collections.sort(places, new Comparator<GeofencingPlaces>()
            {
                @Override
                public int compare(GeofencingPlaces obj1, GeofencingPlaces obj2)
                {
                    // Sort by distance to current location. (Smallest number first)
                    if (obj1.getDistance() == obj2.getDistance())
                    {
                        return 0; // Equals
                    }
                    // Ascending order: distances 0.5 and 0.2 return 1, which puts the 0.2 place
                    // first. Equal distances return 0, and Collections.sort is stable, so ties
                    // keep their config order.
                    return obj1.getDistance() > obj2.getDistance() ? 1 : -1;
                }
            });
        }
        else
        {
            Log.d(GeofenceLocationManager.LOG_CATEGORY, "Location is NULL. Use first 20 Places in Geofence Places List");
        }

        // Retrieve max 20 geofence zones / locations
        int placesCount = places.size();
        // Caps the list at 20. Twenty-five places keep the first 20 and five keep all five. An
        // empty list stays empty, which makes the sync remove every registered zone. subList
        // returns a view backed by the list above.
        places = places.subList(0, placesCount > 20 ? 20 : placesCount); //TODO: to config settings

        return places;
    }

    private void clearGeofenceZones()
    {
        // Remove all GeoFences
        Log.d(GeofenceLocationManager.LOG_CATEGORY, "Remove all Geofence Zones");
        // Cleared before the removal request is sent, which removes every geofence registered with
        // the geofence pending intent.
        registeredPlaces.clear();

        geofencingClient.removeGeofences(GeofenceLocationReceiverGoogle.getGeofencePendingIntent(this.context));
    }

    private void removeGeofenceZone(GeofencingPlaces place)
    {
        // Remove the GeoFence of this place
        List<String> geofenceIds = new ArrayList<>(1);
        // The place id is the request id set in createGeofence, which is how the client finds this
        // zone.
        geofenceIds.add(place.getPlaceId());

        geofencingClient.removeGeofences(geofenceIds);
        registeredPlaces.remove(place);

        Log.d(GeofenceLocationManager.LOG_CATEGORY, "Geofence Zone with ID removed: " + place.getPlaceId());
    }

    private Geofence createGeofence(GeofencingPlaces place)
    {
        Geofence.Builder builder = new Geofence.Builder();
        Log.i(GeofenceLocationManager.LOG_CATEGORY, "Create Geofence Zone with ID " + place.getPlaceId());
        // A circle of radius place.getAccuracy() metres around the place that never expires and
        // reports both entry and exit.
        Geofence geofence = builder
                .setRequestId(place.getPlaceId())
                .setCircularRegion(place.getLatitude(), place.getLongitude(), place.getAccuracy())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(LOCATION_GEOFENCE_RESPONSIVENESS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        registeredPlaces.add(place);

        return geofence;
    }

    private double getDistance(double lat1, double lon1, double lat2, double lon2)
    {
        // Straight-line distance in degrees, not metres, used only for ordering. Example: (47.0,
        // 8.0) to (47.3, 8.4) gives x 0.3 and y 0.4, so the distance is 0.5.
        double x = lat2 - lat1;
        double y = lon2 - lon1;
        return Math.sqrt(x*x + y*y);
    }
}
