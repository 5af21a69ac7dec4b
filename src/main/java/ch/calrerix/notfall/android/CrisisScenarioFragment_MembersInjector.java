/*
 * Injects FileResourceManager and ConfigManager into CrisisScenarioFragment's public fields.
 * injectMembers takes one value from each Provider per call, file resource manager first, and
 * passes it to the matching static setter. The static create method is a factory that does the
 * same as the constructor, and each setter can also be used on its own.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CrisisScenarioFragment_MembersInjector implements MembersInjector<CrisisScenarioFragment> {
  private final Provider<FileResourceManager> fileResourceManagerProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public CrisisScenarioFragment_MembersInjector(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.fileResourceManagerProvider = fileResourceManagerProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public void injectMembers(CrisisScenarioFragment instance) {
    // The order matters only if the Providers depend on each other, since each field is set
    // independently.
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static MembersInjector<CrisisScenarioFragment> create(
      Provider<FileResourceManager> fileResourceManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new CrisisScenarioFragment_MembersInjector(
        fileResourceManagerProvider, configManagerProvider);
  }

  public static void injectFileResourceManager(
      CrisisScenarioFragment instance, FileResourceManager fileResourceManager) {
    // Works only because the fragment field is public and not final.
    instance.fileResourceManager = fileResourceManager;
  }

  public static void injectConfigManager(
      CrisisScenarioFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }
}
