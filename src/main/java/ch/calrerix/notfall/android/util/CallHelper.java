/*
 * Recognises tel: URIs and hands them to the system dialer. dialNumber rejects anything isTelUri
 * refuses, so callers can test a string with isTelUrl first.
 */
package ch.calrerix.notfall.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallHelper {


    public static boolean isTelUri(Uri actionUri) {
        return actionUri != null && "tel".equals(actionUri.getScheme());
    }

    public static boolean isTelUrl(String actionUriStr) {
        Uri actionUri = Uri.parse(actionUriStr);
        return isTelUri(actionUri);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user; a null or non-tel URI throws IllegalArgumentException first.
     */
    public static void dialNumber(Context context, Uri telUri) {
        if (!isTelUri(telUri)) {
            throw new IllegalArgumentException("Not a tel uri: " + telUri);
        }

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(telUri.toString()));
        context.startActivity(intent);
    }
}
