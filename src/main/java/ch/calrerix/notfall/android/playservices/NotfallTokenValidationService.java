package ch.calrerix.notfall.android.playservices;

import android.content.Context;
import android.os.AsyncTask;

import timber.log.Timber;

/**
 * starts the check if a FCM Token is present and set
 *
 */
public class NotfallTokenValidationService extends AsyncTask<Context, Integer, Boolean> {
    @Override
    protected Boolean doInBackground(Context... contexts) {
        Timber.d("Get Token from Push Services");
        // Returns false without any Firebase call when Play services are unavailable.
        if (PlayServiceDetection.isServiceAvailable(contexts[0])) {
            return new NotfallTokenService(contexts[0]).HasToken();
        }
        return false;
    }

}
