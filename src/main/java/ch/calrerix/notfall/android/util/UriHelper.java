/*
 * Classifies and rewrites action URIs. Most checks require the app scheme and then compare the
 * host against a fixed name such as menu, view or alarm; others test for http, https, file or the
 * browser-prefixed schemes. getActionUri fills {NAME} placeholders in a template with URL-encoded
 * values, and convertBrowserAction turns a browser-http(s) URI back into a normal web URL. All
 * comparisons are exact and case-sensitive.
 */
package ch.calrerix.notfall.android.util;

import android.net.Uri;

import java.util.Set;

public class UriHelper {

    /**
     * Returns the parsed Uri only when its scheme is app and null otherwise; a null string throws
     * IllegalArgumentException before parsing.
     */
    public static Uri isActionUri(String actionUriStr) {
        if (actionUriStr == null) {
            throw new IllegalArgumentException("Action Uri must be non-null");
        }
        Uri actionUri = Uri.parse(actionUriStr);

        if (actionUri != null && "app".equals(actionUri.getScheme())) {
            return actionUri;
        }

        return null;
    }

    /**
     * These predicates call methods on the Uri, so it must be non-null; a Uri without scheme or
     * host yields false because the literal is the receiver of equals.
     */
    public static boolean isAppAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme());
    }

    public static boolean isMenuAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "menu".equals(actionUri.getHost());
    }

    public static boolean isSubmenuAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "submenu".equals(actionUri.getHost());
    }

    public static boolean isHttpLink(Uri actionUri) {
        // A missing scheme is checked first, so a relative URI returns false.
        String scheme = actionUri.getScheme();
        return scheme != null && (scheme.equals("http") || scheme.equals("https"));
    }

    public static boolean isFileLink(Uri actionUri) {
        String scheme = actionUri.getScheme();
        return scheme != null && scheme.equals("file");
    }

    public static boolean isViewAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "view".equals(actionUri.getHost());
    }

    public static boolean isViewOnlineAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "viewonline".equals(actionUri.getHost());
    }

    public static Uri getActionUri(String actionUriStr, String token, Set<String> contentFilters, String orgUnitId) {
        String resultUriStr = replacePlaceholderInUri(actionUriStr, "\\{CODE\\}", token);
        resultUriStr = replacePlaceholderInUri(resultUriStr, "\\{CONTENTFILTER\\}", Joiner.join("|", contentFilters));
        resultUriStr = replacePlaceholderInUri(resultUriStr, "\\{STANDORT\\}", orgUnitId);
        resultUriStr = replacePlaceholderInUri(resultUriStr, "\\{OSVERSION\\}", DeviceHelper.getSystemVersion());
        resultUriStr = replacePlaceholderInUri(resultUriStr, "\\{OSPLATFORM\\}", DeviceHelper.getPlatformType());
        resultUriStr = replacePlaceholderInUri(resultUriStr, "\\{APPBUILD\\}", String.valueOf(28006));

        return Uri.parse(resultUriStr);
    }

    /**
     * The Icon query parameter is read after re-parsing the string form and is null when absent;
     * any other host throws IllegalArgumentException.
     */
    public static String getIconFromViewAction(Uri actionUri) {
        if (!isViewAction(actionUri) && !isViewOnlineAction(actionUri)) {
            throw new IllegalArgumentException("Given actionUri is not a app://view or app://viewonline action: " + actionUri);
        }
        return Uri.parse(actionUri.toString()).getQueryParameter("Icon");
    }

    public static String getTeamsFilterFromMailboxAction(Uri actionUri) {
        if (!isMailboxAction(actionUri)) {
            throw new IllegalArgumentException("Given actionUri is not a app://mailbox action: " + actionUri);
        }
        return Uri.parse(actionUri.toString()).getQueryParameter("TeamsFilter");
    }

	public static boolean isEmergencyAction(Uri actionUri) {
		return "app".equals(actionUri.getScheme()) && "emergency".equals(actionUri.getHost());
	}

    public static boolean isActionList(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "ActionList".equals(actionUri.getHost());
    }

    public static boolean isMailboxAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "mailbox".equals(actionUri.getHost());
    }

    public static boolean isLoginAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "login".equals(actionUri.getHost());
    }

    public static boolean isCallFirstAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "callfirst".equals(actionUri.getHost());
    }

    public static boolean isAlarmAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "alarm".equals(actionUri.getHost());
    }

    public static boolean isRegisterAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "register".equals(actionUri.getHost());
    }

    public static boolean isRegisterReminderAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "registerreminder".equals(actionUri.getHost());
    }

    public static boolean isVoidAction(Uri actionUri) {
        return "app".equals(actionUri.getScheme()) && "void".equals(actionUri.getHost());
    }

    /**
     * Unlike the app predicates, this checks the scheme only, for browser-http or browser-https.
     */
    public static boolean isBrowserAction(Uri actionUri) {
        return "browser-http".equals(actionUri.getScheme()) || "browser-https".equals(actionUri.getScheme());
    }

    public static String convertBrowserAction(Uri actionUri) {
        if (!isBrowserAction(actionUri)) {
            throw new IllegalArgumentException("Given actionUri is not a browser action");
        }
        String actionUriStr = actionUri.toString();
        actionUriStr = actionUriStr.replace("browser-http://", "http://");
        actionUriStr = actionUriStr.replace("browser-https://", "https://");
        return actionUriStr;
    }

    public static Uri replacePlaceholdersInQueryParameterValues(Uri uri, String placeholderRegex, String value) {
        String uriStr = uri.toString();
        // A null value replaces the placeholder with nothing. Otherwise the Uri.encode output is
        // used, and it contains no '$' or backslash that replaceAll would read as a group
        // reference.
        String encodedReplacement = value != null ? Uri.encode(value) : "";
        uriStr = uriStr.replaceAll(placeholderRegex, encodedReplacement);
        return Uri.parse(uriStr);
    }

    public static String replacePlaceholderInUri(String uriString, String placeholder, String replacement) {
        if (replacement != null) {
            // The same encoding rule applied to a plain string, so getActionUri can chain several
            // substitutions and parse only once.
            return uriString.replaceAll(placeholder, Uri.encode(replacement));
        } else {
            return uriString.replaceAll(placeholder, "");
        }
    }
}
