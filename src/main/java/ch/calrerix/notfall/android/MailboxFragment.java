/*
 * Shows a mailbox web page in a WebView inside the main activity, using the URL and title that
 * newInstance stores in the arguments. Each onResume builds a fresh LocalWebViewClient from the
 * injected managers and the host's ActionUrlHandler, loads the page only the first time, and
 * reports the fragment to the host's OnNavigationChangedListener so the header updates. System
 * back presses step through the WebView history before the host handles them.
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

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.util.FluentBundleBuilder;
import ch.calrerix.notfall.android.web.LocalWebViewClient;
import ch.calrerix.notfall.android.web.WebResourceManager;

import javax.inject.Inject;

import timber.log.Timber;

public class MailboxFragment extends Fragment implements NavigationAwareFragment {
    /**
     * Argument keys; getAuthenticatedUrl and getNavigationTitle read them back.
     */
    private static final String ARG_MAILBOX_TITLE = "mailboxTitle";
    private static final String ARG_MAILBOX_URL = "mailboxUrl";

    @Inject
    public FileResourceManager fileResourceManager;

    @Inject
    public AuthenticationContext authenticationContext;

    @Inject
    public ConfigManager configManager;

    /**
     * Both hold the host activity, cast in onAttach(Activity), and are null after onDetach, so
     * onResume needs the fragment attached.
     */
    private OnNavigationChangedListener onNavigationChangedListener;
    private ActionUrlHandler actionUrlHandler;

    @BindView(R.id.webview)
    public WebView webView;

    private LocalWebViewClient webViewClient;

    public MailboxFragment() {
    }

    public static MailboxFragment newInstance(String mailboxUrl, String mailboxTitle) {
        MailboxFragment fragment = new MailboxFragment();

        Bundle args = new FluentBundleBuilder()
                .setString(ARG_MAILBOX_URL, mailboxUrl)
                .setString(ARG_MAILBOX_TITLE, mailboxTitle)
                .bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the stored URL and rebuilds it through Uri.Builder without changes, so the result is
     * the same address in Uri's string form.
     */
    private String getAuthenticatedUrl() {
        String url = getArguments().getString(ARG_MAILBOX_URL);
        Uri baseUri = Uri.parse(url);
        Uri.Builder uriBuilder = baseUri.buildUpon();

        return uriBuilder.build().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mailbox, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new client is built on each resume, so it always holds the actionUrlHandler of the
        // current attachment.
        webViewClient = new LocalWebViewClient(
                new WebResourceManager(fileResourceManager),
                actionUrlHandler,
                configManager
        );
        // Any nonzero value of the ignore_ssl_errors integer resource turns the flag on; zero
        // turns it off.
        webViewClient.setIgnoreSslErrors(getResources().getInteger(R.integer.ignore_ssl_errors) != 0);

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // A resumed view keeps its page and history.
        if (webView.getUrl() == null) {
            webView.loadUrl(getAuthenticatedUrl());
        }

        // Trigger action bar title update
        NotfallConfig config = configManager.getConfig();
        // The title comes from the arguments, and the last argument, !isRootFragment(), is always
        // true here.
        onNavigationChangedListener.onNavigationChanged(
                this,
                config.getApplicationIconResourceName(),
                getNavigationTitle(),
                config.getKrisenszenarienIcon(),
                true,
                !isRootFragment());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        NotfallApplication application = (NotfallApplication)((MainActivity)(this.getActivity())).getApplication();
        application.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Unchecked casts: a host that does not implement both interfaces fails here with a
        // ClassCastException.
        actionUrlHandler = (ActionUrlHandler) context;
        onNavigationChangedListener = (OnNavigationChangedListener) context;
    }

    @Override
    public void onDetach() {
        actionUrlHandler = null;
        onNavigationChangedListener = null;
        super.onDetach();
    }

    @Override
    public String getNavigationTitle() {
        return getArguments().getString(ARG_MAILBOX_TITLE);
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean handleBack(boolean fromHeaderBackButton) {
        // The header back button is always left to the host; only system back presses step through
        // the page history.
        if (fromHeaderBackButton)
            return false;

        if (webView.canGoBack()) {
            Timber.d("WebView can go back, handling back request");
            webView.goBack();
            // Returning true tells the caller the press was consumed; false lets it navigate away
            // from this fragment.
            return true;
        }
        else {
            return false;
        }
    }
}
