/*
 * Fills the configManager field of an AlarmService with a value from the held provider.
 * injectConfigManager does only the assignment, for callers that already hold a ConfigManager.
 */
package ch.calrerix.notfall.android.alarm;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmService_MembersInjector implements MembersInjector<AlarmService> {
  private final Provider<ConfigManager> configManagerProvider;

  public AlarmService_MembersInjector(Provider<ConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<AlarmService> create(
      Provider<ConfigManager> configManagerProvider) {
    return new AlarmService_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(AlarmService instance) {
    // Takes a fresh value from the provider on every call, so each service gets what the provider
    // returns then.
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(
      AlarmService instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
