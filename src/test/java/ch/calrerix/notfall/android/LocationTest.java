/*
 * Tests the permission prompts, geofence enter and exit handling, geofencing restart on boot and
 * foreground location fixes. Geofence transitions are built as the same intents the Play services
 * geofencing API sends, and are delivered to `GeofenceLocationReceiverGoogle` with a real pending
 * result, so the test can wait until the receiver finishes its background work. Permission answers
 * go through the activity's own dispatch path. Tests marked with `PlayServicesStandIn` shadows
 * replace availability, fused location and geofencing, and record the geofences, callbacks and
 * location intents the app registers. That class keeps static state and the `GeofenceLocation`
 * singleton is reset by reflection, so each test uninstalls the shadows afterwards and resets the
 * singleton before it simulates a new process.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.location.GeofenceLocation;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiver;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiverGoogle;
import ch.calrerix.notfall.android.location.GeofenceRegisterResponse;

import com.google.android.gms.location.Geofence;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

/** Location permissions, geofence transitions, restart after boot and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends BackendTestBase {

    /**
     * Must match the rationale text the app shows; tests count its occurrences on screen.
     */
    private static final String RATIONALE = "The app uses your location to inform you in an emergency.";

    @After
    public void removePlayServices() {
        // `PlayServicesStandIn` keeps static state such as the registered geofences and callbacks;
        // removing it keeps one test's state out of the next.
        PlayServicesStandIn.uninstall();
    }

    /** The intent that the geofencing service sends for a transition of the app's place. */
    private static Intent geofenceIntent(int transition, String placeId) {
        // The request id is the place id the app gave the geofence. Only the id and the transition
        // matter to the receiver here.
        Geofence geofence = new Geofence.Builder().setRequestId(placeId).setCircularRegion(47.3769, 8.5417, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        // The geofencing service sends each geofence as a marshalled parcel, so the geofence is
        // written to a `Parcel` and its bytes are put in the list extra.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        return new Intent(GeofenceLocationReceiverGoogle.ACTION_GEOFENCES)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    /** Delivers the intent as the system does: the broadcast stays open until the receiver finishes it. */
    private void deliver(Intent intent) throws Exception {
        // The private `create` method builds a `PendingResult` whose `finish` completes a future
        // the test can wait on.
        GeofenceLocationReceiverGoogle receiver = new GeofenceLocationReceiverGoogle();
        java.lang.reflect.Method create = ShadowBroadcastPendingResult.class.getDeclaredMethod("create", int.class, String.class, Bundle.class, boolean.class);
        create.setAccessible(true);
        BroadcastReceiver.PendingResult result = (BroadcastReceiver.PendingResult) create.invoke(null, 0, null, null, false);
        receiver.setPendingResult(result);
        // `goAsync` hands the pending result to the receiver and clears it on the receiver object,
        // which is why `getPendingResult` must now be null. The test then blocks up to 10 s until
        // the receiver calls `finish`; a timeout fails the test.
        receiver.onReceive(AppDriver.application(), intent);
        // the receiver took the broadcast over for its thread, so the process lives until it is done
        assertNull(receiver.getPendingResult());
        ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().get(10, TimeUnit.SECONDS);
    }

    /**
     * Polls the condition up to 50 times, 100 ms apart (about 5 s at most), then runs the main
     * looper so posted UI work is done. It does not fail when the condition stays false.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog returns the user's answer to the activity. */
    private void answerPermissionRequest(int requestCode, String permission, boolean granted) throws Exception {
        // The grant is recorded first, so permission checks the app makes while handling the
        // answer already see it.
        if (granted) {
            shadowOf(main.getApplication()).grantPermissions(permission);
        }
        // The intent uses the extra names that `Activity.dispatchRequestPermissionsResult` reads,
        // with one permission and its matching result.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Calling the activity's hidden dispatch method routes the answer as the system would,
        // including to `onRequestPermissionsResult`.
        java.lang.reflect.Method dispatch = android.app.Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(main, requestCode, answer);
    }

    @Test
    public void permissionIsAskedOnceAndGrantedPermissionLoadsGeofencing() throws Exception {
        launch(null);
        // Once the notification permission is answered, the app shows the location rationale.
        // Confirming it with "OK" leads to the fine location request.
        answerPermissionRequest(1433, Manifest.permission.POST_NOTIFICATIONS, true);
        assertTrue(AppDriver.visibleTexts(main).contains(RATIONALE));
        driver.tap("OK");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        answerPermissionRequest(1432, Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Granting fine location leads to the background location request and starts geofencing.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(GeofenceLocation.INSTANCE().isInitialized());

        driver.mainController.stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        // After a restart the rationale must not appear again, because it was already asked.
        assertEquals(0, AppDriver.visibleTexts(main).stream().filter(RATIONALE::equals).count());
    }

    @Test
    public void refusedPermissionIsNotAskedAgain() throws Exception {
        launch(null);
        answerPermissionRequest(1433, Manifest.permission.POST_NOTIFICATIONS, false);
        driver.tap("OK");
        // an interrupted request answers with empty arrays
        main.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_LOCATION, new String[0], new int[0]);
        answerPermissionRequest(1432, Manifest.permission.ACCESS_FINE_LOCATION, false);

        driver.mainController.stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppDriver.visibleTexts(main).stream().filter(RATIONALE::equals).count());
    }

    @Test
    public void geofenceEnterReportsPresenceAndSwitchesToThePlacesOrgUnit() throws Exception {
        launch("notfallapp://login?token=beta");
        // Both tokens are now stored, with "alpha" selected. Place 30 belongs to the "beta"
        // config.
        main.handleActionUrl(android.net.Uri.parse("app://login?token=alpha"));
        driver.runServicesAndLooper();
        assertEquals("alpha", main.authenticationContext.getSelectedToken());

        deliver(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER, "emer_place_30"));
        // The enter is reported with the token whose config holds the place, not with the selected
        // one.
        assertTrue(backend.received("PUT /geofence/30 -> 200 enter place=30 token=beta ContentUpdateRequired=false"));
        // The switch to that token and its org unit happens on another thread, so the test polls
        // for it.
        waitUntil(() -> "beta".equals(main.authenticationContext.getSelectedToken()));
        assertEquals(30, configManager().getSelectedOrgUnit().getId());

        deliver(geofenceIntent(Geofence.GEOFENCE_TRANSITION_EXIT, "emer_place_30"));
        assertTrue(backend.received("DELETE /geofence/30 -> 200 exit place=30 token=beta"));
    }

    @Test
    public void changedConfigOnEnterIsFetchedAgain() throws Exception {
        launch("notfallapp://login?token=beta");
        deliver(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER, "emer_place_30"));
        // The first report says no content update is needed. Editing the beta config afterwards
        // makes the backend ask for one on the next enter.
        assertTrue(backend.received("ContentUpdateRequired=false"));
        Path config = backend.dataDir.resolve("configs/beta.json");
        Files.writeString(config, Files.readString(config).replace("Beta lab\"", "Beta laboratory\""));
        // Counting the requests up to here limits the later check to requests made after the
        // config change.
        int before = backend.requests().size();

        deliver(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER, "emer_place_30"));
        assertTrue(backend.received("ContentUpdateRequired=true"));
        // There is no visible condition to wait for, so this simply waits the full 5 s for the
        // refetch.
        waitUntil(() -> false);
        assertTrue(backend.requests().subList(before, backend.requests().size()).stream()
                .anyMatch(line -> line.startsWith("GET /config -> 200 token=beta")));
    }

    /** A new process on a device with Play services, which knows the given last location. */
    private void playServicesWithLastLocation(Location last, String... granted) throws Exception {
        // Clearing the static singleton makes the next `GeofenceLocation.INSTANCE()` build a fresh
        // instance, as in a new process.
        Field instance = GeofenceLocation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlayServicesStandIn.install(last);
        // With no permissions passed, the call adds no grants.
        shadowOf(AppDriver.application()).grantPermissions(granted);
    }

    @Test
    @Config(shadows = {PlayServicesStandIn.Availability.class, PlayServicesStandIn.FusedLocation.class, PlayServicesStandIn.Geofencing.class})
    public void bootRestartsGeofencingOnlyWhenAConfigEnablesIt() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        playServicesWithLastLocation(null, location);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new GeofenceLocationReceiver().onReceive(AppDriver.application(), boot);
        // Before any config enables geofencing, a boot broadcast must leave geofencing
        // uninitialized.
        assertFalse(GeofenceLocation.INSTANCE().isInitialized());

        launch("notfallapp://login?token=beta");
        playServicesWithLastLocation(null, location);  // a new process after boot, its geofences gone
        new GeofenceLocationReceiver().onReceive(AppDriver.application(), boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayServicesStandIn.geofences.contains("emer_place_30"));
        // After a login whose config has places, a boot in a new process registers place 30 again
        // and asks for exactly one location update intent.
        assertEquals(1, PlayServicesStandIn.locationIntents.size());
    }

    @Test
    @Config(shadows = {PlayServicesStandIn.Availability.class, PlayServicesStandIn.FusedLocation.class, PlayServicesStandIn.Geofencing.class})
    public void foregroundFixFillsAlarmAndCallLogOnlyWhileResumed() throws Exception {
        playServicesWithLastLocation(null, Manifest.permission.ACCESS_FINE_LOCATION);
        launch("notfallapp://login?token=alpha");
        // While the activity runs it asks for foreground fixes every 10000 ms.
        assertEquals(10000, PlayServicesStandIn.callbackRequests.get(0).getInterval());
        PlayServicesStandIn.moveTo(main, PlayServicesStandIn.location(47.3769, 8.5417, 12f));
        shadowOf(Looper.getMainLooper()).idle();

        main.handleActionUrl(Uri.parse("app://alarm?ort=__LOCATION__&dialogtitel=Alarm&dialogtext=Laboralarm"));
        driver.tap("Send");
        // The `__LOCATION__` placeholder is filled as latitude;longitude;accuracy from the last
        // fix, here 47.3769;8.5417;12.0.
        assertTrue(backend.received("\"ort\":\"47.3769;8.5417;12.0\""));
        main.handleActionUrl(Uri.parse("tel:112"));
        assertTrue(backend.received("\"Latitude\":\"47.3769\""));

        // Pause and resume must leave one callback, not a second one. The fix from before the
        // pause is not used afterwards, so with no new fix the place is sent empty.
        driver.mainController.pause().resume();
        assertEquals(1, PlayServicesStandIn.callbacks.size());
        main.handleActionUrl(Uri.parse("app://alarm?ort=__LOCATION__&dialogtitel=Alarm&dialogtext=Laboralarm"));
        driver.tap("Send");
        assertTrue(backend.received("\"ort\":\"\""));
    }

    @Test
    @Config(shadows = {PlayServicesStandIn.Availability.class, PlayServicesStandIn.FusedLocation.class, PlayServicesStandIn.Geofencing.class})
    public void theTwentyNearestPlacesAreRegisteredAndFollowAnAccurateFix() throws Exception {
        StringBuilder places = new StringBuilder();
        // Builds 25 places with Ids 100 to 124 at latitudes 47.00 to 47.24, in steps of 0.01, all
        // on longitude 8.0.
        for (int i = 0; i < 25; i++) {
            places.append(i == 0 ? "" : ",").append("{\"Id\":").append(100 + i)
                    .append(",\"Latitude\":").append(47.0 + i * 0.01).append(",\"Longitude\":8.0,\"Accuracy\":100}");
        }
        Path config = backend.dataDir.resolve("configs/beta.json");
        // The regex replaces the first Places array in the beta config with the generated list.
        Files.writeString(config, Files.readString(config).replaceFirst("\"Places\": \\[[^\\]]*\\]", "\"Places\": [" + places + "]"));
        playServicesWithLastLocation(PlayServicesStandIn.location(47.24, 8.0, 10f),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        launch("notfallapp://login?token=beta");
        // From the last location at 47.24, place 124 is nearest and places 100 to 104 are the five
        // farthest, so the twenty registered are 105 to 124.
        assertEquals(20, PlayServicesStandIn.geofences.size());
        assertTrue(PlayServicesStandIn.geofences.contains("emer_place_124"));
        assertFalse(PlayServicesStandIn.geofences.contains("emer_place_100"));

        playServicesWithLastLocation(PlayServicesStandIn.location(47.24, 8.0, 10f));  // the next start
        driver.mainController.stop().start();
        // A fix at 47.0 with 500 m accuracy does not change the registered set, so place 100 stays
        // out.
        PlayServicesStandIn.moveTo(main, PlayServicesStandIn.location(47.0, 8.0, 500f));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayServicesStandIn.geofences.contains("emer_place_100"));
        // The same spot with 100 m accuracy does re-register around the new fix. Place 100 is now
        // nearest and 124, 0.24° away, drops out.
        PlayServicesStandIn.moveTo(main, PlayServicesStandIn.location(47.0, 8.0, 100f));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayServicesStandIn.geofences.contains("emer_place_100"));
        assertFalse(PlayServicesStandIn.geofences.contains("emer_place_124"));
    }

    @Test
    @Config(shadows = {PlayServicesStandIn.Availability.class, PlayServicesStandIn.FusedLocation.class, PlayServicesStandIn.Geofencing.class})
    public void refusedGeofencesAreAddedAtTheNextStart() throws Exception {
        playServicesWithLastLocation(null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With geofence requests refused, none are registered on the first start; the next start
        // must add them.
        PlayServicesStandIn.refuseGeofences = true;
        launch("notfallapp://login?token=beta");
        assertTrue(PlayServicesStandIn.geofences.isEmpty());

        PlayServicesStandIn.refuseGeofences = false;
        driver.mainController.stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayServicesStandIn.geofences.contains("emer_place_30"));
    }

    @Test
    public void placeWithoutOrgUnitSwitchesNothingAndNonBooleanFlagReadsFalse() throws Exception {
        launch("notfallapp://login?token=beta");
        // A place id whose place has no org unit in the config switches nothing and returns false.
        assertFalse(configManager().switchOrgUnit("emer_place_99"));
        // ContentUpdateRequired given as the string "true" rather than a JSON boolean reads as
        // false.
        assertFalse(GeofenceRegisterResponse.parse(new ByteArrayInputStream(
                "{\"ContentUpdateRequired\": \"true\"}".getBytes(StandardCharsets.UTF_8))).isContentUpdateRequired());
    }
}
