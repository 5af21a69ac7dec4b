/*
 * Fills the two injected fields of NavigationRootFragment from Providers. injectMembers takes one
 * value from each provider on every call and writes it into the fragment's public field. The
 * static inject methods let a caller set one field with a value it already has.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationRootFragment_MembersInjector implements MembersInjector<NavigationRootFragment> {
  private final Provider<FileResourceManager> fileResourceManagerProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public NavigationRootFragment_MembersInjector(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<NavigationRootFragment> create(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new NavigationRootFragment_MembersInjector(fileResourceManagerProvider, configManagerProvider);
  }

  @Override
  public void injectMembers(NavigationRootFragment instance) {
    // Order is fileResourceManager, then configManager; each get() happens when injectMembers
    // runs, not when this object is built.
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectFileResourceManager(NavigationRootFragment instance,
      FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }

  public static void injectConfigManager(NavigationRootFragment instance,
      ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
