/*
 * Loads the action's page from the backend instead of from files. It keeps ContentFragment's view
 * and header handling and overrides just three steps: injection so authenticationContext is
 * filled, the URL, which takes scheme and host from the stored config URL, and the headers, which
 * add the selected token.
 */
package ch.calrerix.notfall.android;

import android.net.Uri;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.dagger.DiContainer;
import ch.calrerix.notfall.android.util.PreferenceHelper;

import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the page of an app://viewonline/&lt;path&gt;?&lt;query&gt; action online, from the scheme and
 * host of the configured config URL, with the selected token as "token" header.
 */
public class ContentOnlineFragment extends ContentFragment {

    @Inject
    public AuthenticationContext authenticationContext;

    public static ContentOnlineFragment newInstance(Uri contentUri, String iconResourceName) {
        return withArguments(new ContentOnlineFragment(), contentUri, iconResourceName);
    }

    @Override
    protected void inject(DiContainer diContainer) {
        // Calls the container's overload for this class, which fills authenticationContext too.
        diContainer.inject(this);
    }

    @Override
    protected String getFinalContentUrl() {
        Uri configUri = new PreferenceHelper(getContext()).getConfigUrl();
        Uri contentUri = getContentUri();
        return new Uri.Builder()
                .scheme(configUri.getScheme())
                .encodedAuthority(configUri.getEncodedAuthority())
                .path(contentUri.getPath())
                .encodedQuery(contentUri.getEncodedQuery())
                .build().toString();
    }

    @Override
    protected Map<String, String> getRequestHeaders() {
        // Builds on the base map, so headers a parent class adds are kept.
        Map<String, String> headers = super.getRequestHeaders();
        String token = authenticationContext.getSelectedToken();
        // Without a selected token the request is sent with no token header at all.
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }
}
