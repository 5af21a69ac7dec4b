package ch.calrerix.notfall.android;

import android.content.Intent;
import android.net.Uri;

import ch.calrerix.notfall.android.config.ConfigManager;

import org.junit.After;
import org.junit.Before;

/** Starts the backend stand-in for each test and the app on it, the registration prompt answered. */
public abstract class BackendTestBase {

    protected BackendProcess backend;
    protected AppDriver driver;
    protected MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendProcess();
        driver = new AppDriver(backend.configUrl());
        MainActivity.didAskForRegister = true;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected ConfigManager configManager() {
        return NotfallApplication.from(AppDriver.application()).configManager;
    }

    /** Starts the app from the launcher, or from the deep link. */
    protected MainActivity launch(String deepLink) {
        main = driver.start(deepLink == null ? AppDriver.launcherIntent() : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        return main;
    }
}
