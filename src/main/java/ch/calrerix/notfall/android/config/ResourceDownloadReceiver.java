package ch.calrerix.notfall.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Abstract receiver that is notified when resources have been downloaded.
 * Handles registration for the corresponding local broadcast.
 */
public abstract class ResourceDownloadReceiver extends BroadcastReceiver {

    /**
     * Prefixed with this class's canonical name so the action string is unlikely to collide with
     * other local broadcasts.
     */
    public static final String ACTION = ResourceDownloadReceiver.class.getCanonicalName() + ".ACTION_RESOURCE_DOWNLOADED";


    /**
     * Called when a broadcast indicating that resources have been downloaded is received.
     */
    public abstract void onResourcesDownloaded();


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent's content is ignored. Any broadcast matching the filter counts as a finished
        // download.
        onResourcesDownloaded();
    }


    /**
     * Only in-process broadcasts through this manager arrive. Unregister with the same manager.
     */
    public void registerReceiver(final LocalBroadcastManager localBroadcastManager) {
        final IntentFilter intentFilter = new IntentFilter(ACTION);
        localBroadcastManager.registerReceiver(this, intentFilter);
    }


    public void unregisterReceiver(final LocalBroadcastManager localBroadcastManager) {
        localBroadcastManager.unregisterReceiver(this);
    }
}
