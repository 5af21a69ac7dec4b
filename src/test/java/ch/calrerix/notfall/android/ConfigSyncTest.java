/*
 * Drives the app through its config sync, login links, registration prompt, backend switch and
 * update check, and asserts on both the screen texts and the request lines the backend records.
 * Each test starts the app with `launch`, optionally with a deep link, and then triggers further
 * syncs by starting `ConfigUpdateService` or by passing action URLs to
 * `MainActivity.handleActionUrl`. After each trigger, `driver.runServicesAndLooper` runs the
 * started services and the main looper, so the results are in place before the asserts. Some tests
 * edit or delete the backend's files under `dataDir` to change what it serves.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigUpdateService;
import ch.calrerix.notfall.android.util.PreferenceHelper;
import ch.calrerix.notfall.android.util.RegistrationQuestionStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Config sync, login, registration prompt, backend switch and update check against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest extends BackendTestBase {

    @Before
    public void askForRegistration() {
        // `didAskForRegister` is static, so without this reset a prompt shown in one test would
        // suppress the registration question in the next.
        MainActivity.didAskForRegister = false;
    }

    private AuthenticationContext auth() {
        // Reads the authentication state through the application object, so the asserts see the
        // same instance the activity and services update.
        return NotfallApplication.from(AppDriver.application()).authenticationContext;
    }

    @Test
    public void startSyncsServedConfigAndSendsStatus() throws Exception {
        List<String> texts = AppDriver.visibleTexts(launch(null));

        // Passing `texts.toString()` as the message prints the whole screen when the assert fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Emergency info", "Evacuation")));
        // The first start has to fetch both the config and the content page it links to, and then
        // report the sync status.
        assertTrue(backend.received("GET /content/evakuation.html -> 200"));
        assertTrue(backend.received("GET /sync/status -> 200 status=true"));
    }

    @Test
    public void secondSyncSendsETagAndKeepsConfigOn304() throws Exception {
        MainActivity main = launch(null);
        // `launch` already synced once, so this second sync should send the stored ETag; a 304
        // reply must leave the shown config in place rather than clear it.
        main.startService(ConfigUpdateService.buildConfigUpdateIntent(main, false));
        driver.runServicesAndLooper();

        assertTrue(backend.received("GET /config -> 304"));
        assertTrue(AppDriver.visibleTexts(main).contains("Emergency info"));
    }

    @Test
    public void configWithWrongSignatureIsDiscarded() throws Exception {
        // Writes a fresh RSA key over the backend's signing key and restarts the backend on the
        // same data directory. It then signs its configs with a key the app does not accept.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Files.write(backend.dataDir.resolve("signing.key"), generator.generateKeyPair().getPrivate().getEncoded());
        backend.stop();
        backend = new BackendProcess(backend.dataDir);

        // The restarted backend's config URL is stored again before launch, so the app fetches
        // from the new process.
        new PreferenceHelper(AppDriver.application()).setPrefConfigUrl(Uri.parse(backend.configUrl()));
        List<String> texts = AppDriver.visibleTexts(launch(null));

        assertTrue(backend.received("GET /config -> 200"));
        // The signed config is fetched (200) but rejected, so "Emergency" is shown while the
        // served "Emergency info" is not.
        assertTrue(texts.contains("Emergency"));
        assertFalse(texts.contains("Emergency info"));
    }

    @Test
    public void loginDeepLinkSelectsTokenAndShowsItsConfig() throws Exception {
        // A login deep link stores the token, selects it and syncs that token's config, whose
        // texts then appear on screen.
        List<String> texts = AppDriver.visibleTexts(launch("notfallapp://login?token=alpha"));

        assertEquals("Updating login", ShadowToast.getTextOfLatestToast());
        assertEquals("alpha", auth().getSelectedToken());
        assertTrue(texts.toString(), texts.contains("Alpha Ltd"));
    }

    @Test
    public void loginActionWithUnknownTokenShowsRegistrationInvalid() throws Exception {
        MainActivity main = launch(null);
        // Passes the login as an action URL, as a tap inside the app would. The backend refuses
        // the unknown token with 403, so the token must not be selected and an error text is shown
        // instead.
        main.handleActionUrl(Uri.parse("app://login?token=nope"));
        driver.runServicesAndLooper();

        assertTrue(backend.received("GET /config -> 403 token=nope"));
        assertNull(auth().getSelectedToken());
        assertTrue(AppDriver.visibleTexts(main).contains("Registration invalid."));
    }

    @Test
    public void refusedStoredTokenIsDroppedAndAnonymousConfigFetched() throws Exception {
        MainActivity main = launch("notfallapp://login?token=alpha");
        // Deleting the stored token's config makes the backend answer 403 for that token on the
        // next sync.
        Files.delete(backend.dataDir.resolve("configs/alpha.json"));

        main.startService(ConfigUpdateService.buildConfigUpdateIntent(main, false));
        driver.runServicesAndLooper();

        assertTrue(backend.received("GET /config -> 403 token=alpha"));
        // After the 403 the token is removed from the stored set entirely, and the app retries
        // without a token.
        assertEquals(Collections.emptySet(), auth().getAvailableTokens());
        assertTrue(backend.received("GET /config -> 200 token=null"));
    }

    @Test
    public void registrationPromptLeadsToRegisterPageOrAsksLater() throws Exception {
        MainActivity main = launch(null);
        // The prompt shows on a start with no login. Tapping "Register" must replace the main
        // fragment with the settings page.
        assertTrue(AppDriver.visibleTexts(main).contains("Register now?"));

        driver.tap("Register");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);

        // The reminder action stores ASK_LATER. After the flag reset and a stop/start, the prompt
        // appears again with its "No" choice.
        main.handleActionUrl(Uri.parse("app://registerreminder"));
        assertEquals(RegistrationQuestionStatus.ASK_LATER, new PreferenceHelper(main).getRegistrationQuestionStatus());
        MainActivity.didAskForRegister = false;  // the next start of the app
        driver.mainController.stop().start();
        driver.runServicesAndLooper();
        assertTrue(AppDriver.visibleTexts(main).containsAll(List.of("Register now?", "No")));
    }

    @Test
    public void masterhostDeepLinkSwitchesBackendOnce() {
        MainActivity main = driver.startWithoutServices(new Intent(Intent.ACTION_VIEW,
                Uri.parse("notfallapp://masterhost?name=https://x.alert-portal.example")));
        // The link names the host with https, yet the stored config URL is expected as http with
        // "/config" appended.
        assertEquals("http://x.alert-portal.example/config", new PreferenceHelper(main).getConfigUrl().toString());

        auth().storeLoginToken("alpha");
        // The restart delivers the same deep link again. The login stored after the first switch
        // has to survive it, so the switch is not applied a second time.
        driver.mainController.stop().start();
        assertEquals("alpha", auth().getSelectedToken());
    }

    @Test
    public void tooOldAppIsAskedToUpdateOnce() throws Exception {
        Path config = backend.dataDir.resolve("configs/anonymous.json");
        // Raising MinAppVersion above any app version makes every config served from here call for
        // an update.
        Files.writeString(config, Files.readString(config).replace("\"MinAppVersion\": 0", "\"MinAppVersion\": 99999"));
        MainActivity main = launch(null);
        main.startService(ConfigUpdateService.buildConfigUpdateIntent(main, true));
        driver.runServicesAndLooper();

        // The initial sync and this extra one both see the too-high version, yet the message must
        // be on screen exactly once.
        assertEquals(1, AppDriver.visibleTexts(main).stream().filter("A new version is available."::equals).count());
    }
}
