/*
 * Runs configuration refreshes off the main thread as an IntentService. Callers build a start
 * intent with one of the two buildConfigUpdateIntent factories, and onHandleIntent reads the
 * extras to choose between fetching the config for one new token and refreshing every stored
 * configuration. The application's DI container fills in its ConfigUpdater in onCreate, before any
 * intent is handled. After the updater returns, it clears the loading indicator and broadcasts
 * VERSION_CHECK_REQUIRED to ConfigUpdateReceiver subscribers.
 */
package ch.calrerix.notfall.android.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ch.calrerix.notfall.android.HeaderBarFragment;
import ch.calrerix.notfall.android.NotfallApplication;

import javax.inject.Inject;

public class ConfigUpdateService extends IntentService {

    private static final String EXTRA_FORCE_UPDATE = "forceUpdate";
    private static final String EXTRA_NEW_TOKEN = "newToken";

    @Inject
    public ConfigUpdater configUpdater;

    public ConfigUpdateService() {
        super(ConfigUpdateService.class.getSimpleName());
    }

    private boolean isForcedUpdate(Intent intent) {
        return intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
    }

    private String getNewToken(Intent intent) {
        return intent.getStringExtra(EXTRA_NEW_TOKEN);
    }

    /**
     * The two factories set different extras. A token intent leaves forceUpdate unset, which reads
     * as false, and onHandleIntent gives the token precedence over the flag.
     */
    public static Intent buildConfigUpdateIntent(Context context, boolean forcedUpdate) {
        final Intent configUpdateIntent = new Intent(context, ConfigUpdateService.class);
        configUpdateIntent.putExtra(EXTRA_FORCE_UPDATE, forcedUpdate);
        return configUpdateIntent;
    }

    public static Intent buildConfigUpdateIntent(Context context, String newToken) {
        final Intent configUpdateIntent = new Intent(context, ConfigUpdateService.class);
        configUpdateIntent.putExtra(EXTRA_NEW_TOKEN, newToken);
        return configUpdateIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotfallApplication application = (NotfallApplication) getApplication();
        // Injection has to happen here because onHandleIntent uses configUpdater on the worker
        // thread.
        application.DiContainer().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final boolean forcedUpdate = isForcedUpdate(intent);
        final String newToken = getNewToken(intent);
        // The indicator is keyed by the tag App.Config, and the same tag switches it off after the
        // update.
        HeaderBarFragment.SetLoadingIndicator(getApplication(), true, "App.Config");
        // A non-null token takes the new-token path and ignores the force flag. Otherwise all
        // configs are refreshed with forceRefresh false, so the push status is queried rather than
        // assumed.
        if (newToken != null) {
            configUpdater.updateConfigurationForNewToken(newToken);
        } else {
            configUpdater.updateAllExistingConfigurations(forcedUpdate, false);
        }
        HeaderBarFragment.SetLoadingIndicator(getApplication(), false, "App.Config");
        Intent versionCheck = new Intent(ConfigUpdateReceiver.VERSION_CHECK_REQUIRED);
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(versionCheck);
    }
}
