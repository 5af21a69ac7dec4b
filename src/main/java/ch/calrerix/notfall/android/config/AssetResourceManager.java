/*
 * Opens files bundled under the "default" folder of the APK assets, given a name with or without a
 * leading slash.
 */
package ch.calrerix.notfall.android.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Returns default resources from APK assets folder.
 */

@Singleton
public class AssetResourceManager {

  private Context context;

  public AssetResourceManager(final Context context) {
    this.context = context;
  }

  public InputStream openResourceRepresentation(final String resourceName) {
    String path;
    // Both "/a.json" and "a.json" become "default/a.json", so no double slash appears.
    if (resourceName.startsWith("/")) {
      path = "default" + resourceName;
    } else {
      path = "default/" + resourceName;
    }

    try {
      return context.getAssets().open(path);
    } catch (IOException e) {
      // On failure it logs the error and returns null, so callers must check for null. The caller
      // closes any stream it gets.
      Timber.e(e, "Failed to open built-in resource '%s' representation at: '%s'", resourceName, path);
    }
    return null;
  }
}
