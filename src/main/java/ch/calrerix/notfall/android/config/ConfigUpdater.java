/*
 * Downloads signed configurations from the configured server, verifies them against a certificate
 * bundled as a raw resource, stores them through ConfigManager and fetches the files they
 * reference through FileResourceManager. updateConfigurationForNewToken fetches and activates the
 * config for one token and reports REGISTRATION_FAILED on a non-200 reply.
 * updateAllExistingConfigurations polls every known token with If-None-Match and handles 200, 304
 * and 403 differently. Both build the request URL with device and push data, pass a 200 body
 * through processResponse and download resources before storing. They then report the sync result
 * to the config's status URL and, when the config verifies, start or stop geofence tracking. The
 * entry points are synchronized and do blocking network I/O, so they run one at a time per
 * instance and must stay off the main thread.
 */
package ch.calrerix.notfall.android.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Pair;

import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.location.GeofenceLocation;
import ch.calrerix.notfall.android.playservices.NotfallTokenValidationService;
import ch.calrerix.notfall.android.util.DeviceHelper;
import ch.calrerix.notfall.android.util.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

@Singleton
public class ConfigUpdater {

    private static final int CONFIG_RELOAD_INTERVAL_SECONDS = 0;

    private final ConfigManager configManager;

    private final AuthenticationContext authenticationContext;

    private final FileResourceManager fileResourceManager;

    private final Application application;

    @Inject public ConfigUpdater(ConfigManager configManager, AuthenticationContext authenticationContext, FileResourceManager fileResourceManager, Application application)
    {
        this.configManager = configManager;
        this.authenticationContext = authenticationContext;
        this.fileResourceManager = fileResourceManager;
        this.application = application;
    }

    /**
     * Verifies the active config against the currently selected token.
     * updateAllExistingConfigurations uses the result to decide whether a non-forced update may
     * proceed.
     */
    private boolean isCurrentConfigSynced() {
        NotfallConfig activeConfig = configManager.getConfig();
        return new SyncVerifier(authenticationContext.getSelectedToken(), activeConfig, fileResourceManager).verify();
    }

    /**
     * Both branches return true, so the "fresh, not polling" early return in
     * updateAllExistingConfigurations is never reached.
     */
    private boolean isConfigUpdateIntervalExpired() {
        if (configManager.getLastConfigUpdate() == null) {
            return true;
        }
        // With a reload interval of zero every update is due
        return true;
    }

    /**
     * Builds the request URL from the stored base URL. The token parameter is added only when the
     * token is non-null, followed by push, device id, app version, platform, system version and
     * language. forceRefresh skips the push-validation task and sends push=true.
     */
    private String buildConfigUrl(String token, boolean forceRefresh) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(application);
        Uri.Builder configUrl = preferenceHelper.getConfigUrl().buildUpon();
        if (token != null) {
            configUrl.appendQueryParameter("token", token);
        }

        boolean isPushEnabled = false;
        if (forceRefresh) {
            isPushEnabled = true;
        } else {
            try {
                NotfallTokenValidationService srv = new NotfallTokenValidationService();
                // Runs the validation task on the shared pool and blocks for up to 30 seconds. On
                // timeout, failure or interruption, isPushEnabled stays false and the request
                // still goes out with push=false.
                AsyncTask<Context, Integer, Boolean> task = srv.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, application.getBaseContext());
                // Wait 30 seconds for a valid token.
                isPushEnabled = task.get(30, TimeUnit.SECONDS);
            } catch (TimeoutException te) {
                Timber.e(te, "Exception beim lesen des Push Status");
            } catch (ExecutionException ee) {
                Timber.e(ee, "Exception beim lesen des Push Status");
            } catch (InterruptedException ie) {
                Timber.e(ie, "Exception beim lesen des Push Status");
            }
         }

        if (isPushEnabled) {
            Timber.i("Push enabled");
        } else {
            Timber.i("Push disabled");
        }

        configUrl.appendQueryParameter("push", Boolean.toString(isPushEnabled));
        configUrl.appendQueryParameter("uuid", DeviceHelper.getDeviceId(application));
        configUrl.appendQueryParameter("appversion", DeviceHelper.getAppVersionName(application));
        configUrl.appendQueryParameter("plattform", DeviceHelper.getPlatformName(application));
        configUrl.appendQueryParameter("plattformversion", DeviceHelper.getSystemVersion());
        configUrl.appendQueryParameter("sprache", DeviceHelper.getSystemLanguage());

        return configUrl.build().toString();
    }

    /**
     * The signature is checked before parsing, so bytes whose signature does not match never reach
     * the JSON parser. Null is returned for either failure.
     */
    private NotfallConfig checkReceivedConfig(byte[] configData, String signature) {
        if (!checkSignature(configData, signature)) {
            Timber.e("Signature mismatch, discarding");
            return null;
        }
        Timber.d("Signature check succeeded");

        NotfallConfig config = parseConfig(configData);
        if (config == null) {
            Timber.e("Config data is not well-formed, discarding");
        }
        Timber.d("Config data is well-formed");

        return config;
    }

    /**
     * Takes the push-validation path (forceRefresh false) and sends no If-None-Match. The result
     * is activated through storeAndActivateConfig, whereas the bulk path only stores.
     */
    public synchronized void updateConfigurationForNewToken(String token) {
        final String configUrl = buildConfigUrl(token, false);
        Timber.d("Fetching config for new token '%s' using config url: '%s'", token, configUrl);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(configUrl);
            connection = (HttpURLConnection) url.openConnection();

            final int status = connection.getResponseCode();
            // Only 200 is accepted here; any other status, including 304 or 403, is broadcast as
            // REGISTRATION_FAILED. An IOException is only logged and broadcasts nothing.
            if (status == HttpURLConnection.HTTP_OK) {
                String etag = connection.getHeaderField("ETag");
                String signature = connection.getHeaderField("x-amz-meta-signature");
                Timber.d("Server returned HTTP 200, ETag = %s", etag != null ? etag : "<none>");

                Pair<NotfallConfig, byte[]> pair = processResponse(signature, connection.getInputStream());
                // A missing or mismatched signature, or an unparseable body, ends the call without
                // any broadcast; the finally block still disconnects.
                if (pair == null) {
                    return;
                }
                NotfallConfig config = pair.first;

                Timber.i("Config is ok, downloading associated resources");
                // Failed resource downloads do not stop the config from being stored. The
                // SyncVerifier check afterwards reports them as an incomplete sync.
                downloadResources(token, config);

                Timber.i("Config updated, new ETag = %s", (etag != null) ? etag : "<none>");
                configManager.storeAndActivateConfig(token, config, pair.second, etag);

                // Verification uses the selected token, not the token just fetched, so the two can
                // differ when the new token is not the selected one.
                if (new SyncVerifier(authenticationContext.getSelectedToken(), config, fileResourceManager).verify()) {
                    Timber.d("Configuration verified, sync complete");
                    publishSyncResult(config, true);

                    handleGeofenceService();

                } else {
                    Timber.w("Configuration not completely synced, attempting to download resources");
                    publishSyncResult(config, false);
                }

                // CONFIG_UPDATED is sent whether or not the sync verified.
                Intent broadcast = new Intent(ConfigUpdateReceiver.CONFIG_UPDATED);
                LocalBroadcastManager.getInstance(application).sendBroadcast(broadcast);
            }
            else {
                Timber.e("Non-200 status code received for newly received token: %d, discarding it", status);
                Intent broadcast = new Intent(ConfigUpdateReceiver.REGISTRATION_FAILED);
                LocalBroadcastManager.getInstance(application).sendBroadcast(broadcast);
            }
        }
        catch (IOException e) {
            Timber.e(e, "Error updating configuration");
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * force clears the last-update timestamp before polling. forceRefresh only controls the push
     * value placed in the URL.
     */
    public synchronized void updateAllExistingConfigurations(boolean force, boolean forceRefresh) {
        Timber.i("Updating all existing configurations");

        boolean inSync = isCurrentConfigSynced();

        if (force) {
            Timber.i("Forced update, not applying update interval policy");
            configManager.clearLastConfigUpdate();
        } else if (!inSync) {
            Timber.i("Current configuration not completely synced, will attempt to update");
        } else if (!isConfigUpdateIntervalExpired()) {
            Timber.d("Config is fresh, not polling");
            return;
        } else {
            Timber.i("Config update interval expired, will try to update");
        }

        String chosenToken = authenticationContext.getSelectedToken();
        Set<String> tokens = authenticationContext.getAvailableTokens();
        // With no tokens, a single null entry makes the loop fetch the default config without a
        // token parameter.
        if (tokens.isEmpty()) {
            tokens = Collections.singleton(null);
        }
        for (String token : tokens) {
            final String configUrl = buildConfigUrl(token, forceRefresh);
            Timber.d("Using config url: '%s'", configUrl);

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();

                // Sending the stored ETag lets the server answer 304 when the config has not
                // changed.
                String currentEtag = configManager.getConfigETag(token);
                if (currentEtag != null) {
                    Timber.d("Using If-None-Match: " + currentEtag);
                    connection.setRequestProperty("If-None-Match", currentEtag);
                }

                final int status = connection.getResponseCode();
                NotfallConfig config;
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        String etag = connection.getHeaderField("ETag");
                        String signature = connection.getHeaderField("x-amz-meta-signature");
                        Timber.d("Server returned HTTP 200, ETag = %s", etag != null ? etag : "<none>");

                        Pair<NotfallConfig, byte[]> pair = processResponse(signature, connection.getInputStream());
                        if (pair == null) {
                            // continue moves on to the next token and skips the sync check for
                            // this one.
                            continue;
                        }
                        config = pair.first;

                        Timber.i("Config is ok, downloading associated resources");
                        downloadResources(token, config);

                        Timber.i("Config updated, new ETag = %s", (etag != null) ? etag : "<none>");
                        // storeConfig does not activate the config. CONFIG_UPDATED is sent only
                        // when the fetched token is the selected one, compared null-safely.
                        configManager.storeConfig(token, config, pair.second, etag);

                        if (tokensAreEqual(chosenToken, token)) {
                            Intent broadcast = new Intent(ConfigUpdateReceiver.CONFIG_UPDATED);
                            LocalBroadcastManager.getInstance(application).sendBroadcast(broadcast);
                        }
                        break;
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        Timber.d("Server returned HTTP 304, existing config for token '%s' is up-to-date",
                                (token != null) ? token : "default");

                        // On 304 the cached config is reused, and its resources are downloaded
                        // again only if SyncVerifier finds them incomplete.
                        config = configManager.getConfigs().get(token);
                        if (!isConfigUpToDate(token, config)) {
                            downloadResources(token, config);
                        }
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        Timber.w("Server returned HTTP 403, discarding currently active token, will try and refetch config without token");

                        // A 403 drops the token and its config, then restarts the service as a
                        // forced update and returns, leaving the remaining tokens to that new run.
                        // For the null token nothing is cleared before the restart.
                        if (token != null) {
                            authenticationContext.clearToken(token);
                            configManager.removeConfiguration(token);
                            configManager.reloadAllConfigurations();
                        }

                        Intent intent = ConfigUpdateService.buildConfigUpdateIntent(application, true);
                        application.startService(intent);
                        return;
                    // Any other status skips this token, including its sync check.
                    default:
                        Timber.e("Unknown HTTP status code returned: %d", status);
                        continue;
                }

                // The stored config is read again so that the check covers both the 200 and the
                // 304 path.
                config = configManager.getConfigs().get(token);
                if (new SyncVerifier(token, config, fileResourceManager).verify()) {
                    Timber.d("Configuration verified, sync complete");
                    publishSyncResult(config, true);

                    handleGeofenceService();

                } else {
                    Timber.w("Configuration not completely synced, will attempt to download resources later");
                    publishSyncResult(config, false);
                }
            }
            catch (IOException e) {
                Timber.e(e, "Error updating configuration");
            }
        }
    }

    /**
     * A null config counts as up to date, so the 304 path does not call downloadResources with it.
     */
    private boolean isConfigUpToDate(String token, NotfallConfig config) {
        return (config != null) ? new SyncVerifier(token, config, fileResourceManager).verify() : true;
    }

    @SuppressWarnings("all")
    private synchronized void handleGeofenceService() {
        if (configManager.isGeofencingEnabled() && GeofenceLocation.INSTANCE().checkRequiredPermission()) {
            GeofenceLocation.INSTANCE().startTacking();
        } else {
            GeofenceLocation.INSTANCE().stopTracking();
        }
    }

    /**
     * Returns the parsed config together with the raw bytes, so storage receives the exact body
     * whose signature was checked. Returns null on a missing signature, read failure, signature
     * mismatch or parse failure.
     */
    private Pair<NotfallConfig, byte[]> processResponse(String signature, InputStream inputStream) {
        if (signature == null) {
            Timber.e("No signature received in response, discarding");
            return null;
        }

        byte[] configData;
        try {
            configData = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            Timber.e(e, "Failed to read config");
            return null;
        }
        Timber.d("Read %d bytes of config data", configData.length);

        NotfallConfig config = checkReceivedConfig(configData, signature);
        if (config == null) {
            return null;
        }

        return Pair.create(config, configData);
    }

    private NotfallConfig parseConfig(byte[] configData) {
        final ByteArrayInputStream byteArrayIputStream = new ByteArrayInputStream(configData);
        try {
            final JsonConfigParser jsonConfigParser = new JsonConfigParser();
            return jsonConfigParser.parse(byteArrayIputStream);
        }
        catch (Exception e) {
            Timber.e(e, "Failed to parse received config");
            return null;
        }
    }

    /**
     * The header value is Base64 and is verified as SHA1withRSA over the raw body, using the
     * public key of the X.509 certificate in R.raw.sign. Any exception, such as bad Base64 or an
     * unreadable resource, yields false.
     */
    private boolean checkSignature(byte[] data, String signature) {
        try {
            final byte[] rawSignature = Base64.decode(signature, Base64.DEFAULT);

            CertificateFactory certificateFactory =  CertificateFactory.getInstance("X.509");

            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(application.getResources().openRawResource(R.raw.sign));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(cert);
            sig.update(data);
            return sig.verify(rawSignature);
        } catch (Exception e) {
            Timber.e(e, "Signature verification failed");
            return false;
        }
    }

    /**
     * First removes stored resources that the config no longer lists for this token, then
     * downloads each representation not already present. Failures are only counted and logged, and
     * the ResourceDownloadReceiver broadcast is sent either way. A later sync retries the failures
     * because they are still missing.
     */
    private void downloadResources(String token, NotfallConfig config) {
        Timber.i("Downloading resources for config...");
        Map<String, List<ResourceRepresentation>> resourcesThatFailed = new LinkedHashMap<>();
        int remaining = 0;

        Resources resources = config.getResources();

        Timber.i("Remove Resource missing in Config");
        fileResourceManager.cleanResources(token, resources);

        Timber.i("Add or Update Resources from Config");
        for (String resourceName : resources.getResourceNames()) {
            List<ResourceRepresentation> resourceRepresentations = resources.getResourceRepresentations(resourceName);
            for (ResourceRepresentation resourceRepresentation : resourceRepresentations) {
                if (!fileResourceManager.hasResourceRepresentation(token, resourceRepresentation)) {
                    if (!downloadResourceRepresentation(token, resourceName, resourceRepresentation)) {
                        List<ResourceRepresentation> failedResources = resourcesThatFailed.get(resourceName);
                        if (failedResources == null) {
                            failedResources = new ArrayList<ResourceRepresentation>();
                            resourcesThatFailed.put(resourceName, failedResources);
                        }
                        failedResources.add(resourceRepresentation);
                        remaining++;
                    }
                }
            }
        }

        Intent broadcast = new Intent(ResourceDownloadReceiver.ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(broadcast);

        if (remaining > 0) {
            Timber.e("%d resource downloads failed, will attempt to download on next sync", remaining);
            Timber.e("Resources that failed: " + resourcesThatFailed.keySet());
        }
    }

    /**
     * Reports status=true or false and the device id to the config's sync URL with a plain GET,
     * reading only the response code. Reporting is skipped when there is no device id or no URL.
     */
    private void publishSyncResult(NotfallConfig config, boolean result) {
        Timber.i("Publishing sync status: %s", Boolean.toString(result));
        final String uuid = DeviceHelper.getDeviceId(application);
        if (uuid == null) {
            Timber.e("Not communicating sync, no UUID could be determined");
            return;
        }

        if (config.getSyncStatusUrl() == null) {
            Timber.e("Can not publish synchronization result, no sync status url in config");
            return;
        }

        final Uri.Builder syncUrlBuilder = Uri.parse(config.getSyncStatusUrl()).buildUpon();

        syncUrlBuilder.appendQueryParameter("status", Boolean.toString(result));
        syncUrlBuilder.appendQueryParameter("uuid", uuid);

        final String syncUrl = syncUrlBuilder.build().toString();
        Timber.d("Using sync url: '%s'", syncUrl);

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(syncUrl).openConnection();
            Timber.i("Sync handler returned HTTP status code: " + connection.getResponseCode());
        }
        catch (MalformedURLException e) {
            // A malformed sync URL is rethrown unchecked and propagates out of the calling update
            // method, unlike network errors, which are only logged.
            throw new IllegalStateException("Malformed url: " + syncUrl, e);
        }
        catch (IOException e) {
            Timber.e(e, "Publishing sync status failed");
        }
    }

    /**
     * Returns true only after a 200 response and a storeResource call that returns normally. Every
     * other status and every exception return false, so downloadResources can count the failure.
     */
    private boolean downloadResourceRepresentation(String token, String name, ResourceRepresentation resourceRepresentation) {
        try {
            final URL resourceUrl = new URL(resourceRepresentation.getUrl());
            final HttpURLConnection resourceConnection = (HttpURLConnection) resourceUrl.openConnection();
            final int status = resourceConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                fileResourceManager.storeResource(token, resourceConnection.getInputStream(), name, resourceRepresentation);
                Timber.i("Downloaded resource from URL: " + resourceRepresentation.getUrl());
                return true;
            } else {
                Timber.e("Failed to download resource '%s' from URL: %s, HTTP status code: %d, will try later",
                        name, resourceUrl, status);
            }
        }
        catch (Exception e) {
            Timber.e(e, "Failed to download resource '%s' from URL '%s'",
                    name, resourceRepresentation.getUrl());
        }
        return false;
    }

    /**
     * Null-safe equality where two nulls match. For example, the default config fetched with a
     * null token counts as the selected one when no token is selected.
     */
    private boolean tokensAreEqual(String token, String other) {
        return (token != null) ? token.equals(other) : other == null;
    }
}
