/*
 * Replaces the Play services client classes with Robolectric shadows whose state is held in static
 * fields shared by all shadow instances. Tests call install first, which marks the services as
 * present and clears every record, then let the app register callbacks, location intents and
 * geofences, and call moveTo to deliver a fix. uninstall only makes the availability check fail
 * and keeps what was recorded. Because the fields are static, records remain from one test to the
 * next in the same JVM until install clears them.
 */
package ch.calrerix.notfall.android;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services app, which this host lacks: a plain device service for the
 * tests, as Robolectric shadows of the client library's calls. Once installed, the availability
 * check succeeds, location requests and geofences are recorded (or refused, as when location is
 * off), and a move of the device delivers
 * the fix to the registered callbacks and location intents, as the service does.
 */
public class PlayServicesStandIn {

    /**
     * Read by the availability shadow; false until install is called.
     */
    static boolean installed;
    /**
     * Package-private so a test can set it after install to make geofence requests fail.
     */
    static boolean refuseGeofences;
    /**
     * Returned by getLastLocation and may be null; moveTo replaces it.
     */
    static Location lastLocation;
    /**
     * Keyed by callback, so registering the same callback again keeps a single entry with the
     * newest looper; insertion order fixes the order of delivery.
     */
    static final Map<LocationCallback, Looper> callbacks = new LinkedHashMap<>();
    /**
     * Removing a callback leaves its request here, so this list holds every request made since
     * install.
     */
    static final List<LocationRequest> callbackRequests = new ArrayList<>();
    /**
     * A set, so registering the same PendingIntent twice records it once.
     */
    static final Set<PendingIntent> locationIntents = new LinkedHashSet<>();
    /**
     * Holds geofence request ids only; the same id added twice is kept once.
     */
    static final Set<String> geofences = new LinkedHashSet<>();

    /** The device now has Play services, which knows the given last location (or none). */
    public static void install(Location last) {
        installed = true;
        refuseGeofences = false;
        lastLocation = last;
        callbacks.clear();
        callbackRequests.clear();
        locationIntents.clear();
        geofences.clear();
    }

    public static void uninstall() {
        // Leaves the recorded callbacks, intents and geofences as they are.
        installed = false;
    }

    /** The device moves: the service passes the fix to every registered callback and location intent. */
    public static void moveTo(Context context, Location location) throws PendingIntent.CanceledException {
        lastLocation = location;
        // Iterates over a copy of the entries so that changes to the map during the loop do not
        // break it; each result is posted to the callback's own looper and arrives only once that
        // looper runs.
        for (Map.Entry<LocationCallback, Looper> entry : new ArrayList<>(callbacks.entrySet())) {
            new Handler(entry.getValue()).post(() -> entry.getKey().onLocationResult(LocationResult.create(List.of(location))));
        }
        // Intents are sent at once, before any posted callback has run.
        for (PendingIntent intent : locationIntents) {
            intent.send();
        }
    }

    public static Location location(double latitude, double longitude, float accuracy) {
        // The provider name is fused; latitude, longitude and accuracy are the only fields set.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // SERVICE_MISSING while not installed, so the app sees a device without Play services.
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class FusedLocation {
        @Implementation
        protected Task<Location> getLastLocation() {
            // An already completed task; with no known location its result is null.
            return Tasks.forResult(lastLocation);
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // Records the looper so moveTo can post the result on the thread that asked.
            callbacks.put(callback, looper);
            callbackRequests.add(request);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
            locationIntents.add(intent);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            callbacks.remove(callback);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(PendingIntent intent) {
            locationIntents.remove(intent);
            return Tasks.forResult(null);
        }
    }

    @Implements(GeofencingClient.class)
    public static class Geofencing {
        @Implementation
        protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            if (refuseGeofences) {
                // Refusal fails the task with GEOFENCE_NOT_AVAILABLE and records none of the
                // request's geofences.
                return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
            }
            for (Geofence geofence : request.getGeofences()) {
                geofences.add(geofence.getRequestId());
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(PendingIntent intent) {
            // Clears every recorded id, whichever intent is passed.
            geofences.clear();
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(List<String> requestIds) {
            // Ids that were never added are ignored.
            geofences.removeAll(requestIds);
            return Tasks.forResult(null);
        }
    }
}
