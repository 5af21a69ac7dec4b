/*
 * Supplies a UserInformationFragment with its ConfigManager by assigning a value from the held
 * provider to the fragment's configManager field. create wraps a provider, and injectConfigManager
 * does only the assignment, so a caller that already has a ConfigManager can skip the provider.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInformationFragment_MembersInjector implements MembersInjector<UserInformationFragment> {
  private final Provider<ConfigManager> configManagerProvider;

  public UserInformationFragment_MembersInjector(Provider<ConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<UserInformationFragment> create(
      Provider<ConfigManager> configManagerProvider) {
    return new UserInformationFragment_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(UserInformationFragment instance) {
    // The provider is asked on every call, so each injected fragment gets whatever the provider
    // returns at that moment.
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(
      UserInformationFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
