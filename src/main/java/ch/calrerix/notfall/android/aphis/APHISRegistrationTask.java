/*
 * Runs APHIS registration on a background thread, because register blocks on network calls and
 * backoff sleeps, and reports the outcome as true or false.
 */
package ch.calrerix.notfall.android.aphis;

import android.os.AsyncTask;

import timber.log.Timber;

public class APHISRegistrationTask extends AsyncTask<APHISRegistrationTaskParams, Void, Boolean> {

    @Override
    protected Boolean doInBackground(APHISRegistrationTaskParams... params) {
        try {
            // Only the first params object is used, and the device type is always ANDROID_GOOGLE.
            // Any exception, including the one thrown after the last retry, makes the task return
            // false.
            APHISRegistration.register(params[0].getToken(), APHISRegistration.DEVICETYPE.ANDROID_GOOGLE, params[0].getPublishUrl(), params[0].getContext());
            Timber.i("Token successfully registered with server.");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not register token with server.");
            e.printStackTrace();
            return false;
        }
    }
}
