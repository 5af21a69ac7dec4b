/*
 * Static lookups of device and app facts: an identifier, the version name and code, languages, the
 * OS release and model, and the display density turned into a scale factor, a scale index or a
 * high-resolution flag. The three display methods each read the default display's densityDpi again
 * on every call. The package lookups fall back to fixed values when the app's own package cannot
 * be found, so they do not throw.
 */
package ch.calrerix.notfall.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.playservices.PlayServiceDetection;

import java.util.Locale;

import timber.log.Timber;

public class DeviceHelper {

    /**
     * An Android ID shared by many devices, making it non-unique.
     */
    private static final String WELL_KNOWN_NON_UNIQUE_DEVICE_ID = "9774d56d682e549c";

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (WELL_KNOWN_NON_UNIQUE_DEVICE_ID.equals(androidId)) {
            // the android ID is supposed to be unique, but this one is shared between devices,
            // so if we find this ID lets use the TelephonyManager.getDeviceId() instead.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } else {
            return androidId;
        }
    }

    /**
     * On NameNotFoundException the error is logged and the literal "N/A" is returned instead of an
     * exception.
     */
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Failed to lookup package name/version");
            versionName = "N/A";
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        // -1 stays as the result when the package lookup fails, marking an unknown version code.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Failed to lookup package name/version");
        }
        return versionCode;
    }

    public static String getPlatformName(Context context) {
        return PlayServiceDetection.getDeviceString();
    }

    /**
     * Language of the default locale, which can differ from getAppLanguage because that one reads
     * the app_language resource instead.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAppLanguage(Context context) {
        return context.getResources().getString(R.string.app_language);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static float getDisplayScale(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Only the named density buckets are matched; any in-between or other densityDpi, for
        // example 420 dpi, falls to the default and gets 2.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 0.75f;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 1.0f;
            case DisplayMetrics.DENSITY_HIGH:
                return 1.5f;
            case DisplayMetrics.DENSITY_XHIGH:
                return 2f;
            case DisplayMetrics.DENSITY_XXHIGH:
                return 3.0f;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return 4.0f;
            default:
                return 2f;
        }
    }

    /**
     * Returns: <code>true</code> if high-resolution imagery should be loaded on high-density displays, or <code>false</code> if only low-resolution images should be loaded.
     */
    public static boolean isHighResDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Only low and medium densities yield false; every other value, including unnamed
        // in-between densities, counts as high resolution.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_LOW:
            return false;
        }

        return true;
    }

    public static int getDisplayScaleIndex(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Groups densities into three indexes: low and medium give 1, high and xhigh give 2, and
        // xxhigh, xxxhigh or any unnamed density give 3. Example: a 480 dpi display returns 3.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                return 1;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Fixed platform label, which UriHelper substitutes for the {OSPLATFORM} placeholder.
     */
    public static String getPlatformType() {
        return "Android";
    }
}
