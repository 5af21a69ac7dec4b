/*
 * Shows an app action's page in a WebView and keeps the header bar in step with it. The host
 * activity, cast to ActionUrlHandler, OnNavigationChangedListener and ConfigChangeNotifier on
 * attach, receives link actions through LocalWebViewClient, title and icon through updateHeader,
 * and registers the fragment for config events while it is resumed. The DI container fills
 * configManager and fileResourceManager in onAttach, ButterKnife binds the views in onViewCreated,
 * and only then is the web client built and the URL loaded. Subclasses change where the page comes
 * from by overriding getFinalContentUrl, getRequestHeaders and inject.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.dagger.DiContainer;
import ch.calrerix.notfall.android.web.LocalWebViewClient;
import ch.calrerix.notfall.android.web.WebResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Shows the page of an app://view/&lt;path&gt;?&lt;query&gt; action as a local file:// page, served
 * from the downloaded resources or the bundled assets.
 */
public class ContentFragment extends Fragment implements NavigationAwareFragment, ConfigAwareFragment {
    /**
     * Argument bundle keys, protected so subclasses reading the same arguments use the same names.
     */
    protected static final String ARG_CONTENT_URI = "contentUri";
    protected static final String ARG_ICON_RESOURCE_NAME = "iconResourceName";

    /**
     * Set in onAttach(Activity) and cleared in onDetach, so these three are null while the
     * fragment is detached; updateHeader checks the listener for that reason.
     */
    private ActionUrlHandler actionUrlHandler;
    private OnNavigationChangedListener onNavigationChangedListener;
    private ConfigChangeNotifier configChangeNotifier;

    @BindView(R.id.web_view)
    public WebView webView;

    @BindView(R.id.web_view_loader)
    public ViewGroup webViewLoader;

    @Inject
    public ConfigManager configManager;

    @Inject
    public FileResourceManager fileResourceManager;

    /**
     * The icon name may be null; updateHeader then falls back to the configured application icon.
     */
    public static ContentFragment newInstance(Uri contentUri, String iconResourceName) {
        return withArguments(new ContentFragment(), contentUri, iconResourceName);
    }

    /**
     * Shared by ContentOnlineFragment so both classes pack their arguments identically; it returns
     * the same instance it was given, typed as the caller's subclass.
     */
    protected static <T extends ContentFragment> T withArguments(T fragment, Uri contentUri, String iconResourceName) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTENT_URI, contentUri);
        args.putString(ARG_ICON_RESOURCE_NAME, iconResourceName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before anything below touches webView or webViewLoader.
        ButterKnife.bind(this, view);

        // Needs actionUrlHandler from onAttach(Activity) and configManager from injection, both of
        // which run before the view is created.
        LocalWebViewClient localWebViewClient = new LocalWebViewClient(new WebResourceManager(fileResourceManager), actionUrlHandler, configManager);
        // The integer resource acts as a flag: any nonzero value turns the option on, 0 leaves it
        // off.
        localWebViewClient.setIgnoreSslErrors(getResources().getInteger(R.integer.ignore_ssl_errors) != 0);
        localWebViewClient.setOnPageStartedListener(new LocalWebViewClient.OnPageStartedListener() {
            @Override
            public void onPageStarted(WebView view, String url) {
                // Turns the header's content loading indicator on for every page start, including
                // ones reached by links inside the page.
                HeaderBarFragment.SetLoadingIndicator(getContext(), true, HeaderBarFragment.LOADING_INDICATOR_ACTION_CONTENT);
            }
        });
        localWebViewClient.setOnPageFinishedListener(new LocalWebViewClient.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView stays hidden behind the loader view until the first page finishes;
                // after that, later loads only toggle the indicator.
                webView.setVisibility(View.VISIBLE);
                webViewLoader.setVisibility(View.GONE);
                HeaderBarFragment.SetLoadingIndicator(getContext(), false, HeaderBarFragment.LOADING_INDICATOR_ACTION_CONTENT);
                // The page title is only known once loading ends, so the header is refreshed here
                // to show it.
                updateHeader();
            }
        });

        webView.setWebViewClient(localWebViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The URL and headers come from the overridable methods, so a subclass changes only these
        // to load another source.
        webView.loadUrl(getFinalContentUrl(), getRequestHeaders());
    }

    /**
     * The app:// action's path and query as a file:// URL.
     */
    protected String getFinalContentUrl() {
        Uri contentUri = getContentUri();
        return new Uri.Builder()
                .scheme("file")
                .path(contentUri.getPath())
                .encodedQuery(contentUri.getEncodedQuery())
                .build().toString();
    }

    /**
     * A new mutable map on each call, so a subclass can add headers to what this returns.
     */
    protected Map<String, String> getRequestHeaders() {
        return new HashMap<>();
    }

    /**
     * Set by withArguments; a fragment built without it has no content URI here.
     */
    protected Uri getContentUri() {
        return getArguments().getParcelable(ARG_CONTENT_URI);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Injection happens here, before onViewCreated needs the injected managers.
        inject(((NotfallApplication) ((MainActivity) getActivity()).getApplication()).DiContainer());
    }

    /**
     * Injects the fields of this fragment's own class.
     */
    protected void inject(DiContainer diContainer) {
        // Overridden by subclasses so the container fills their own extra fields as well.
        diContainer.inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The casts fail with ClassCastException when the host activity does not implement all
        // three interfaces.
        actionUrlHandler = (ActionUrlHandler) activity;
        onNavigationChangedListener = (OnNavigationChangedListener) activity;
        configChangeNotifier = (ConfigChangeNotifier) activity;
    }

    @Override
    public void onDetach() {
        // Dropping the activity references lets the activity be released after detach.
        actionUrlHandler = null;
        onNavigationChangedListener = null;
        configChangeNotifier = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed; onPause undoes it, so config events never reach a
        // paused fragment.
        configChangeNotifier.registerForConfigChangeNotifications(this);
        updateHeader();
    }

    @Override
    public void onPause() {
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        // Clears the indicator in case a page was still loading when the fragment was left.
        HeaderBarFragment.SetLoadingIndicator(getContext(), false, HeaderBarFragment.LOADING_INDICATOR_ACTION_CONTENT);
        super.onPause();
    }

    private void updateHeader() {
        // Called from page callbacks that can arrive after detach, when the listener is null.
        if (onNavigationChangedListener == null) {
            return;
        }
        NotfallConfig config = configManager.getConfig();
        // A per-fragment icon wins; null means the configured application icon is shown.
        String iconResourceName = getArguments().getString(ARG_ICON_RESOURCE_NAME);
        onNavigationChangedListener.onNavigationChanged(
                this,
                iconResourceName != null ? iconResourceName : config.getApplicationIconResourceName(),
                getNavigationTitle(),
                config.getKrisenszenarienIcon(),
                false,
                true);
    }

    @Override
    public String getNavigationTitle() {
        // Empty string while the view is unbound or the page has no title yet.
        return webView != null && webView.getTitle() != null ? webView.getTitle() : "";
    }

    @Override
    public boolean handleBack(boolean fromHeaderBackButton) {
        // Back first walks the WebView's own history; only when it has no earlier page does the
        // caller handle back itself.
        if (webView.canGoBack()) {
            Timber.d("WebView can go back, handling back request");
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean isRootFragment() {
        // Content pages always sit below some menu, never at the root.
        return false;
    }

    @Override
    public void onResourcesDownloaded() {
        // Reloads so the page picks up the newly stored resource files.
        webView.reload();
    }

    @Override
    public void onConfigChanged() {
        // Only the header depends on the config; the loaded page is left as it is.
        updateHeader();
    }

    @Override
    public void onSelectedOrgUnitChanged() {
        // the page stays as it is
    }

    @Override
    public void onSelectedTeamChanged() {
        // the page stays as it is
    }
}
