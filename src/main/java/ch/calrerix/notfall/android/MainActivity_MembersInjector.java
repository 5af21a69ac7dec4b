/*
 * Dagger members injector for MainActivity. It keeps four providers, one for each @Inject field,
 * and injectMembers fetches one value from each and writes it into the activity's public field.
 * The constructor and create take the providers in the same order: authentication, configuration,
 * file resources, mailbox service. Each static inject method sets a single field, so the activity
 * can also be filled one field at a time.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.messaging.MailboxService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  private final Provider<MailboxService> mailboxServiceProvider;

  public MainActivity_MembersInjector(
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<MailboxService> mailboxServiceProvider) {
    this.authenticationContextProvider = authenticationContextProvider;
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.mailboxServiceProvider = mailboxServiceProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<MailboxService> mailboxServiceProvider) {
    return new MainActivity_MembersInjector(
        authenticationContextProvider,
        configManagerProvider,
        fileResourceManagerProvider,
        mailboxServiceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is queried on every call; whether repeated injections share an instance
    // depends on how that provider is scoped.
    injectAuthenticationContext(instance, authenticationContextProvider.get());
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
    injectMailboxService(instance, mailboxServiceProvider.get());
  }

  public static void injectAuthenticationContext(MainActivity instance, AuthenticationContext authenticationContext) {
    instance.authenticationContext = authenticationContext;
  }

  public static void injectConfigManager(MainActivity instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(MainActivity instance, FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }

  public static void injectMailboxService(MainActivity instance, MailboxService mailboxService) {
    instance.mailboxService = mailboxService;
  }
}
