/*
 * Dagger members injector that fills NavigationFragment's two @Inject fields from providers,
 * taking a value from each provider on every injectMembers call. The static inject methods set one
 * field each and need no injector instance.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationFragment_MembersInjector
    implements MembersInjector<NavigationFragment> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public NavigationFragment_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  public static MembersInjector<NavigationFragment> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new NavigationFragment_MembersInjector(
        configManagerProvider, fileResourceManagerProvider);
  }

  /**
   * Asks each provider once per call. Whether that yields a shared or a new object depends on the
   * provider's binding.
   */
  @Override
  public void injectMembers(NavigationFragment instance) {
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static void injectConfigManager(
      NavigationFragment instance, ConfigManager configManager) {
    // A direct field write, so the field must stay visible to this package.
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(
      NavigationFragment instance, FileResourceManager fileResourceManager) {
    // Sets only this field and leaves configManager as it was.
    instance.fileResourceManager = fileResourceManager;
  }
}
