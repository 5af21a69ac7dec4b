/*
 * Dagger factory for MailboxService. It holds one provider for the authentication context and one
 * for the config manager, and builds a service from them on each request.
 */
package ch.calrerix.notfall.android.messaging;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailboxService_Factory implements Factory<MailboxService> {
  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public MailboxService_Factory(
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.authenticationContextProvider = authenticationContextProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public MailboxService get() {
    // Resolves both providers and constructs a fresh MailboxService on every call; this factory
    // keeps no instance of its own.
    return newInstance(authenticationContextProvider.get(), configManagerProvider.get());
  }

  public static MailboxService_Factory create(
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new MailboxService_Factory(authenticationContextProvider, configManagerProvider);
  }

  /**
   * Builds a service from dependencies the caller already has, without going through the
   * providers.
   */
  public static MailboxService newInstance(
      AuthenticationContext authenticationContext, ConfigManager configManager) {
    return new MailboxService(authenticationContext, configManager);
  }
}
