/*
 * Sets the two injected fields of an EmergencyCallFragment: create wraps the providers, and
 * injectMembers takes one ConfigManager and one FileResourceManager from them, in that order, and
 * writes each straight into the fragment's public field. The static setters can also be called on
 * their own to set a single field.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyCallFragment_MembersInjector implements MembersInjector<EmergencyCallFragment> {
  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public EmergencyCallFragment_MembersInjector(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.configManagerProvider = configManagerProvider;
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  public static MembersInjector<EmergencyCallFragment> create(
      Provider<ConfigManager> configManagerProvider,
      Provider<FileResourceManager> fileResourceManagerProvider) {
      return new EmergencyCallFragment_MembersInjector(configManagerProvider, fileResourceManagerProvider);
  }

  @Override
  public void injectMembers(EmergencyCallFragment instance) {
    // Each call does a fresh get() on both providers, so whether fragments share instances follows
    // the providers' scope.
    injectConfigManager(instance, configManagerProvider.get());
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static void injectConfigManager(
      EmergencyCallFragment instance, ConfigManager configManager) {
    instance.configManager = configManager;
  }

  public static void injectFileResourceManager(
      EmergencyCallFragment instance, FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }
}
