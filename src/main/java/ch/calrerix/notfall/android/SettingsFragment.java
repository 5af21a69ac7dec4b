/*
 * Hosts the settings web page in a WebView, with a child user-information panel above it that is
 * shown on the start page while a token is selected. prepareContent runs on each resume and on
 * config, resource and org-unit changes. It styles the views, wires a LocalWebViewClient whose
 * page-start and page-finish callbacks drive onPageRequested and onPageLoaded, computes the start
 * page URL and loads it or the stored target URI. The target URI lives in the arguments bundle and
 * follows loaded pages, so a resumed fragment returns to the last page.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ColorScheme;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdateService;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.OrgUnit;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;
import ch.calrerix.notfall.android.util.PreferenceHelper;
import ch.calrerix.notfall.android.util.UriHelper;
import ch.calrerix.notfall.android.web.LocalWebViewClient;
import ch.calrerix.notfall.android.web.WebResourceManager;

import java.util.Set;

import javax.inject.Inject;

import timber.log.Timber;

public class SettingsFragment extends Fragment
        implements NavigationAwareFragment, ConfigAwareFragment {

    @Inject
    public FileResourceManager fileResourceManager;

    @Inject
    public AuthenticationContext authenticationContext;

    @Inject
    public ConfigManager configManager;

    public WebView webView;
    public ViewGroup webViewLoader;
    public ViewGroup settingsFragmentLayout;
    public ViewGroup navigationUserInformationOuterContainer;

    /**
     * Key under which the target URI is kept in the arguments bundle, read by getTargetUri and
     * written by setTargetUri.
     */
    protected static String ARG_TARGET_URI = "targetUri";

    /**
     * True outside the resumed state; onPageRequested notifies the navigation listener only while
     * this is false, so page starts after onPause leave the navigation bar alone.
     */
    private Boolean isClosed = true;
    private Boolean hasTarget = false;
    private ActionUrlHandler actionUrlHandler;
    private OnNavigationChangedListener onNavigationChangedListener;
    private ConfigChangeNotifier configChangeNotifier;
    /**
     * Parsed settings URL for the current token, content filter and org unit; prepareContent sets
     * it and isStartPage compares against it, so isStartPage needs prepareContent to have run
     * first.
     */
    private Uri startPageUrl;

    // Use this factory method to create a new instance of
    // this fragment.
    public static SettingsFragment newInstance(Uri targetUri) {
        SettingsFragment fragment = new SettingsFragment();
        // getTargetUri and setTargetUri read and write this bundle, so the fragment needs its
        // arguments, as set here, before it resumes.
        Bundle args = new Bundle();
        args.putParcelable(ARG_TARGET_URI, targetUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager restores UserInformationFragment after recreation, so it is
        // added only on a fresh start, which avoids a second copy.
        if (savedInstanceState == null) {
            UserInformationFragment userFragment = new UserInformationFragment();
            getChildFragmentManager().beginTransaction().add(R.id.navigation_user_information_container, userFragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        configChangeNotifier.registerForConfigChangeNotifications(this);
        // Must run before the isStartPage check below, since it sets startPageUrl.
        prepareContent();
        isClosed = false;
        if (getTargetUri() == null || isStartPage(getTargetUri())) {
            navigationUserInformationOuterContainer.setVisibility(View.VISIBLE);
        } else {
            navigationUserInformationOuterContainer.setVisibility(View.GONE);
        }
    }

    public void onPageRequested(Uri uri) {
        // Hides the user panel and the whole layout as soon as navigation leaves the start page;
        // onPageLoaded shows the layout again once the page finishes.
        if (navigationUserInformationOuterContainer.getVisibility() == View.VISIBLE) {
            if (!isStartPage(uri)) {
                navigationUserInformationOuterContainer.setVisibility(View.GONE);
                settingsFragmentLayout.setVisibility(View.GONE);
            }
        }

        OnNavigationChangedListener listener = onNavigationChangedListener;
        if (!isClosed && listener != null) {
            final NotfallConfig config = configManager.getConfig();
            // No icon name is passed here, unlike the notification in prepareContent; the final
            // flag is true whenever uri is not the start page.
            listener.onNavigationChanged(this, null, getNavigationTitle(), config.getKrisenszenarienIcon(), true, !isStartPage(uri));
        }
    }

    public void onPageLoaded(Uri uri) {
        // A non-start page with history hides the user panel; otherwise the history is cleared so
        // handleBack cannot go behind the start page, and the panel is shown if a token is
        // selected.
        if (!isStartPage(uri) && webView.canGoBack()) {
            navigationUserInformationOuterContainer.setVisibility(View.GONE);
        } else {
            if (authenticationContext.getSelectedToken() != null) {
                navigationUserInformationOuterContainer.setVisibility(View.VISIBLE);
            }
            webView.clearHistory();
        }

        if (settingsFragmentLayout.getVisibility() != View.VISIBLE) {
            settingsFragmentLayout.setVisibility(View.VISIBLE);
        }

        // Update target uri
        if (uri.getPath() != null && !uri.getPath().endsWith(".pdf") && !uri.getPath().endsWith(".vcf")) {
            // PDF and vCard URLs are not stored as the target, so a resumed fragment reloads the
            // last regular page; loading /doc/a.pdf leaves the previous target in place.
            setTargetUri(uri);
        }

    }

    /**
     * Matches path and query against startPageUrl, where the queries must be equal or both absent.
     * With start page /s?x=1, /s?x=1 matches while /s and /s?x=2 do not; a uri without a path
     * never matches.
     */
    private Boolean isStartPage(Uri uri) {
        if (uri.getPath() != null) {
            return uri.getPath().equals(startPageUrl.getPath())
                    && (uri.getQuery() != null && uri.getQuery().equals(startPageUrl.getQuery())
                        || uri.getQuery() == null && startPageUrl.getQuery() == null);
        }

        return false;
    }

    private void prepareContent() {
        ColorScheme scheme = configManager.getConfig().getColorScheme();
        ColorSchemeApplier schemeApplier = new ColorSchemeApplier(scheme);
        if(authenticationContext.getSelectedToken() == null) {
            navigationUserInformationOuterContainer.setVisibility(View.GONE);
        } else {
            navigationUserInformationOuterContainer.setVisibility(View.VISIBLE);
            schemeApplier.apply(navigationUserInformationOuterContainer);
        }
        // The panel above is styled even when the scheme is null; the full view only for a
        // non-null scheme.
        if (scheme != null) {
            schemeApplier.apply(getView());
        }

        // Prepare web client
        LocalWebViewClient webViewClient
                = new LocalWebViewClient(new WebResourceManager(fileResourceManager), actionUrlHandler, configManager);
        webViewClient.setIgnoreSslErrors(getResources().getInteger(R.integer.ignore_ssl_errors) != 0);
        // Page start turns on the header loading indicator and runs onPageRequested; page finish
        // runs onPageLoaded, shows the WebView, hides the loader and turns the indicator off.
        webViewClient.setOnPageStartedListener(new LocalWebViewClient.OnPageStartedListener() {
            @Override
            public void onPageStarted(WebView view, String url) {
                HeaderBarFragment.SetLoadingIndicator(getContext(), true, "App.Settings");
                onPageRequested(Uri.parse(url));
            }
        });
        webViewClient.setOnPageFinishedListener(new LocalWebViewClient.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(Uri.parse(url));
                webView.setVisibility(View.VISIBLE);
                webViewLoader.setVisibility(View.GONE);
                HeaderBarFragment.SetLoadingIndicator(getContext(), false, "App.Settings");
            }
        });
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Load url
        String token = authenticationContext.getSelectedToken();
        Set<String> contentFilter = configManager.getCurrentContentFilter();
        OrgUnit orgUnit = configManager.getSelectedOrgUnit();
        // Without a selected org unit an empty id goes into getSettingsUrl.
        String orgUnitId = orgUnit != null ? String.valueOf(orgUnit.getId()) : "";

        final String settingsUrl = configManager.getConfig().getSettingsUrl(token, contentFilter, orgUnitId);
        // Recomputed on every call, so a new token, filter or org unit changes what isStartPage
        // matches.
        startPageUrl = Uri.parse(settingsUrl);

        String urlToLoad;
        Uri targetUri = getTargetUri();
        // The start page and menu-action targets load as local files through getLocalFileUri; any
        // other target loads from its full URI.
        if (targetUri == null) {
            urlToLoad = getLocalFileUri(startPageUrl);
        } else {
            if (UriHelper.isMenuAction(targetUri)) {
                urlToLoad = getLocalFileUri(targetUri);
            }
            else
            {
                urlToLoad = targetUri.toString();
            }
        }

        // Load url if not already loaded
        if (!urlToLoad.equals(webView.getUrl())) {
            // Reached only when the URL differs from the one shown, so resuming on the same page
            // neither reloads nor sends this navigation update, which carries the application icon
            // name and false as the final flag.
            webView.loadUrl(urlToLoad);

            NotfallConfig config = configManager.getConfig();
            onNavigationChangedListener.onNavigationChanged(this, config.getApplicationIconResourceName(), getNavigationTitle(), config.getKrisenszenarienIcon(), true, false);
        }
    }

    /**
     * Rebuilds the URI with the file scheme, the same path and the still-encoded query and no
     * host; a settings URL with path /p/index.html and query a=1 becomes a file URI for
     * /p/index.html?a=1.
     */
    private String getLocalFileUri(Uri targetUri) {
        return new Uri.Builder()
                .scheme("file")
                .path(targetUri.getPath())
                .encodedQuery(targetUri.getEncodedQuery())
                .build()
                .toString();
    }

    @Override
    public void onPause() {
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        isClosed = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Every stop starts ConfigUpdateService with an intent built from the application context
        // and false.
        super.onStop();
        // refresh content if necessary
        getActivity().startService(ConfigUpdateService.buildConfigUpdateIntent(getActivity().getApplicationContext(), false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injects fileResourceManager, authenticationContext and configManager; the host must be a
        // MainActivity in a NotfallApplication or the casts throw.
        NotfallApplication app = (NotfallApplication)((MainActivity)getActivity()).getApplication(); //TODO: Any better way to access the application from within a subsilo?
        app.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActionUrlHandler, OnNavigationChangedListener and
        // ConfigChangeNotifier; each cast throws otherwise.
        actionUrlHandler = (ActionUrlHandler) activity;
        onNavigationChangedListener = (OnNavigationChangedListener)activity;
        configChangeNotifier = (ConfigChangeNotifier) activity;
    }

    @Override
    public void onDetach() {
        actionUrlHandler = null;
        onNavigationChangedListener = null;
        // configManager is set again by injection in the next onAttach(Context).
        configManager = null;
        super.onDetach();
    }

    @Override
    public String getNavigationTitle() {
        // Returns the host of the stored config URL when it differs from the host of the
        // config_url resource. With the default host, or when any step throws, for example on a
        // null URL or host, the result is null.
        try {
            // from another config url
            PreferenceHelper ph = new PreferenceHelper(getContext());
            Uri configurationUrl = ph.getConfigUrl();
            Uri defaultUri = Uri.parse(getString(R.string.config_url));

            if (!configurationUrl.getHost().equals(defaultUri.getHost())) {
                return configurationUrl.getHost();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return null;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean handleBack(boolean fromHeaderBackButton) {
        // True means the WebView took Back by moving back in its history, and false leaves Back to
        // the host; history is cleared on the start page, so there this returns false.
        if (webView.canGoBack()) {
            // web view can go back, handle back request
            Timber.d("WebView can go back, handling back request");
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onResourcesDownloaded() {
        prepareContent();
    }

    @Override
    public void onConfigChanged() {
        prepareContent();
    }

    @Override
    public void onSelectedTeamChanged() {

    }

    @Override
    public void onSelectedOrgUnitChanged() {
        // Clearing the target makes prepareContent load the start page built for the new org unit.
        setTargetUri(null);
        prepareContent();
    }

    private Uri getTargetUri() {
        return getArguments().getParcelable(ARG_TARGET_URI);
    }

    private void setTargetUri(Uri targetUri) {
        getArguments().putParcelable(ARG_TARGET_URI, targetUri);
    }

}
