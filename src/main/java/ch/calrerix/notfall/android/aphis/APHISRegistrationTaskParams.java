/*
 * Bundles the context, server URI and token that APHISRegistrationTask passes to
 * APHISRegistration.register. The values are set once in the constructor and only read afterwards.
 */
package ch.calrerix.notfall.android.aphis;

import android.content.Context;
import android.net.Uri;

public class APHISRegistrationTaskParams {
    private Uri publishUrl = null;
    private Context context = null;
    /**
     * There is no null check here; register itself rejects a null token.
     */
    private final String token;

    public APHISRegistrationTaskParams(Context context, Uri publishUrl, String token) {
        this.publishUrl = publishUrl;
        this.context = context;
        this.token = token;
    }

    public Uri getPublishUrl() {
        return this.publishUrl;
    }

    public Context getContext() {
        return this.context;
    }

    public String getToken() {
        return this.token;
    }
}
