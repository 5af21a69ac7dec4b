/*
 * Dagger members injector for HeaderBarFragment. injectMembers takes one value from each provider
 * and writes it into the fragment's public @Inject fields, which is what DiContainer().inject in
 * onAttach relies on. The static inject methods set one field each, so a single dependency can be
 * supplied on its own.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HeaderBarFragment_MembersInjector implements MembersInjector<HeaderBarFragment> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public HeaderBarFragment_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  public static MembersInjector<HeaderBarFragment> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new HeaderBarFragment_MembersInjector(configManagerProvider, fileResourceManagerProvider);
  }

  @Override
  public void injectMembers(HeaderBarFragment instance) {
    // Providers are queried on every call; whether repeated injections get the same instance
    // depends on how each provider is scoped.
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static void injectConfigManager(HeaderBarFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(HeaderBarFragment instance, FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }
}
