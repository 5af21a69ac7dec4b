/*
 * Dagger members injector for GeofenceLocationReceiver that sets its single configManager field.
 * injectMembers takes one ConfigManager from the provider on each call and assigns it directly, so
 * that field must be reachable from this package. injectConfigManager makes the same assignment
 * with an object the caller already holds.
 */
package ch.calrerix.notfall.android.location;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceLocationReceiver_MembersInjector implements MembersInjector<GeofenceLocationReceiver> {
  private final Provider<ConfigManager> configManagerProvider;

  public GeofenceLocationReceiver_MembersInjector(Provider<ConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<GeofenceLocationReceiver> create(
      Provider<ConfigManager> configManagerProvider) {
    return new GeofenceLocationReceiver_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(GeofenceLocationReceiver instance) {
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(GeofenceLocationReceiver instance,
      ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
