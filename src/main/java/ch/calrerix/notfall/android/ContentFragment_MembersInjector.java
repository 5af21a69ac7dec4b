/*
 * Fills ContentFragment's two injected fields from their providers. injectMembers takes a fresh
 * value from each provider on every call, so whether instances are shared depends on the
 * providers' scopes. The static inject methods are also called by
 * ContentOnlineFragment_MembersInjector, so the field assignments live in one place for both
 * classes.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentFragment_MembersInjector implements MembersInjector<ContentFragment> {
  /**
   * Supplies the value written to ContentFragment.configManager.
   */
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public ContentFragment_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  @Override
  public void injectMembers(ContentFragment instance) {
    // Both fields are set before the fragment's view is created, because onViewCreated reads them.
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static MembersInjector<ContentFragment> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new ContentFragment_MembersInjector(configManagerProvider, fileResourceManagerProvider);
  }

  /**
   * Writes straight into the public field; the subclass injector reuses this for its own
   * instances.
   */
  public static void injectConfigManager(ContentFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(
      ContentFragment instance, FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }
}
