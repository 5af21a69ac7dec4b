/*
 * Feeds push data into the messaging service and checks the notifications, the alarm service and
 * the backend's request log that follow. push builds a RemoteMessage from key and value pairs,
 * gives it to a freshly created service, and idles the main looper so work posted to the UI is
 * done. Alarm tests start AlarmService themselves from the intent the app recorded, with media
 * info supplied so the sound can play. Registration tests read what the backend received,
 * including across a stop and restart on the same port.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import ch.calrerix.notfall.android.alarm.AlarmService;
import ch.calrerix.notfall.android.playservices.NotfallMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Push messages, the ringing alarm, device registration and the diagnostics notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends BackendTestBase {

    /** The push service's call with the message's data. */
    private void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each push uses a new service instance, so nothing carries over between pushes inside the
        // service object.
        Robolectric.buildService(NotfallMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The most recently posted notification; with none posted, get throws.
        return all.get(all.size() - 1);
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageShowsNotificationWhoseTapRunsItsAction() {
        launch(null);
        push("message", "Übung um 10 Uhr", "action", "app://emergency");

        // The message must also appear inside the open app, not only as a notification.
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).containsAll(List.of("Message", "Übung um 10 Uhr")));
        Notification notification = lastNotification();
        assertEquals("Übung um 10 Uhr", text(notification));
        assertEquals("notfall_default", notification.getChannelId());
        // a later message with another action leaves this one's action as it is
        push("message", "Neue Post", "action", "app://mailbox");

        // The first notification's intent is read after the second push, so it shows whether that
        // push changed the first intent's action.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // the device pauses the open activity around the new intent
        driver.mainController.pause().newIntent(tap).resume();
        driver.runServicesAndLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(EmergencyCallFragment.class.getName()) != null);
    }

    @Test
    public void messageWithoutActionStillNotifies() {
        launch(null);
        push("message", "Nur zur Info", "sound", "default");

        assertEquals("Nur zur Info", text(lastNotification()));
        // Without an action key, the tap intent carries no initial action extra.
        assertEquals(null, shadowOf(lastNotification().contentIntent).getSavedIntent().getStringExtra(MainActivity.EXTRA_INITIAL_ACTION));
    }

    @Test
    public void alarmPushRingsUntilMainActivityResumes() {
        launch(null);
        // An alert push starts AlarmService and passes alertduration as the DURATION extra, so 30
        // here.
        push("message", "Evakuation!", "isalert", "true", "soundname", "facility_alarm.wav", "alertduration", "30");

        Intent alarm = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
        assertEquals(30, alarm.getIntExtra("DURATION", 0));
        // Reports a 1000 ms duration for any data source so the media player shadow can prepare
        // the alarm sound.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmService service = Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1).get();

        assertEquals("Alarm ringing", text(shadowOf(service).getLastForegroundNotification()));
        assertEquals("notfall_alarm", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(lastNotificationTexts().contains("Evakuation!"));

        // Resuming the main activity must stop the alarm service.
        driver.mainController.pause().resume();
        assertEquals(AlarmService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void secondAlarmRingsItsOwnDurationAndARestartGetsTheAlarmAgain() throws Exception {
        launch(null);
        // First alarm lasts 1 s and second 3 s: the service starts with the first, gets the second
        // at about 0.5 s, is still running at 1.5 s even though the first alarm's time is over,
        // and has stopped itself by 4.5 s, after the second ran its 3 s from 0.5 s.
        push("message", "Kurz", "isalert", "true", "alertduration", "1");
        Intent first = shadowOf(main.getApplication()).getNextStartedService();
        push("message", "Lang", "isalert", "true", "alertduration", "3");
        Intent second = shadowOf(main.getApplication()).getNextStartedService();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmService service = Robolectric.buildService(AlarmService.class, first).create().startCommand(0, 1).get();

        Thread.sleep(500);
        // the system restarts a killed alarm with its intent, not with none
        assertEquals(android.app.Service.START_REDELIVER_INTENT, service.onStartCommand(second, 0, 2));
        Thread.sleep(1000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        Thread.sleep(3000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private List<String> lastNotificationTexts() {
        List<String> texts = new java.util.ArrayList<>();
        // Collects the text of every posted notification, not only the last one.
        for (Notification n : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(text(n));
        }
        return texts;
    }

    /**
     * "lang" cannot be parsed as a number, and the exception passes out of push to the test.
     */
    @Test(expected = NumberFormatException.class)
    public void nonNumericAlertDurationIsRejected() {
        launch(null);
        push("message", "Alarm", "isalert", "true", "alertduration", "lang");
    }

    @Test
    public void contentAvailablePushFetchesConfigAgain() throws Exception {
        launch(null);
        // Only requests made after this count are searched, so the config fetch at launch does not
        // count.
        int before = backend.requests().size();
        push("content-available", "true");
        assertTrue(backend.requests().subList(before, backend.requests().size()).stream().anyMatch(l -> l.startsWith("GET /config")));
    }

    @Test
    public void newTokenRegistersDevice() throws Exception {
        launch(null);
        // A new token makes the app register the device with a PUT whose body holds the token and
        // a device id.
        Robolectric.buildService(NotfallMessagingService.class).create().get().onNewToken("fcm-token-1");

        assertTrue(backend.received("PUT /aphis/devices -> 200"));
        assertTrue(backend.received("\"token\":\"fcm-token-1\""));
        assertTrue(backend.received("\"deviceid\":\"0123456789abcdef\""));
    }

    @Test
    public void refusedRegistrationIsRetried() throws Exception {
        launch(null);
        int port = backend.port();
        // The backend is stopped first so the registration's first attempt is refused.
        backend.stop();
        Thread.sleep(300);
        NotfallMessagingService service = Robolectric.buildService(NotfallMessagingService.class).create().get();
        // Run on its own thread because onNewToken does not return until a retry succeeds or gives
        // up.
        Thread register = new Thread(() -> service.onNewToken("fcm-token-2"));
        register.start();
        Thread.sleep(500);
        // A new backend on the same port and data folder accepts the retry; join waits up to 15 s
        // for it.
        backend = new BackendProcess(backend.dataDir, port);
        register.join(15000);

        assertTrue(backend.received("\"token\":\"fcm-token-2\""));
    }

    @Test
    public void threeTapsOnLogoPostSettingsState() {
        launch(null);
        // Three taps on the logo post a diagnostic notification whose text starts with the app's
        // location permission state.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.header_bar_logo).performClick();
        }
        assertTrue(text(lastNotification()).startsWith("STATE: fine location: false"));
    }
}
