/*
 * Plays an alarm on request. Each start intent picks one of two bundled sounds by its SOUNDNAME
 * extra and plays it looped with alarm audio attributes. It also starts a repeating vibration,
 * posts a notification with the MESSAGE extra and puts the service in the foreground under a
 * second notification. onCreate builds the MediaPlayer and Vibrator once, and every onStartCommand
 * resets and refills the same player and replaces the stop timer, so a later alarm takes over from
 * an earlier one. When the timer runs out it calls stopSelf, and onDestroy then ends the sound,
 * vibration and timer.
 */
package ch.calrerix.notfall.android.alarm;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;

import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.util.NotificationHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Foreground service that plays a looping alarm sound and vibrates for the
 * requested duration, showing a notification with the alarm message.
 */
public class AlarmService extends Service {
    @Inject
    public ConfigManager configManager;

    /**
     * Intent extra keys: MESSAGE holds the notification text, SOUNDNAME the sound file name and
     * DURATION the ringing time in seconds, read as an int.
     */
    public final static String MESSAGE = "MESSAGE";
    public final static String SOUNDNAME = "SOUNDNAME";
    public final static String DURATION = "DURATION";

    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the pending stop task of the latest start and is null until the first start.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();

        /* Prepare media player */
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        // Audio attributes exist only from Lollipop on, so older devices play with the player's
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        }

        /* Get vibrator from system */
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        /* Resetting media player */
        mediaPlayer.reset();
        AssetFileDescriptor afd;
        // Opening the raw resource reads from disk on the main thread, so disk reads are allowed
        // here and the saved policy is put back near the end of the method.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            String soundName = intent.getExtras().getString(SOUNDNAME, "");
            // An unknown or missing name falls to the default branch, and a missing SOUNDNAME
            // reads as "". For example, "bell.wav" and no extra at all both play the vintage
            // sound, and only "facility_alarm.wav" selects the other sound.
            switch (soundName) {
                case "vintage_alarm.wav":
                default:
                    // load the default sound
                    afd = getResources().openRawResourceFd(R.raw.sound_vintage_alarm);
                    break;
                case "facility_alarm.wav":
                    afd = getResources().openRawResourceFd(R.raw.sound_facility_alarm);
                    break;
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player has already been given the descriptor's offset and length, so the
            // resource descriptor can be closed here.
            afd.close();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            Timber.e(e);
        }

        // Preparation runs in the background and playback begins only in the prepared callback, so
        // this method returns without waiting for the sound to load.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        vibrate();

        // Injection must happen before configManager is read for the foreground notification text
        // below, which is why it runs here rather than later.
        deferInit();

        String message = intent.getExtras().getString(MESSAGE);
        String actionUri = intent.getAction();
        int duration = intent.getExtras().getInt(DURATION);

        /* Notify push */
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        Notification incidentNotification = notificationHelper.getNotification(message, null, actionUri, true);
        notificationHelper.showNotification(incidentNotification);

        /* Start service as foreground */
        Notification foregroundNotification =
                notificationHelper.getNotification(configManager.getConfig().getTexts().getText("AlarmRinging"), null, actionUri, true);
        // Running as a foreground service with its own notification keeps the system from stopping
        // the service while the alarm rings.
        startForeground(notificationHelper.getNextNotificationId(), foregroundNotification);

        // The duration is in seconds, for example 30 becomes 30000 ms, and a missing DURATION is
        // 0, which stops the service almost at once. A new alarm replaces the previous timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // stops service on completion of alarm duration
                        stopSelf();
                    }
                },
                duration * 1000L
        );

        // Restores the thread policy saved before the resource was opened.
        StrictMode.setThreadPolicy(oldPolicy);

        /* Make sure service gets restarted with its alarm on getting killed by system */
        return START_REDELIVER_INTENT;
    }

    @SuppressWarnings("deprecation")
    private void vibrate() {
        // Timings are in milliseconds: start at once, vibrate for 800 and pause for 1000. Repeat
        // index 0 loops the whole 1.8 second cycle until onDestroy cancels it.
        long[] pattern = {0, 800, 1000};
        // VibrationEffect exists only from Oreo on, so older releases use the deprecated array
        // call with the same pattern and repeat index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(pattern, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the player, cancelling the vibration and cancelling the timer together end
        // every effect started by onStartCommand. Cancelling the timer keeps a pending stop task
        // from firing after the service is gone.
        mediaPlayer.stop();
        mediaPlayer.release();
        vibrator.cancel();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void deferInit() {
        // Injects at most once per service instance, on the first start.
        if (configManager == null) {
            ((NotfallApplication) getApplicationContext()).DiContainer().inject(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only started through
        // intents.
        return null;
    }
}
