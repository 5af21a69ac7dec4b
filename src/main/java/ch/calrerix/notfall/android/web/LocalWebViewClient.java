/*
 * Routes a WebView's navigation and resource loading for the app. Resource requests go to
 * WebResourceManager, which serves file-scheme URLs from local storage and returns null for
 * anything else, so the WebView fetches those itself. Link navigations pass through
 * shouldOverrideUrlLoading, which hands app, tel, browser and void actions to ActionUrlHandler. It
 * opens other non-http, non-file schemes and PDF or vCard links in external apps, and leaves the
 * rest to the WebView. Page start, page finish and history changes go to optional listeners set
 * after construction, and SSL errors are either let through or handled by default.
 */
package ch.calrerix.notfall.android.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ch.calrerix.notfall.android.ActionUrlHandler;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.ui.ToastHelper;
import ch.calrerix.notfall.android.util.CallHelper;
import ch.calrerix.notfall.android.util.UriHelper;

import timber.log.Timber;

public class LocalWebViewClient extends WebViewClient {

    /**
     * Callback called from onPageFinished before the superclass call.
     */
    public interface OnPageFinishedListener {
        public void onPageFinished(WebView view, String url);
    }

    /**
     * Callback called from onPageStarted before the superclass call.
     */
    public interface OnPageStartedListener {
        public void onPageStarted(WebView view, String url);
    }

    /**
     * Callback called from doUpdateVisitedHistory after the superclass call, with the URL being
     * recorded.
     */
    public interface OnUrlChangedListener {
        public void onUrlChanged(WebView view, String currentUrl);
    }

    /**
     * Read only to fetch the "AppNotFound" text, which is shown when no external app accepts an
     * intent.
     */
    private final ConfigManager configManager;
    private final WebResourceManager webResourceManager;
    /**
     * May be null; then no URL counts as an action URL, and action links fall through to the
     * scheme and file-type checks below.
     */
    private final ActionUrlHandler actionUrlHandler;
    /**
     * Starts false in the constructor and is read on each SSL error, so changing it affects only
     * later errors.
     */
    private boolean ignoreSslErrors;
    /**
     * Each listener is null until its setter is called, and every callback checks for null before
     * use.
     */
    private OnPageStartedListener onPageStartedListener;
    private OnPageFinishedListener onPageFinishedListener;
    private OnUrlChangedListener onUrlChangedListener;

    public void setOnPageStartedListener(OnPageStartedListener onPageStartedListener) {
        this.onPageStartedListener = onPageStartedListener;
    }
    public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
        this.onPageFinishedListener = onPageFinishedListener;
    }
    public void setOnUrlChangedListener(OnUrlChangedListener onUrlChangedListener) {
        this.onUrlChangedListener = onUrlChangedListener;
    }

    /**
     * Rejects a null resource manager or config manager at once, because shouldInterceptRequest
     * and the toast paths use them without checks; only actionUrlHandler may be null.
     */
    public LocalWebViewClient(WebResourceManager webResourceManager, ActionUrlHandler actionUrlHandler, ConfigManager configManager) {
        super();

        if (webResourceManager == null) {
            throw new IllegalArgumentException("webResourceManager must not be null");
        } else if (configManager == null) {
            throw new IllegalStateException("configManager must not be null");
        }

        this.webResourceManager = webResourceManager;
        this.actionUrlHandler = actionUrlHandler;
        this.configManager = configManager;
        ignoreSslErrors = false;
    }

    /**
     * Determines if SSL errors should be ignored or not.
     */
    public void setIgnoreSslErrors(boolean value) {
        this.ignoreSslErrors = value;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Timber.d("onPageStarted: '%s'", url);

        if (onPageStartedListener != null) {
            onPageStartedListener.onPageStarted(view, url);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Timber.d("onPageFinished: '%s'", url);

        if (onPageFinishedListener != null) {
            onPageFinishedListener.onPageFinished(view, url);
        }

         super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Timber.d("onLoadResource: '%s'", url);
        super.onLoadResource(view, url);
    }

    /**
     * The manager returns null for any non-file URL or missing resource, and that null lets the
     * WebView load the URL normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Timber.d("Intercepting request for url '%s'", url);
        return webResourceManager.getWebResourceResponse(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String stringUrl) {
        Timber.d("shouldOverrideUrlLoading: " + stringUrl);
        Uri url;

        // Returning false lets the WebView load the URL itself; true means it was handled here,
        // even when the only outcome was an error toast.
        try {
            // unchecked exception if uri cannot be parsed
            url = Uri.parse(stringUrl);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Failed to parse url from WebView: " + stringUrl);
            return false;
        }

        // Action URLs are checked first so that, for example, a tel link reaches the handler
        // rather than the generic external-app branch below; the handler's return value decides
        // whether the WebView still loads the URL.
        if (actionUrlHandler != null && (UriHelper.isAppAction(url)
                || CallHelper.isTelUri(url) || UriHelper.isBrowserAction(url)  || UriHelper.isVoidAction(url))) {

            boolean ret = actionUrlHandler.handleActionUrl(url);
            Timber.d("Action uri handled outside of WebView: " + ret);
            return ret;

        } else if(!UriHelper.isHttpLink(url) && !UriHelper.isFileLink(url)){

            // Reached by any scheme that matched none of the action checks and is neither http nor
            // file; it is offered to other apps with ACTION_VIEW, and the exception thrown when no
            // app accepts it becomes a toast.
            try{
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                return true; // indicates the data has been handled
            } catch (Exception ex){
                ToastHelper.makeToast(view.getContext(), configManager.getConfig().getTexts().getText("AppNotFound"), Toast.LENGTH_LONG).show();
                return true; // indicates the data has been handled
            }

        } else if(url.getLastPathSegment() != null && url.getLastPathSegment().endsWith(".pdf")){
            if(UriHelper.isFileLink(url)){
                try{
                    // A local file is rewritten to a content URI under the fixed provider
                    // authority with the same path, e.g. /docs/plan.pdf is appended unchanged
                    // after the authority; the read-permission flag lets the viewer app open it.
                    Uri contentUri = Uri.parse("content://ch.e_mergency.provider"+url.getPath());
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "application/pdf")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return true; // indicates the data has been handled
                } catch (Exception ex){
                    ToastHelper.makeToast(view.getContext(), configManager.getConfig().getTexts().getText("AppNotFound"), Toast.LENGTH_LONG).show();
                    return true; // indicates the data has been handled
                }
            } else if(UriHelper.isHttpLink(url)){
                try{
                    // A remote PDF is handed to a viewer app by its URL with an explicit PDF type
                    // instead of being rendered in the WebView.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(url, "application/pdf")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return true; // indicates the data has been handled
                } catch (Exception ex){
                    ToastHelper.makeToast(view.getContext(), configManager.getConfig().getTexts().getText("AppNotFound"), Toast.LENGTH_LONG).show();
                    return true; // indicates the data has been handled
                }
            }

        } else if(url.getLastPathSegment() != null && url.getLastPathSegment().endsWith(".vcf")){

            if(UriHelper.isFileLink(url)){
                // the file is shared through the provider, never as a file URI
                Uri contentUri = Uri.parse("content://ch.e_mergency.provider"+url.getPath());
                try{
                    // MimeTypeMap supplies the type for the "vcf" extension so that contact apps
                    // can claim the intent.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, mimeType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        return true; // indicates the data has been handled
                } catch (Exception ex){
                    // If no app accepts the vCard type, the intent is retried with a wildcard type
                    // so any viewer can be picked; the toast appears only when that also fails,
                    // and true is returned either way.
                    try{
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "*/*")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    } catch (Exception fallbackEx){
                        ToastHelper.makeToast(view.getContext(), configManager.getConfig().getTexts().getText("AppNotFound"), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            } else if(UriHelper.isHttpLink(url)){
                try{
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(url, mimeType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return true; // indicates the data has been handled
                } catch (Exception ex){
                    try{
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(url, "*/*")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    } catch (Exception fallbackEx){
                        ToastHelper.makeToast(view.getContext(), configManager.getConfig().getTexts().getText("AppNotFound"), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            }
        }

        /* let the WebView load the url itself */
        return false;
    }

    /**
     * The listener is told only after the superclass call, so it receives the same URL that has
     * just been passed on for history.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Timber.d("doUpdateVisitedHistory: '%s'", url);

        super.doUpdateVisitedHistory(view, url, isReload);

        if (onUrlChangedListener != null)
            onUrlChangedListener.onUrlChanged(view, url);
    }

    /**
     * Any load error shows a fixed German message saying that an internet connection is needed and
     * the server could not be reached, then replaces the page with about:blank.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Timber.e("onReceivedError: %d, desc=%s, url=%s", errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        ToastHelper.makeToast(view.getContext(),
                "Für diese Funktion wird ein Internetverbindung benötigt. Es konnte keine Verbindung mit dem Server hergestellt werden.", Toast.LENGTH_LONG).show();
        view.loadUrl("about:blank");
    }

    /**
     * When ignoreSslErrors is set, the load proceeds despite the certificate error; otherwise the
     * default handling applies, which cancels the load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Timber.e("onReceivedSslError: %s", error.toString());
        if (ignoreSslErrors)
            handler.proceed();
        else
            super.onReceivedSslError(view, handler, error);
    }
}
