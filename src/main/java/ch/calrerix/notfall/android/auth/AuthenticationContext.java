package ch.calrerix.notfall.android.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Manages authentication context. Manages clients in different organisations and
 * switching between them.
 */

@Singleton
public class AuthenticationContext {
    private static final String SHARED_PREFS_NAME = "auth";
    private static final String KEY_SELECTED_TOKEN = "selectedTokens";
    private static final String KEY_AVAILABLE_TOKENS = "availableTokens";

    private final Context context;

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Inject
    public AuthenticationContext(Context context) {
        this.context = context;
    }

    /**
     * Can be false while tokens are still stored, after setSelectedToken(null) or after the last
     * token is cleared.
     */
    public boolean hasAuthenticationContext() {
        return getSharedPreferences().contains(KEY_SELECTED_TOKEN);
    }

    /**
     * Clear all tokens. This logs the user out from all clients. Calling this
     * will broadcast a token changed event.
     */
    public void clear() {
        // Broadcasts even when nothing was stored.
        clearSilently();
        Timber.i("Cleared all stored tokens");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        localBroadcastManager.sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TOKEN_CHANGED"));
    }

    /**
     * Clear all tokens. This logs the user out from all clients. Calling this
     * will not issue an event.
     */
    public synchronized void clearSilently() {
        // commit writes synchronously, so the prefs are already empty when this returns.
        getSharedPreferences().edit().clear().commit();
        Timber.i("Cleared all stored tokens");
    }

    /**
     * Clears a specific token. If that was the active token, any remaining token
     * will be chosen as new token.
     *
     * @param token The authentication token to remove.
     */
    public synchronized void clearToken(String token) {

        if (token == null) {
            throw new IllegalArgumentException("Login token can not be null");
        }

        // Copies the set, because the set returned from SharedPreferences must not be modified in
        // place.
        Set<String> availableTokens = new HashSet<>(getAvailableTokens());

        if (availableTokens.contains(token)) {
            if (token.equals(getSelectedToken())) {
                Timber.i("Clearing active authentication token");

                // Remove token from list of tokens
                availableTokens.remove(token);
                getSharedPreferences().edit().putStringSet(KEY_AVAILABLE_TOKENS, availableTokens).commit();

                // With no token left, the selected key is removed, so hasAuthenticationContext
                // turns false.
                if (availableTokens.isEmpty()) {
                    getSharedPreferences().edit().remove(KEY_SELECTED_TOKEN).commit();
                }
                else {
                    // HashSet order is unspecified, so which remaining token becomes active is
                    // arbitrary.
                    String newActiveToken = availableTokens.iterator().next();
                    /* set new active context */
                    getSharedPreferences().edit().putString(KEY_SELECTED_TOKEN, newActiveToken).commit();
                }
                // Only removing the active token broadcasts; removing an inactive one stays
                // silent.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
                localBroadcastManager.sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TOKEN_CHANGED"));
            }
            else {
                Timber.i("Clearing authentication token");

                // Remove token from list
                availableTokens.remove(token);
                getSharedPreferences().edit().putStringSet(KEY_AVAILABLE_TOKENS, availableTokens).commit();
            }
        }
        else {
            Timber.e("Received request to clear unknown token, ignoring");
        }
    }

    /**
     * Adds or sets a new token as the currently active selectedTokens. Does
     * nothing if the same token is set.
     * @param token the new selectedTokens.
     * @return true if the token was accepted.
     */
    public synchronized boolean storeLoginToken(String token) {

        if (token == null) {
            throw new IllegalArgumentException("Login token can not be null");
        }

        // Not copied yet, because it is only read in this branch; the new-token branch copies it
        // before adding.
        Set<String> availableTokens = getAvailableTokens();

        if (availableTokens.contains(token)) {
            Timber.w("Received authentication token already exists, will activate");
            if (token.equals(getSelectedToken())) {
                Timber.i("Received authentication token already selected, doing nothing");
                // False only here: the token is known and already active, so nothing is written or
                // broadcast.
                return false;
            }
            getSharedPreferences().edit().putString(KEY_SELECTED_TOKEN, token).commit();
            Timber.i("Switching authentication context");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            localBroadcastManager.sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TOKEN_CHANGED"));
        }
        else {
            Timber.i("Received new authentication token, will activate it");
            availableTokens = new HashSet<>(availableTokens);
            availableTokens.add(token);
            // Adds and selects the token in one commit, so the two keys never disagree.
            getSharedPreferences().edit().putStringSet(KEY_AVAILABLE_TOKENS, availableTokens).putString(KEY_SELECTED_TOKEN, token).commit();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            localBroadcastManager.sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TOKEN_CHANGED"));
        }
        return true;
    }

    /**
     * Selects a token as active. Sending a null token ("off") will remove it
     * as the active token.
     *
     * @param token the new selectedTokens.
     * @return true if the token was accepted.
     */
    public synchronized boolean setSelectedToken(String token) {

        // Read before writing so that a broadcast goes out only when the selection really changes.
        final String currentActiveToken = getSelectedToken();

        if (token == null) {
            getSharedPreferences().edit().remove(KEY_SELECTED_TOKEN).commit();
            if (currentActiveToken != null) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
                localBroadcastManager.sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TOKEN_CHANGED"));
            }
            // Clearing always succeeds, even when nothing was selected.
            return true;
        }

        if (getAvailableTokens().contains(token)) {
            getSharedPreferences().edit().putString(KEY_SELECTED_TOKEN, token).commit();
            if (!token.equals(currentActiveToken)) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
                localBroadcastManager.sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TOKEN_CHANGED"));
            }
            return true;
        }
        else {
            // An unknown token leaves the selection unchanged and returns false.
            Timber.e("Can not switch to unknown token");
        }
        return false;
    }

    /**
     * Returns the currently active authentication token.
     *
     * @return the selectedTokens token.
     */
    public synchronized String getSelectedToken() {
        // Null when no token is selected.
        return getSharedPreferences().getString(KEY_SELECTED_TOKEN, null);
    }

    /**
     * Returns the list of all available authentication token.
     *
     * @return the list of available tokens.
     */
    public synchronized Set<String> getAvailableTokens() {
        // Empty when nothing is stored. Callers must copy before modifying, because the set comes
        // from SharedPreferences.
        return getSharedPreferences().getStringSet(KEY_AVAILABLE_TOKENS, Collections.<String>emptySet());
    }
}
