/*
 * Shows a crisis scenario page in a WebView and reports the title and back navigation to the host
 * activity. newInstance puts the URI and title into the arguments. onViewCreated builds a
 * LocalWebViewClient whose callbacks toggle the header's loading indicator, save each finished
 * page (except PDF and vCard files) as the target URI, and update the header. It then loads the
 * target, mapping the app scheme to file. handleBack walks back through the WebView history before
 * letting the host take over. The host must be MainActivity and implement ActionUrlHandler and
 * OnNavigationChangedListener.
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
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.web.LocalWebViewClient;
import ch.calrerix.notfall.android.web.WebResourceManager;

import javax.inject.Inject;

import timber.log.Timber;

public class CrisisScenarioFragment extends Fragment implements NavigationAwareFragment {
    /**
     * Argument keys. The target URI is overwritten as pages finish, while the start URI keeps the
     * URI first passed to newInstance.
     */
    protected static final String ARG_TARGET_URI = "targetUri";
    protected static final String ARG_NAVIGATION_TITEL = "navigationTitle";
    protected static final String ARG_START_URI = "startUri";

    private ActionUrlHandler actionUrlHandler;

    private OnNavigationChangedListener onNavigationChangedListener;

    @BindView(R.id.web_view)
    public WebView webView;

    @BindView(R.id.web_view_loader)
    public ViewGroup webViewLoader;

    @Inject
    public FileResourceManager fileResourceManager;

    @Inject
    public ConfigManager configManager;

    public static CrisisScenarioFragment newInstance(Uri uri, String navigationTitle) {
        CrisisScenarioFragment fragment = new CrisisScenarioFragment();

        // Set data as fragment arguments so we can restore the data when the activity is
        // destroyed and recreated
        Bundle args = new Bundle();
        args.putParcelable(ARG_TARGET_URI, uri);
        // The start and target URIs begin equal, and only the target changes afterwards.
        args.putParcelable(ARG_START_URI, uri);
        args.putString(ARG_NAVIGATION_TITEL, navigationTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crisis_scenario, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // actionUrlHandler is already set here, because onAttach runs before the view is created.
        LocalWebViewClient localWebViewClient = new LocalWebViewClient(new WebResourceManager(fileResourceManager), actionUrlHandler, configManager);
        // Any non-zero value of the integer resource ignore_ssl_errors turns SSL error ignoring
        // on.
        localWebViewClient.setIgnoreSslErrors(getResources().getInteger(R.integer.ignore_ssl_errors) != 0);
        localWebViewClient.setOnPageStartedListener(new LocalWebViewClient.OnPageStartedListener() {
            @Override
            public void onPageStarted(WebView view, String url) {
                // The start and finish callbacks pass the same label, so the indicator's on and
                // off calls belong together.
                HeaderBarFragment.SetLoadingIndicator(getContext(), true, "App.Krisenszenarien");
            }
        });
        localWebViewClient.setOnPageFinishedListener(new LocalWebViewClient.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Opaque URLs such as mailto: give a null path and are skipped by the check below,
                // so they never become the target.
                Uri uri = Uri.parse(url);

                // Do not apply the new URI for PDF and vCard files
                if ((uri.getPath() != null) && !uri.getPath().endsWith(".pdf") && !uri.getPath().endsWith(".vcf")) {
                    // Overwrite the target URI so the current URL is used on the next fragment recreation
                    setTargetUri(uri);
                    updateHeader();
                }

                // Runs for every finished page, including PDF and vCard, so the loader is hidden
                // even when the target is not updated.
                webView.setVisibility(View.VISIBLE);
                webViewLoader.setVisibility(View.GONE);
                HeaderBarFragment.SetLoadingIndicator(getContext(), false, "App.Krisenszenarien");
            }
        });

        localWebViewClient.setOnUrlChangedListener(new LocalWebViewClient.OnUrlChangedListener() {
            @Override
            public void onUrlChanged(WebView view, String url) {
                updateHeader();
            }
        });

        webView.setWebViewClient(localWebViewClient);
        // JavaScript and file access are needed for the file: URLs that getFinalContentUrl builds.
        // On API 16 and up, scripts in file pages are still denied access to other files and to
        // other origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // Keeps pinch zoom but hides the on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // After recreation, the target argument holds the last finished page, so loading resumes
        // there rather than at the start URI.
        String finalUrl = getFinalContentUrl();
        webView.loadUrl(finalUrl);
    }

    /**
     * Maps app URIs to file URIs, keeping the path and encoded query but dropping any host and
     * fragment; other schemes pass through unchanged. The scheme match is case-sensitive, and a
     * URI without a scheme makes getScheme() return null, so the equals call throws.
     */
    protected String getFinalContentUrl() {
        Uri contentUri = getTargetUri();

        if (contentUri.getScheme().equals("app")) {
            Uri.Builder urlBuilder = new Uri.Builder();

            urlBuilder.scheme("file");
            urlBuilder.path(contentUri.getPath());
            urlBuilder.encodedQuery(contentUri.getEncodedQuery());

            return urlBuilder.build().toString();
        } else {
            return contentUri.toString();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be MainActivity with a NotfallApplication, or these casts throw.
        MainActivity mainActivity = (MainActivity) getActivity();
        NotfallApplication notfallApplication = (NotfallApplication) mainActivity.getApplication();
        notfallApplication.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts throw ClassCastException if the host lacks either interface.
        this.actionUrlHandler = (ActionUrlHandler) activity;
        this.onNavigationChangedListener = (OnNavigationChangedListener) activity;
    }

    @Override
    public void onDetach() {
        this.actionUrlHandler = null;
        this.onNavigationChangedListener = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading indicator turns on when a page starts; onPageFinished turns it off again.

        updateHeader();
    }

    @Override
    public String getNavigationTitle() {
        // Static title
        return getArguments().getString(ARG_NAVIGATION_TITEL);
    }

    @Override
    public boolean handleBack(boolean fromHeaderBackButton) {
        // Returns true when the back press was consumed by WebView history and false to let the
        // caller handle it. fromHeaderBackButton does not change the result.
        if (webView.canGoBack()) {
            Timber.d("WebView can go back, handling back request");
            webView.goBack();
            return true;
        }

        return false;
    }

    private void updateHeader() {
        NotfallConfig notfallConfig = configManager.getConfig();
        String rightMenuIconResource = notfallConfig.getMainMenu().getIconResourceName();

        // Does nothing while detached, when the listener is null.
        if (onNavigationChangedListener != null) {
            // The right icon falls back to the application icon when the main menu has none. The
            // last argument equals webView.canGoBack().
            onNavigationChangedListener.onNavigationChanged(
                    this,
                    notfallConfig.getApplicationIconResourceName(),
                    getNavigationTitle(),
                    rightMenuIconResource == null ? notfallConfig.getApplicationIconResourceName() : rightMenuIconResource,
                    false,
                    !isAtStartOfHistory());
        }
    }

    private boolean isAtStartOfHistory() {
        return !webView.canGoBack();
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    /**
     * Arguments exist only when the fragment was built through newInstance; otherwise
     * getArguments() returns null and these accessors throw.
     */
    private Uri getTargetUri() {
        return getArguments().getParcelable(ARG_TARGET_URI);
    }

    private void setTargetUri(Uri targetUri) {
        // Writing into the arguments bundle is what carries the current page across fragment
        // recreation.
        getArguments().putParcelable(ARG_TARGET_URI, targetUri);
    }

    private Uri getStartUri() {
        return getArguments().getParcelable(ARG_START_URI);
    }
}
