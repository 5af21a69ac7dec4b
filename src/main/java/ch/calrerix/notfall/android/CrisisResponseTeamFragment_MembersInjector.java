/*
 * Injects ConfigManager and FileResourceManager into CrisisResponseTeamFragment's public fields.
 * injectMembers takes one value from each Provider per call, config manager first, and hands it to
 * the matching static setter. The static create method is a factory that does the same as the
 * constructor. Each setter assigns one field and can also be called directly.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CrisisResponseTeamFragment_MembersInjector implements MembersInjector<CrisisResponseTeamFragment> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public CrisisResponseTeamFragment_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  @Override
  public void injectMembers(CrisisResponseTeamFragment instance) {
    // get() is called on each injection, so whether the fragment receives a shared or a fresh
    // instance depends on how each Provider was bound.
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static MembersInjector<CrisisResponseTeamFragment> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new CrisisResponseTeamFragment_MembersInjector(
        configManagerProvider, fileResourceManagerProvider);
  }

  public static void injectConfigManager(
      CrisisResponseTeamFragment instance, ConfigManager configManager) {
    // Plain field assignment, which works only because the fragment's field is public and not
    // final.
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(
      CrisisResponseTeamFragment instance, FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }
}
