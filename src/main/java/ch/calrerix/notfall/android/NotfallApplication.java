/*
 * Sets up the application process on start. In order, it plants the logger, builds the DI
 * container and injects itself, optionally installs a default HTTPS socket factory, and compares
 * the stored version code with the installed one. On a first run or a version change it resets the
 * config URL and the registration question, clears stored config, and in some cases clears auth
 * tokens and the "GCM" preferences. It then sets a default config URL if none is stored, enables
 * WebView debugging for debuggable builds, and starts token registration. Other components inject
 * themselves through DiContainer().
 */
package ch.calrerix.notfall.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.dagger.DaggerDiContainer;
import ch.calrerix.notfall.android.dagger.DiContainer;
import ch.calrerix.notfall.android.dagger.DiModule;
import ch.calrerix.notfall.android.playservices.NotfallTokenRegisterService;
import ch.calrerix.notfall.android.util.LoggerTree;
import ch.calrerix.notfall.android.util.PreferenceHelper;
import ch.calrerix.notfall.android.util.RegistrationQuestionStatus;

import java.security.KeyStore;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.tuple.Pair;

import timber.log.Timber;

public class NotfallApplication extends Application {

    private DiContainer diContainer;

    @Inject public AuthenticationContext authenticationContext;
    @Inject public ConfigManager configManager;
    @Inject public FileResourceManager fileResourceManager;

    private static final String PREF_VERSION_CODE = "versionCode";

    /**
     * Returns the container built in onCreate; it is null before onCreate has run.
     */
    public DiContainer DiContainer() {
        return diContainer;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Planted first so every later Timber call in this method is logged.
        Timber.plant(new LoggerTree());

        // The container is built and this object injected before the upgrade check, because
        // upgradeVersion uses authenticationContext and configManager.
        diContainer = DaggerDiContainer.builder().diModule(new DiModule(this)).build();
        diContainer.inject(this);

        Timber.d("Application created");

        // Controlled by a resource integer; any nonzero value installs the socket factory.
        if (getResources().getInteger(R.integer.ignore_ssl_errors) != 0) {
            trustAllSSLCerts();
        }

        PreferenceHelper prefHelper = new PreferenceHelper(this);
        Pair<Integer, Integer> versions = checkIfAppWasUpgraded();
        Integer oldVersion = versions.getLeft(); Integer newVersion = versions.getRight();
        // A null old version never equals the new one, so a first run also goes through
        // upgradeVersion.
        if (!newVersion.equals(oldVersion)) {
            upgradeVersion(oldVersion, newVersion, prefHelper);
        }

        // Covers a normal start with no stored URL, since upgradeVersion only runs when the
        // version changed.
        if (prefHelper.getConfigUrl() == null) {
            prefHelper.setPrefConfigUrl(Uri.parse(getString(R.string.config_url)));
        }

        // enable WebView remote debugging in debuggable builds only
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Runs on every start, not only after an upgrade.
        new NotfallTokenRegisterService().execute(getApplicationContext());

    }

    /**
     * Called only when the stored and installed version codes differ, or none was stored.
     */
    private void upgradeVersion(Integer oldVersion, Integer newVersion, PreferenceHelper prefHelper) {
        if(oldVersion == null) {
            Timber.i("Upgrade or first-time install detected (version: %d)", newVersion);
        } else {
            Timber.i("Upgrade detected (old: %d, new: %d), will clear stored configurations, but retain auth tokens", oldVersion, newVersion);
        }

        prefHelper.setPrefConfigUrl(Uri.parse(getString(R.string.config_url)));
        prefHelper.setRegistrationQuestionStatus(RegistrationQuestionStatus.NEVER_ASKED);

        // Auth tokens are cleared only when no version was stored; across a real version change
        // they are kept.
        if (oldVersion == null) {
            if(authenticationContext.getSelectedToken() != null) {
                authenticationContext.clearSilently();
            }
        }
        configManager.clear();

        // Example: a stored 24200 upgraded to 24300 clears the "GCM" preferences, while a stored
        // 24300 upgraded to 24400 keeps them.
        if(oldVersion == null || oldVersion < 24300) {
            SharedPreferences preferences = getSharedPreferences("GCM", Context.MODE_PRIVATE);
            preferences.edit().clear().apply();
        }
    }

    /**
     * The cast requires the application context to be this class.
     */
    public static NotfallApplication from(Context context) {
        return (NotfallApplication) context.getApplicationContext();
    }

    /**
     * Builds an SSLContext from the default-algorithm trust managers, initialised with a null
     * KeyStore, and makes its socket factory the default for HttpsURLConnection. Any failure
     * becomes an IllegalStateException thrown out of onCreate.
     */
    private void trustAllSSLCerts() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to install custom socket factory", e);
        }
    }

    /**
     * Returns (stored, current) version codes, with a null left value when nothing was stored. The
     * current code is written back whenever it differs from the stored one.
     */
    private Pair<Integer, Integer> checkIfAppWasUpgraded() {
        int currentVersionCode;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to determine version code", e);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        // Get stored version code
        int storedVersionCode = prefs.getInt(PREF_VERSION_CODE, -1);
        // -1 is the default returned when no version code is stored yet.
        if (storedVersionCode ==  -1) {
            // commit writes synchronously, so the new code is saved before onCreate goes on.
            prefs.edit().putInt(PREF_VERSION_CODE, currentVersionCode).commit();
            return Pair.of(null, currentVersionCode);
        }
        if (currentVersionCode == storedVersionCode) {
            // Normal run, do nothing
            return Pair.of(storedVersionCode, currentVersionCode);
        } else {
            // Upgrade detected
            prefs.edit().putInt(PREF_VERSION_CODE, currentVersionCode).commit();
            return Pair.of(storedVersionCode, currentVersionCode);
        }
    }

}
