/*
 * Builds and posts app notifications that open MainActivity, optionally carrying an action URI.
 * Each posted notification gets a fresh id from a counter kept in a private SharedPreferences
 * file, so successive notifications get distinct ids until the counter wraps. Every public method
 * is synchronized on the helper, so the read, increment and write of the counter does not
 * interleave between threads sharing one instance.
 */
package ch.calrerix.notfall.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import ch.calrerix.notfall.android.MainActivity;
import ch.calrerix.notfall.android.R;

import timber.log.Timber;

public class NotificationHelper {

    /**
     * Name of the private preferences file that holds the last used notification id.
     */
    private static final String NOTIFICATION_PREFS = "NOTIFICATION_PREFS";
    private static final String LAST_USED_NOTIFICATION_ID = "LAST_USED_NOTIFICATION_ID";
    private Context applicationContext;

    public NotificationHelper(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalStateException("Context must not be null.");
        }
        this.applicationContext = applicationContext;
    }

    /**
     * Reads the last id (0 when none is stored), increments it and commits it before returning.
     * Example: a stored 41 gives 42, the first call ever gives 1, and at Integer.MAX_VALUE the
     * counter wraps to 1 instead of overflowing to a negative value.
     */
    public synchronized int getNextNotificationId() {
        int lastId = 0;
        // StrictMode is relaxed only around the disk read and the disk write, and the previous
        // policy is restored in finally so an exception cannot leave the thread permissive.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
            lastId = sharedPreferences.getInt(LAST_USED_NOTIFICATION_ID, 0);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        int newId = lastId < Integer.MAX_VALUE ? lastId + 1 : 1;

        threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(LAST_USED_NOTIFICATION_ID, newId);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return newId;
    }

    /**
     * The text is used both as the collapsed content and as the expanded BigTextStyle text, while
     * the title line is the app name.
     */
    public synchronized Notification getNotification(String title, String sound, String actionUri, boolean highPriority) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification);

        notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        notificationBuilder.setContentText(title);
        notificationBuilder.setContentTitle(applicationContext.getString(R.string.app_name));

        // The sound block below runs after this one, so a non-null sound still brings back the
        // default notification tone on a high-priority notification whose sound was cleared here.
        if (highPriority) {
            notificationBuilder.setChannelId(applicationContext.getString(R.string.alarm_notification_channel_id));
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setSound(null);
        } else {
            notificationBuilder.setChannelId(applicationContext.getString(R.string.default_notification_channel_id));
        }

        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));

        // Set default sound
        if (sound != null) {
            // Only whether sound is null matters; its content is never read. DEFAULT_ALL enables
            // default sound, vibration and lights, while 0 turns every default off.
            notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            notificationBuilder.setDefaults(0);
        }

        // Start the MainActivity when this Notification is pressed...
        Intent intent = new Intent(applicationContext, MainActivity.class);
        if (actionUri != null) {
            intent.putExtra(MainActivity.EXTRA_INITIAL_ACTION, actionUri);
        }
        // The request code follows the actionUri, so each action keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT replaces the extras only of notifications with the same action. It is
        // immutable, so that no holder of it can add an action or a host to the intent.
        int requestCode = actionUri == null ? 0 : actionUri.hashCode();
        PendingIntent outerPendingIntent = PendingIntent.getActivity(applicationContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(outerPendingIntent);

        return notificationBuilder.build();
    }

    /**
     * Builds and posts in one step; the id returned by the other overload is dropped here.
     */
    public synchronized void showNotification(String title, String sound, String actionUri, boolean highPriority) {
        Notification notification = getNotification(title, sound, actionUri, highPriority);
        showNotification(notification);
    }


    /**
     * Each call takes a new id, so posting the same Notification object twice produces two
     * separate entries.
     */
    public synchronized int showNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Timber.i("Get next notification ID.");
        int notificationId = getNextNotificationId();
        Timber.i("Send notification with ID: " + notificationId);
        notificationManager.notify(notificationId, notification);
        return notificationId;
    }

}
