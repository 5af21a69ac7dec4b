/*
 * Turns local broadcast actions about configuration changes into callbacks. A subclass implements
 * the six abstract hooks and calls registerReceiver with a LocalBroadcastManager, so that only
 * these actions reach it. onReceive then dispatches each incoming intent by its action string.
 * Senders such as the config service put these same constants into their intents, so both sides
 * depend on them. Pair each registerReceiver with unregisterReceiver on the same manager, because
 * the manager keeps a reference to this receiver until it is removed.
 */
package ch.calrerix.notfall.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import timber.log.Timber;

public abstract class ConfigUpdateReceiver extends BroadcastReceiver {

    public static final String CONFIG_UPDATED =
            "ch.calrerix.notfall.android.event.CONFIG_UPDATED";

    public static final String ORG_UNIT_CHANGED =
            "ch.calrerix.notfall.android.event.ORG_UNIT_CHANGED";
    
    public static final String TEAM_CHANGED =
            "ch.calrerix.notfall.android.event.TEAM_CHANGED";

    public static final String TOKEN_CHANGED =
            "ch.calrerix.notfall.android.event.TOKEN_CHANGED";

    public static final String VERSION_CHECK_REQUIRED =
            "ch.calrerix.notfall.android.event.VERSION_CHECK_REQUIRED";

    public static final String REGISTRATION_FAILED =
            "ch.calrerix.notfall.android.event.REGISTRATION_FAILED";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Dispatch is by exact string match on the action. An action outside the six known ones is
        // only logged as a warning, and no hook is called.
        switch (action) {
            case CONFIG_UPDATED:
                onConfigUpdated();
                break;
            case TOKEN_CHANGED:
                onTokenChanged();
                break;
            case ORG_UNIT_CHANGED:
                onOrgUnitChanged();
                break;
            case TEAM_CHANGED:
                onTeamChanged();
                break;
            case VERSION_CHECK_REQUIRED:
                onVersionCheckRequired();
                break;
            case REGISTRATION_FAILED:
                onRegistrationFailed();
                break;
            default:
                Timber.w("No such action: " + action);
        }
    }

    /**
     * Hooks are called on the thread that delivers the broadcast;
     * LocalBroadcastManager.sendBroadcast delivers on the main looper.
     */
    public abstract void onConfigUpdated();
    public abstract void onTokenChanged();
    public abstract void onOrgUnitChanged();
    public abstract void onTeamChanged();
    public abstract void onVersionCheckRequired();
    public abstract void onRegistrationFailed();

    /**
     * The filter must list the same actions that onReceive switches on. Adding an action needs a
     * constant, a case in onReceive, an addAction here and a new hook.
     */
    public void registerReceiver(LocalBroadcastManager broadcastManager) {
        final IntentFilter filter = new IntentFilter(CONFIG_UPDATED);
        filter.addAction(TOKEN_CHANGED);
        filter.addAction(ORG_UNIT_CHANGED);
        filter.addAction(TEAM_CHANGED);
        filter.addAction(VERSION_CHECK_REQUIRED);
        filter.addAction(REGISTRATION_FAILED);
        broadcastManager.registerReceiver(this, filter);
    }

    public void unregisterReceiver(LocalBroadcastManager broadcastManager) {
        broadcastManager.unregisterReceiver(this);
    }
}
