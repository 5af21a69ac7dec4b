/*
 * Creates ConfigUpdater instances for Dagger by holding one Provider per constructor argument.
 * Each get call resolves all four providers and passes the results to the constructor through
 * newInstance. create and the public constructor are equivalent ways to build the factory.
 * newInstance lets code that already holds the dependencies build an updater without providers.
 */
package ch.calrerix.notfall.android.config;

import android.app.Application;

import ch.calrerix.notfall.android.auth.AuthenticationContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigUpdater_Factory implements Factory<ConfigUpdater> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  private final Provider<Application> applicationProvider;

  public ConfigUpdater_Factory(
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<Application> applicationProvider) {
    this.configManagerProvider = configManagerProvider;
    this.authenticationContextProvider = authenticationContextProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ConfigUpdater get() {
    // get always constructs a new object, so any sharing of a single updater depends on the
    // scoping the container applies around this factory.
    return newInstance(
        configManagerProvider.get(),
        authenticationContextProvider.get(),
        fileResourceManagerProvider.get(),
        applicationProvider.get());
  }

  public static ConfigUpdater_Factory create(
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<Application> applicationProvider) {
    return new ConfigUpdater_Factory(
        configManagerProvider,
        authenticationContextProvider,
        fileResourceManagerProvider,
        applicationProvider);
  }

  /** Proxies {@link ConfigUpdater#ConfigUpdater(ConfigManager,AuthenticationContext,FileResourceManager,Application)}. */
  public static ConfigUpdater newInstance(
      ConfigManager configManager,
      AuthenticationContext authenticationContext,
      FileResourceManager fileResourceManager,
      Application application) {
    return new ConfigUpdater(
        configManager, authenticationContext, fileResourceManager, application);
  }
}
