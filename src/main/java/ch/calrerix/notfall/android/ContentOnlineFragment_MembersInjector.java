/*
 * Fills ContentOnlineFragment's fields: the two inherited ones through
 * ContentFragment_MembersInjector's static methods and authenticationContext itself. Each
 * injectMembers call takes a new value from each of the three providers; whether these are shared
 * instances is up to the providers.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentOnlineFragment_MembersInjector
    implements MembersInjector<ContentOnlineFragment> {
  /**
   * Provider for the inherited configManager field.
   */
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  /**
   * The only field this class adds over ContentFragment_MembersInjector.
   */
  private final Provider<AuthenticationContext> authenticationContextProvider;

  public ContentOnlineFragment_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider) {
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.authenticationContextProvider = authenticationContextProvider;
  }

  @Override
  public void injectMembers(ContentOnlineFragment instance) {
    // Reuses the parent injector's static setters rather than assigning the inherited fields here.
    ContentFragment_MembersInjector.injectConfigManager(instance, configManagerProvider.get());
    ContentFragment_MembersInjector.injectFileResourceManager(instance, fileResourceManagerProvider.get());
    // Set last, yet before the fragment's view exists, which getRequestHeaders relies on when the
    // page loads.
    injectAuthenticationContext(instance, authenticationContextProvider.get());
  }

  public static MembersInjector<ContentOnlineFragment> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider) {
    return new ContentOnlineFragment_MembersInjector(
        configManagerProvider, fileResourceManagerProvider, authenticationContextProvider);
  }

  /**
   * Public so other injectors can set this field the same way.
   */
  public static void injectAuthenticationContext(
      ContentOnlineFragment instance, AuthenticationContext authenticationContext) {
    instance.authenticationContext = authenticationContext;
  }
}
