/*
 * Sends a device's registration to a fixed HTTP endpoint. Each registerDevice call opens a new
 * connection without a proxy or caching and serializes the DeviceInfo to JSON with Jackson. It
 * sends the JSON as a PUT body and accepts only a 200 status. Any I/O failure, or any other
 * status, surfaces as an AphisClientException.
 */
package com.alvenor.aphis;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class AphisClient {

    private final String endpoint;
    private final String appId;
    private ObjectMapper jsonMapper;

    public AphisClient(String endpoint, String appId) {
        this.endpoint = endpoint;
        this.appId = appId;
        this.jsonMapper = new ObjectMapper();
        this.jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private HttpURLConnection getConnection() throws IOException {
        URL url = new URL(endpoint);

        HttpURLConnection con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        con.setUseCaches(false);
        return con;
    }

    /**
     * Must be called after the request method is set and before getResponseCode, because opening
     * the output stream commits the request setup.
     */
    private void setJSONRequestBody(HttpURLConnection con, Object registrationInfo) throws IOException {

        String registrationInfoJson = jsonMapper.writeValueAsString(registrationInfo);

        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        IOUtils.write(registrationInfoJson, con.getOutputStream(), "utf-8");
    }

    public void registerDevice(DeviceInfo deviceInfo) throws AphisClientException {

        try {
            HttpURLConnection con = getConnection();
            con.setRequestMethod("PUT");
            setJSONRequestBody(con, deviceInfo);

            int status = con.getResponseCode();
            // Only 200 counts as success; e.g. 201 or 204 also throws.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AphisClientException("Received bad APHIS status code: " + status);
            }

            Timber.i("Successfully updated device registration in APHIS");
        } catch (IOException e) {
            throw new AphisClientException("Device registration failed", e);
        }


    }

}
