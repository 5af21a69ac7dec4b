package ch.calrerix.notfall.android;

import android.net.Uri;

import java.util.List;

/**
 * Runs the app's action URIs (app://, tel:, browser-http(s)://) for fragments and web views.
 */
public interface ActionUrlHandler {

    /**
     * Returns false when the URI is no action that the app handles.
     */
    boolean handleActionUrl(Uri actionUri);

    /**
     * Walks a menu path from the root, one action URI per level.
     */
    boolean handleActionPath(List<Uri> actionPath);
}
