package ch.calrerix.notfall.android.playservices;

import android.content.Context;

import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.ui.AlertDialogUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServiceDetection {

    /**
     * Throws so that even reflective instantiation fails; use the static methods.
     */
    private PlayServiceDetection() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * True only for ConnectionResult.SUCCESS; missing, disabled or outdated services all give
     * false.
     */
    public static final boolean isServiceAvailable(final Context context) {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int resultCode = gaa.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Shows an error message if Google Play services are not available and the user can resolve the problem
     *
     * @param context The context of the application we want to check for service
     */
    public static final void showPlayRequiredMessage(Context context) {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int code = gaa.isGooglePlayServicesAvailable(context);

        if (code != ConnectionResult.SUCCESS) {

            // Nothing is shown when the error cannot be resolved by the user.
            if (gaa.isUserResolvableError(code)) {
                AlertDialogUtil.showErrorMessage(context, context.getString(R.string.googleplay_not_available)
                        , context.getString(R.string.ok));
            }
        }
    }


    public static final String getDeviceString() {
        return "Android";
    }

}
