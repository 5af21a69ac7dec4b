/*
 * Fills the three injected fields of NotfallApplication from Providers. injectMembers takes a
 * fresh value from each provider, in the order authenticationContext, configManager,
 * fileResourceManager, and writes it into the matching public field. The static inject methods set
 * one field directly from a value the caller supplies. create is a factory that does the same as
 * the constructor. Nothing here checks for null, so a provider returning null leaves that field
 * null.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotfallApplication_MembersInjector implements MembersInjector<NotfallApplication> {
  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public NotfallApplication_MembersInjector(
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.authenticationContextProvider = authenticationContextProvider;
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  public static MembersInjector<NotfallApplication> create(
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new NotfallApplication_MembersInjector(authenticationContextProvider, configManagerProvider, fileResourceManagerProvider);
  }

  @Override
  public void injectMembers(NotfallApplication instance) {
    // Each provider's get() runs once per injectMembers call, so injecting the application again
    // can assign different instances if the provider does not return a single shared one.
    injectAuthenticationContext(instance, authenticationContextProvider.get());
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static void injectAuthenticationContext(NotfallApplication instance,
      AuthenticationContext authenticationContext) {
    instance.authenticationContext = authenticationContext;
  }

  public static void injectConfigManager(NotfallApplication instance,
      ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(NotfallApplication instance,
      FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }
}
