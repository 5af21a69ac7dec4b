/*
 * Builds a FileResourceManager for Dagger from the module and three providers: ConfigManager,
 * AuthenticationContext and AssetResourceManager. Each get() resolves the providers in that order
 * and passes the values to the static provideFileResourceManager, which calls the module's method
 * of the same name. A null result is rejected with a NullPointerException. The ConfigUpdater
 * factory takes a FileResourceManager provider, so a FileResourceManager is resolved through this
 * factory before a ConfigUpdater can be built.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.AssetResourceManager;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DiModule_ProvideFileResourceManagerFactory
    implements Factory<FileResourceManager> {
  private final DiModule module;

  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<AssetResourceManager> assetResourceManagerProvider;

  public DiModule_ProvideFileResourceManagerFactory(
      DiModule module,
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<AssetResourceManager> assetResourceManagerProvider) {
    this.module = module;
    this.configManagerProvider = configManagerProvider;
    this.authenticationContextProvider = authenticationContextProvider;
    this.assetResourceManagerProvider = assetResourceManagerProvider;
  }

  @Override
  public FileResourceManager get() {
    // All three providers are resolved here, on every call, rather than in the constructor.
    return provideFileResourceManager(
        module,
        configManagerProvider.get(),
        authenticationContextProvider.get(),
        assetResourceManagerProvider.get());
  }

  public static DiModule_ProvideFileResourceManagerFactory create(
      DiModule module,
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<AssetResourceManager> assetResourceManagerProvider) {
    return new DiModule_ProvideFileResourceManagerFactory(
        module, configManagerProvider, authenticationContextProvider, assetResourceManagerProvider);
  }

  public static FileResourceManager provideFileResourceManager(
      DiModule instance,
      ConfigManager configManager,
      AuthenticationContext authenticationContext,
      AssetResourceManager assetResourceManager) {
    // The static form serves callers that already hold the three values; either path ends in the
    // same null check.
    return Preconditions.checkNotNullFromProvides(
        instance.provideFileResourceManager(
            configManager, authenticationContext, assetResourceManager));
  }
}
