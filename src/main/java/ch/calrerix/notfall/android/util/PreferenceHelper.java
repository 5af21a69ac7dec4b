/*
 * Reads and writes two values in the default SharedPreferences, the registration question status
 * and the configuration URL, and can post a diagnostic notification summarizing permission and
 * power states. Every method is synchronized on the helper instance, and writes use apply, so they
 * reach disk asynchronously.
 */
package ch.calrerix.notfall.android.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

public class PreferenceHelper {
    private static final String PREF_REGISTRATION_QUESTION = "registrationQuestionStatus";
    private static final String PREF_CONFIG_URL = "notfallConfigUrl";

    private Context context;

    public PreferenceHelper(Context context) {
        if (context == null) {
            throw new IllegalStateException("Context must not be null.");
        }
        this.context = context;
    }

    public synchronized RegistrationQuestionStatus getRegistrationQuestionStatus() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing entry reads as 0, which RegistrationQuestionStatus.fromInt turns into a
        // status; the status is stored as its int value.
        int pref = sharedPref.getInt(PREF_REGISTRATION_QUESTION, 0);
        return RegistrationQuestionStatus.fromInt(pref);
    }

    public synchronized void setRegistrationQuestionStatus(RegistrationQuestionStatus registrationQuestionStatus) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_REGISTRATION_QUESTION, registrationQuestionStatus.getIntValue()).apply();
    }

    public synchronized Uri getConfigUrl() {
        Uri configUri = null;
        // The current StrictMode policy is copied with disk reads permitted and restored in
        // finally, so only this lookup is exempt.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads().build());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // An absent entry gives a null result rather than an empty Uri.
            String configString = sharedPref.getString(PREF_CONFIG_URL, null);
            if (configString != null) {
                configUri = Uri.parse(configString);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return configUri;
    }

    public synchronized void setPrefConfigUrl(Uri configUrl) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final String configString;
        // A null URL is written as null, which SharedPreferences treats as removing the key, so
        // getConfigUrl then returns null.
        if (configUrl != null) {
            configString = configUrl.toString();
        } else {
            configString = null;
        }
        sharedPref.edit().putString(PREF_CONFIG_URL, configString).apply();
    }

    /**
     * Posts a normal-priority notification without sound or action that states whether fine and
     * background location are granted, whether battery optimizations are ignored and whether
     * notifications are enabled.
     */
    public synchronized void showSettingsValidation(){
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isQOrLater = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
        boolean hasFine = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Before Android Q background location is no separate permission, so it counts as granted;
        // likewise battery stays true below M, where the optimization check does not exist.
        boolean hasBackground = !isQOrLater || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)== PackageManager.PERMISSION_GRANTED;
        boolean battery = true;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            battery = pm.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        }
        boolean notifiction = NotificationManagerCompat.from(context).areNotificationsEnabled();

        NotificationHelper nh = new NotificationHelper(context);
        String msg = "STATE: fine location: "+hasFine+", background: "+hasBackground+", is Q: "+isQOrLater+", battery: "+battery+", notification: "+notifiction;
        nh.showNotification(msg, null, null, false);
    }
}
