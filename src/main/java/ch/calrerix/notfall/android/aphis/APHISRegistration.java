package ch.calrerix.notfall.android.aphis;

import android.content.Context;
import android.net.Uri;

import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.util.DeviceHelper;

import com.alvenor.aphis.AphisClient;
import com.alvenor.aphis.AphisClientException;
import com.alvenor.aphis.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class APHISRegistration {
    /**
     * Number of retries to update the registration on APHIS
     */
    private final static int MAX_RETRIES = 10;

    /**
     * Provide helper object for communication with the APHIS server module
     * @param token the token to register with
     * @param deviceType the device type describe (one of GCM, HUAWEI)
     * @param context the app context
     * @return the populated helper object with lots of info
     */
    static DeviceInfo buildDeviceInfo(String token, DEVICETYPE deviceType, Context context) {
        // Both build and appbuild carry the same app version code.
        DeviceInfo info = new DeviceInfo();
        info.setDeviceid(DeviceHelper.getDeviceId(context));
        info.setToken(token);
        info.setDevicetype(deviceType.getValue());
        info.setAppversion(DeviceHelper.getAppVersionName(context));
        info.setBuild(DeviceHelper.getAppVersionCode(context));
        info.setAppbuild(DeviceHelper.getAppVersionCode(context));
        info.setModel(DeviceHelper.getSystemModel());
        info.setSyslanguage(DeviceHelper.getSystemLanguage());
        info.setApplanguage(DeviceHelper.getAppLanguage(context));
        info.setSysname(DeviceHelper.getPlatformName(context));
        info.setSysversion(DeviceHelper.getSystemVersion());
        return info;
    }

    /**
     * Tries to register the token with the APHIS server component. Implements exponential backoff
     * on failure. Will retry up to {@link APHISRegistration#MAX_RETRIES} retries before giving up.
     * @param token the token acquired from one of the messaging services
     * @param deviceType type of device (one of GCM, HUAWEI)
     * @param serverUri uri to the server
     * @param context a valid application context
     * @throws Exception Thrown on too many retries or if parameters are invalid.
     */
    public static void register(final String token, final DEVICETYPE deviceType, Uri serverUri,
                                Context context) throws Exception {
        if (token == null) {
            throw new IllegalArgumentException("GCM registration ID must not be null");
        }

        DeviceInfo deviceInfo = buildDeviceInfo(token, deviceType, context);

        Timber.i("Attempting to register GCM ID '%s' (deviceInfo: %s)", token, deviceInfo.toString());

        // Gives 11 attempts in total. The delay doubles after each failure, so the waits are 2, 4,
        // 8 up to 1024 seconds, 2046 seconds in all; 1024 * 1000 still fits in an int.
        int backoff = 1;
        for (int i = 0; i <= MAX_RETRIES; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(backoff * 1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short, and the next attempt still runs.
                    Timber.e(e, "Got interrupted during exponential backoff");
                }
            }
            try {
                String baseUrl = serverUri.toString();
                new AphisClient(baseUrl, context.getString(R.string.aphis_app_id)).registerDevice(deviceInfo);
                Timber.i("Done updating GCM registration on APHIS");
                return;
            } catch (AphisClientException aphisException) {
                // The eleventh failure is rethrown to the caller.
                if (i >= MAX_RETRIES) {
                    Timber.e(aphisException, "Maximum number of retries reached, giving up");
                    throw aphisException;
                }
                Timber.e(aphisException, "Failed to update registration on APHIS, " +
                        "will try later (exponential backoff)");
                backoff *= 2;
            }
        }
    }

    /**
     * Representing known device types.
     */
    public enum DEVICETYPE {
        ANDROID_GOOGLE(1),
        ANDROID_HUAWEI(2);

        private int value;
        /**
         * The map must be declared before the static block, because static initialisers run in
         * source order and the block fills it.
         */
        private static Map map = new HashMap<>();

        private DEVICETYPE(int value) {
            this.value = value;
        }

        static {
            for (DEVICETYPE deviceType : DEVICETYPE.values()) {
                map.put(deviceType.value, deviceType);
            }
        }

        /**
         * Returns null for a value with no matching type. This int overload is separate from the
         * built-in valueOf(String).
         */
        public static DEVICETYPE valueOf(int deviceType) {
            return (DEVICETYPE) map.get(deviceType);
        }

        public int getValue() {
            return value;
        }
    }
}
