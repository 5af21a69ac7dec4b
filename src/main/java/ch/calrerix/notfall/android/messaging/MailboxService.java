/*
 * Posts alarm parameters as a JSON body to the alarm endpoint named in the current configuration,
 * and authenticates the request with the selected token in a "token" header. Each URL lookup reads
 * the configuration again on every call and returns null, after logging, when the value is missing
 * or cannot be parsed. sendAlarmToTeam gets that URL, opens a POST connection, writes the map and
 * reads the status. It reports success as a boolean, and any IOException from the connection
 * reaches the caller.
 */
package ch.calrerix.notfall.android.messaging;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.NotfallConfig;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

@Singleton
public class MailboxService {
    /**
     * Custom request header that carries the token from the authentication context; the server
     * reads the credential from this name.
     */
    private final static String HEADER_TOKEN = "token";
    private final static String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private final AuthenticationContext authenticationContext;
    private final ConfigManager configManager;

    @Inject
    public MailboxService(final AuthenticationContext authenticationContext, final ConfigManager configManager) {
        this.authenticationContext = authenticationContext;
        this.configManager = configManager;
    }

    /**
     * The config comes from ConfigManager on every call and is not cached here. Null means "no
     * usable URL", both when the key is absent and when the URL constructor rejects the string.
     */
    private URL getMailboxApiUrl() {

        final NotfallConfig config = configManager.getConfig();
        if (config.getMailboxApiUrl() == null) {
            Timber.w("No mailbox api URL in config");
            return null;
        }
        try {
            return new URL(config.getMailboxApiUrl());
        } catch (MalformedURLException e) {
            Timber.e(e, "Bad mailbox URL in config: %s", config.getMailboxApiUrl());
            return null;
        }
    }

    /**
     * Same pattern as the mailbox lookup but for the alarm endpoint; callers must treat null as
     * "skip the request".
     */
    private URL getAlarmApiUrl() {
        final NotfallConfig config = configManager.getConfig();
        if (config.getAlarmApiUrl() == null) {
            Timber.w("No alarm api URL in config");
            return null;
        }
        try {
            return new URL(config.getAlarmApiUrl());
        } catch (MalformedURLException e) {
            Timber.e(e, "Bad alarm apiURL in config: %s", config.getAlarmApiUrl());
            return null;
        }
    }

    /**
     * Jackson writes the map as a flat JSON object, for example {"type":"fire"}. The result is
     * false when no URL is configured or when the status is not 200. IOExceptions from opening the
     * connection, writing the body or reading the status are not caught here.
     */
    public boolean sendAlarmToTeam(final Map<String, String> params) throws IOException {

        final URL apiUrl = getAlarmApiUrl();
        if (apiUrl == null) {
            Timber.e("No alarm api url available, ignoring request to send an alarm");
            return false;
        }

        final HttpURLConnection cmd = (HttpURLConnection) apiUrl.openConnection();

        final String token = authenticationContext.getSelectedToken();
        cmd.setRequestProperty(HEADER_TOKEN, token);
        cmd.setRequestProperty("Content-Type", JSON_CONTENT_TYPE);
        cmd.setRequestMethod("POST");
        cmd.setUseCaches(false);
        // Must be set before getOutputStream so that the connection allows a request body.
        cmd.setDoOutput(true);

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.writeValue(cmd.getOutputStream(), params);

        // Blocks until the server answers; this is the point where the written body is actually
        // sent.
        final int status = cmd.getResponseCode();
        // Only exactly 200 counts as success, so a 201 or 204 reply returns false.
        if (status != HttpURLConnection.HTTP_OK) {
            Timber.e("Got HTTP status code %d when attempting to fetch mailbox", status);
            return false;
        }

        Timber.i("Successfully sent alarm: %s", params.toString());
        return true;
    }
}
