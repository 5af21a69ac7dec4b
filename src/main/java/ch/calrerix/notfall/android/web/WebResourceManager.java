/*
 * Maps file-scheme URLs requested by the WebView to streams from FileResourceManager, wrapped as
 * WebResourceResponse objects with a MIME type guessed from the file name. Any other URL, or a
 * file that cannot be opened, yields null, which tells the WebView to load the URL by normal
 * means. getResourcePath resolves the same resource name to a File.
 */
package ch.calrerix.notfall.android.web;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;

import ch.calrerix.notfall.android.config.FileResourceManager;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class WebResourceManager {

    private final FileResourceManager fileResourceManager;

    public WebResourceManager(FileResourceManager fileResourceManager) {
        this.fileResourceManager = fileResourceManager;
    }

    public WebResourceResponse getWebResourceResponse(String stringUrl) {
        Uri url = Uri.parse(stringUrl);

        if (url == null || !url.isAbsolute()) {
            Timber.e("Unhandled url: " + stringUrl);
            return null;
        }

        String scheme = url.getScheme();

        if (!"file".equals(scheme)) {
            Timber.e("Unhandled url: " + stringUrl);
            return null;
        }

        String resourceName = getResourceNameFrom(url);
        String mimeType = URLConnection.guessContentTypeFromName(url.getPath());

        InputStream in = fileResourceManager.openResourceStream(resourceName);

        if (in != null) {
            // From API 21 a no-cache header is attached to the response; setResponseHeaders exists
            // only from that level, so older versions get the bare response.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WebResourceResponse res = new WebResourceResponse(mimeType, "UTF-8", in);

                Map<String, String> headers = new HashMap<>(1);
                headers.put("Cache-Control", "no-cache");

                res.setResponseHeaders(headers);

                return res;
            } else {
                WebResourceResponse res = new WebResourceResponse(mimeType, "UTF-8", in);
                return res;
            }
        }

        Timber.e("Resource could not be loaded: " + resourceName);
        Timber.e("Unhandled url: " + stringUrl);
        return null;
    }

    public File getResourcePath(Uri url) {
        return fileResourceManager.getResourcePath(getResourceNameFrom(url));
    }

    /**
     * Strips one leading slash so the name is relative, e.g. "/www/a.css" becomes "www/a.css".
     */
    private String getResourceNameFrom(Uri url) {
        String res = url.getPath();
        if (res.startsWith("/"))
            res = res.substring(1);
        return res;
    }
}
