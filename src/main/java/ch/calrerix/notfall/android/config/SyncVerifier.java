/*
 * Checks that every representation of every resource listed in the config is present in the file
 * resource manager under the given token. It keeps scanning after the first miss, so each missing
 * representation is logged, and then logs and returns one overall result.
 */
package ch.calrerix.notfall.android.config;

import timber.log.Timber;

public class SyncVerifier {

    private final String token;
    private final NotfallConfig config;
    private final FileResourceManager fileResourceManager;

    public SyncVerifier(final String token,
                        final NotfallConfig config,
                        final FileResourceManager fileResourceManager) {
        // The token is not checked here and is passed through unchanged.
        if (config == null || fileResourceManager == null) {
            throw new IllegalArgumentException("Config and resource manager must be non-null");
        }
        this.token = token;
        this.config = config;
        this.fileResourceManager = fileResourceManager;
    }

    public boolean verify() {
        boolean result = true;
        for (final String name : config.getResources().getResourceNames()) {
            for (final ResourceRepresentation representation : config.getResources().getResourceRepresentations(name)) {
                if (!fileResourceManager.hasResourceRepresentation(token, representation)) {
                    Timber.w("Resource representation not present: " + representation + " (sync incomplete)");
                    // There is no early return, so a single call reports every gap. A config with
                    // no resources verifies as true.
                    result = false;
                }
            }
        }

        Timber.i("Sync verification result: " + (result ? "OK" : "FAIL"));
        return result;
    }
}
