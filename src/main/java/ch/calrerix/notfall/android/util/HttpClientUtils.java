package ch.calrerix.notfall.android.util;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtils {

    /**
     * Time in milliseconds for connecting to a socket until an exception is thrown.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 3000;

    /**
     * Time in milliseconds for reading from socket until an exception is thrown.
     */
    private static final int SOCKET_TIMEOUT_MILLIS = 20000;


    /**
     * Builds new params on each call, so a caller's changes don't leak to others. Connecting may
     * take 3 s; waiting for data may take 20 s.
     */
    public static HttpParams getHttpClientParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);
        return params;
    }
}
