/*
 * Builds a ConfigUpdater for Dagger from three dependencies: the ConfigManager,
 * AuthenticationContext and FileResourceManager providers held in fields. Each get() resolves all
 * three providers in that order. It then hands the values, together with the module, to the static
 * provideConfigUpdate, which calls the module's provideConfigUpdate. Preconditions rejects a null
 * result from the module with a NullPointerException rather than passing it to the consumer.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdater;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DiModule_ProvideConfigUpdateFactory implements Factory<ConfigUpdater> {
  private final DiModule module;

  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public DiModule_ProvideConfigUpdateFactory(
      DiModule module,
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.module = module;
    this.configManagerProvider = configManagerProvider;
    this.authenticationContextProvider = authenticationContextProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  @Override
  public ConfigUpdater get() {
    // The providers are resolved lazily on each call, so constructing this factory does not touch
    // any of the three dependencies.
    return provideConfigUpdate(
        module,
        configManagerProvider.get(),
        authenticationContextProvider.get(),
        fileResourceManagerProvider.get());
  }

  public static DiModule_ProvideConfigUpdateFactory create(
      DiModule module,
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new DiModule_ProvideConfigUpdateFactory(
        module, configManagerProvider, authenticationContextProvider, fileResourceManagerProvider);
  }

  public static ConfigUpdater provideConfigUpdate(
      DiModule instance,
      ConfigManager configManager,
      AuthenticationContext authenticationContext,
      FileResourceManager fileResourceManager) {
    // Callers that already hold the three values can use this static form directly and skip the
    // providers; the null check applies on both paths.
    return Preconditions.checkNotNullFromProvides(
        instance.provideConfigUpdate(configManager, authenticationContext, fileResourceManager));
  }
}
