/*
 * Receives Firebase Cloud Messaging callbacks. A data message with a "message" key either starts
 * AlarmService, when "isalert" is true, or shows a notification; in both cases it then sends a
 * local broadcast to the app UI. A "content-available" value of true refreshes all configurations.
 * A new token is registered with the push service URL from the config. The injected fields are
 * filled lazily by deferInit, which runs only before the code paths that read them.
 */
package ch.calrerix.notfall.android.playservices;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import ch.calrerix.notfall.android.MainActivity;
import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.alarm.AlarmService;
import ch.calrerix.notfall.android.aphis.APHISRegistration;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdater;
import ch.calrerix.notfall.android.util.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public class NotfallMessagingService extends FirebaseMessagingService {

    /**
     * Stays null until deferInit injects it; onNewToken and the content-update path both call
     * deferInit before using it.
     */
    @Inject
    public ConfigManager configManager;

    @Inject
    public ConfigUpdater configUpdater;

    /**
     * Starts the alarm service with the given message, action, duration and sound
     * (as a foreground service on API 26 and above)
     */
    private void startAlarmsService(final String message,
                                    final String action,
                                    final int duration,
                                    final String soundname) {

        final Context ctx = getApplicationContext();
        final Intent alarmService = new Intent(ctx, AlarmService.class);
        alarmService.setAction(action);
        alarmService.putExtra("MESSAGE", message);
        alarmService.putExtra("DURATION", duration);
        alarmService.putExtra("SOUNDNAME", soundname);

        // From API 26 on, a service started from the background must be launched with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(alarmService);
        } else {
            ctx.startService(alarmService);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        boolean update_content = false;
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            //Show Alert/Notification Here
            String message = data.get("message");
            if (message != null) {
                Timber.i("Message recieved, will display notification...");
                String action = data.get("action");
                String soundName = data.get("soundname");
                // Boolean.parseBoolean is case-insensitive, so "TRUE" raises an alarm, while "1",
                // "yes" or a missing key show an ordinary notification.
                boolean isAlert =
                        data.containsKey("isalert") ? Boolean.parseBoolean(data.get("isalert")) : false;
                // Defaults to 10 when the key is absent. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException, and this method does not catch it.
                int alertDuration =
                        data.containsKey("alertduration") ? Integer.parseInt(data.get("alertduration")) :
                                10;
                if (isAlert) {

                    startAlarmsService(message, action, alertDuration, soundName);

                } else {
                    final NotificationHelper helper =
                            new NotificationHelper(getApplicationContext());
                    // The notification path reads the "sound" key, while the alarm path reads
                    // "soundname"; the two are separate payload fields.
                    helper.showNotification(message, data.get("sound"), action, false);
                }
                // Sent for both alarms and notifications. The message extra is attached only when
                // an "action" key is present, so {"message":"Hi"} broadcasts without an extra.
                Intent intent = new Intent(MainActivity.BROADCAST_NEW_MESSAGE_RECEIVED);
                if (action != null) {
                    intent.putExtra(MainActivity.EXTRA_MESSAGE, message);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }

        // Checked whether or not a "message" key exists, so a payload made only of
        // {"content-available":"true"} still triggers the refresh.
        if (data.containsKey("content-available")) {
            update_content = Boolean.parseBoolean(data.get("content-available"));
        }

        if (update_content) {
            Timber.i("New content available, will update configuration...");
            // Must run before the updater call, because configUpdater stays null until injection
            // has happened.
            deferInit();
            configUpdater.updateAllExistingConfigurations(true, true);
        }

        // An empty data map has already passed through the checks above, which found nothing; this
        // step only logs that case.
        if (data.size() <= 0) {
            Timber.i("Message does not contain any data.");
        }

    }

    @Override
    public void onNewToken(final String token) {
        // Without a token nothing is registered, so this device gets no push messages.
        if (token == null) {
            Timber.i("No firebase token available. Push will be disabled.");
            return;
        }
        try {
            // Injection has to come first because configManager is dereferenced in the call below.
            // Any exception, including a missing config, is logged and dropped, so a failed
            // registration does not crash the service.
            deferInit();
            APHISRegistration.register(token,
                    APHISRegistration.DEVICETYPE.ANDROID_GOOGLE, configManager.getConfig().getPushServiceUrl(),
                    getApplicationContext());
            Timber.i("Token successfully registred with server.");
        } catch (Exception e) {
            Timber.e(e, "Could not register token with server.");
        }
    }

    /**
     * Injects only while either field is still null, so repeated calls leave existing instances in
     * place. The application context must be a NotfallApplication, or the cast throws
     * ClassCastException.
     */
    private void deferInit() {
        if (configManager == null || configUpdater == null) {
            ((NotfallApplication) getApplicationContext()).DiContainer().inject(this);
        }
    }


}
