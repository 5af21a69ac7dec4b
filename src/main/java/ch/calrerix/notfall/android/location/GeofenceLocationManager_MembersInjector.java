/*
 * Fills GeofenceLocationManager's public configManager field. injectMembers resolves the
 * ConfigManager provider on each call and assigns the value through the static
 * injectConfigManager. A container that already holds a ConfigManager can call that static method
 * directly.
 */
package ch.calrerix.notfall.android.location;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceLocationManager_MembersInjector
    implements MembersInjector<GeofenceLocationManager> {
  private final Provider<ConfigManager> configManagerProvider;

  public GeofenceLocationManager_MembersInjector(Provider<ConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<GeofenceLocationManager> create(
      Provider<ConfigManager> configManagerProvider) {
    return new GeofenceLocationManager_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(GeofenceLocationManager instance) {
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(
      GeofenceLocationManager instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
