/*
 * Dagger members injector for MailboxFragment. It holds one provider per @Inject field, and
 * injectMembers pulls a value from each and assigns it to the fragment's public field. This is
 * what DiContainer().inject in the fragment's onAttach runs. create builds the injector from the
 * three providers in the same order the constructor takes them. The static per-field methods let
 * one dependency be set without touching the others.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MailboxFragment_MembersInjector implements MembersInjector<MailboxFragment> {
  private final Provider<FileResourceManager> fileResourceManagerProvider;

  private final Provider<AuthenticationContext> authenticationContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public MailboxFragment_MembersInjector(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.authenticationContextProvider = authenticationContextProvider;
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<MailboxFragment> create(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new MailboxFragment_MembersInjector(
        fileResourceManagerProvider, authenticationContextProvider, configManagerProvider);
  }

  @Override
  public void injectMembers(MailboxFragment instance) {
    // Fields are filled in a fixed order: file resources, authentication context, then
    // configuration. Each provider is asked once per call.
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
    injectAuthenticationContext(instance, authenticationContextProvider.get());
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectFileResourceManager(MailboxFragment instance, FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }

  public static void injectAuthenticationContext(MailboxFragment instance, AuthenticationContext authenticationContext) {
    instance.authenticationContext = authenticationContext;
  }

  public static void injectConfigManager(MailboxFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
