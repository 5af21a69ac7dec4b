/*
 * Dagger members injector that fills NavigationBoxFragment's two @Inject fields from providers,
 * taking a value from each provider on every injectMembers call. The static inject methods set one
 * field each and need no injector instance.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationBoxFragment_MembersInjector implements MembersInjector<NavigationBoxFragment> {
  private final Provider<FileResourceManager> fileResourceManagerProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public NavigationBoxFragment_MembersInjector(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<NavigationBoxFragment> create(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new NavigationBoxFragment_MembersInjector(
        fileResourceManagerProvider, configManagerProvider);
  }

  /**
   * Asks each provider once per call. Whether that yields a shared or a new object depends on the
   * provider's binding.
   */
  @Override
  public void injectMembers(NavigationBoxFragment instance) {
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectFileResourceManager(
      NavigationBoxFragment instance, FileResourceManager fileResourceManager) {
    // A direct field write, so the field must stay visible to this package.
    instance.fileResourceManager = fileResourceManager;
  }

  public static void injectConfigManager(
      NavigationBoxFragment instance, ConfigManager configManager) {
    // Sets only this field and leaves fileResourceManager as it was.
    instance.configManager = configManager;
  }
}
