/*
 * Sets the config manager on an EmergencyBarFragment: create wraps a Provider, and each
 * injectMembers call takes one ConfigManager from it and writes it straight into the fragment's
 * public field through the static injectConfigManager.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyBarFragment_MembersInjector implements MembersInjector<EmergencyBarFragment> {
  private final Provider<ConfigManager> configManagerProvider;

  public EmergencyBarFragment_MembersInjector(Provider<ConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<EmergencyBarFragment> create(
      Provider<ConfigManager> configManagerProvider) {
      return new EmergencyBarFragment_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(EmergencyBarFragment instance) {
    // Each call does a fresh get(), so whether fragments share one instance depends on the
    // provider's scope.
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(
      EmergencyBarFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
