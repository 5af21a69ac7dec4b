/*
 * Dagger module supplying the app's shared services, all scoped `@Singleton` and all built from
 * the one `Context` passed to the constructor. Dependencies between services arrive as method
 * parameters, so the container resolves the graph: `ConfigManager` needs `AuthenticationContext`,
 * and `FileResourceManager` and `ConfigUpdater` each need several of the others.
 */
package ch.calrerix.notfall.android.dagger;

import android.app.Application;
import android.content.Context;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.AssetResourceManager;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdater;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class DiModule {
  private final Context context;

  public DiModule(Context context) {
    this.context = context;
  }

  @Provides
  @Singleton
  @ForApplication
  Context provideContext() {
    return context;
  }

  @Provides
  @Singleton
  public ConfigManager provideConfigManager(AuthenticationContext authContext) {
    return new ConfigManager(context, authContext);
  }

  @Provides
  @Singleton
  public ConfigUpdater provideConfigUpdate(
      ConfigManager configManager, AuthenticationContext authContext,
      FileResourceManager fileResourceManager) {
    // The cast throws `ClassCastException` unless the module was constructed with an `Application`
    // instance, so the constructor argument must be one.
    return new ConfigUpdater(
        configManager, authContext, fileResourceManager,
        (Application) context);
  }

  @Provides
  @Singleton
  public AssetResourceManager provideAssetResourceManager() {
    return new AssetResourceManager(context);
  }

  @Provides
  @Singleton
  public AuthenticationContext provideAuthenticationContext() {
    return new AuthenticationContext(context);
  }

  @Provides
  @Singleton
  public FileResourceManager provideFileResourceManager(
      ConfigManager configManager, AuthenticationContext authenticationContext,
      AssetResourceManager assetResourceManager) {
    return new FileResourceManager(
        context, configManager, authenticationContext, assetResourceManager);
  }
}
