/*
 * Reports a user's presence at a place to a backend over HTTP, bound to one API base URL and one
 * token. setAnwesend sends a PUT to apiUrl/locationId and, on HTTP 200, parses the body to learn
 * whether the app's configuration must be refreshed. setAbwesend sends a DELETE to the same URL
 * and only logs the outcome. Both send the token as a header named token and catch IOException, so
 * network failures appear only in the log. Each call blocks until the server answers, so it must
 * run off the main thread.
 */
package ch.calrerix.notfall.android.location;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class GeofenceLocationStatus {
    /**
     * =======================================================================================
     * CONSTANTS
     * =======================================================================================
     */
    private static final String LOG_CATEGORY = "GeofenceLocationStatus";

    /**
     * =======================================================================================
     * STATIC
     * =======================================================================================
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Process-wide counter starting at 1, separate from the receiver's counter of the same name.
     */
    public static int getID() {
        return idCounter.incrementAndGet();
    }

    /**
     * =======================================================================================
     * MEMBERS
     * =======================================================================================
     */
    private final Context context;
    private final String apiUrl;
    /**
     * Sent as is in the token header; the receiver passes the user identifier from the geofencing
     * place pair.
     */
    private final String token;

    public GeofenceLocationStatus(Context context, String apiUrl, String token) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.token = token;
    }

    /**
     * =======================================================================================
     * METHODS
     * =======================================================================================
     */

    /**
     * Checks via HTTP PUT if app needs config update
     * @return boolean if updated needed
     */
    public boolean setAnwesend(long locationId) {
        // For example, apiUrl "base" and locationId 7 give "base/7"; an apiUrl ending in a slash
        // would give "base//7".
        final String targetUrl = apiUrl + "/" + locationId;
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("token", token);
            httpURLConnection.setRequestMethod("PUT");
            // getResponseCode sends the request and blocks until the status line arrives.
            int response = httpURLConnection.getResponseCode();
            // Only 200 counts as success; 201 or 204 are treated as errors and give false.
            if (response == HttpURLConnection.HTTP_OK) {
                try {
                    /*
                    CHECK IF CONFIG UPDATE NEEDED
                     */
                    GeofenceRegisterResponse geofenceRegisterResponse = GeofenceRegisterResponse.parse(httpURLConnection.getInputStream());
                    Log.d(LOG_CATEGORY, "App requires config update: " + geofenceRegisterResponse.isContentUpdateRequired());
                    return geofenceRegisterResponse.isContentUpdateRequired();
                } catch (Exception parseException) {
                    Log.e(LOG_CATEGORY, "Parsing response has error: " + parseException.getMessage());
                    return false;
                }
            } else {
                Log.e(LOG_CATEGORY, "Location Put has error");
                return false;
            }

        } catch (IOException e) {
            Log.e(LOG_CATEGORY, "Location Put has error", e);
        }
        return false;
    }

    public void setAbwesend(long locationId) {
        final String targetUrl = apiUrl + "/" + locationId;
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("token", token);
            httpURLConnection.setRequestMethod("DELETE");
            int response = httpURLConnection.getResponseCode();
            // As with the PUT, only 200 is logged as success; the outcome is not returned to the
            // caller.
            if (response == HttpURLConnection.HTTP_OK) {
                Log.d(LOG_CATEGORY, "Anwesenheit set in backend");
            } else {
                Log.e(LOG_CATEGORY, "Location Put has error");
            }

        } catch (IOException e) {
            Log.e(LOG_CATEGORY, "Location Put has error", e);
        }
    }
}
