/*
 * Fills the two injected fields of NotfallMessagingService from providers. injectMembers resolves
 * each provider once per call and assigns configManager, then configUpdater. The static helpers
 * set a single field directly.
 */
package ch.calrerix.notfall.android.playservices;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdater;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotfallMessagingService_MembersInjector
    implements MembersInjector<NotfallMessagingService> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<ConfigUpdater> configUpdaterProvider;

  public NotfallMessagingService_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<ConfigUpdater> configUpdaterProvider) {
    this.configManagerProvider = configManagerProvider;
    this.configUpdaterProvider = configUpdaterProvider;
  }

  public static MembersInjector<NotfallMessagingService> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<ConfigUpdater> configUpdaterProvider) {
    return new NotfallMessagingService_MembersInjector(
        configManagerProvider, configUpdaterProvider);
  }

  @Override
  public void injectMembers(NotfallMessagingService instance) {
    // Each call pulls fresh values from the providers and overwrites whatever the instance already
    // held.
    injectConfigManager(instance, configManagerProvider.get());
    injectConfigUpdater(instance, configUpdaterProvider.get());
  }

  public static void injectConfigManager(
      NotfallMessagingService instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectConfigUpdater(
      NotfallMessagingService instance, ConfigUpdater configUpdater) {
    instance.configUpdater = configUpdater;
  }
}
