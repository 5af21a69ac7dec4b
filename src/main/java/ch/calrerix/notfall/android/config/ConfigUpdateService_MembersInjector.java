/*
 * Sets the public configUpdater field of a ConfigUpdateService from a Dagger Provider, so the DI
 * container can fill it after the system has created the service. injectMembers asks the provider
 * for a value on every call, and the static injectConfigUpdater does the bare field assignment.
 */
package ch.calrerix.notfall.android.config;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigUpdateService_MembersInjector implements MembersInjector<ConfigUpdateService> {
  private final Provider<ConfigUpdater> configUpdaterProvider;

  public ConfigUpdateService_MembersInjector(Provider<ConfigUpdater> configUpdaterProvider) {
    this.configUpdaterProvider = configUpdaterProvider;
  }

  public static MembersInjector<ConfigUpdateService> create(
      Provider<ConfigUpdater> configUpdaterProvider) {
    return new ConfigUpdateService_MembersInjector(configUpdaterProvider);
  }

  @Override
  public void injectMembers(ConfigUpdateService instance) {
    injectConfigUpdater(instance, configUpdaterProvider.get());
  }

  public static void injectConfigUpdater(
      ConfigUpdateService instance, ConfigUpdater configUpdater) {
    instance.configUpdater = configUpdater;
  }
}
