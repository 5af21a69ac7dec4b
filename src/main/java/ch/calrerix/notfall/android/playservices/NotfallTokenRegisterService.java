/*
 * Background task that starts FCM token registration when Play services are available. A result of
 * true means registration was started, not that it completed, because RegisterToken returns before
 * the token arrives.
 */
package ch.calrerix.notfall.android.playservices;

import android.content.Context;
import android.os.AsyncTask;

/**
 * initiates the task to register the FCM Token to the Notfall Backend
 *
 */
public class NotfallTokenRegisterService extends AsyncTask<Context, Integer, Boolean> {
    @Override
    protected Boolean doInBackground(Context... contexts) {
        // Exactly one context is required; zero or several contexts throw on the background
        // thread.
        if (contexts.length != 1) {
            throw new IllegalArgumentException("only 1 context suppported");
        }
        if (PlayServiceDetection.isServiceAvailable(contexts[0])) {
            new NotfallTokenService(contexts[0]).RegisterToken();
            return true;
        }
        return false;
    }
}
