/*
 * Drives the main activity through the test driver and checks which fragment fills the content
 * container, what that fragment's WebView loads or is served, and which intents or services the
 * app starts. Each test first calls launch with no URL or with a login link carrying a token. It
 * then taps labels, clicks header buttons or passes action URLs to handleActionUrl, and runs
 * services and the main looper before it asserts. The helpers re-read the current content fragment
 * on every call, so each assertion sees the screen as it is after the step before it.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.calrerix.notfall.android.config.ConfigUpdateService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Menus, content pages, settings, crisis scenarios, mailbox and org units from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends BackendTestBase {

    /**
     * Looked up afresh on each call, so after a navigation step it returns the fragment that
     * replaced the previous one.
     */
    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private WebView webView(int id) {
        // Searches only the current content fragment's view, so the id must match that fragment:
        // content, settings and scenario pages use web_view, while the mailbox uses webview.
        return content().getView().findViewById(id);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the stream to its end and then decodes all bytes as UTF-8.
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    /** What the page's WebView gets for a URL, through the app's web view client. */
    private String served(WebView view, String url) throws Exception {
        // Asks the client that the app installed on the view, so the page comes from the app's own
        // lookup; a null response for a URL the client does not intercept makes getData throw and
        // fails the test.
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url);
        return read(response.getData());
    }

    @Test
    public void tileOpensSubmenuInItsLayoutAndBackReturns() {
        // No login link is passed, so the app starts without a token.
        launch(null);
        driver.tap("What to do");
        assertTrue(content() instanceof NavigationFragment);
        assertTrue(AppDriver.visibleTexts(main).containsAll(List.of("Topics", "Fire", "Medical emergency")));

        // runServicesAndLooper must run before the check so the back navigation's fragment change
        // is applied.
        main.findViewById(R.id.header_bar_back_button).performClick();
        driver.runServicesAndLooper();
        assertTrue(content() instanceof NavigationBoxFragment);
        assertTrue(AppDriver.visibleTexts(main).contains("Emergency info"));
    }

    @Test
    public void contentPageShowsDownloadedPageAndLinksReachTheApp() throws Exception {
        launch(null);
        driver.tap("Information");
        assertTrue(content() instanceof ContentFragment);
        WebView view = webView(R.id.web_view);
        // A tile link opens the page with an Icon query, and the served copy carries the "Stand:
        // Server" marker, unlike the bundled copy checked in another test.
        assertEquals("file:/content/info.html?Icon=icon_info", shadowOf(view).getLastLoadedUrl());
        assertTrue(served(view, "file:///content/info.html").contains("Stand: Server"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // True means the app took over the link; a tel: link becomes a dial intent, and a browser-
        // prefix is removed before the remaining https URL is opened.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:118"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "browser-https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(main).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "file:///content/merkblatt.pdf"));
        // This intent is recorded on the application rather than the activity, so it is read from
        // there.
        Uri pdf = shadowOf(main.getApplication()).getNextStartedActivity().getData();
        // The local file URL is handed out as a content URI of the app's provider, and reading
        // that URI must give real PDF bytes.
        assertEquals("content://ch.e_mergency.provider/content/merkblatt.pdf", pdf.toString());
        try (InputStream in = new FileInputStream(main.getContentResolver().openFileDescriptor(pdf, "r").getFileDescriptor())) {
            assertTrue(read(in).startsWith("%PDF"));
        }

        // a vCard on a device without any app for it
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, no activity resolves the vCard; the link is still claimed, and
        // the configured AppNotFound text appears as a toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///content/kontakt.vcf"));
        assertEquals(configManager().getConfig().getTexts().getText("AppNotFound"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundledPageIsServedBeforeAnyDownload() throws Exception {
        // Starts against a config URL that is not the test backend's, so the page can only come
        // from the app's bundle.
        main = new AppDriver("http://localhost:9/config").start(AppDriver.launcherIntent());
        main.handleActionUrl(Uri.parse("app://view/content/brand.html"));
        driver.runServicesAndLooper();
        assertTrue(served(webView(R.id.web_view), "file:///content/brand.html").contains("Alarmieren, Retten"));
    }

    @Test
    public void onlinePageLoadsFromBackendWithToken() {
        launch("notfallapp://login?token=alpha");
        driver.tap("News");
        assertTrue(content() instanceof ContentOnlineFragment);
        ShadowWebView view = shadowOf(webView(R.id.web_view));
        // An online page is loaded from the backend's base URL and carries the login token as a
        // token header, not in the query.
        assertEquals(backend.baseUrl + "/pages/news.html", view.getLastLoadedUrl());
        assertEquals("alpha", view.getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void settingsOpenLocalPageAndLeavingThemUpdatesConfig() {
        launch(null);
        main.findViewById(R.id.header_bar_menu_button).performClick();
        driver.runServicesAndLooper();
        assertTrue(content() instanceof SettingsFragment);
        // Settings load from a local file; code and standort are empty because no token was given,
        // and os names the platform.
        assertTrue(shadowOf(webView(R.id.web_view)).getLastLoadedUrl().startsWith("file:/settings/index.html?code=&standort=&os=Android"));
        assertFalse(webView(R.id.web_view).getSettings().getAllowUniversalAccessFromFileURLs());

        // Leaving settings must start ConfigUpdateService, which this test reads as the
        // application's next started service.
        main.findViewById(R.id.header_bar_close_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent update = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(ConfigUpdateService.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void scenarioButtonOpensAndClosesScenarios() {
        launch(null);
        main.findViewById(R.id.header_bar_scenario_button).performClick();
        driver.runServicesAndLooper();
        assertTrue(content() instanceof CrisisScenarioFragment);
        WebView view = webView(R.id.web_view);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("file:/scenarios/index.html?code=&standort=&filter=public"));
        // the page loads, then the app returns from the background with the page kept
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        driver.mainController.pause().resume();
        driver.runServicesAndLooper();
        // A hidden progress bar after resume shows that no new page load began.
        assertFalse(main.findViewById(R.id.header_progressbar).isShown());

        // The scenario button toggles: a second press returns to the root box.
        main.findViewById(R.id.header_bar_scenario_button).performClick();
        driver.runServicesAndLooper();
        assertTrue(content() instanceof NavigationBoxFragment);
    }

    @Test
    public void mailboxActionSwitchesOrgUnitAndLoadsMailbox() {
        launch("notfallapp://login?token=alpha");
        // The filter value 200 picks the org unit with id 21, which then appears as standort in
        // the mailbox URL, with the token alpha as code.
        main.handleActionUrl(Uri.parse("app://mailbox?TeamsFilter=200"));
        driver.runServicesAndLooper();

        assertTrue(content() instanceof MailboxFragment);
        assertEquals(backend.baseUrl + "/mailbox/index.html?code=alpha&standort=21", shadowOf(webView(R.id.webview)).getLastLoadedUrl());
        assertTrue(AppDriver.visibleTexts(main).contains("Mailbox"));
        assertFalse(webView(R.id.webview).getSettings().getAllowUniversalAccessFromFileURLs());

        // a message opened in the mailbox stays open when the app returns from the background
        webView(R.id.webview).loadUrl(backend.baseUrl + "/mailbox/message.html");
        // After pause and resume, the last loaded URL is still the message, not the mailbox index.
        driver.mainController.pause().resume();
        driver.runServicesAndLooper();
        assertEquals(backend.baseUrl + "/mailbox/message.html", shadowOf(webView(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void userInformationHeaderSwitchesOrgUnit() {
        launch("notfallapp://login?token=alpha");
        main.findViewById(R.id.header_bar_menu_button).performClick();
        driver.runServicesAndLooper();
        // The header entry's label is the org unit and the user's name, joined by a newline.
        driver.tap("Alpha head office\nAnna Muster");
        assertTrue(AppDriver.visibleTexts(main).contains("Select organisation"));

        driver.tap("Alpha branch");
        // Choosing the branch makes org unit 21 the selected one, and the header label follows it.
        assertEquals(21, configManager().getSelectedOrgUnit().getId());
        assertTrue(AppDriver.visibleTexts(main).contains("Alpha branch\nAnna Muster"));
    }

    private long fragmentsOfType(List<Fragment> fragments, Class<?> type) {
        // Counts instances of the type, including its subclasses.
        return fragments.stream().filter(type::isInstance).count();
    }

    @Test
    public void recreatedScreensKeepOneEmergencyBarAndOneUserPanel() {
        launch("notfallapp://login?token=alpha");
        // Recreating the activity restores its fragments; more than one emergency bar afterwards
        // would mean the activity added a fresh bar on top of the restored one.
        main = driver.mainController.recreate().get();
        assertEquals(1, fragmentsOfType(main.getSupportFragmentManager().getFragments(), EmergencyBarFragment.class));

        main.handleActionUrl(Uri.parse("app://callfirst"));
        driver.runServicesAndLooper();
        main = driver.mainController.recreate().get();
        Fragment team = main.getSupportFragmentManager().findFragmentByTag(CrisisResponseTeamFragment.class.getName());
        assertEquals(1, fragmentsOfType(team.getChildFragmentManager().getFragments(), UserInformationFragment.class));

        main.findViewById(R.id.header_bar_menu_button).performClick();
        driver.runServicesAndLooper();
        main = driver.mainController.recreate().get();
        // The same single-panel rule is checked for the settings screen after it is recreated.
        assertEquals(1, fragmentsOfType(content().getChildFragmentManager().getFragments(), UserInformationFragment.class));
    }

    @Test
    public void linkToAMenuTheConfigLacksKeepsTheScreen() {
        launch(null);
        // A submenu id with no menu in the config leaves the root box in place.
        main.handleActionUrl(Uri.parse("app://submenu/none"));
        driver.runServicesAndLooper();
        assertTrue(content() instanceof NavigationBoxFragment);
    }

    @Test
    public void actionListRunsConfiguredActionAndVoidReturnsToRoot() {
        launch(null);
        // ActionList/info runs the action configured for info, which loads the page with code and
        // standort in the query rather than the tile's Icon query.
        main.handleActionUrl(Uri.parse("app://ActionList/info"));
        driver.runServicesAndLooper();
        assertEquals("file:/content/info.html?code=&standort=", shadowOf(webView(R.id.web_view)).getLastLoadedUrl());

        main.handleActionUrl(Uri.parse("app://void"));
        driver.runServicesAndLooper();
        assertTrue(content() instanceof NavigationBoxFragment);
        // A mailto URL is not an app action, so handleActionUrl returns false.
        assertFalse(main.handleActionUrl(Uri.parse("mailto:a@example.org")));
    }
}
