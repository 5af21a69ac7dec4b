/*
 * Dagger members injector that assigns configManager on a NotfallTokenService from a provider. The
 * service's constructor relies on this through the DI container before any token call reads the
 * field.
 */
package ch.calrerix.notfall.android.playservices;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotfallTokenService_MembersInjector
    implements MembersInjector<NotfallTokenService> {
  private final Provider<ConfigManager> configManagerProvider;

  public NotfallTokenService_MembersInjector(Provider<ConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<NotfallTokenService> create(
      Provider<ConfigManager> configManagerProvider) {
    return new NotfallTokenService_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(NotfallTokenService instance) {
    // Resolves the provider on every call, so injecting again replaces the existing manager.
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(
      NotfallTokenService instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
