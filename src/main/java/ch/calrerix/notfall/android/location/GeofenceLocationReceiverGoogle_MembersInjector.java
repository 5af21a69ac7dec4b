/*
 * Fills the two injected fields of GeofenceLocationReceiverGoogle from Dagger providers.
 * injectMembers takes one object from each provider in turn, configuration manager first, and
 * writes it straight into the receiver's public field. Whether get returns a shared or a fresh
 * object depends on how the provider is bound. The static inject methods make the same assignments
 * with objects the caller already holds.
 */
package ch.calrerix.notfall.android.location;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdater;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceLocationReceiverGoogle_MembersInjector implements MembersInjector<GeofenceLocationReceiverGoogle> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<ConfigUpdater> configUpdaterProvider;

  public GeofenceLocationReceiverGoogle_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<ConfigUpdater> configUpdaterProvider) {
    this.configManagerProvider = configManagerProvider;
    this.configUpdaterProvider = configUpdaterProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<GeofenceLocationReceiverGoogle> create(
      Provider<ConfigManager> configManagerProvider, Provider<ConfigUpdater> configUpdaterProvider) {
    return new GeofenceLocationReceiverGoogle_MembersInjector(configManagerProvider, configUpdaterProvider);
  }

  @Override
  public void injectMembers(GeofenceLocationReceiverGoogle instance) {
    // Direct field writes here require both receiver fields to be reachable from this package.
    injectConfigManager(instance, configManagerProvider.get());
    injectConfigUpdater(instance, configUpdaterProvider.get());
  }

  public static void injectConfigManager(GeofenceLocationReceiverGoogle instance,
      ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectConfigUpdater(GeofenceLocationReceiverGoogle instance,
      ConfigUpdater configUpdater) {
    instance.configUpdater = configUpdater;
  }
}
